/*
 * Stand-in for the chart base of MPAndroidChart's 1.x API (com.github.mikephil.charting; no
 * served package has this API): a small replacement written from the app's calls, not the
 * library's code. What PieChart and BarChart share: value text and its formatter, description,
 * legend settings, the grow-in animation and the tap that selects a value.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public abstract class Chart extends View {

	protected final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected boolean drawYValues = true;
	protected String unit = "";
	/** How far the grow-in animation has come, 0 to 1. */
	protected float phase = 1f;

	private ValueFormatter valueFormatter;
	private String description = "";
	private final Legend legend = new Legend();
	private OnChartValueSelectedListener selectedListener;
	private final GestureDetector gestures;

	public Chart(Context context) {
		this(context, null);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(Color.DKGRAY);
		valuePaint.setTextSize(dp(9));
		labelPaint.setColor(Color.DKGRAY);
		labelPaint.setTextSize(dp(10));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				return onDrag(dx, dy);
			}
		});
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawYValues(boolean enabled) {
		drawYValues = enabled;
	}

	/** Size in dp of the value text. */
	public void setValueTextSize(float size) {
		valuePaint.setTextSize(dp(size));
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		selectedListener = listener;
	}

	/** Grows the chart in over the longer of the two times; 0 draws it at once. */
	public void animateXY(int durationMillisX, int durationMillisY) {
		int duration = Math.max(durationMillisX, durationMillisY);
		if (duration <= 0) {
			phase = 1f;
			invalidate();
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/** Selects what lies at (x, y) and reports it through selectValue or selectNothing. */
	protected abstract void onTap(float x, float y);

	/** A finger drag by (dx, dy) pixels; true if the chart used it. */
	protected boolean onDrag(float dx, float dy) {
		return false;
	}

	protected void selectValue(Entry e, int dataSetIndex) {
		invalidate();
		if (selectedListener != null) {
			selectedListener.onValueSelected(e, dataSetIndex);
		}
	}

	protected void selectNothing() {
		invalidate();
		if (selectedListener != null) {
			selectedListener.onNothingSelected();
		}
	}

	protected String formatValue(float value) {
		String text = valueFormatter != null ? valueFormatter.getFormattedValue(value)
				: new DecimalFormat("#,##0.#").format(value);
		return text + unit;
	}

	protected void drawDescription(Canvas canvas) {
		if (description != null && description.length() > 0) {
			labelPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - getPaddingRight() - dp(4), getHeight() - getPaddingBottom() - dp(4), labelPaint);
		}
	}

	protected float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
