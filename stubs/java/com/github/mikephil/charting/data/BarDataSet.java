/*
 * Stand-in for the bar data set of MPAndroidChart's 1.x API (com.github.mikephil.charting; no served package
 * has this API): a small replacement written from the app's calls, not the library's code.
 * The bars of one series, their colour, the shadow behind each bar and the space between bars
 * (percent of a bar's slot). The label names the set in a legend, which the app never shows.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public class BarDataSet {

	private final ArrayList<BarEntry> entries;
	private int color = Color.GRAY;
	private int barShadowColor = Color.TRANSPARENT;
	private float barSpacePercent = 15f;

	public BarDataSet(ArrayList<BarEntry> entries, String label) {
		this.entries = entries;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setBarShadowColor(int color) {
		barShadowColor = color;
	}

	public void setBarSpacePercent(float percent) {
		barSpacePercent = percent;
	}

	public ArrayList<BarEntry> getEntries() {
		return entries;
	}

	public int getColor() {
		return color;
	}

	public int getBarShadowColor() {
		return barShadowColor;
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}
}
