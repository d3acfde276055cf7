/*
 * Stand-in for the y axis labels of MPAndroidChart's 1.x API (com.github.mikephil.charting; no served package
 * has this API): a small replacement written from the app's calls, not the library's code.
 * How many steps the bar chart's y axis has, on which side its labels are drawn and how they
 * are formatted.
 */
package com.github.mikephil.charting.utils;

public class YLabels {

	public enum YLabelPosition {
		LEFT, BOTH_SIDED
	}

	private int labelCount = 6;
	private YLabelPosition position = YLabelPosition.LEFT;
	private ValueFormatter formatter;

	public void setLabelCount(int count) {
		labelCount = count;
	}

	public void setPosition(YLabelPosition position) {
		this.position = position;
	}

	public void setFormatter(ValueFormatter formatter) {
		this.formatter = formatter;
	}

	public int getLabelCount() {
		return labelCount;
	}

	public YLabelPosition getPosition() {
		return position;
	}

	public ValueFormatter getFormatter() {
		return formatter;
	}
}
