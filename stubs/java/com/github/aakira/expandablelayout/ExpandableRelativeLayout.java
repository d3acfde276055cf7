/*
 * Stand-in for ExpandableRelativeLayout of the expandable-layout library
 * (com.github.aakira.expandablelayout, not served by any registry): a small replacement written
 * from the app's calls, not the library's code. A RelativeLayout that starts collapsed and shows
 * (expand) or hides (collapse) its content.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

	public ExpandableRelativeLayout(Context context) {
		this(context, null);
	}

	public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void expand() {
		setVisibility(VISIBLE);
	}

	public void collapse() {
		setVisibility(GONE);
	}
}
