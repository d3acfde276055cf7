/*
 * Shrinks text on one line to fit the width exactly as AutoSizeTextView does; the constructors
 * only pass through.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 幅に収まるように文字を縮める TextView（AutoSizeTextView と同じ動き）
 */
public class AutoShrinkTextView extends AutoSizeTextView {

	public AutoShrinkTextView(Context context) {
		super(context);
	}

	public AutoShrinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
