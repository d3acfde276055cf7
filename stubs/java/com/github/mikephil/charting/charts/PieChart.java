/*
 * Stand-in for PieChart of MPAndroidChart's 1.x API (com.github.mikephil.charting; no served
 * package has this API): a small replacement written from the app's calls, not the library's
 * code. Draws a pie (a donut when the hole is on) starting at the rotation angle and going
 * clockwise, with each slice's value (or percentage) and x label on it and a text in the
 * centre; a tap on a slice pulls it out and reports its entry.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;

public class PieChart extends Chart {

	private PieData data;
	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float holeRadiusPercent = 50f;
	private boolean drawHole = true;
	private boolean drawXValues = true;
	private boolean drawCenterText = true;
	private String centerText;
	private float rotationAngle = 270f;
	private boolean usePercentValues;
	/** x index of the slice pulled out by a tap, or -1. */
	private int highlighted = -1;

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		holePaint.setColor(Color.WHITE);
		centerPaint.setColor(Color.DKGRAY);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setTextSize(dp(12));
	}

	public void setData(PieData data) {
		this.data = data;
		highlighted = -1;
		invalidate();
	}

	public void setHoleColor(int color) {
		holePaint.setColor(color);
	}

	/** Hole radius in percent of the pie's radius. */
	public void setHoleRadius(float percent) {
		holeRadiusPercent = percent;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setDrawXValues(boolean enabled) {
		drawXValues = enabled;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	public void setCenterText(String text) {
		centerText = text;
	}

	/** Size in dp of the centre text. */
	public void setCenterTextSize(float size) {
		centerPaint.setTextSize(dp(size));
	}

	/** Angle in degrees (clockwise from 3 o'clock) where the first slice starts. */
	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	/** Turning the pie by touch is not offered; the app always turns it off. */
	public void setRotationEnabled(boolean enabled) {
	}

	/** Shows each slice as its percentage of the total instead of its value. */
	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	/** Pulls out the slices with these x indexes (the first one); null pulls none. */
	public void highlightValues(int[] xIndexes) {
		highlighted = xIndexes == null || xIndexes.length == 0 ? -1 : xIndexes[0];
		invalidate();
	}

	private float total() {
		float total = 0;
		for (Entry e : data.getDataSet().getEntries()) {
			total += Math.abs(e.getVal());
		}
		return total;
	}

	private float radius() {
		return (Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) - dp(16)) / 2f;
	}

	private float centerX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawDescription(canvas);
		if (data == null) {
			return;
		}
		float cx = centerX(), cy = centerY(), r = radius();
		if (r <= 0) {
			return;
		}
		PieDataSet set = data.getDataSet();
		ArrayList<Entry> entries = set.getEntries();
		float total = total();
		float holeRadius = drawHole ? r * holeRadiusPercent / 100f : 0f;
		float space = set.getSliceSpace();

		float angle = rotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = total > 0 ? Math.abs(e.getVal()) / total * 360f * phase : 0f;
			if (sweep > 0) {
				float shift = e.getXIndex() == highlighted ? dp(6) : 0f;
				double mid = Math.toRadians(angle + sweep / 2f);
				float ox = (float) Math.cos(mid) * shift, oy = (float) Math.sin(mid) * shift;
				slicePaint.setColor(set.getColor(i));
				RectF oval = new RectF(cx - r + ox, cy - r + oy, cx + r + ox, cy + r + oy);
				float gap = sweep > space ? space : 0f;
				canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
			}
			angle += sweep;
		}

		if (drawHole) {
			canvas.drawCircle(cx, cy, holeRadius, holePaint);
		}
		if (drawCenterText && centerText != null) {
			Paint.FontMetrics fm = centerPaint.getFontMetrics();
			canvas.drawText(centerText, cx, cy - (fm.ascent + fm.descent) / 2f, centerPaint);
		}

		// value and label of each slice, halfway across the ring
		float textRadius = drawHole ? (r + holeRadius) / 2f : r * 0.6f;
		float lineHeight = valuePaint.getFontSpacing();
		angle = rotationAngle;
		for (Entry e : entries) {
			float sweep = total > 0 ? Math.abs(e.getVal()) / total * 360f * phase : 0f;
			double mid = Math.toRadians(angle + sweep / 2f);
			angle += sweep;
			if (sweep <= 0) {
				continue;
			}
			float x = cx + (float) Math.cos(mid) * textRadius;
			float y = cy + (float) Math.sin(mid) * textRadius;
			String value = usePercentValues ? formatValue(Math.abs(e.getVal()) / total * 100f) + "%" : formatValue(e.getVal());
			String label = e.getXIndex() < data.getXVals().size() ? data.getXVals().get(e.getXIndex()) : null;
			if (drawYValues && drawXValues && label != null) {
				canvas.drawText(value, x, y, valuePaint);
				canvas.drawText(label, x, y + lineHeight, valuePaint);
			} else if (drawYValues) {
				canvas.drawText(value, x, y, valuePaint);
			} else if (drawXValues && label != null) {
				canvas.drawText(label, x, y, valuePaint);
			}
		}
	}

	@Override
	protected void onTap(float x, float y) {
		if (data == null) {
			return;
		}
		float dx = x - centerX(), dy = y - centerY();
		double distance = Math.sqrt(dx * dx + dy * dy);
		float r = radius();
		float total = total();
		if (distance > r || (drawHole && distance < r * holeRadiusPercent / 100f) || total <= 0) {
			highlighted = -1;
			selectNothing();
			return;
		}
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		angle = ((angle - rotationAngle) % 360f + 360f) % 360f;
		float start = 0;
		for (Entry e : data.getDataSet().getEntries()) {
			start += Math.abs(e.getVal()) / total * 360f;
			if (angle < start) {
				highlighted = e.getXIndex();
				selectValue(e, 0);
				return;
			}
		}
		highlighted = -1;
		selectNothing();
	}
}
