/*
 * Stand-in for the pie data set of MPAndroidChart's 1.x API (com.github.mikephil.charting; no served package
 * has this API): a small replacement written from the app's calls, not the library's code.
 * The slices of a pie, their colours (used in turn) and the gap between slices in degrees.
 * The label names the set in a legend, which the app never shows.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public class PieDataSet {

	private final ArrayList<Entry> entries;
	private ArrayList<Integer> colors = new ArrayList<Integer>();
	private float sliceSpace;

	public PieDataSet(ArrayList<Entry> entries, String label) {
		this.entries = entries;
		colors.add(Color.GRAY);
	}

	public void setSliceSpace(float degrees) {
		sliceSpace = degrees;
	}

	public void setColors(ArrayList<Integer> colors) {
		this.colors = colors;
	}

	public ArrayList<Entry> getEntries() {
		return entries;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public int getColor(int index) {
		return colors.get(index % colors.size());
	}
}
