/*
 * Shows one custom analytics data set as a pie chart with a matching sortable list below it, and
 * ties a tap on a slice to highlighting and scrolling to the same list row. onCreate reads the
 * data set from the "PIE_DATA" intent extra and builds the toolbar, list adapter and chart
 * listener in findViews. setData then turns the data into PieListData rows, totals them, sorts
 * them and redraws the chart from the sorted rows. The two sort buttons change currentSort and
 * call setData again. The adapter and the chart listener share pieDataList and allCount with the
 * activity, and row percentages are computed from allCount.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AnalyticsCustomData;
import jp.co.fenrator.smartplate.common.AnalyticsUtil;
import jp.co.fenrator.smartplate.common.GraphUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;

/**
 * アナリティクスパイチャートリスト クラス
 */
public class AnalyticsPieListActivity extends BaseCustomActivity implements View.OnClickListener {
    /**
     * ソート種別
     */
    public enum Sort{
        /**
         * Each constant carries a fixed id from 1 to 4. The activity stores and compares these
         * ints in currentSort rather than the enum values.
         */
        TITLE_DESC(1), TITLE_ASC(2), ACCESS_DESC(3), ACCESS_ASC(4);

        private final int id;

        /**
         * コンストラクタ
         * @param id ID
         */
        Sort(final int id) {
            this.id = id;
        }

        /**
         * Idを取得
         * @return ID
         */
        public int getId() {
            return id;
        }
    }

    /**
     * カスタムデータオブジェクト クラス
     */
    private AnalyticsCustomData.CustomDataObj cObj;

    /**
     * パイチャート
     */
    private PieChart pie1;

    /**
     * パイ一覧
     */
    private ListView pieLv;

    /**
     * アナリティクスパイリストアダプタークラス
     */
    private AnalyticsPieListAdapter adapter;

    /**
     * パイリストデータ クラス
     */
    private List<PieListData> pieDataList = new ArrayList<>();

    /**
     * 全カウント
     */
    private int allCount = 0;

    /**
     * カレントソート
     */
    private int currentSort = Sort.ACCESS_DESC.getId();

    /**
     * タイトルSortImageView
     */
    private ImageView titleSortIv;

    /**
     * アクセスSortImageView
     */
    private ImageView accessSortIv;

    /**
     * タイトルテキストビュー
     */
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 起動停止処理
        startUp();
        setPending();

        // レイアウト
        setContentView(R.layout.analytics_pie_list);

        // The intent extra must be read before findViews, which sets the toolbar title from
        // cObj.title. findViews must in turn run before setData, which draws into pie1 and
        // notifies the adapter that findViews creates.
        getIntentInfo();

        // View取得
        findViews();

        // ブロードキャストの設定
        setBroadcast();

