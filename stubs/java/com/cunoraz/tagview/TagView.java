/*
 * Stand-in for the TagView library's TagView (com.cunoraz.tagview, not served by any registry):
 * a small replacement written from the app's calls, not the library's code.
 * Lays out the added tags as wrapping coloured chips; tap, long-press and the delete mark of a
 * deletable tag report the tag and its index in add order.
 */
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TagView extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(Tag tag, int position);
	}

	public interface OnTagLongClickListener {
		void onTagLongClick(Tag tag, int position);
	}

	public interface OnTagDeleteListener {
		void onTagDeleted(TagView view, Tag tag, int position);
	}

	private OnTagClickListener clickListener;
	private OnTagLongClickListener longClickListener;
	private OnTagDeleteListener deleteListener;
	private final int spacing;

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = dp(5);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		clickListener = listener;
	}

	public void setOnTagLongClickListener(OnTagLongClickListener listener) {
		longClickListener = listener;
	}

	public void setOnTagDeleteListener(OnTagDeleteListener listener) {
		deleteListener = listener;
	}

	public void addTag(Tag tag) {
		addView(makeChip(tag));
	}

	public void remove(int position) {
		removeViewAt(position);
	}

	public void removeAll() {
		removeAllViews();
	}

	private View makeChip(final Tag tag) {
		LinearLayout chip = new LinearLayout(getContext());
		chip.setGravity(Gravity.CENTER_VERTICAL);
		chip.setPadding(dp(8), dp(4), dp(8), dp(4));
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] {android.R.attr.state_pressed}, shape(tag.layoutColorPress, tag.radius));
		bg.addState(new int[0], shape(tag.layoutColor, tag.radius));
		chip.setBackground(bg);

		TextView text = new TextView(getContext());
		text.setText(tag.text);
		text.setTextColor(tag.tagTextColor);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
		text.setSingleLine(true);
		chip.addView(text);

		chip.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onTagClick(tag, indexOfChild(v));
				}
			}
		});
		chip.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (longClickListener == null) {
					return false;
				}
				longClickListener.onTagLongClick(tag, indexOfChild(v));
				return true;
			}
		});

		if (tag.isDeletable) {
			TextView delete = new TextView(getContext());
			delete.setText("\u00d7");
			delete.setTextColor(tag.tagTextColor);
			delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
			delete.setPadding(dp(6), 0, 0, 0);
			delete.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (deleteListener != null) {
						deleteListener.onTagDeleted(TagView.this, tag, indexOfChild((View) v.getParent()));
					}
				}
			});
			chip.addView(delete);
		}
		return chip;
	}

	private GradientDrawable shape(int color, float radius) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, getResources().getDisplayMetrics()));
		return d;
	}

	private int dp(float value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
	}

	// Chips run left to right and wrap to a new row when the width is used up.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, rowHeight = 0, height = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			if (x > 0 && x + w > maxWidth) {
				height += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			x += w + spacing;
			usedWidth = Math.max(usedWidth, x - spacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		usedWidth += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			if (x > getPaddingLeft() && x + w > maxWidth) {
				y += rowHeight + spacing;
				x = getPaddingLeft();
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + child.getMeasuredHeight());
			x += w + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
