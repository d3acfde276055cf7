/*
 * Shows an enlarged bar chart of counts per date, built from the serialized AnalyticsBarBigData
 * passed in the "BAR_DATA" extra, and sets the toolbar title and the total from the same object.
 * onCreate must read the intent before findViews and setBar, because both read bbData. Tapping a
 * bar whose day has a count above zero opens AnalyticsEveryHourActivity for that single day. The
 * extras differ by bbData.type: "1" sends content fields, and any other value sends tag and plate
 * fields. onResume turns on NFC foreground dispatch and clears the shared TempData read values.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.YLabels;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AnalyticsBarBigData;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailData;
import jp.co.fenrator.smartplate.common.CustomValueFormatter;
import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.DayBarChart;
import jp.co.fenrator.smartplate.common.GraphUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;

/**
 * AnalyticsBarBigActivity<br>
 * グラフ画面拡大
 *
 */
public class AnalyticsBarBigActivity extends BaseCustomActivity implements View.OnClickListener{

    /** 解析バーグラフ */
    private DayBarChart barChart;
    /** トータルカウント数 */
    private TextView allCountTv;
    /** トータルカウント数 */
    private int allCount = 0;
    /** バーデータ */
    private AnalyticsBarBigData bbData = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application内からの起動処理
        this.startUp();

        this.setPending();

        // The layout must be set before findViews, or findViewById returns null for the toolbar,
        // chart and count views.
        this.setContentView(R.layout.analytics_bar_big);

        // 引数取得
        this.getIntentInfo();
        // *************************************************
        // Viewの取得
        // *************************************************
        // ツールバーなど
        this.findViews();
        // *************************************************
        // 共通処理
        // *************************************************
        this.setBroadcast();
        // *************************************************
        // バーグラフ設定
        // *************************************************
        this.setBar(bbData.dates, bbData.count);

        // UNSPECIFIED lets the system pick the orientation, so this enlarged view can rotate
        // freely.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Intentから項目を取得する。
     *
     */
    private void getIntentInfo() {

        Intent intent = this.getIntent();
        // A required extra: findViews and setBar dereference bbData without a null check, so
        // launching without "BAR_DATA" fails in onCreate.
        this.bbData = (AnalyticsBarBigData)intent.getSerializableExtra("BAR_DATA");
    }

