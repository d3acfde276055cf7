/*
 * Stand-in for the CWAC MergeAdapter (com.commonsware.cwac.merge, not served by any registry):
 * a small replacement written from the app's calls, not the library's code.
 * One ListAdapter over pieces in the order added: adapters give their rows, a view added with
 * addView is one row that can be hidden with setActive.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

	private final ArrayList<ListAdapter> pieces = new ArrayList<ListAdapter>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public MergeAdapter() {
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	public void addView(View view) {
		pieces.add(new ViewPiece(view));
	}

	// Hides (false) or shows (true) a view added with addView; the count changes with the next notifyDataSetChanged.
	public void setActive(View view, boolean active) {
		for (ListAdapter piece : pieces) {
			if (piece instanceof ViewPiece && ((ViewPiece) piece).view == view) {
				((ViewPiece) piece).active = active;
			}
		}
	}

	// All pieces in the order added; a hidden view counts 0 rows.
	protected List<ListAdapter> getPieces() {
		return pieces;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getItem(position);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getItemId(position);
			}
			position -= size;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getView(position, convertView, parent);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter piece : pieces) {
			total += piece.getViewTypeCount();
		}
		return Math.max(total, 1);
	}

	// Each adapter's types are shifted past those of the pieces before it; views are never recycled.
	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				int type = piece.getItemViewType(position);
				return type < 0 ? type : offset + type;
			}
			position -= size;
			offset += piece.getViewTypeCount();
		}
		return AdapterView.ITEM_VIEW_TYPE_IGNORE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.isEnabled(position);
			}
			position -= size;
		}
		return false;
	}

	// One view as a one-row adapter: no row while inactive, not clickable.
	private static class ViewPiece extends BaseAdapter {

		final View view;
		boolean active = true;

		ViewPiece(View view) {
			this.view = view;
		}

		@Override
		public int getCount() {
			return active ? 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			return view;
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
}
