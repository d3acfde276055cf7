/*
 * Fills each grid cell from a BookmarkAddData.AddData item, using its resource ids for the
 * background, label text and icon. getView inflates bookmark_add_item itself and reuses recycled
 * views.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;

@SuppressWarnings("deprecation")
public class BookmarkAddGridAdapter extends ArrayAdapter<BookmarkAddData.AddData> {

	private LayoutInflater inflater;

	public BookmarkAddGridAdapter(Context context, int itemLayoutResourceId, List<BookmarkAddData.AddData> items) {
		// Resource 0 goes to the superclass because getView inflates the row itself and never uses
		// ArrayAdapter's default view creation.
		super(context, 0, items);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused, so every field below is set on each call to overwrite the
		// previous item's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bookmark_add_item, parent, false);
		}

		BookmarkAddData.AddData item = this.getItem(position);

		convertView.setBackgroundResource(item.bgResourceId);

		TextView t = (TextView) convertView.findViewById(R.id.textview);
		t.setText(item.nameResourceId);

		ImageView iv = (ImageView) convertView.findViewById(R.id.imageview);
		iv.setImageResource(item.iconResourceId);

		return convertView;
	}
}
