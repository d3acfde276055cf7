package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;

/**
 * 日別の棒グラフ
 * A BarChart that also records whether Saturday and Sunday are to be marked on the x axis
 * (setSatAndSun). The chart replacement draws no per-label colours, so the flag is only kept.
 */
public class DayBarChart extends BarChart {

	// 目盛り：土日を表示するか
	private boolean satAndSun = true;

	public DayBarChart(Context context) {
		super(context);
	}

	public DayBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSatAndSun(boolean satAndSun) {
		this.satAndSun = satAndSun;
	}
}
