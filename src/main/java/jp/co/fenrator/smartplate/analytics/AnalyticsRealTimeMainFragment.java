/*
 * Builds the real-time analytics screen as one ListView whose MergeAdapter stacks four inflated
 * sections: the totals with per-OS and new/repeat counts, the active count, a bar chart area, and
 * an access-type pie with a more button. onCreateView finds the list and then inflates the
 * sections, keeping their views in fields. The public setters write incoming data into those
 * fields, so they only work after onCreateView has run. Most setters swallow every exception, so
 * bad input leaves a section unchanged or partly filled. setPie also keeps the full sorted type
 * list in cdObj for the more button.
 */
package jp.co.fenrator.smartplate.analytics;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.commonsware.cwac.merge.MergeAdapter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.fenrator.smartplate.BaseFragment;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AnalyticsCustomData;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailData;
import jp.co.fenrator.smartplate.base.model.AnalyticsEveryHourData;
import jp.co.fenrator.smartplate.base.model.AnalyticsEveryMinuteData;
import jp.co.fenrator.smartplate.base.model.AnalyticsPlatformData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTotalCountTypeData;
import jp.co.fenrator.smartplate.common.CustomValueFormatter;
import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.DayBarChart;
import jp.co.fenrator.smartplate.common.GraphUtil;
import jp.co.fenrator.smartplate.common.TextUtil;

public class AnalyticsRealTimeMainFragment extends BaseFragment {

	private View view;
	public TextView activeCountTv;
	private TextView otherCountTv;
	private TextView newUser;
	private TextView repeatUser;
	private TextView termTv;

	private ListView listView;
	private MergeAdapter mergeAdapter;

	private View typePieLay;
	private PieChart typePieChart;

	private LinearLayout barLay;
	private DayBarChart barChart;

	/**
	 * Last label and count arrays drawn by setBar, same length and order; they are replaced only
	 * when setBar gets through to its end.
	 */
	public String[] dates, count;

	// アクセスタイプデータ
	private AnalyticsCustomData.CustomDataObj cdObj;

	// 色変更アニメーション
	private ValueAnimator colorAnim;
	private TextView totalCountTv;
	private TextView todayCountTv;
	private LinearLayout todayCountLay;

	public static AnalyticsRealTimeMainFragment newInstance() {
		return new AnalyticsRealTimeMainFragment();
	}

	public AnalyticsRealTimeMainFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.analytics_real_time_item_fragment, container, false);
		// findViews must run first because createRealTimeView sets the adapter on the listView
		// found there.
		findViews(view);
		createRealTimeView();
		return view;
	}

	private void findViews(View v){
		// The no-data message is hidden here and nothing in this class shows it again.
		v.findViewById(R.id.no_data_tv).setVisibility(View.GONE);

		listView = (ListView)v.findViewById(android.R.id.list);
		// Row clicks are accepted but do nothing; the pie section's more button is the only
		// navigation in this class.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	private TextView andCountTv;
	private TextView iosCountTv;

	private void createRealTimeView(){

		// Sections appear in the list in the order they are added below: totals, active count, bar
		// chart, access-type pie.
		mergeAdapter = new MergeAdapter();

		// トータル・AND・iOSのアクセス数表示
		View totalCountView = getActivity().getLayoutInflater().inflate(R.layout.analytics_rt_total_and_os_count, null);
		// setPie later shows or hides this row according to its time unit.
		todayCountLay = (LinearLayout)totalCountView.findViewById(R.id.today_count_lay);

		totalCountTv = (TextView)totalCountView.findViewById(R.id.total_count_tv);
		todayCountTv = (TextView)totalCountView.findViewById(R.id.today_count_tv);
		andCountTv = (TextView)totalCountView.findViewById(R.id.and_count_tv);
		iosCountTv = (TextView)totalCountView.findViewById(R.id.ios_count_tv);
		otherCountTv = (TextView)totalCountView.findViewById(R.id.other_count_tv);
		newUser = (TextView)totalCountView.findViewById(R.id.new_count_tv);
		repeatUser = (TextView)totalCountView.findViewById(R.id.repeat_count_tv);

		mergeAdapter.addView(totalCountView);

		// アクティブユーザの数
		View activeView = getActivity().getLayoutInflater().inflate(R.layout.analytics_active_count, null);
		// The host is cast to AnalyticsRealTimeActivity, so this fragment works only inside that
		// activity. A type of "1" titles the count as active contents, and any other value, null
		// included, titles it as active plates.
		if("1".equals(((AnalyticsRealTimeActivity)getActivity()).type)){
			((TextView)activeView.findViewById(R.id.active_count_title_tv)).setText(R.string.active_contents);
		} else{
			((TextView)activeView.findViewById(R.id.active_count_title_tv)).setText(R.string.active_plates);
		}
		activeCountTv = (TextView)activeView.findViewById(R.id.active_count_tv);
		mergeAdapter.addView(activeView);

		// バーチャート
		View barView = getActivity().getLayoutInflater().inflate(R.layout.analytics_rt_bar, null);
		// barLay is the container that setBar empties and refills with a new chart on each redraw.
		barLay = (LinearLayout)barView.findViewById(R.id.bar_lay);
		termTv = (TextView)barView.findViewById(R.id.term_tv);
		mergeAdapter.addView(barView);

		// アクセスタイプ
		typePieLay = getActivity().getLayoutInflater().inflate(R.layout.analytics_custom_lay_6_item2, null);
		((TextView)typePieLay.findViewById(R.id.chart_1_title)).setText(R.string.access_type);
		typePieChart = (PieChart)typePieLay.findViewById(R.id.chart_1);

		// もっと見る
		Button pieMoreBt = (Button)typePieLay.findViewById(R.id.more_bt);
		// cdObj is read at click time, so the button sends the list from the latest setPie and
		// does nothing before the first one.
		pieMoreBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goPieList(cdObj);
			}
		});
		mergeAdapter.addView(typePieLay);

		// The adapter is set only after all four sections have been added.
		listView.setAdapter(mergeAdapter);

	}

	/**
	 * Unlike the other setters this has no try/catch, so a call before onCreateView throws instead
	 * of being ignored.
	 */
	public void setActiveCount(int count){
		activeCountTv.setText(String.valueOf(count));
	}

	private void goPieList(AnalyticsCustomData.CustomDataObj cdObj){
		// nullなら何もしない。
		if(cdObj==null){
			return;
		}
		// 遷移
		Intent intent = new Intent(getActivity(), AnalyticsPieListActivity.class);
		// The full sorted list goes to the list screen under the PIE_DATA key, including the
		// entries that the pie merges into "other".
		intent.putExtra("PIE_DATA", cdObj);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void setUserCount(int[] userArray){
		try {
			// The bar section's period label is copied from the host toolbar's subtitle. The cast
			// to String throws if the subtitle is another CharSequence type, and the catch then
			// skips the user counts as well.
			String term = (String)(((AnalyticsRealTimeActivity)getActivity()).mToolbar).getSubtitle();
			termTv.setText(term);

			// userArray[0] is the new-user count and [1] the repeat count. A null or shorter array
			// throws into the catch after the term label is already set.
			newUser.setText(String.valueOf(userArray[0]));
			repeatUser.setText(String.valueOf(userArray[1]));

		} catch(Exception e){
		}

	}

	public void setPlatformData(AnalyticsPlatformData.Platform pf){
		try {
			// A null pf throws on the first line, and the catch leaves all three counts as they
			// were.
			andCountTv.setText(TextUtil.commaSet(pf.and));
			iosCountTv.setText(TextUtil.commaSet(pf.ios));
			otherCountTv.setText(TextUtil.commaSet(pf.oth));
		} catch(Exception e){
		}
	}

	/**
	 * 円グラフ
	 * 整形
	 * @param list
	 * @return 円グラフデータ
	 */
	private List<AnalyticsRealTimeMainFragment.PieListData> sorting(List<AnalyticsTotalCountTypeData> list) {
		// Turns the raw type rows into PieListData with parsed counts, sorted highest first. Null
		// or empty input gives an empty list. A non-numeric count makes parseInt throw out of this
		// method, and setPie's catch absorbs it.
		List<AnalyticsRealTimeMainFragment.PieListData> pieList = new ArrayList<AnalyticsRealTimeMainFragment.PieListData>();
		if(list == null || list.size() == 0){
			return pieList;
		}
		// 未整形のため形を整える
		AnalyticsRealTimeMainFragment.PieListData pieData;
		for(int i = 0; i < list.size(); i ++){
			pieData = new AnalyticsRealTimeMainFragment.PieListData();
			pieData.name = list.get(i).name;
			pieData.count = Integer.parseInt(list.get(i).count);
			pieList.add(pieData);
		}

		// ソート実行
		Collections.sort(pieList, new AccessDescComparator());
		return pieList;
	}

	public void setPie(List<AnalyticsTotalCountTypeData> countType, final int timeUnit) {
		// Rebuilds the pie and its five-slot legend from scratch. Each slot is first reset to
		// white with empty text, so slots that a shorter list does not reach keep nothing from a
		// previous call.
		try {
			// cdObj is replaced before any parsing. If a later step throws, the button keeps this
			// call's object with whatever entries were added before the failure.
			cdObj = new AnalyticsCustomData().new CustomDataObj();
			cdObj.title = getString(R.string.access_type);
			cdObj.data = new ArrayList<AnalyticsCustomData.CustomDataUnitObj>();

			// 整形
			List<AnalyticsRealTimeMainFragment.PieListData> pieList = sorting(countType);

			// 色の初期化。
			typePieLay.findViewById(R.id.color1_tv).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
			typePieLay.findViewById(R.id.color2_tv).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
			typePieLay.findViewById(R.id.color3_tv).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
			typePieLay.findViewById(R.id.color4_tv).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
			typePieLay.findViewById(R.id.color5_tv).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
			// 名前・件数の初期化
			((TextView)typePieLay.findViewById(R.id.name1_tv)).setText(null);
			((TextView)typePieLay.findViewById(R.id.name2_tv)).setText(null);
			((TextView)typePieLay.findViewById(R.id.name3_tv)).setText(null);
			((TextView)typePieLay.findViewById(R.id.name4_tv)).setText(null);
			((TextView)typePieLay.findViewById(R.id.name5_tv)).setText(null);
			((TextView)typePieLay.findViewById(R.id.count1_tv)).setText(null);
			((TextView)typePieLay.findViewById(R.id.count2_tv)).setText(null);
			((TextView)typePieLay.findViewById(R.id.count3_tv)).setText(null);
			((TextView)typePieLay.findViewById(R.id.count4_tv)).setText(null);
			((TextView)typePieLay.findViewById(R.id.count5_tv)).setText(null);

			int[] pieValues;
			String[] pieNames;

			boolean moreBtEnable = false;

			// 5件以上ある場合は、5番目以降をまとめて「その他」として表示する。
			if(pieList.size() >= 5){
				// With five or more types there are exactly five slots, and the fifth holds the
				// sum of the fifth and later types. For example, sorted counts 10, 8, 5, 3, 2, 1
				// give slots 10, 8, 5, 3 and other = 2 + 1 = 3.
				pieValues = new int[5];
				pieNames = new String[5];
				// 「その他」を作るためのフラグをtrueにする。
				moreBtEnable = true;
			} else{
				// Fewer than five types get one slot each, so no "other" slot appears.
				pieValues = new int[pieList.size()];
				pieNames = new String[pieList.size()];
			}

			// 「その他」の件数
			int otherCount = 0;

			// Each sorted entry is added to cdObj.data, including those merged into "other", so
			// the list screen shows them all separately.
			for (int i = 0; i < pieList.size(); i ++) {
				int count = pieList.get(i).count;
				String name = pieList.get(i).name;

				AnalyticsCustomData.CustomDataUnitObj cduo = new AnalyticsCustomData().new CustomDataUnitObj();
				cduo.name = name;
				cduo.count = count;
				cdObj.data.add(cduo);

				// その他作成フラグがtrue、かつ5番目以降のときの処理(もっとみるボタンが有効なときの処理)
				if (i >= 4 && moreBtEnable) {
					// otherCount keeps growing over i = 4, 5, and so on. Slot five's name, value
					// and legend text are rewritten on each pass and end with the full sum.
					otherCount += count;

					// 5番目のデータに「その他」を設定
					pieNames[4] = getString(R.string.other);
					pieValues[4] = otherCount;

					typePieLay.findViewById(R.id.color5_tv).setBackgroundColor(GraphUtil.colorsPattern2[4]);
					((TextView)typePieLay.findViewById(R.id.name5_tv)).setText(pieNames[4]);
					((TextView)typePieLay.findViewById(R.id.count5_tv)).setText(TextUtil.commaSet(pieValues[4]));
				} else {
					// Indexes 0 to 3, or every index when there are fewer than five types, keep
					// their own pie slot and legend row, coloured from colorsPattern2 by index.
					pieValues[i] = count;
					pieNames[i] = name;
					switch (i) {
						case 0:
							typePieLay.findViewById(R.id.color1_tv).setBackgroundColor(GraphUtil.colorsPattern2[i]);
							((TextView)typePieLay.findViewById(R.id.name1_tv)).setText(name);
							((TextView)typePieLay.findViewById(R.id.count1_tv)).setText(TextUtil.commaSet(count));
							break;
						case 1:
							typePieLay.findViewById(R.id.color2_tv).setBackgroundColor(GraphUtil.colorsPattern2[i]);
							((TextView)typePieLay.findViewById(R.id.name2_tv)).setText(name);
							((TextView)typePieLay.findViewById(R.id.count2_tv)).setText(TextUtil.commaSet(count));
							break;
						case 2:
							typePieLay.findViewById(R.id.color3_tv).setBackgroundColor(GraphUtil.colorsPattern2[i]);
							((TextView)typePieLay.findViewById(R.id.name3_tv)).setText(name);
							((TextView)typePieLay.findViewById(R.id.count3_tv)).setText(TextUtil.commaSet(count));
							break;
						case 3:
							typePieLay.findViewById(R.id.color4_tv).setBackgroundColor(GraphUtil.colorsPattern2[i]);
							((TextView)typePieLay.findViewById(R.id.name4_tv)).setText(name);
							((TextView)typePieLay.findViewById(R.id.count4_tv)).setText(TextUtil.commaSet(count));
							break;
						case 4:
							typePieLay.findViewById(R.id.color5_tv).setBackgroundColor(GraphUtil.colorsPattern2[i]);
							((TextView)typePieLay.findViewById(R.id.name5_tv)).setText(name);
							((TextView)typePieLay.findViewById(R.id.count5_tv)).setText(TextUtil.commaSet(count));
							break;
					}
				}

			}

			// The chart returned by GraphUtil replaces the field. The library legend is set to
			// NONE, which leaves the five text rows as the only key.
			typePieChart = GraphUtil.setMultiPieChartNoAnim(typePieChart, pieNames, pieValues, false);
			typePieChart.setValueFormatter(new CustomValueFormatter());

			Legend legend = typePieChart.getLegend();
			legend.setPosition(Legend.LegendPosition.NONE);
			legend.setXEntrySpace(7f);
			legend.setYEntrySpace(5f);

			// チャート更新
			typePieChart.invalidate();

			// トータル・初期化・データ挿入
			int total = 0;
			// Summing the slots gives the total of all types, because "other" holds the remainder.
			// The example above gives 10 + 8 + 5 + 3 + 3 = 29.
			for (int i = 0; i < pieValues.length; i++) {
				total += pieValues[i];
			}
			// 集計単位が2の場合は当日アクセスを表示
			if(timeUnit == 2){
				// Only time unit 2 shows the today-count row; setTodayCount fills it separately.
				todayCountLay.setVisibility(View.VISIBLE);
			} else{
				todayCountLay.setVisibility(View.GONE);
			}
			// The total goes through setTotalCount, so an unchanged value starts no animation.
			setTotalCount(String.valueOf(total));

		} catch (Exception e) {
		}

	}

	/**
	 * Only animates when the text changes. Each change replaces the listener on the single
	 * animator, and the text is set inside the listener, so it appears on the first animation
	 * frame.
	 */
	private void setTotalCount(final String text){
		if(colorAnim==null){
			// The animator is created on first use and then reused for every later change.
			getAnim();
		}
		if(!text.equals(totalCountTv.getText().toString())){
			// Without this removal, older listeners would keep writing their stale text on every
			// frame of the new run.
			colorAnim.removeAllUpdateListeners();
			colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					totalCountTv.setTextColor((int)(animation.getAnimatedValue()));
					totalCountTv.setText(text);
				}
			});
			colorAnim.start();
		}
	}

	public void setTodayCount(String text){
		try {
			// This sets only the text; the row's visibility follows setPie's time unit check.
			todayCountTv.setText(text);
		} catch(Exception e){
		}
	}

	private void getAnim(){
		// Fades from green_off to black over 2000 ms at a constant rate. ArgbEvaluator blends each
		// colour channel separately.
		Integer endColor = ContextCompat.getColor(getActivity(), R.color.black);
		Integer startColor = ContextCompat.getColor(getActivity(), R.color.green_off);
		colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
		colorAnim.setDuration(2000);
		colorAnim.setInterpolator(new LinearInterpolator());
	}


	/**
	 *
	 * 日付単位のバーチャート用のデータ生成
	 * @param list
	 */
	public void setBarDataDay(List<AnalyticsDetailData.AnalyticsDetailDate> list) {
		try {
			// Empty arrays stand for no data. setBar then throws no later than its read of
			// count[0], after it has cleared barLay, and the catch leaves the bar area empty.
			String[] graphDateArray = new String[0];
			String[] graphCountArray = new String[0];
			if (list != null && list.size() != 0) {
				graphDateArray = new String[list.size()];
				graphCountArray = new String[list.size()];
				// The static nowMonth is cleared before any date is formatted, and only when there
				// is data to format.
				AnalyticsDetailData.nowMonth = "";
				for (int i = 0; i < list.size(); i ++) {
					graphDateArray[i] = list.get(i).getFormatDateGraph();
					graphCountArray[i] = Integer.toString(list.get(i).count);
				}
			}
			// グラフの描画
			setBar(graphDateArray, graphCountArray, 0);
		} catch(Exception e){
		}
	}

	/**
	 * 時単位のバーチャート用のデータ生成
	 * @param list
	 */
	public void setBarDataHour(List<List<AnalyticsEveryHourData.Unit>> list) {
		try {
			// Each inner list becomes one bar, labelled from DateUtil.mTimes by index and valued
			// at the sum of its parsed counts. A null list, a list longer than mTimes or a
			// non-numeric count throws before setBar, so the previous chart stays.
			String[] graphDateArray = new String[list.size()];
			String[] graphCountArray = new String[list.size()];
			for (int i = 0; i < list.size(); i ++) {
				graphDateArray[i] = DateUtil.mTimes[i];
				int count = 0;
				for(int j = 0; j < list.get(i).size(); j++){
					count += Integer.parseInt(list.get(i).get(j).count);
				}
				graphCountArray[i] = Integer.toString(count);
			}
			// グラフの描画
			setBar(graphDateArray, graphCountArray, 1);
		} catch(Exception e){
		}
	}


	/**
	 * 分単位のバーチャート用のデータ生成
	 * @param list
	 * @param fromMin
	 */
	public void setBarDataMinute(List<List<AnalyticsEveryMinuteData.Unit>> list, int fromMin) {
		try {
			String[] graphDateArray = new String[list.size()];
			String[] graphCountArray = new String[list.size()];
			// Labels start at fromMin and wrap to 0 on reaching 60. For example, fromMin 58 with
			// four entries gives 58, 59, 0, 1. The wrap check runs before each label is written,
			// and the increment runs after.
			int minute = fromMin;
			for (int i = 0; i < list.size(); minute++, i ++) {
				// 60分になったら0分に戻す
				if(minute == 60){
					minute = 0;
				}
				graphDateArray[i] = String.valueOf(minute);
				int count = 0;
				for(int j = 0; j < list.get(i).size(); j++){
					count += Integer.parseInt(list.get(i).get(j).count);
				}
				graphCountArray[i] = Integer.toString(count);
			}
			// グラフの描画
			setBar(graphDateArray, graphCountArray, 2);
		} catch(Exception e){
		}
	}


	/**
	 * バーチャートの描画
	 * @param dates
	 * @param count
	 * @param timeUnit
	 */
	private void setBar(String[] dates, String[] count, int timeUnit) {

		// Each call throws away the previous chart and builds a new DayBarChart instead of
		// updating the old one.
		barLay.removeAllViews();

		// グラフ作成
		barChart = new DayBarChart(getActivity());
		barChart = GraphUtil.setDefaultBarChart(barChart, dates, count);

		// Minute data (unit 2) is never zoomed. Day and hour data is zoomed only above 31 bars.
		if(timeUnit != 2){
			// X軸は月の場合表示用のグラフに合わせる形でポジションを調整。
			float zoomNum = 0f;
			float maxVisValue = dates.length;
			float defaltCount = 10;
			if (dates.length <= 31) {
				zoomNum = 1;
			} else {
				// データ数に応じてズーム
				zoomNum = (maxVisValue + maxVisValue - (maxVisValue * 1.5f)) / defaltCount;
			}
			// The else branch reduces to n / 20 for n bars, so 62 bars zoom 3.1 times horizontally
			// and up to 31 bars keep zoom 1.
			barChart.zoom(zoomNum, 1f, 0f, 0f);
		}

		Legend legend = barChart.getLegend();
		legend.setPosition(Legend.LegendPosition.NONE);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(5f);

		// Y軸各ラベル数を0～5までの間に設定。
		YLabels mYLabels = barChart.getYLabels();
		mYLabels.setPosition(YLabels.YLabelPosition.LEFT);
		// Y軸各ラベル数を変更する。

		int mMaxCount = Integer.parseInt(count[0]);
		// The maximum search is seeded from count[0], so a zero-length array throws just before
		// this loop.
		for (int i = 0; i < count.length; i++) {
			int value = Integer.parseInt(count[i]);
			if (mMaxCount < value)
				mMaxCount = value;
		}
		// There are fewer than five labels only when the maximum is below 5. For example, a
		// maximum of 3 gives 3 labels and all-zero data gives 0.
		if (mMaxCount < 5)
			mYLabels.setLabelCount(mMaxCount); // 最大値まで
		else
			mYLabels.setLabelCount(5); // 最大5個
		mYLabels.setFormatter(new CustomValueFormatter());

		// 値のフォーマッタ設定
		barChart.setValueFormatter(new CustomValueFormatter());

		// Above 31 bars the view is centred at x = count.length, one past the last bar index. This
		// also applies to minute data, which was not zoomed.
		if (dates.length > 31) {
			barChart.centerViewPort(count.length, 0);
		}
		// チャート更新
		barChart.invalidate();
		// クラスメンバに保持。
		this.dates = dates;
		// The arrays are stored only after the chart is fully configured, just before it is added
		// to barLay.
		this.count = count;
		barLay.addView(barChart);
	}



	/**
	 * 円グラフ表示用データ
	 */
	public class PieListData{
		/**
		 * sorting fills name and count from the raw rows.
		 */
		public String name;
		public int count;
		public boolean isSelected;
	}
	/**
	 * 円グラフのデータを数の多い順にソートするクラス。
	 */
	public class AccessDescComparator implements Comparator<PieListData> {
		@Override
		public int compare(PieListData data1, PieListData data2) {
			// The arguments are swapped so the largest count sorts first. Integer.compare cannot
			// overflow as a subtraction could, and Collections.sort keeps equal counts in their
			// input order.
			return Integer.compare(data2.count, data1.count);
		}
	}


}
