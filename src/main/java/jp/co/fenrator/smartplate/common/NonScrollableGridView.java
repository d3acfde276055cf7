package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that does not scroll itself but takes the height of all its rows (for use inside a
 * ListView row).
 */
public class NonScrollableGridView extends GridView {

	public NonScrollableGridView(Context context) {
		super(context);
	}

	public NonScrollableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
