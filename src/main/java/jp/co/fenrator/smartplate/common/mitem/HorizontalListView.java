/*
 * Puts every row of a ListAdapter side by side in a horizontal LinearLayout inside a
 * HorizontalScrollView, and no row views are reused. setAdapter moves the DataSetObserver to the
 * new adapter and builds the rows. After that, any data change rebuilds all of them, so the view
 * suits short lists.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * アダプタの行を横一列に並べて横スクロールするリスト（最近の項目など、行数の少ない一覧用）
 * クリックは OnItemClickListener に position と adapter.getItemId(position) で通知する（parent は null）
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout itemsLay;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			createItems();
		}

		@Override
		public void onInvalidated() {
			createItems();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalFadingEdgeEnabled(true);
		itemsLay = new LinearLayout(context);
		itemsLay.setOrientation(LinearLayout.HORIZONTAL);
		// The inner layout wraps its width so it can grow wider than the screen and scroll, and it
		// fills the height.
		addView(itemsLay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter first stops its later changes from rebuilding rows for the
		// new adapter.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		createItems();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * Clears every row view and asks the adapter for a new view at each position, passing null as
	 * convertView so no view is reused. With a null adapter or a count of zero the layout stays
	 * empty.
	 */
	private void createItems() {
		itemsLay.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy of the index lets each click report its own position, so a tap on the
			// third row reports 2. The item id is read when the click happens.
			final int position = i;
			View item = adapter.getView(i, null, itemsLay);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
			itemsLay.addView(item);
		}
	}
}
