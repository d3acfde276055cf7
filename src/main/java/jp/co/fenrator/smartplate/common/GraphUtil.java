/*
 * Configures MPAndroidChart donut (pie) and bar charts with a shared look and fills them with data
 * from plain arrays. Each pie method applies the same styling, writes the sum of all counts as the
 * centre text, builds one entry and one "name(count)" label per value, colours the slices,
 * installs the data and clears any highlight. The three multi-item pie entry points only choose
 * the animation and palette flags for the shared multi-item builder. Bar methods take label
 * strings and numeric strings, parse the numbers into bar entries and install them as a single
 * data set. Every method returns the chart it was given, after changing it in place.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;

import jp.co.fenrator.smartplate.R;

// グラフ表示のユーティリティクラス
// グラフの共通化をしておく
public class GraphUtil {

    // 空洞の大きさ
    private static float holeRadius = 80f;

    // ユーザー種別用
    public static int[] colorsPattern_uu = new int[] {
            Color.rgb(76, 175, 80), Color.rgb(205, 220, 57)
    };

    // 12色
    private static int[] colorsPattern1 = new int[] {
            Color.rgb(0xF4, 0x43, 0x36), Color.rgb(0x9C, 0x27, 0xB0), Color.rgb(0x3F, 0x51, 0xB5),
            Color.rgb(0x03, 0xA9, 0xF4), Color.rgb(0x00, 0xBC, 0xD4), Color.rgb(0X4C, 0xAF, 0x50),
            Color.rgb(0xCD, 0xDC, 0x39), Color.rgb(0xFF, 0xC1, 0x07), Color.rgb(0XFF, 0x57, 0x22),
            Color.rgb(0X79, 0X55, 0X48), Color.rgb(0X9E, 0X9E, 0X9E), Color.rgb(0X60, 0X7D, 0X8B)
    };

    // 種類別用
    public static int[] colorsPattern3 = new int[] {
            Color.rgb(0xFF, 0x52, 0x52), Color.rgb(0x9E, 0x9E, 0x9E), Color.rgb(0xFB, 0xC0, 0x2D),
            Color.rgb(0x03, 0xA9, 0xF4), Color.rgb(0X8B, 0xC3, 0x4A), Color.rgb(0X00, 0x96, 0x88),
            Color.rgb(0xFF, 0xF5, 0x9D), Color.rgb(0xFF, 0xCC, 0x80), Color.rgb(0XBC, 0xAA, 0XA4),
            Color.rgb(0XEE, 0XEE, 0XEE), Color.rgb(0XB0, 0XBE, 0XC5)
    };

    public static int[] colorsPattern2 = new int[] {
            Color.rgb(0xFF, 0x52, 0x52), Color.rgb(0x9E, 0x9E, 0x9E), Color.rgb(0xFB, 0xC0, 0x2D),
            Color.rgb(0x03, 0xA9, 0xF4), Color.rgb(0X8B, 0xC3, 0x4A), Color.rgb(0X00, 0x96, 0x88),
            Color.rgb(0xFF, 0xF5, 0x9D), Color.rgb(0xFF, 0xCC, 0x80), Color.rgb(0XBC, 0xAA, 0XA4),
            Color.rgb(0XEE, 0XEE, 0XEE), Color.rgb(0XB0, 0XBE, 0XC5)
    };

    public static int[] colorsPattern_ = new int[] {
            Color.rgb(0xCD, 0xDC, 0x39), Color.rgb(0X4C, 0xAF, 0x50),
            Color.rgb(0X60, 0X7D, 0X8B), Color.rgb(0xFF, 0x52, 0x52),
            Color.rgb(0x00, 0x96, 0x88), Color.rgb(0xFF, 0x57, 0x22),
            Color.rgb(0xBD, 0xBD, 0xBD), Color.rgb(0XFF, 0XA0, 0X00),
            Color.rgb(0X53, 0X6D, 0XFE), Color.rgb(0X8B, 0XC3, 0X4A),
            Color.rgb(0x03, 0xA9, 0xF4)
    };

    // ドーナツグラフ QRとNFCの割合の表示の共通化
    // デフォルトのアニメーション
    public static PieChart setDefaultPieChart(PieChart pieChart, int[] count) {
        // 初期も更新時も同じ処理
        pieChart.setHoleColor(Color.rgb(0xEB, 0xEB, 0xEB));
        // The hole radius comes from the shared static holeRadius (80f), so the donut methods all
        // use the same ring thickness.
        pieChart.setHoleRadius(holeRadius);
        pieChart.setDescription("");
        pieChart.setDrawYValues(true);//パーセンテージ
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(270f);
        pieChart.setValueTextSize(10f);
        pieChart.setDrawXValues(true);
        pieChart.setRotationEnabled(false);
        // Slice values are shown as percentages and passed through CustomValueFormatter, while the
        // centre text below shows the raw total.
        pieChart.setUsePercentValues(true);
        pieChart.setValueFormatter(new CustomValueFormatter());

        // 中心に表記する合計
        int cnt = 0;
        // The total is a plain int sum of every element. For example, counts {1200, 300} put
        // "1500" in the centre.
        for (int i = 0; i < count.length; i++) {
            cnt = cnt + count[i];
        }

        // 中央の文字
        pieChart.setCenterText(String.valueOf(cnt));
        pieChart.setCenterTextSize(24);

        // アニメーション
        pieChart.animateXY(1500, 1500);

        // Each count becomes an Entry whose x index is its array position, which is how it is
        // paired with the label at the same position in xVals.
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        for (int i = 0; i < count.length; i++) {
            yValues.add(new Entry(count[i], i));
        }

        // 説明：種別 (数量入り)
        String[] text = new String[]{"", ""};
        // Only count[0] and count[1] are read here, so count needs at least two elements or this
        // throws ArrayIndexOutOfBoundsException. Element 0 is always labelled QR and element 1
        // NFC.
        text[0] = "QR(" + TextUtil.commaSet(count[0]) + ")";
        text[1] = "NFC(" + TextUtil.commaSet(count[1]) + ")";

        ArrayList<String> xVals = new ArrayList<String>();
        // i % 2 keeps the index within the two-element text array and alternates the QR and NFC
        // labels for each position.
        for (int i = 0; i < count.length + 1; i++) {
            xVals.add(text[i % 2]);
        }

        // ドーナツグラフのYValuesのフォーマット
        PieDataSet dataSet = new PieDataSet(yValues, "Election Results");
        // A 3f slice space leaves a visible gap between adjacent slices.
        dataSet.setSliceSpace(3f);

        // 色の設定はそれぞれ
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // The QR and NFC colours are fixed here rather than taken from a palette array, and they
        // are applied in entry order: index 0 QR, index 1 NFC.
        int qrColor = Color.rgb(0xFF, 0xCC, 0x80);
        int nfcColor = Color.rgb(0x90, 0xCA, 0xF9);
        colors.add(qrColor);
        colors.add(nfcColor);
        dataSet.setColors(colors);

        // ドーナツグラフへのデータのセット
        PieData data = new PieData(xVals, dataSet);
        pieChart.setData(data);

        // The method runs for both the first display and later updates, so passing null clears any
        // slice highlighted against the previous data.
        pieChart.highlightValues(null);

        // The same chart instance is returned so callers can assign or chain it.
        return pieChart;
    }

    // ドーナツグラフ ユーザーの割合の表示の共通化
    public static PieChart setUserPieChart(Context context, PieChart pieChart, int[] count) {
        // 初期も更新時も同じ処理
        pieChart.setHoleColor(Color.rgb(0xEB, 0xEB, 0xEB));
        pieChart.setHoleRadius(holeRadius);
        pieChart.setDescription("");
        pieChart.setDrawYValues(true);//パーセンテージ
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(270f);
        pieChart.setDrawXValues(true);
        pieChart.setValueTextSize(10f);
        pieChart.setRotationEnabled(false);
        pieChart.setUsePercentValues(true);
        pieChart.setValueFormatter(new CustomValueFormatter());

        // 中心に表記する合計
        int cnt = 0;
        for (int i = 0; i < count.length; i++){
            cnt = cnt + count[i];
        }

        // 中央の文字
        pieChart.setCenterText(String.valueOf(cnt));
        pieChart.setCenterTextSize(24);

        // アニメーション
        pieChart.animateXY(1500, 1500);

        ArrayList<Entry> yValues = new ArrayList<Entry>();
        for (int i = 0; i < count.length; i++) {
            yValues.add(new Entry(count[i], i));
        }

        // 説明：種別 (数量入り)
        String[] text = new String[]{"", ""};
        // Labels come from string resources, which is why this variant needs a Context. As in the
        // QR/NFC chart, count[0] is new users and count[1] is repeat users, so count must have at
        // least two elements.
        text[0] = context.getString(R.string.new_user)+"(" + TextUtil.commaSet(count[0]) + ")";
        text[1] = context.getString(R.string.repeat_user)+"(" + TextUtil.commaSet(count[1]) + ")";

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count.length + 1; i++)
            xVals.add(text[i % 2]);

        // ドーナツグラフのYValuesのフォーマット
        PieDataSet dataSet = new PieDataSet(yValues, "Election Results");
        dataSet.setSliceSpace(3f);

        // 色の設定はそれぞれ
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colours come from colorsPattern_uu, so changing that public array changes this chart's
        // slices.
        int newUserColor = colorsPattern_uu[0];
        int repeatUserColor = colorsPattern_uu[1];
        colors.add(newUserColor);
        colors.add(repeatUserColor);
        dataSet.setColors(colors);

        // ドーナツグラフへのデータのセット
        PieData data = new PieData(xVals, dataSet);
        pieChart.setData(data);

        pieChart.highlightValues(null);

        return pieChart;
    }

    // ドーナツグラフ 複数項目 アニメーションなし
    public static PieChart setMultiPieChartNoAnim(PieChart pieChart, String[] shopNames,
                                                  int[] customers, boolean isMenu) {
        // No animation and the standard palette (colorsPattern3).
        return setMultiPieChartOption1(pieChart, shopNames, customers, isMenu, false, false);
    }


    // ドーナツグラフ 複数項目 アニメーションあり
    public static PieChart setMultiPieChart(PieChart pieChart, String[] shopNames,
                                                  int[] customers, boolean isMenu) {
        // Animation on and the standard palette.
        return setMultiPieChartOption1(pieChart, shopNames, customers, isMenu, true, false);
    }
    
    // ドーナツグラフ 複数項目 アニメーションあり・カスタム色
    public static PieChart setMultiPieChartCustom(PieChart pieChart, String[] shopNames,
                                            int[] customers, boolean isMenu) {
        // Animation on and the palette from getPieColorsCustom (colorsPattern2).
        return setMultiPieChartOption1(pieChart, shopNames, customers, isMenu, true, true);
    }
    // ドーナツグラフ 複数項目の共通処理
    // animate: アニメーションの有無, useCustomColors: カスタム色を使うか
    public static PieChart setMultiPieChartOption1(PieChart pieChart, String[] shopNames,
                                                   int[] customers, boolean isMenu, boolean animate, boolean useCustomColors) {
        // 初期も更新時も同じ処理
        pieChart.setHoleColor(Color.rgb(0xEB, 0xEB, 0xEB));
        pieChart.setHoleRadius(holeRadius);
        pieChart.setDescription("");
        pieChart.setDrawYValues(true);//パーセンテージ
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(270f);
        pieChart.setDrawXValues(true);
        pieChart.setValueTextSize(10f);
        pieChart.setRotationEnabled(false);
        pieChart.setUsePercentValues(true);
        pieChart.setValueFormatter(new CustomValueFormatter());

        // 中心に表記する合計
        int cnt = 0;
        for (int i = 0; i < customers.length; i++) {
            cnt = cnt + customers[i];
        }

        // 中央の文字
        pieChart.setCenterText(String.valueOf(cnt));
        pieChart.setCenterTextSize(24);

        // When animate is false, the data appears without the 1500 ms XY animation.
        if (animate) {
            pieChart.animateXY(1500, 1500);
        }

        // 説明：種別 (数量入り)
        String[] text = new String[shopNames.length];

        ArrayList<Entry> yValues = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();

        // The loop is driven by customers.length while names are read from shopNames[i], so
        // shopNames must have at least as many elements as customers.
        for (int i = 0; i < customers.length; i++) {
            yValues.add(new Entry(customers[i], i));

            // 名前が10文字を超える場合は省略
            String shopName = shopNames[i];
            // Names over 10 characters keep their first 9 characters plus "...". For example, a
            // 12-character name becomes 9 characters followed by "...", and a 10-character name is
            // kept whole.
            if (shopName.length() > 10) {
                shopName = shopName.substring(0, 9) + "...";
            }
            text[i] = shopName + "(" + TextUtil.commaSet(customers[i]) + ")";
            // Since i stays below shopNames.length whenever the shopNames[i] read above succeeds,
            // i % shopNames.length equals i and each label is the one just built.
            xVals.add(text[i % shopNames.length]);
        }

        // ドーナツグラフのYValuesのフォーマット
        PieDataSet dataSet = new PieDataSet(yValues, "Election Results");
        dataSet.setSliceSpace(3f);

        // 色の設定はそれぞれ
        if(useCustomColors){
            // Only the palette source differs between these branches; the rest of the
            // configuration is identical.
            dataSet.setColors(getPieColorsCustom());
        } else {
            dataSet.setColors(getPieColors());
        }

        // ドーナツグラフへのデータのセット
        PieData data = new PieData(xVals, dataSet);
        pieChart.setData(data);

        pieChart.highlightValues(null);

        return pieChart;
    }

    // ドーナツグラフ 標準の色
    private static ArrayList<Integer> getPieColors() {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // The int palette is boxed into a fresh ArrayList<Integer> on each call, because setColors
        // takes a list of Integer.
        for (int c : colorsPattern3)
            colors.add(c);

        return colors;
    }

    // ドーナツグラフ カスタム色
    private static ArrayList<Integer> getPieColorsCustom() {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : colorsPattern2)
            colors.add(c);

        return colors;
    }

    // 棒グラフ 共通部分まとめ
    public static BarChart setDefaultBarChart(BarChart barChart, String[] maxNum,
                                              String[] minNum) {
        // maxNum supplies the x-axis labels and minNum the bar heights, matched by index.
        barChart.setDrawYValues(true);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        // Bar value labels are limited to 60, the same threshold used by every bar method here.
        barChart.setMaxVisibleValueCount(60);
        barChart.set3DEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setUnit("");
        barChart.setDrawGridBackground(false);
        barChart.setDrawHorizontalGrid(true);
        barChart.setDrawVerticalGrid(false);
        barChart.setValueTextSize(10);
        barChart.setDrawBorder(false);
        XLabels xLabels = barChart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setCenterXLabelText(true);
        YLabels yLabels = barChart.getYLabels();
        yLabels.setLabelCount(8);
        // With BOTH_SIDED, y labels are drawn on both the left and right axes, eight of each.
        yLabels.setPosition(YLabels.YLabelPosition.BOTH_SIDED);

        // Labels are copied verbatim, one per bar.
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i < maxNum.length; i++) {
            xValues.add(maxNum[i]);
        }

        ArrayList<BarEntry> yMaxValues = new ArrayList<BarEntry>();
        for (int i = 0; i < maxNum.length; i++) {
            // Every minNum element up to maxNum.length must be integer text. A shorter array
            // throws ArrayIndexOutOfBoundsException, and text such as "1.5" or "" throws
            // NumberFormatException. For example, maxNum {"Mon","Tue"} with minNum {"5","12"}
            // gives bars of 5 and 12 labelled Mon and Tue.
            int originData = Integer.parseInt(minNum[i]);
            yMaxValues.add(new BarEntry(originData, i));
        }

        BarDataSet dataSet = new BarDataSet(yMaxValues, "Bar");
        // A translucent grey (alpha 60) is used for the bar shadow colour.
        dataSet.setBarShadowColor(Color.argb(60, 215, 215, 215));
        dataSet.setColor(Color.rgb(0x80, 0xDE, 0xEA));
        // 35% of each bar slot is left as space between bars.
        dataSet.setBarSpacePercent(35f);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);

        // Only one data set is passed, so each x label lines up with exactly one bar.
        BarData data = new BarData(xValues, dataSets);
        barChart.setData(data);

        return barChart;
    }

    // 棒グラフ 共通部分まとめ (DayBarChart用)
    public static DayBarChart setDefaultBarChart(DayBarChart barChart, String[] maxNum,
                                              String[] minNum) {
        // This overload is chosen by Java when the argument's static type is DayBarChart. Its
        // setup matches the BarChart version apart from the bar colour set below.
        barChart.setDrawYValues(true);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        barChart.setMaxVisibleValueCount(60);
        barChart.set3DEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setUnit("");
        barChart.setDrawGridBackground(false);
        barChart.setDrawHorizontalGrid(true);
        barChart.setDrawVerticalGrid(false);
        barChart.setValueTextSize(10);
        barChart.setDrawBorder(false);
        XLabels xLabels = barChart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setCenterXLabelText(true);
        YLabels yLabels = barChart.getYLabels();
        yLabels.setLabelCount(8);
        yLabels.setPosition(YLabels.YLabelPosition.BOTH_SIDED);

        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i < maxNum.length; i++) {
            xValues.add(maxNum[i]);
        }

        ArrayList<BarEntry> yMaxValues = new ArrayList<BarEntry>();
        for (int i = 0; i < maxNum.length; i++) {
            // The same parsing rules as the BarChart overload apply: minNum entries must be
            // integer strings and at least as many as maxNum.
            int originData = Integer.parseInt(minNum[i]);
            yMaxValues.add(new BarEntry(originData, i));
        }

        BarDataSet dataSet = new BarDataSet(yMaxValues, "Bar");
        dataSet.setBarShadowColor(Color.argb(60, 215, 215, 215));
        // The only difference from the BarChart overload is this blue-grey bar colour.
        dataSet.setColor(Color.rgb(0x90, 0xA4, 0xAE));
        dataSet.setBarSpacePercent(35f);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);

        BarData data = new BarData(xValues, dataSets);
        barChart.setData(data);

        return barChart;
    }


    // 棒グラフ OS・デバイス用
    public static BarChart setOsBarChart(BarChart barChart, String[] maxNum,
                                         String[] minNum) {
        barChart.setDrawYValues(true);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");
        // 各バーの上に値を表示する最大数
        barChart.setMaxVisibleValueCount(60);
        barChart.set3DEnabled(false);
        barChart.setPinchZoom(false);
        // 単位は表示しない
        barChart.setUnit("");
        barChart.setDrawGridBackground(false);
        barChart.setDrawHorizontalGrid(true);
        barChart.setDrawVerticalGrid(false);
        // Value text here is size 8 instead of the 10 used by the other bar methods.
        barChart.setValueTextSize(8);
        barChart.setDrawBorder(false);
        XLabels xLabels = barChart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setCenterXLabelText(true);
        YLabels yLabels = barChart.getYLabels();
        // 左のラベル数
        yLabels.setLabelCount(5);
        // ラベルは左のみ
        yLabels.setPosition(YLabels.YLabelPosition.LEFT);
        // The y-axis labels use CustomValueFormatter, the same formatter the pie charts use for
        // slice values.
        yLabels.setFormatter(new CustomValueFormatter());

        // X軸のラベル
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i < maxNum.length; i++) {
            xValues.add(maxNum[i]);
        }

        ArrayList<BarEntry> yMaxValues = new ArrayList<BarEntry>();
        for (int i = 0; i < maxNum.length; i++) {
            int originData = Integer.parseInt(minNum[i]);
            // Counts arrive as strings and are parsed like the other bar methods, so non-integer
            // text throws NumberFormatException.
            yMaxValues.add(new BarEntry(originData, i));
        }

        // The data set label is an empty string, unlike "Bar" in the other bar methods.
        BarDataSet dataSet = new BarDataSet(yMaxValues, "");
        dataSet.setBarShadowColor(Color.argb(60, 215, 215, 215));
        // Green is used for the OS and device bars.
        dataSet.setColor(Color.rgb(0x81, 0xC7, 0x84));
        dataSet.setBarSpacePercent(35f);


        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);

        BarData data = new BarData(xValues, dataSets);
        barChart.setData(data);

        return barChart;
    }

}
