/*
 * Stand-in for BaseDynamicGridAdapter of DynamicGrid (org.askerov.dynamicgrid, not served by any
 * registry): a small replacement written from the app's calls, not the library's code.
 * A BaseAdapter over its own copy of the items, which DynamicGridView reorders while dragging;
 * subclasses write getView.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

	private final ArrayList<Object> items = new ArrayList<Object>();

	// columnCount is the grid's column count; the grid itself takes it from its layout.
	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void set(List<?> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void add(int position, Object item) {
		items.add(position, item);
		notifyDataSetChanged();
	}

	public void remove(Object item) {
		items.remove(item);
		notifyDataSetChanged();
	}

	// Moves one item from one place to another; the items between shift by one.
	public void reorderItems(int originalPosition, int newPosition) {
		if (newPosition < getCount()) {
			items.add(newPosition, items.remove(originalPosition));
			notifyDataSetChanged();
		}
	}
}
