/*
 * Shows custom analytics items as a list of pie chart cards, each with up to five coloured legend
 * rows and a button that opens a detail screen. onCreateView inflates the layout, finds the
 * empty-state text and list, and puts one pie container row into a MergeAdapter. setCustomLayout
 * later fills that container from a CustomAllData bean, rebuilding every card on each call. It
 * relies on views set up in onCreateView, so it has to be called after the view exists; otherwise
 * the resulting exception is caught and nothing is shown.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.commonsware.cwac.merge.MergeAdapter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.utils.Legend;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseFragment;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AnalyticsCustomData;
import jp.co.fenrator.smartplate.common.CustomValueFormatter;
import jp.co.fenrator.smartplate.common.GraphUtil;
import jp.co.fenrator.smartplate.common.TextUtil;

public class AnalyticsRealTimeCustomFragment extends BaseFragment {
	private View view;

	private TextView noDataTv;

	private MergeAdapter mergeAdapter;

	private ListView listView;

	/**
	 * Single row held by the merge adapter; its custom_pie_lay child receives one inflated card
	 * per custom item.
	 */
	private View pieLay;

	private View userActionLay;

	/**
	 * List the card buttons index into by their tag, so it is replaced together with the cards on
	 * every setCustomLayout call.
	 */
	private List<AnalyticsCustomData.CustomDataObj> customDataList;

	public static AnalyticsRealTimeCustomFragment newInstance() {

		return new AnalyticsRealTimeCustomFragment();
	}

	/**
	 * Fragments are re-created by the framework through a public no-argument constructor, so this
	 * one has to stay.
	 */
	public AnalyticsRealTimeCustomFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without attaching; the framework attaches the returned view to the container.
		this.view = inflater.inflate(
				R.layout.analytics_real_time_item_fragment, container, false);

		findViews(this.view);

		createRealTimeView();

		return this.view;
	}

	/**
	 * view객체를 얻는다.
	 */
	private void findViews(View v) {

		noDataTv = (TextView) v.findViewById(R.id.no_data_tv);

		listView = (ListView) v.findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});
	}



	/**
	 * Summary 실시간 데이터 보기 일 경우 객체 생성
	 */
	private void createRealTimeView() {


		mergeAdapter = new MergeAdapter();

		// Inflated with no parent and handed to the merge adapter, which supplies it as a list
		// row.
		pieLay = getActivity().getLayoutInflater().inflate(
				R.layout.analytics_custom_lay_6, null);
		mergeAdapter.addView(pieLay);

		listView.setAdapter(mergeAdapter);
	}

	/**
	 * 커스텀 그래프 로드
	 */
	public void setCustomLayout(AnalyticsCustomData.CustomAllData bean) {
		try {

			LinearLayout pieTemp = (LinearLayout) pieLay.findViewById(R.id.custom_pie_lay);
			// Clearing first makes repeated calls replace the cards instead of appending new ones
			// after the old ones.
			pieTemp.removeAllViews();
			customDataList = new ArrayList<AnalyticsCustomData.CustomDataObj>();

			// A null bean, a null list and an empty list all show the no-data text; the container
			// was already cleared, so no cards remain.
			if (bean == null || bean.custom == null || bean.custom.size() < 1) {

				noDataTv.setVisibility(View.VISIBLE);

			} else {
				noDataTv.setVisibility(View.GONE);
				customDataList = bean.custom;

				for (int i = 0; i < bean.custom.size(); i++) {

					View childView = getActivity().getLayoutInflater()
							.inflate(R.layout.analytics_custom_lay_6_item2,
									null);

					// All five swatches start white, so slots with no data show no colour; with
					// three entries, slots four and five stay white.
					View colorChat1 = (View) childView
							.findViewById(R.id.color1_tv);
					colorChat1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
					View colorChat2 = (View) childView
							.findViewById(R.id.color2_tv);
					colorChat2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
					View colorChat3 = (View) childView
							.findViewById(R.id.color3_tv);
					colorChat3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
					View colorChat4 = (View) childView
							.findViewById(R.id.color4_tv);
					colorChat4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
					View colorChat5 = (View) childView
							.findViewById(R.id.color5_tv);
					colorChat5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

					Button moreBt = (Button) childView
							.findViewById(R.id.more_bt);
					// The loop index is stored on the button so the shared click handler can find
					// this card's item.
					moreBt.setTag(i);
					moreBt.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag is unboxed back to the card's position in customDataList,
							// which matches bean.custom when the cards were built.
							goPieList(customDataList.get((Integer) v.getTag()));
						}
					});

					AnalyticsCustomData.CustomDataObj tempObj = bean.custom.get(i);

					TextView title = (TextView) childView
							.findViewById(R.id.chart_1_title);
					title.setText(tempObj.title);

					PieChart chart1Pie = (PieChart) childView
							.findViewById(R.id.chart_1);

					int[] dataValue;
					String[] valueName;

					// True when slot five collects the fifth and any later entries under the
					// "other" label instead of showing one item.
					boolean isOther = false;

					// 5件以上は5番目の枠に残りをまとめる
					if (tempObj.data.size() >= 5) {
						// With seven entries the arrays get five slots: entries 0 to 3 fill their
						// own slots and entries 4 to 6 are summed into slot 4. With three entries
						// the arrays get three slots.
						dataValue = new int[5];
						valueName = new String[5];
						isOther = true;
					} else {
						dataValue = new int[tempObj.data.size()];
						valueName = new String[tempObj.data.size()];
						isOther = false;
					}

					int otherCount = 0;

					for (int y = 0; y < tempObj.data.size(); y++) {

						int valueCount = tempObj.data.get(y).count;
						String value = tempObj.data.get(y).name;

						// With exactly five entries the fifth one also goes here, so slot five
						// shows the "other" label with that single entry's count.
						if (y >= 4 && isOther) {

							// Running total; for later counts 10, 20 and 30 slot 4 holds 10, then
							// 30, then 60, and the text is rewritten each pass so the last value
							// shows.
							otherCount += valueCount;

							valueName[4] = getString(R.string.other);
							dataValue[4] = otherCount;

							View colorChat = (View) childView
									.findViewById(R.id.color5_tv);
							colorChat
									.setBackgroundColor(GraphUtil.colorsPattern2[4]);

							TextView name = (TextView) childView
									.findViewById(R.id.name5_tv);
							name.setText(valueName[4]);

							TextView count = (TextView) childView
									.findViewById(R.id.count5_tv);
							count.setText(TextUtil
									.commaSet(dataValue[4]));

						} else {
							// The first four entries keep their own name and count, and each gets
							// the colour at its index in colorsPattern2.
							dataValue[y] = valueCount;
							valueName[y] = value;

							switch (y) {
								case 0:
									View colorChatItem1 = (View) childView
											.findViewById(R.id.color1_tv);
									colorChatItem1
											.setBackgroundColor(GraphUtil.colorsPattern2[y]);

									TextView name1 = (TextView) childView
											.findViewById(R.id.name1_tv);
									name1.setText(value);

									TextView count1 = (TextView) childView
											.findViewById(R.id.count1_tv);
									count1.setText(TextUtil
											.commaSet(valueCount));
									break;

								case 1:
									View colorChatItem2 = (View) childView
											.findViewById(R.id.color2_tv);
									colorChatItem2
											.setBackgroundColor(GraphUtil.colorsPattern2[y]);

									TextView name2 = (TextView) childView
											.findViewById(R.id.name2_tv);
									name2.setText(value);

									TextView count2 = (TextView) childView
											.findViewById(R.id.count2_tv);
									count2.setText(TextUtil
											.commaSet(valueCount));
									break;

								case 2:
									View colorChatItem3 = (View) childView
											.findViewById(R.id.color3_tv);
									colorChatItem3
											.setBackgroundColor(GraphUtil.colorsPattern2[y]);

									TextView name3 = (TextView) childView
											.findViewById(R.id.name3_tv);
									name3.setText(value);

									TextView count3 = (TextView) childView
											.findViewById(R.id.count3_tv);
									count3.setText(TextUtil
											.commaSet(valueCount));
									break;

								case 3:
									View colorChatItem4 = (View) childView
											.findViewById(R.id.color4_tv);
									colorChatItem4
											.setBackgroundColor(GraphUtil.colorsPattern2[y]);

									TextView name4 = (TextView) childView
											.findViewById(R.id.name4_tv);
									name4.setText(value);

									TextView count4 = (TextView) childView
											.findViewById(R.id.count4_tv);
									count4.setText(TextUtil
											.commaSet(valueCount));
									break;

								case 4:
									View colorChatItem5 = (View) childView
											.findViewById(R.id.color5_tv);
									colorChatItem5
											.setBackgroundColor(GraphUtil.colorsPattern2[y]);

									TextView name5 = (TextView) childView
											.findViewById(R.id.name5_tv);
									name5.setText(value);

									TextView count5 = (TextView) childView
											.findViewById(R.id.count5_tv);
									count5.setText(TextUtil
											.commaSet(valueCount));
									break;
							}
						}
					}

					// The chart is built from the same names and counts shown in the rows, and the
					// returned chart is used for the steps below.
					chart1Pie = GraphUtil.setMultiPieChartNoAnim(chart1Pie, valueName,
							dataValue, false);

					chart1Pie.setValueFormatter(new CustomValueFormatter());

					Legend legend = chart1Pie.getLegend();
					// The pie's own legend is hidden; the swatches and name and count texts in the
					// card list the entries instead.
					legend.setPosition(Legend.LegendPosition.NONE);
					legend.setXEntrySpace(7f);
					legend.setYEntrySpace(5f);
					// Zero duration for both axes, so the chart is drawn in its final state
					// without animating.
					chart1Pie.animateXY(0, 0);
					chart1Pie.invalidate();

					pieTemp.addView(childView);

				}

			}

			// Lets the list lay out the merged row again after its children changed.
			mergeAdapter.notifyDataSetChanged();

		} catch (Exception e) {
		}

	}

	/**
	 * Summary 원형 차트 자세히보기
	 */
	private void goPieList(AnalyticsCustomData.CustomDataObj obj) {

		Intent intent = new Intent(this.getActivity(),
				AnalyticsPieListActivity.class);
		// The whole item is passed under the key "PIE_DATA" for the detail screen to read.
		intent.putExtra("PIE_DATA", obj);
		// With CLEAR_TOP, if the detail screen is already in the task, the screens above it are
		// closed and that instance is reused.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
