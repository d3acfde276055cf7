/*
 * A single-line text view that lowers its font size in 1 px steps until the text fits the inner
 * width, never going below 8 px. The size set by the layout is kept as defaultTextSize. Every text
 * change resets to that size before fitting again, so shorter text can grow back, and every layout
 * pass fits the text again.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 1行に収まるまで文字サイズを小さくする TextView（文字が変わると元のサイズから測り直す）
 */
public class AutoSizeTextView extends AppCompatTextView {

	/** 最小の文字サイズ(px) */
	private static final float MIN_TEXT_SIZE = 8f;
	/** レイアウトで指定された文字サイズ(px) */
	private final float defaultTextSize;

	public AutoSizeTextView(Context context) {
		super(context);
		// Read after super so any text size from the XML attributes is already applied.
		defaultTextSize = getTextSize();
		setSingleLine();
	}

	public AutoSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultTextSize = getTextSize();
		setSingleLine();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// the constructor of TextView sets the text before defaultTextSize is known
		if (defaultTextSize > 0) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
			fitText();
		}
	}

	private void fitText() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Before the first layout the width is 0, so fitting is left to onLayout.
		if (width <= 0) {
			return;
		}
		String text = getText().toString();
		// Measures with a copy so trial sizes do not change the view's own paint.
		Paint paint = new Paint(getPaint());
		float size = defaultTextSize;
		paint.setTextSize(size);
		// For example, at a default of 20 px, text 150 px wide in a 120 px space is tried at 19,
		// 18 and so on until it fits or reaches 8.
		while (size > MIN_TEXT_SIZE && paint.measureText(text) > width) {
			size -= 1;
			paint.setTextSize(size);
		}
		// setTextSize is called only when the size differs, because a size change requests a new
		// layout that calls fitText again.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
