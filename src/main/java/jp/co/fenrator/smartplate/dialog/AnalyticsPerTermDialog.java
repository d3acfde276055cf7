/*
 * Draws a bar chart of labelled values in a dialog whose title names a weekly, monthly or yearly
 * period picked by mode. The chart is built through GraphUtil, then zoomed and centered when there
 * are more than 31 bars, and given axis and value formatting. The dialog closes on its close
 * button or on a touch outside.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.YLabels;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.CustomValueFormatter;
import jp.co.fenrator.smartplate.common.DayBarChart;
import jp.co.fenrator.smartplate.common.GraphUtil;

public class AnalyticsPerTermDialog extends BaseDialog {

    private DayBarChart barChart;

    public AnalyticsPerTermDialog(Context context, int mode, String[] labels, String[] values) {
        super(context, R.style.Theme_CustomDialog3, "");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_analytics_per_term);
        setCanceledOnTouchOutside(true);
        setWindowSize(context);

        setViewItems(mode, labels, values);
    }

    private void setViewItems(int mode, String[] labels, String[] values) {
        String title = "";
        switch (mode) {
            // Mode 1 appends 〜 to each label in place, so the caller's labels array changes too.
            // Modes 2 and 3 only set the title, and any other mode leaves the title empty.
            case 1:
                title = getContext().getString(R.string.weekly);
                for(int i = 0; i < labels.length; i++) {
                    labels[i] = labels[i] + "〜";
                }
                break;
            case 2:
                title = getContext().getString(R.string.monthly);
                break;
            case 3:
                title = getContext().getString(R.string.yearly);
                break;
        }

        //mode
        TextView tv = (TextView) findViewById(R.id.d_title_tv);
        tv.setText(title);

        //graph
        barChart = (DayBarChart) findViewById(R.id.chart2);
        barChart.clear();
        // The chart returned by setDefaultBarChart replaces the field and is the one configured
        // from here on.
        barChart = GraphUtil.setDefaultBarChart(barChart, labels, values);
        // Above 31 labels the formula reduces to labels.length / 20, e.g. 62 labels zoom 3.1x
        // horizontally and 40 labels zoom 2x. Up to 31 labels the chart is not zoomed.
        float scale = labels.length <=31 ? 1f : (labels.length+labels.length-labels.length*1.5f)/10;
        barChart.zoom(scale, 1f, 0f, 0f);
        Legend legend = barChart.getLegend();
        legend.setPosition(Legend.LegendPosition.NONE);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(5f);

        YLabels yLabels = barChart.getYLabels();
        yLabels.setPosition(YLabels.YLabelPosition.LEFT);
        yLabels.setLabelCount(5);
        yLabels.setFormatter(new CustomValueFormatter());
        barChart.setValueFormatter(new CustomValueFormatter());
        // Only the zoomed case recenters, and it uses values.length as the position, so values is
        // expected to be as long as labels.
        if (labels.length >31)
            barChart.centerViewPort(values.length, 0);

        barChart.setSatAndSun(false);//目盛り：土日は表示しない
        barChart.setClickable(false);//タップで横に展開しない
        barChart.invalidate();

        View closeBt = findViewById(R.id.d_close_btn);
        closeBt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

    }
}
