package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout whose list (android.R.id.list) sits deeper than its direct child: the pull
 * only starts once that list is scrolled to the top.
 */
public class SwipeRefreshWrapper extends SwipeRefreshLayout {

	public SwipeRefreshWrapper(Context context) {
		super(context);
	}

	public SwipeRefreshWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canChildScrollUp() {
		View list = findViewById(android.R.id.list);
		if (list != null && list.getVisibility() == View.VISIBLE) {
			return list.canScrollVertically(-1);
		}
		return super.canChildScrollUp();
	}
}
