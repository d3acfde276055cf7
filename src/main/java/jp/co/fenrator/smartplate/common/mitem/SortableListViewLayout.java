/*
 * Lets the user reorder list rows by long-pressing one and dragging a lightened snapshot of it.
 * The long click puts a floating ImageView into the window through the WindowManager.
 * onInterceptTouchEvent moves it with the finger and runs an edge scroll loop, and on release
 * drop() moves the row's entry in mList to the position under the finger. A cancelled gesture
 * removes the snapshot and leaves mList as it was. setData must run first to register the
 * long-click listener and supply mList, whose indexes drop() treats as adapter positions.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.bookmark.BookmarkAddRotationData;

/**
 * ロングクリックで リストの表示順を入れ替える事ができる リストビューです。
 */
public class SortableListViewLayout extends LinearLayout implements AdapterView.OnItemLongClickListener {

	private final static String TAG = SortableListViewLayout.class.getSimpleName();

	/**
	 * Public and held by reference; drop() reorders it in place, so callers see the new order
	 * through this field.
	 */
	public List<Map<String, Object>> mList;

	private ImageView mImage;
	private AbsListView mListView;

	private WindowManager mWm;
	private WindowManager.LayoutParams mParams;

	private boolean isDrag = false;
	/**
	 * Index in mList of the dragged row; set only once a long click passes the check in
	 * onItemLongClick.
	 */
	private int mDragPos = -1;

	// 入れ替え段階の座標保持用
	private PointF mPoint = new PointF();

	/**
	 * Set while the finger is in an edge zone; it keeps the scroll loop reposting and stops a
	 * second loop from starting on each move.
	 */
	private boolean isLoop = false;

	// スクロール
	private Runnable prevScroll = new Runnable() {

		public void run() {
				// Scrolls 100 px upward over 400 ms, then queues the next step while isLoop holds.
				getListView().smoothScrollBy(-100, 400);
				if(isLoop) {
					startPrevScroll();
				}
		}
	};
	private Runnable nextScroll = new Runnable() {
		public void run() {
				getListView().smoothScrollBy(100, 400);
				if(isLoop) {
					startNextScroll();
				}
		}
	};

	public SortableListViewLayout(Context context) {
		super(context, null);
	}

	public SortableListViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A main data setter.
	 * @param adapter The adapter that contains data in custom design.
	 * @param list The list of the same data in internal format.
	 */
	public void setData(SimpleAdapter adapter, List<Map<String, Object>> list){
		// Registers the long-click listener, so drags work only after setData; list is kept for
		// drop() to reorder.
		getListView().setAdapter(adapter);
		getListView().setOnItemLongClickListener(this);
		this.mList = list;
	}

	/**
	 * Same as the SimpleAdapter form, for an adapter of BookmarkAddRotationData.
	 */
	public void setData(ArrayAdapter<BookmarkAddRotationData> adapter, List<Map<String, Object>> list) {
		getListView().setAdapter(adapter);
		getListView().setOnItemLongClickListener(this);
		this.mList = list;
	}

	private AbsListView getListView(){
		if(mListView == null){
			// Found by id among this layout's children on first use and then cached.
			mListView = (AbsListView)findViewById(R.id.rotaion_lv);
		}
		return mListView;
	}

	private ImageView getDragItem(){
		if(mImage == null){
			mImage = new ImageView(getContext());
		}
		return mImage;
	}

	private WindowManager getWM(){
		if(mWm == null){
			mWm = (WindowManager) getContext().getSystemService("window");
		}
		return mWm;
	}

	private WindowManager.LayoutParams getParams(){
		if(mParams == null){
			mParams = new WindowManager.LayoutParams();
			mParams.gravity = (Gravity.LEFT | Gravity.TOP);
		    mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		    // LEFT|TOP gravity makes x and y offsets from the top-left corner; NOT_TOUCHABLE lets
		    // touches pass through the floating image to this layout.
		    mParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		    mParams.format = PixelFormat.TRANSLUCENT;
		    mParams.windowAnimations = 0;
		    mParams.x = 0;
		    mParams.y = 0;
		}
		return mParams;
	}