        // The first call sorts by the default ACCESS_DESC order.
        setData();
    }

    /**
     * データ設定処理
     */
    private void setData() {
        // The arrays are sized from the source data, which matches pieDataList's size once the
        // loop below has rebuilt it.
        final int[] y = new int[cObj.data.size()];
        final String[] x = new String[cObj.data.size()];

        // The list is cleared in place rather than replaced, because the adapter built in
        // findViews holds this same list object. The total is reset so that repeated calls from
        // the sort buttons do not add the counts a second time.
        pieDataList.clear();
        allCount = 0;
        for (int i = 0; i < cObj.data.size(); i++) {
            final int count = cObj.data.get(i).count;
            // allCount ends as the sum of every count, and getPercent divides by it for each row;
            // counts 5, 3 and 2 give 10.
            allCount += count;
            final String name = cObj.data.get(i).name;

            // Each entry becomes a new PieListData with isSelected false, so rebuilding the data
            // also clears any slice highlight.
            final PieListData pldata = new PieListData();
            pldata.name = name;
            pldata.count = count;

            pieDataList.add(pldata);
        }

        // ソート
        changeSort(currentSort);

        // The chart arrays are filled after sorting, so slice i and list row i are the same entry.
        // The slice listener relies on this when it uses the slice index as a list position.
        for (int i = 0; i < pieDataList.size(); i++) {
            y[i] = pieDataList.get(i).count;
            x[i] = pieDataList.get(i).name;
        }

        // 表示設定
        pie1 = GraphUtil.setMultiPieChart(pie1, x, y, false);
        Legend legend = pie1.getLegend();
        // Position NONE hides the chart legend; the list rows carry the names and color swatches
        // instead.
        legend.setPosition(Legend.LegendPosition.NONE);
        legend.setXEntrySpace(7f);  // レジェンドの水平方向の間隔。何px開けるか。
        legend.setYEntrySpace(5f);  // レジェンドの垂直方向の間隔。何px開けるか。

        // invalidate makes the chart redraw with the new data.
        pie1.invalidate();

        // The adapter's list was sorted in place, so this refresh is what makes the rows show the
        // new order and counts.
        adapter.notifyDataSetChanged();
    }

    /**
     * データ設定処理（リスナー・アダプター設定を含む）
     */
    private void setData2() {

        pie1 = (PieChart) findViewById(R.id.chart_1);

        pieDataList = new ArrayList<>();

        final int[] y = new int[cObj.data.size()];
        final String[] x = new String[cObj.data.size()];

        for (int i = 0; i < cObj.data.size(); i++) {
            final int count = cObj.data.get(i).count;
            allCount += count;

            final String name = cObj.data.get(i).name;
            y[i] = count;
            x[i] = name;

            final PieListData pldata = new PieListData();
            pldata.name = name;
            pldata.count = count;

            pieDataList.add(pldata);
        }

        // クリックイベント
        pie1.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex) {

                for (int i=0; i<pieDataList.size(); i++) {
                    pieDataList.get(i).isSelected = false;
                }
                pieDataList.get(e.getXIndex()).isSelected = true;
                adapter.notifyDataSetChanged();
                pieLv.setSelection(e.getXIndex());
            }

            @Override
            public void onNothingSelected() {
                for (int i=0; i<pieDataList.size(); i++) {
                    pieDataList.get(i).isSelected = false;
                }
                adapter.notifyDataSetChanged();
            }
        });

        // 表示設定
        pie1 = GraphUtil.setMultiPieChart(pie1, x, y, false);
        final Legend legend = pie1.getLegend();
        legend.setPosition(Legend.LegendPosition.NONE);
        legend.setXEntrySpace(7f);  // レジェンドの水平方向の間隔。何px開けるか。
        legend.setYEntrySpace(5f);  // レジェンドの垂直方向の間隔。何px開けるか。

        pie1.invalidate();

        // Adapter
        adapter = new AnalyticsPieListAdapter(this, 0, pieDataList);
        pieLv.setAdapter(adapter);
    }

    /**
     * データのソート処理
     * @param sort ソート
     */
    private void changeSort(int sort) {
        // The chosen id is stored first so that later setData calls reuse it.
        this.currentSort = sort;
        // The comparators are inner classes of AnalyticsUtil, so an instance is needed to create
        // them.
        AnalyticsUtil util = new AnalyticsUtil();

        // An id that matches none of the four constants leaves the list in its current order.
        if (Sort.ACCESS_ASC.getId() == sort) {
            Collections.sort(this.pieDataList, util.new AccessAscComparator());
        } else if (Sort.ACCESS_DESC.getId() == sort) {
            Collections.sort(this.pieDataList, util.new AccessDescComparator());
        } else if (Sort.TITLE_ASC.getId() == sort) {
            Collections.sort(this.pieDataList, util.new TitleAscComparator());
        } else if (Sort.TITLE_DESC.getId() == sort) {
            Collections.sort(this.pieDataList, util.new TitleDescComparator());
        }
    }

    /**
     * インテントからの情報取得処理
     */
    private void getIntentInfo() {
        // The data set travels in the intent as a Serializable under the "PIE_DATA" key and is
        // cast back to CustomDataObj.
        cObj = (AnalyticsCustomData.CustomDataObj)getIntent().getSerializableExtra("PIE_DATA");
    }

    /**
     * View設定処理
     */
    private void findViews() {
        // ツールバー追加
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // This turns on the up arrow, which onOptionsItemSelected handles through
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // タイトルセット
        setActionbarTitle(cObj.title);

        // 文字色
        try {
            // The first TextView child of the toolbar is taken as the title view and kept for
            // setActionbarName. If there is none, titleTextView stays null, the color call throws,
            // and the empty catch ignores it.
            for (int i=0; i<mToolbar.getChildCount(); i++) {
                final View view = mToolbar.getChildAt(i);
                if (view instanceof TextView) {
                    titleTextView = (TextView)view;
                    break;
                }
            }
            titleTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        } catch (Exception e3) {}

        // タイトルセット
        setActionbarName(cObj.title);

        // リスト設定
        pieLv = (ListView)findViewById(android.R.id.list);

        // Adapter
        adapter = new AnalyticsPieListAdapter(this, 0, pieDataList);
        // The adapter is bound to pieDataList while it is still empty; setData fills and sorts
        // that same list later.
        pieLv.setAdapter(adapter);

        // ソートボタン
        findViewById(R.id.title_sort_bt).setOnClickListener(this);
        findViewById(R.id.access_sort_bt).setOnClickListener(this);

        // These icons show the sort direction, and onClick switches them between default, up and
        // down.
        this.titleSortIv = (ImageView)findViewById(R.id.title_sort_iv);
        this.accessSortIv = (ImageView)findViewById(R.id.access_sort_iv);

        this.pie1 = (PieChart) findViewById(R.id.chart_1);

        // クリックイベント
        this.pie1.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex) {

                // A slice tap clears every row's selection and marks only the row at the slice's
                // index. That index matches the list order because setData builds the chart from
                // the sorted list.
                for (int i=0; i<pieDataList.size(); i++) {
                    pieDataList.get(i).isSelected = false;
                }
                pieDataList.get(e.getXIndex()).isSelected = true;
                adapter.notifyDataSetChanged();
                // setSelection scrolls the list so the chosen row is visible.
                pieLv.setSelection(e.getXIndex());
            }

            @Override
            public void onNothingSelected() {
                // Tapping outside every slice clears the highlight from all rows.
                for (int i=0; i<pieDataList.size(); i++) {
                    pieDataList.get(i).isSelected = false;
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
    * アクションバーの設定
    *
    * @param name タイトル
    */
    private void setActionbarName(final String name) {
        // The title view is null when the toolbar has no TextView child, and then no name is set
        // here.
        if (null != this.titleTextView) {
            // タイトルセット
            this.titleTextView.setText(name);
            // A marquee needs single-line text, focus and the selected state, all set below. A
            // repeat limit of -1 keeps the title scrolling without end.
            this.titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            this.titleTextView.setFocusable(true);
            this.titleTextView.setFocusableInTouchMode(true);
            this.titleTextView.requestFocus();
            this.titleTextView.setSingleLine(true);
            this.titleTextView.setSelected(true);
            this.titleTextView.setMarqueeRepeatLimit(-1);
        }
    }

    /**
     * クリック処理
     * @param v View
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.title_sort_bt:

                // Switching to title sorting resets the access icon. The title order starts
                // ascending and flips between ascending and descending on later taps.
                this.accessSortIv.setImageResource(R.drawable.sort_default);

                if (this.currentSort == Sort.TITLE_ASC.getId()) {
                    this.currentSort = Sort.TITLE_DESC.getId();
                    this.titleSortIv.setImageResource(R.drawable.sort_down);
                } else if (this.currentSort == Sort.TITLE_DESC.getId()) {
                    this.currentSort = Sort.TITLE_ASC.getId();
                    this.titleSortIv.setImageResource(R.drawable.sort_up);
                } else if (this.currentSort == Sort.ACCESS_ASC.getId()) {
                    this.currentSort = Sort.TITLE_ASC.getId();
                    this.titleSortIv.setImageResource(R.drawable.sort_up);
                } else if (this.currentSort == Sort.ACCESS_DESC.getId()) {
                    this.currentSort = Sort.TITLE_ASC.getId();
                    this.titleSortIv.setImageResource(R.drawable.sort_up);
                }

                // setData rebuilds the rows, sorts them with the new currentSort and redraws the
                // chart and the list together.
                setData();
                break;
            case R.id.access_sort_bt:

                // Switching to access sorting resets the title icon. The access order starts
                // descending and flips on later taps, so only ACCESS_DESC leads to ascending.
                this.titleSortIv.setImageResource(R.drawable.sort_default);

                if (this.currentSort == Sort.TITLE_ASC.getId()) {
                    this.currentSort = Sort.ACCESS_DESC.getId();
                    this.accessSortIv.setImageResource(R.drawable.sort_down);
                } else if (this.currentSort == Sort.TITLE_DESC.getId()) {
                    this.currentSort = Sort.ACCESS_DESC.getId();
                    this.accessSortIv.setImageResource(R.drawable.sort_down);
                } else if (this.currentSort == Sort.ACCESS_ASC.getId()) {
                    this.currentSort = Sort.ACCESS_DESC.getId();
                    this.accessSortIv.setImageResource(R.drawable.sort_down);
                } else if (this.currentSort == Sort.ACCESS_DESC.getId()) {
                    this.currentSort = Sort.ACCESS_ASC.getId();
                    this.accessSortIv.setImageResource(R.drawable.sort_up);
                }

                setData();
                break;

            default:
                break;
        }
    }

    /**
     * パイリストデータ
     */
    public class PieListData {
        /**
         * 名前
         */
        public String name;

        /**
         * カウント
         */
        public int count;

        /**
         * 選択状態
         */
        public boolean isSelected;
    }

    /**
     * パイリストアダプター クラス
     */
    public class AnalyticsPieListAdapter extends ArrayAdapter<PieListData> {
        /**
         * テキストviewリソースid
         */
        private int textViewResourceId = 0;

        /**
         * リストサイズ
         */
        private int listSize = 0;

        /**
         * コンテキスト
         */
        private Context context;

        /**
         * レイアウトインフレーター
         */
        private LayoutInflater layoutInflater_;

        /**
         * コンストラクタ
         * @param context コンテキスト
         * @param textViewResourceId resid
         * @param objects List<PieListData> list
         */
        public AnalyticsPieListAdapter(final Context context, final int textViewResourceId, final List<PieListData> objects) {
            super(context, textViewResourceId, objects);
            final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            final Display disp = windowManager.getDefaultDisplay();
            final Point size = new Point();
            disp.getSize(size);
            layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.textViewResourceId = textViewResourceId;
            this.listSize = objects.size();
        }

        // 拡張部分
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // getItem reads from the activity's pieDataList, which this adapter shares.
            final PieListData data = getItem(position);
            if (convertView == null) {
                convertView = layoutInflater_.inflate(R.layout.analytics_pielist_row, null);
            }

            final TextView name = (TextView) convertView.findViewById(R.id.name_tv);
            final TextView count = (TextView) convertView.findViewById(R.id.count_tv);
            final TextView percent = (TextView) convertView.findViewById(R.id.percent_tv);

            name.setText(data.name);
            count.setText(TextUtil.commaSet(data.count));
            // The percentage uses the activity's allCount, so it is only right after setData has
            // totaled the current data.
            percent.setText(getPercent(data.count));

            // 色はパターン数で循環させる
            if (position < GraphUtil.colorsPattern3.length) {
                convertView.findViewById(R.id.color_tv).setBackgroundColor(GraphUtil.colorsPattern3[position]);
            } else {
                // Colors wrap around GraphUtil.colorsPattern3; with five colors, position 7 takes
                // index 7 % 5 = 2. The first branch uses the position directly, which gives the
                // same index as the modulo.
                final int pos = position % GraphUtil.colorsPattern3.length;
                convertView.findViewById(R.id.color_tv).setBackgroundColor(GraphUtil.colorsPattern3[pos]);
            }

            // Both branches set the background and all three text colors, so a recycled row never
            // keeps the highlight of the row it showed before.
            if (data.isSelected) {
                convertView.findViewById(R.id.bg_lay).setBackgroundColor(ContextCompat.getColor(this.context, R.color.blue_off));
                name.setTextColor(ContextCompat.getColor(context, R.color.white));
                count.setTextColor(ContextCompat.getColor(context, R.color.white));
                percent.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                convertView.findViewById(R.id.bg_lay).setBackgroundResource(R.drawable.selector_white_gray2);
                name.setTextColor(ContextCompat.getColor(context, R.color.black_30));
                count.setTextColor(ContextCompat.getColor(context, R.color.black_30));
                percent.setTextColor(ContextCompat.getColor(context, R.color.black_30));
            }

            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true lets the options menu be displayed.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        // The toolbar's up arrow arrives as android.R.id.home and closes this screen. Every item,
        // handled or not, is reported as consumed by returning true.
        if (itemId == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 起動停止処理
        final boolean isStop = this.fromHistoryCheck();
        // When fromHistoryCheck reports true, the rest of resume is skipped, NFC dispatch
        // included.
        if(isStop)return;

        if (this.mNfcAdapter != null) {
            // Foreground dispatch lets this visible activity receive NFC tag intents first, using
            // the pending intent, filters and tech lists in these fields.
            this.mNfcAdapter.enableForegroundDispatch(this, this.mNfcPendingIntent, this.mWriteTagFilters, this.mTechLists);
        }

        final String dt = TempData.readData;
        final String uid = TempData.readUid;
        // Tag data left in TempData is discarded here: a non-blank readData clears both readData
        // and readUid.
        if (TextUtil.stringIsNullOrBlank(dt) == false) {
            TempData.readData = "";
            TempData.readUid = "";
        }
    }

    /**
     * パーセント表示
     * @param count カウント
     * @return  パーセント
     */
    private  String getPercent(final int count){
        // With no total the percentage is 0 rather than a division by zero. Count 1 of 4 gives
        // 25.0, and count 1 of 3 gives about 33.33.
        final float p = allCount == 0 ? 0f : (float)count / (float) allCount * 100f;
        // BigDecimal's plain string avoids the exponent form that a tiny float prints; for
        // example, 5.0E-5 becomes 0.000050.
        String ps = new BigDecimal(String.valueOf(p)).toPlainString();
        //小数点以下1桁までで切り捨て表示
        String ps2 = "";
        boolean isStop = false;
        // Characters are copied up to and including the one after the decimal point, which
        // truncates rather than rounds. About 33.33 gives "33.3", about 66.67 gives "66.6", and
        // 0.000050 gives "0.0".
        for (int i=0; i<ps.length(); i++) {
            final String s = String.valueOf(ps.charAt(i));
            ps2 += s;
            if (isStop){
                //ループから抜ける
                break;
            }else{
                if (".".equals(s)){
                    isStop = true;
                }
            }
        }
        // The result always ends with a space and a percent sign, as in "33.3 %".
        ps2 += " %";
        return ps2;
    }

}
