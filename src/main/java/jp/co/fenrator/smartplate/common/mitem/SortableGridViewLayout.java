/*
 * Lets the user reorder grid cells by long-pressing one and dragging a lightened snapshot of it. A
 * long click copies the cell's drawing cache into a floating ImageView added through the
 * WindowManager. onInterceptTouchEvent then tracks the finger, moves that image, and starts or
 * stops an edge scroll loop. On release, drop() removes the image and moves the entry in mList
 * from the dragged index to the index under the finger. The flags isDrag and isLoop and the point
 * mPoint are shared by these steps, and setData must be called first so the long-click listener
 * and mList are in place.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.content.Context;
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
import jp.co.fenrator.smartplate.bookmark.BookmarkAddTilesData;

/**
 * ロングクリックで テーブルの表示順を入れ替える事ができるテーブルビューです。
 */
public class SortableGridViewLayout extends LinearLayout implements AdapterView.OnItemLongClickListener{

	private final static String TAG = SortableGridViewLayout.class.getSimpleName();

	private List<Map<String, Object>> mList;

	private ImageView mImage;
	private AbsListView mListView;

	private WindowManager mWm;
	private WindowManager.LayoutParams mParams;

	private boolean isDrag = false;

	/**
	 * Index in mList of the long-pressed item; -1 until the first drag starts.
	 */
	private int mDragPos = -1;

	// 入れ替え座標
	private PointF mPoint = new PointF();

	/**
	 * True while the finger stays in a top or bottom edge zone; each scroll run reposts itself
	 * only while this holds, so clearing it ends the loop after at most one more run.
	 */
	private boolean isLoop = false;

	// スクロール
	private Runnable prevScroll = new Runnable() {
		public void run() {
				// Scrolls 100 px toward the top over 400 ms, then queues the next step through
				// startPrevScroll while isLoop holds.
				getGridView().smoothScrollBy(-100, 400);
				if(isLoop) {
					startPrevScroll();
				}
		}
	};
	private Runnable nextScroll = new Runnable() {
		public void run() {
				// Same loop in the other direction, 100 px per step.
				getGridView().smoothScrollBy(100, 400);
				if(isLoop) {
					startNextScroll();
				}
		}
	};

	/**
	 * Returns the list as reordered by drop(), so callers can read the new order.
	 */
	public List<Map<String, Object>> getListObject() {
		return mList;
	}

	/**
	 * A main data setter.
	 *
	 * @param adapter
	 * @param list
	 */
	public void setData(SimpleAdapter adapter, List<Map<String, Object>> list){
		// Both overloads do the same: register this layout as the long-click listener and keep
		// list for drop() to reorder, using adapter positions as indexes into it.
		getGridView().setAdapter(adapter);
		getGridView().setOnItemLongClickListener(this);
		this.mList = list;
	}

	/**
	 * A main data setter.
	 *
	 * @param adapter
	 * @param list
	 */
	public void setData(ArrayAdapter adapter, List<Map<String, Object>> list) {
		getGridView().setAdapter(adapter);
		getGridView().setOnItemLongClickListener(this);
		this.mList = list;
	}

	public SortableGridViewLayout(Context context) {
		super(context, null);
	}

	public SortableGridViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private AbsListView getGridView(){
		if(mListView == null){
			// Looks the grid up among this layout's children by id on first use and caches it, so
			// it needs the children to exist already.
			mListView = (AbsListView)findViewById(R.id.tiles_gv);
		}
		return mListView;
	}

	private ImageView getDragItem(){
		if(mImage == null){
			// One ImageView is created lazily and reused for every drag.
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
			// With LEFT|TOP gravity, x and y are offsets from the top-left corner; NOT_TOUCHABLE
			// keeps the floating image from taking the touches that drive the drag.
			mParams.gravity = (Gravity.LEFT | Gravity.TOP);
		    mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		    mParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		    mParams.format = PixelFormat.TRANSLUCENT;
		    mParams.windowAnimations = 0;
		    mParams.x = 0;
		    mParams.y = 0;
		}
		return mParams;
	}

