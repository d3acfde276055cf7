/*
 * Renders rows from a list of maps in the same row layout as the main adapter, reading each URL
 * from the "url" key and showing a 1-based row number.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.fenrator.smartplate.R;

public class BookmarkAddRotationSimpleAdapter extends SimpleAdapter {
	private LayoutInflater mInflater;

	private List<? extends Map<String, Object>> listData;

	private List<BookmarkAddRotationData> data;

	private Context context;

	public BookmarkAddRotationSimpleAdapter(Context context, List<? extends Map<String, Object>> data, int resource, String[] from,
			int[] to) {
		// The row layout is fixed here; the resource argument is not passed on.
		super(context, data, R.layout.bookmark_add_rotationlist_row, from, to);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// Kept so getView can read a row's map directly, without SimpleAdapter's from/to binding.
		this.listData = data;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		if (view == null) {
			// Inflated without a parent, so layout params from the row's root are not applied.
			view = mInflater.inflate(R.layout.bookmark_add_rotationlist_row, null);
		}

		Map<String, Object> row = listData.get(position);

		TextView tv = (TextView) view.findViewById(R.id.row_id_tv);
		tv.setText(Integer.toString(position + 1));

		// Each map must hold a non-null "url" value, since toString is called on it.
		String title = row.get("url").toString();
		tv = (TextView) view.findViewById(R.id.rotation_url_tv);
		tv.setText(title);

		final View delView = view.findViewById(R.id.rotation_url_delete_ib);
		// The delete button calls back into the activity, so context must be a
		// BookmarkAddRotationActivity; the captured position is the row being bound.
		delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((BookmarkAddRotationActivity)context).showClearBookmarkDialog(position);
			}
		});

		return view;
	}
}
