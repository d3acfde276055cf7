/*
 * Stand-in for BarChart of MPAndroidChart's 1.x API (com.github.mikephil.charting; no served
 * package has this API): a small replacement written from the app's calls, not the library's
 * code. Draws bars from 0 with their values above them, x labels under them and a y axis of
 * whole-number steps; zoomed in, it shows a window of the bars that a sideways drag moves. A tap
 * on a bar marks it and reports its entry.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;

public class BarChart extends Chart {

	protected BarData data;
	private final XLabels xLabels = new XLabels();
	private final YLabels yLabels = new YLabels();
	private final Paint barPaint = new Paint();
	private final Paint gridPaint = new Paint();
	private boolean drawValueAboveBar = true;
	private int maxVisibleValueCount = 100;
	private boolean drawGridBackground = true;
	private boolean drawHorizontalGrid = true;
	private boolean drawVerticalGrid = true;
	private boolean drawBorder;
	/** Horizontal zoom (1 shows every bar) and the x index at the window's left edge. */
	private float scaleX = 1f;
	private float lowX;
	/** x index of the bar marked by a tap, or -1. */
	private int highlighted = -1;
	/** Set by computeLayout: the area of the bars, the width of one bar slot and the y axis. */
	private RectF content = new RectF();
	private float slot;
	private float yStep;
	private float axisMax;

	public BarChart(Context context) {
		this(context, null);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		gridPaint.setColor(Color.LTGRAY);
		gridPaint.setStrokeWidth(dp(0.5f));
	}

	public void setData(BarData data) {
		this.data = data;
		scaleX = 1f;
		lowX = 0f;
		highlighted = -1;
		invalidate();
	}

	public void clear() {
		data = null;
		highlighted = -1;
		invalidate();
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public YLabels getYLabels() {
		return yLabels;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		drawValueAboveBar = enabled;
	}

	/** Values are drawn only while no more than this many bars are in view. */
	public void setMaxVisibleValueCount(int count) {
		maxVisibleValueCount = count;
	}

	/** Bars are always drawn flat; the app always turns 3D off. */
	public void set3DEnabled(boolean enabled) {
	}

	/** The chart zooms only through zoom(); the app always turns pinch zoom off. */
	public void setPinchZoom(boolean enabled) {
	}

	/** Text put after every value and y label. */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setDrawHorizontalGrid(boolean enabled) {
		drawHorizontalGrid = enabled;
	}

	public void setDrawVerticalGrid(boolean enabled) {
		drawVerticalGrid = enabled;
	}

	public void setDrawBorder(boolean enabled) {
		drawBorder = enabled;
	}

	/** Zooms along x by scaleX, keeping the left edge (the app zooms from 0,0 with scaleY 1). */
	public void zoom(float scaleX, float scaleY, float x, float y) {
		this.scaleX = Math.max(1f, this.scaleX * scaleX);
		clampWindow();
		invalidate();
	}

	/** Moves the zoomed window so that x index xIndex is in its middle (as far as the bars go). */
	public void centerViewPort(int xIndex, float yVal) {
		lowX = xIndex - slotCount() / scaleX / 2f;
		clampWindow();
		invalidate();
	}

	private int slotCount() {
		if (data == null) {
			return 0;
		}
		int count = data.getXVals().size();
		for (BarDataSet set : data.getDataSets()) {
			for (BarEntry e : set.getEntries()) {
				count = Math.max(count, e.getXIndex() + 1);
			}
		}
		return count;
	}

	private void clampWindow() {
		float visible = slotCount() / scaleX;
		lowX = Math.max(0f, Math.min(lowX, slotCount() - visible));
	}

	private float maxValue() {
		float max = 0;
		for (BarDataSet set : data.getDataSets()) {
			for (BarEntry e : set.getEntries()) {
				max = Math.max(max, e.getVal());
			}
		}
		return max;
	}

	/** The y step: a whole 1, 2 or 5 times a power of ten giving about labelCount steps up to max. */
	private float niceStep(float max, int labelCount) {
		float raw = max / Math.max(labelCount, 1);
		if (raw <= 1f) {
			return 1f;
		}
		float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
		float f = raw / magnitude;
		return (f <= 1f ? 1f : f <= 2f ? 2f : f <= 5f ? 5f : 10f) * magnitude;
	}

	private String yLabelText(float value) {
		if (yLabels.getFormatter() != null) {
			return yLabels.getFormatter().getFormattedValue(value) + unit;
		}
		return formatValue(value);
	}

	/** Works out the y axis and the area the bars fill, leaving room for the labels; false if there is nothing to draw. */
	private boolean computeLayout() {
		if (data == null || slotCount() == 0) {
			return false;
		}
		int labelCount = yLabels.getLabelCount();
		float max = maxValue();
		yStep = niceStep(max, labelCount);
		axisMax = Math.max(yStep, (float) Math.ceil(max / yStep) * yStep);
		float yLabelWidth = 0;
		if (labelCount > 0) {
			for (float v = 0; v <= axisMax + yStep / 2; v += yStep) {
				yLabelWidth = Math.max(yLabelWidth, labelPaint.measureText(yLabelText(v)));
			}
		}
		boolean both = yLabels.getPosition() == YLabels.YLabelPosition.BOTH_SIDED;
		content = new RectF(getPaddingLeft() + yLabelWidth + dp(6),
				getPaddingTop() + valuePaint.getFontSpacing() + dp(2),
				getWidth() - getPaddingRight() - (both ? yLabelWidth + dp(6) : dp(8)),
				getHeight() - getPaddingBottom() - labelPaint.getFontSpacing() - dp(4));
		slot = content.width() * scaleX / slotCount();
		return content.width() > 0 && content.height() > 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawDescription(canvas);
		if (!computeLayout()) {
			return;
		}
		RectF c = content;
		int slots = slotCount();
		int labelCount = yLabels.getLabelCount();
		float step = yStep;

		if (drawGridBackground) {
			Paint bg = new Paint();
			bg.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(c, bg);
		}

		// y labels and horizontal grid
		if (labelCount > 0) {
			boolean both = yLabels.getPosition() == YLabels.YLabelPosition.BOTH_SIDED;
			Paint.FontMetrics fm = labelPaint.getFontMetrics();
			for (float v = 0; v <= axisMax + step / 2; v += step) {
				float y = c.bottom - v / axisMax * c.height();
				if (drawHorizontalGrid) {
					canvas.drawLine(c.left, y, c.right, y, gridPaint);
				}
				float baseline = y - (fm.ascent + fm.descent) / 2f;
				labelPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(yLabelText(v), c.left - dp(4), baseline, labelPaint);
				if (both) {
					labelPaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(yLabelText(v), c.right + dp(4), baseline, labelPaint);
				}
			}
		}

		canvas.save();
		canvas.clipRect(c.left, 0, c.right, getHeight());

		if (drawVerticalGrid) {
			for (int i = 0; i <= slots; i++) {
				float x = c.left + (i - lowX) * slot;
				canvas.drawLine(x, c.top, x, c.bottom, gridPaint);
			}
		}

		// bars, side by side when there is more than one set
		ArrayList<BarDataSet> sets = data.getDataSets();
		boolean drawValues = drawYValues && slots / scaleX <= maxVisibleValueCount;
		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			float space = slot * set.getBarSpacePercent() / 100f;
			float barWidth = (slot - space) / sets.size();
			for (BarEntry e : set.getEntries()) {
				float left = c.left + (e.getXIndex() - lowX) * slot + space / 2f + s * barWidth;
				float top = c.bottom - e.getVal() / axisMax * c.height() * phase;
				barPaint.setColor(set.getBarShadowColor());
				canvas.drawRect(left, c.top, left + barWidth, c.bottom, barPaint);
				barPaint.setColor(set.getColor());
				canvas.drawRect(left, top, left + barWidth, c.bottom, barPaint);
				if (e.getXIndex() == highlighted) {
					barPaint.setColor(Color.argb(120, 0, 0, 0));
					canvas.drawRect(left, top, left + barWidth, c.bottom, barPaint);
				}
				if (drawValues) {
					float y = drawValueAboveBar ? top - dp(3) : top + valuePaint.getFontSpacing();
					canvas.drawText(formatValue(e.getVal()), left + barWidth / 2f, y, valuePaint);
				}
			}
		}

		// x labels, skipping some where they would overlap
		ArrayList<String> xVals = data.getXVals();
		float widest = 0;
		for (String label : xVals) {
			widest = Math.max(widest, labelPaint.measureText(label));
		}
		int every = Math.max(1, (int) Math.ceil((widest + dp(4)) / slot));
		labelPaint.setTextAlign(xLabels.isCenterXLabelText() ? Paint.Align.CENTER : Paint.Align.LEFT);
		float baseline = c.bottom + dp(2) - labelPaint.getFontMetrics().ascent;
		for (int i = 0; i < xVals.size(); i += every) {
			float x = c.left + (i - lowX) * slot + (xLabels.isCenterXLabelText() ? slot / 2f : 0f);
			canvas.drawText(xVals.get(i), x, baseline, labelPaint);
		}
		canvas.restore();

		if (drawBorder) {
			Paint border = new Paint();
			border.setStyle(Paint.Style.STROKE);
			border.setColor(Color.GRAY);
			canvas.drawRect(c, border);
		}
	}

	@Override
	protected boolean onDrag(float dx, float dy) {
		if (scaleX <= 1f || Math.abs(dx) < Math.abs(dy) || !computeLayout()) {
			return false;
		}
		getParent().requestDisallowInterceptTouchEvent(true);
		lowX += dx / slot;
		clampWindow();
		invalidate();
		return true;
	}

	@Override
	protected void onTap(float x, float y) {
		if (!computeLayout()) {
			return;
		}
		int index = content.contains(x, y) ? (int) Math.floor(lowX + (x - content.left) / slot) : -1;
		ArrayList<BarDataSet> sets = data.getDataSets();
		for (int s = 0; s < sets.size(); s++) {
			for (BarEntry e : sets.get(s).getEntries()) {
				if (e.getXIndex() == index) {
					highlighted = index;
					selectValue(e, s);
					return;
				}
			}
		}
		highlighted = -1;
		selectNothing();
	}
}
