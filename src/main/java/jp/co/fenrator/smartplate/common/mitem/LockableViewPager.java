/*
 * A ViewPager whose touch handling can be switched off with setSwipeable, while paging from code
 * keeps working.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * スワイプでのページ切り替えを止められる ViewPager（setCurrentItem は常に有効）
 */
public class LockableViewPager extends ViewPager {

	private boolean swipeable = true;

	public LockableViewPager(Context context) {
		super(context);
	}

	public LockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When locked, the pager neither intercepts nor handles touches, so drags reach child
		// views instead of turning the page. The && skips the pager's own handler entirely.
		return swipeable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipeable && super.onTouchEvent(ev);
	}
}
