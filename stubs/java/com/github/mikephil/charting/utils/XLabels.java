/*
 * Stand-in for the x axis labels of MPAndroidChart's 1.x API (com.github.mikephil.charting; no served package
 * has this API): a small replacement written from the app's calls, not the library's code.
 * Where the bar chart draws its x labels (under the bars) and whether each is centred under its
 * bar or starts at the bar's left edge.
 */
package com.github.mikephil.charting.utils;

public class XLabels {

	public enum XLabelPosition {
		BOTTOM
	}

	private XLabelPosition position = XLabelPosition.BOTTOM;
	private boolean centerXLabelText;

	public void setPosition(XLabelPosition position) {
		this.position = position;
	}

	public void setCenterXLabelText(boolean center) {
		centerXLabelText = center;
	}

	public boolean isCenterXLabelText() {
		return centerXLabelText;
	}
}
