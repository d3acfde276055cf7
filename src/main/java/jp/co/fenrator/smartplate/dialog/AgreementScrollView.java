/*
 * ScrollView that tells one registered listener whenever a scroll change leaves its last child's
 * bottom exactly at the visible bottom edge. The callback can fire repeatedly, so a listener must
 * tolerate duplicate calls.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class AgreementScrollView extends ScrollView {

	public interface OnBottomReachedListener {

		public void onBottomReached();
	}

	OnBottomReachedListener mListener;

	public AgreementScrollView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	public AgreementScrollView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public AgreementScrollView(Context context) {

		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		View view = getChildAt(getChildCount()-1);

		int diff = (view.getBottom()-(getHeight()+getScrollY()));

		// Fires on every scroll change that lands at the bottom, not only the first, and only when
		// a listener is set. The check runs before the superclass handler.
		if(diff == 0) {
			if( mListener != null)
				mListener.onBottomReached();
		}

		super.onScrollChanged(l,t,oldl,oldt);
	}

	public OnBottomReachedListener getOnBottomReachedListener() {

		return mListener;
	}

	public void setOnBottomReachedListener(OnBottomReachedListener listener) {
		mListener = listener;
	}
}