	// ロングクリック時の処理
	public boolean onItemLongClick(AdapterView<?> ad, View v, int position,
			long id) {
		// A position with no entry in mList makes get throw, and the drag is refused by returning
		// false, leaving the long press unhandled.
		try{
			mList.get(position);
		}catch(Exception e){
			return false;
		}

		Log.d(TAG, "start drag");
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		getDragItem().setImageBitmap(v.getDrawingCache());
		getDragItem().setColorFilter(Color.RED, PorterDuff.Mode.LIGHTEN);
		getDragItem().setColorFilter(getContext().getResources().getColor(R.color.gray2), PorterDuff.Mode.LIGHTEN);
		// Runs while isDrag is still false, so the snapshot is added to the window; isDrag is set
		// only afterwards, so that later moves update it.
		moveDragItem();

		mDragPos = position;

		isDrag = true;
		return true;
	}


	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Finger position in this layout's coordinates, read by moveDragItem and drop().
				mPoint.x = ev.getX();
				mPoint.y = ev.getY();

				if (isDrag) {
					moveDragItem();
					// Entering the edge zone starts one scroll loop, which runs until the drag
					// leaves it.
					if (mPoint.y - getDragItem().getHeight() / 2 < 0) {
						// With an 80 px image, y = 30 gives 30 - 40 < 0 and starts the upward loop
						// once; later moves in the zone skip this because isLoop is already set.
						if (!isLoop) {
							isLoop = true;
							startPrevScroll();
						}
					} else if (mPoint.y + getDragItem().getHeight() / 2 > getHeight()) {
						if (!isLoop) {
							isLoop = true;
							startNextScroll();
						}
					} else {
						// Leaving both zones clears isLoop; a step already queued still runs once
						// but does not repost.
						stopScroll();
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				mPoint.x = ev.getX();
				mPoint.y = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				mPoint.x = ev.getX();
				mPoint.y = ev.getY();

				// Only a drag begun by a long click ends in drop(); plain taps only record the
				// point.
				if (isDrag) {
					stopScroll();
					drop();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture takes the snapshot off the window without reordering, so the
				// next long click can add it again.
				if (isDrag) {
					stopScroll();
					getWM().removeView(getDragItem());
					this.isDrag = false;
				}
				break;
		}

		// Defers to the superclass, so the layout watches the gesture while the list still
		// receives it.
		return super.onInterceptTouchEvent(ev);
	}

	private void moveDragItem(){
		// Centers the snapshot on the finger: touch (300, 500) with a 400x100 image gives x = 100,
		// y = 450.
		getParams().x = (int)mPoint.x - getDragItem().getWidth() / 2;
		getParams().y = (int)mPoint.y - getDragItem().getHeight() / 2;

		if(!isDrag){
			getWM().addView(getDragItem(), getParams());
		}else{
		    getWM().updateViewLayout(getDragItem(), getParams());
		}
	}

	// 入れ替え時の処理
	private void drop(){
		// The snapshot leaves the window first, so it is gone whatever the drop target.
		getWM().removeView(getDragItem());
		AbsListView lv = getListView();
		// ドロップ先の座標からリストの要素を取得
		int pos = getListView().pointToPosition( (int)mPoint.x, (int)mPoint.y);
	    Log.d(TAG, "pos:"+pos);


		if(pos < mList.size() && pos >= 0){

			// Remove then insert: moving index 3 to 0 in [A,B,C,D] gives [A,B,C], then [D,A,B,C].
			Map<String, Object> d = mList.remove(mDragPos);
			mList.add(pos, d);
		}else{
            Toast.makeText(getContext(), getContext().getString(R.string.error_no_move), Toast.LENGTH_SHORT).show();
        }

		this.isDrag = false;
		// Redraws all rows so the list shows the new order.
		lv.invalidateViews();
	}

	// 前もしくは次にスクロールする.
	private void startPrevScroll() {
		// Each step is queued 200 ms ahead; the isLoop check in onInterceptTouchEvent lets a loop
		// start only once per visit to an edge zone.
		getHandler().postDelayed(prevScroll, 200);
	}

	private void startNextScroll() {
		getHandler().postDelayed(nextScroll, 200);
	}

	// スクロール停止
	private void stopScroll() {
		this.isLoop = false;
	}

}
