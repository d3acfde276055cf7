/*
 * Draws dataList entries as numbered rows, each showing its URL, its memo when present and a
 * delete button that asks the owning activity to confirm removal.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

public class BookmarkAddRotationListAdapter extends ArrayAdapter<BookmarkAddRotationData> {
	private LayoutInflater inflater;

	private Context context;

	public BookmarkAddRotationListAdapter(Context context, int textViewResourceId, List<BookmarkAddRotationData> list) {
		// Passes 0 as the resource because getView inflates its own row layout.
		super(context, 0, list);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	/**
	 * Recycles a row when given one and rebinds all fields, since a recycled row may hold another
	 * entry's values.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		TextView tv;

		BookmarkAddRotationData data;
		if (view == null) {
			view = inflater.inflate(R.layout.bookmark_add_rotationlist_row, parent, false);
		}

		data = getItem(position);

		tv = (TextView) view.findViewById(R.id.row_id_tv);
		// Numbers start at 1, so position 0 shows "1".
		tv.setText(Integer.toString(position + 1));

		String title = data.url;
		tv = (TextView) view.findViewById(R.id.rotation_url_tv);
		tv.setText(title);

		tv = (TextView) view.findViewById(R.id.memo_tv);
		// Blank memos hide the view with GONE so the row takes no space for it.
		if (!TextUtil.stringIsNullOrBlank(data.memo)) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(data.memo);
		}else{
			tv.setVisibility(View.GONE);
		}

		final View delView = view.findViewById(R.id.rotation_url_delete_ib);
		// context must be a BookmarkAddRotationActivity; position is captured per bind, so a
		// recycled row deletes its current entry.
		delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((BookmarkAddRotationActivity)context).showClearBookmarkDialog(position);
			}
		});

		return view;
	}
}
