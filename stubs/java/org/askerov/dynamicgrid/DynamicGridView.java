/*
 * Stand-in for DynamicGridView of DynamicGrid (org.askerov.dynamicgrid, not served by any
 * registry): a small replacement written from the app's calls, not the library's code.
 * A GridView over a BaseDynamicGridAdapter: in edit mode the cell being dragged follows the
 * finger, the adapter's items are reordered live, and lifting the finger reports the drop.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DynamicGridView extends GridView {

	public interface OnDropListener {
		void onActionDrop();
	}

	private OnDropListener dropListener;
	private boolean editMode;
	private int dragPosition = INVALID_POSITION;

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDropListener(OnDropListener listener) {
		dropListener = listener;
	}

	// Starts dragging the item at position (the one long-pressed).
	public void startEditMode(int position) {
		editMode = true;
		dragPosition = position;
		requestDisallowInterceptTouchEvent(true);
		requestLayout();
	}

	public void stopEditMode() {
		editMode = false;
		dragPosition = INVALID_POSITION;
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!editMode || dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int target = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (target != INVALID_POSITION && target != dragPosition) {
					((BaseDynamicGridAdapter) getAdapter()).reorderItems(dragPosition, target);
					dragPosition = target;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragPosition = INVALID_POSITION;
				requestLayout();
				if (dropListener != null) {
					dropListener.onActionDrop();
				}
				break;
		}
		return true;
	}

	// The cell being dragged is drawn faded, so the user sees where it is.
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setAlpha(getFirstVisiblePosition() + i == dragPosition ? 0.5f : 1f);
		}
	}
}