	/*
	 * Big notice on drag start;
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public boolean onItemLongClick(AdapterView<?> ad, View v, int position,
			long id) {
		// moveDragItem runs while isDrag is still false, so it adds the image to the window;
		// setting isDrag first would make it update a view that was never added. Returning true
		// consumes the long press.
		Log.d(TAG, "start drag");

		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		getDragItem().setImageBitmap(v.getDrawingCache());
		getDragItem().setColorFilter(getContext().getResources().getColor(R.color.gray2), PorterDuff.Mode.LIGHTEN);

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

				// Edge test example: with an 80 px image in an 800 px layout, y = 30 gives 30 - 40
				// < 0 and scrolls up, while y = 770 gives 770 + 40 = 810 > 800 and scrolls down.
				if (isDrag) {
					moveDragItem();
					// Scrolling starts when half the dragged image passes the top or bottom edge.
					if (mPoint.y - getDragItem().getHeight() / 2 < 0) {
						isLoop = true;
						startPrevScroll();
					} else if (mPoint.y + getDragItem().getHeight() / 2 > getHeight()) {
						isLoop = true;
						startNextScroll();
					} else {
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

				// Only a drag begun by a long click ends in drop(); a plain tap just records the
				// point.
				if (isDrag) {
					stopScroll();
					drop();
				}
				break;
		}

		// Defers to the superclass, so the layout only watches the gesture and the grid still
		// receives it.
		return super.onInterceptTouchEvent(ev);
	}

	private void moveDragItem(){
		// Centers the image on the finger: touch (300, 500) with a 200x100 image gives x = 200, y
		// = 450.
		getParams().x = (int)mPoint.x - getDragItem().getWidth() / 2;
		getParams().y = (int)mPoint.y - getDragItem().getHeight() / 2;

		if(!isDrag){
			getWM().addView(getDragItem(), getParams());
		}else{
		    getWM().updateViewLayout(getDragItem(), getParams());
		}
	}

	// 大事な、表示順の入れ替え処理
	private void drop(){
		// The floating image leaves the window before any checks, so every path below ends with no
		// overlay.
		getWM().removeView(getDragItem());
		AbsListView gv = getGridView();
		// 今、ドラッグ先にあるアイテムを取得
		int pos = getGridView().pointToPosition( (int)mPoint.x, (int)mPoint.y);
	    Log.d(TAG, "pos:"+pos);
		if(pos < mList.size() && pos >= 0){

			// add tiles の場合
			BookmarkAddTilesData tileData = (BookmarkAddTilesData) mList.get(pos).get("tile_data");
			BookmarkAddTilesData tileDataOriginal = (BookmarkAddTilesData) mList.get(this.mDragPos).get("tile_data");

			// A tile with newFlg set, which the tile adapter draws as the plus placeholder, may be
			// neither moved nor used as a target; the drag ends with a toast and no change.
			if(tileData.newFlg || tileDataOriginal.newFlg){
				Toast.makeText(getContext(), getContext().getString(R.string.error_no_move_item), Toast.LENGTH_SHORT).show();
				this.isDrag = false;
				gv.invalidateViews();
				return;
			}

			// Remove then insert moves the entry: dragging index 1 to 4 in [A,B,C,D,E,F] gives
			// [A,C,D,E,F], then [A,C,D,E,B,F].
			Map<String, Object> d = mList.remove(mDragPos);
			mList.add(pos, d);
		} else {
			Toast.makeText(getContext(), getContext().getString(R.string.error_no_move_item), Toast.LENGTH_SHORT).show();
		}
		this.isDrag = false;
		// Redraws every cell so the grid shows the new order.
		gv.invalidateViews();
	}

	// スクロールする
	private void startPrevScroll() {
		// getHandler() is only non-null while the view is attached to a window. A pending run is
		// replaced, so one scroll loop runs at a time.
		getHandler().removeCallbacks(prevScroll);
		// Each step is queued 200 ms ahead, so the steps follow one another at that pace while
		// isLoop holds.
		getHandler().postDelayed(prevScroll, 200);
	}

	private void startNextScroll() {
		getHandler().removeCallbacks(nextScroll);
		getHandler().postDelayed(nextScroll, 200);
	}

	// スクロール止める
	private void stopScroll() { this.isLoop = false; }

}