    /**
     * Viewを取得する。
     *
     */
    private void findViews() {
        this.mToolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(mToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.barChart = (DayBarChart)this.findViewById(R.id.chart2);

        this.allCountTv = (TextView)this.findViewById(R.id.all_count_tv);

        // The toolbar title is the term label carried in the bar data, not a fixed string.
        this.setActionbarTitle(this.bbData.termDisp);

        this.allCountTv.setText(this.bbData.allCount);
    }

    /**
     * バーグラフデータをセットする。
     * @param dates
     * @param count
     */
    private void setBar(String[] dates, String[] count) {

        // GraphUtil returns the chart to keep, so the field is reassigned. The following zoom's X
        // scale reduces to dates.length / 20 and applies only above 31 bars. For example, 62 dates
        // give (62+62-93)/10 = 3.1, while 31 or fewer give 1, meaning no zoom.
        this.barChart = GraphUtil.setDefaultBarChart(this.barChart, dates, count);

        // 31件を超える場合は拡大表示
        this.barChart.zoom(31<dates.length?(dates.length+dates.length-(dates.length*1.5f))/10f:1f, 1f, 0f, 0f);
        Legend legend = this.barChart.getLegend();
        // With the legend position set to NONE, the chart draws no legend.
        legend.setPosition(Legend.LegendPosition.NONE);

        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(5f);

        YLabels yl = this.barChart.getYLabels();
        yl.setPosition(YLabels.YLabelPosition.LEFT);

        // The same formatter class formats both the Y axis labels and the bar value labels.
        yl.setLabelCount(5);
        yl.setFormatter(new CustomValueFormatter());
        this.barChart.setValueFormatter(new CustomValueFormatter());

        if (31<dates.length) {
            // This runs only when the chart was zoomed above. It moves the viewport using
            // count.length, the bar count, as the X argument.
            this.barChart.centerViewPort(count.length, 0f);
        }


        // Redraws once after all settings are applied, so the zoom, labels and formatters show
        // together.
        this.barChart.invalidate();

        this.barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry entry, int index) {

                // entry.getXIndex() indexes bbData.dateObj, so dateObj must hold one entry per
                // bar, in the same order as dates. Only days with count above zero open the hourly
                // screen.
                if ("1".equals(bbData.type)) {
                    // コンテンツの詳細

                    AnalyticsDetailData.AnalyticsDetailDate add = bbData.dateObj.get(entry.getXIndex());

                    if (0<add.count) {
                        Intent intent = new Intent(AnalyticsBarBigActivity.this, AnalyticsEveryHourActivity.class);

                        intent.putExtra("TYPE", "1");
                        intent.putExtra("SEARCH_TYPE", bbData.searchType);
                        intent.putExtra("TAG", "");
                        intent.putExtra("ANALYTICS_TERM_ID", bbData.term);


                        intent.putExtra("CONTENT_ID", bbData.searchId);
                        intent.putExtra("CONTENT_NAME", bbData.searchName);
                        intent.putExtra("LABEL_ID", bbData.searchLabelId);
                        intent.putExtra("LABEL", bbData.searchLabel);
                        intent.putExtra("KEYWORD", bbData.searchKeyword);
                        // For term 0, the detail range is computed by DateUtil: the start comes
                        // from bbData.start and the end needs no argument. Other terms pass start
                        // and end as they are.
                        if (0==bbData.term) {
                            String termStart = DateUtil.getDateRfc2822Start(bbData.start);
                            String termEnd = DateUtil.getDateRfc2822End();

                            intent.putExtra("DET_START_DATE", termStart);
                            intent.putExtra("DET_END_DATE", termEnd);
                        }
                        else {
                            intent.putExtra("DET_START_DATE", bbData.start);
                            intent.putExtra("DET_END_DATE", bbData.end);
                        }
                        // The display term is always start + hyphen string + end, even when the
                        // detail range was recomputed above.
                        intent.putExtra("ANALYTICS_TERM", bbData.start+getString(R.string.hyphen)+bbData.end);

                        // Start, end and date are all the first 10 characters of the formatted
                        // date, so the hourly screen covers a single day. getFormatDate() must
                        // return at least 10 characters, or substring throws.
                        intent.putExtra("START_DATE", add.getFormatDate().substring(0, 10));
                        intent.putExtra("END_DATE", add.getFormatDate().substring(0, 10));
                        intent.putExtra("DATE", add.getFormatDate().substring(0, 10));

                        // CLEAR_TOP removes activities above an existing
                        // AnalyticsEveryHourActivity in the task instead of stacking another one.
                        // NO_ANIMATION suppresses the transition.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        AnalyticsBarBigActivity.this.startActivity(intent);
                    }
                }
                else {
                    // Non-"1" types use the same day lookup and count check, but send tag and
                    // plate name and an empty CONTENT_ID.
                    AnalyticsDetailData.AnalyticsDetailDate add = bbData.dateObj.get(entry.getXIndex());

                    if (0<add.count) {
                        Intent intent = new Intent(AnalyticsBarBigActivity.this, AnalyticsEveryHourActivity.class);
                        intent.putExtra("TYPE", "0");
                        intent.putExtra("SEARCH_TYPE", bbData.searchType);
                        intent.putExtra("TAG", bbData.searchTag);
                        intent.putExtra("PLATE_NAME", bbData.searchName);
                        intent.putExtra("LABEL_ID", bbData.searchLabelId);
                        intent.putExtra("LABEL", bbData.searchLabel);
                        intent.putExtra("KEYWORD", bbData.searchKeyword);

                        intent.putExtra("ANALYTICS_TERM_ID", bbData.term);
                        intent.putExtra("CONTENT_ID", "");
                        // Same term-0 range rule as the content branch.
                        if (0==bbData.term) {
                            String termStart = DateUtil.getDateRfc2822Start(bbData.start);
                            String termEnd = DateUtil.getDateRfc2822End();

                            intent.putExtra("DET_START_DATE", termStart);
                            intent.putExtra("DET_END_DATE", termEnd);
                        }
                        else {
                            intent.putExtra("DET_START_DATE", bbData.start);
                            intent.putExtra("DET_END_DATE", bbData.end);
                        }
                        intent.putExtra("ANALYTICS_TERM", bbData.start+getString(R.string.hyphen)+bbData.end);

                        intent.putExtra("START_DATE", add.getFormatDate().substring(0, 10));
                        intent.putExtra("END_DATE", add.getFormatDate().substring(0, 10));
                        intent.putExtra("DATE", add.getFormatDate().substring(0, 10));

                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        AnalyticsBarBigActivity.this.startActivity(intent);
                    }
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    @Override
    public void onClick(final View v) {
        v.getId();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true so the options menu is shown. No menu resource is inflated here.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Toolbar home/up closes this screen and returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        // Returns true for every item, so no selection is passed further on.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When fromHistoryCheck() reports true, resume stops here, and NFC dispatch and TempData
        // clearing are skipped.
        if (this.fromHistoryCheck()) { return; }

        // NFCの初期化
        if (this.mNfcAdapter != null) {
            // While resumed, matching NFC intents are routed to this activity. The pending intent,
            // filters and tech lists are fields that onCreate does not set here.
            this.mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        final String readData = TempData.readData;
        final String readUid = TempData.readUid;

        // Both shared values are reset together, and only when readData is non-blank. A blank
        // readData leaves readUid as it is.
        if (!TextUtil.stringIsNullOrBlank(readData)) {

            // 重複期せないようにクリア
            TempData.readData = "";
            TempData.readUid = "";
        }
    }
}
