package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.util.AttributeSet;

import com.cunoraz.tagview.TagView;

/**
 * The app's tag (label) group view, inflated in layouts under this name.
 */
public class CustomTagView extends TagView {

	public CustomTagView(Context context) {
		super(context);
	}

	public CustomTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
