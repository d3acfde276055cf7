/*
 * Binds each weekly entry to a row showing its 1-based number, its URL and its weekday text. Each
 * row has a delete button that routes back to the hosting activity's confirm dialog.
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
import jp.co.fenrator.smartplate.common.Util;

public class BookmarkAddWeekListAdapter extends ArrayAdapter<BookmarkAddWeekData> {
	private Context context;
	private LayoutInflater inflater;

	public BookmarkAddWeekListAdapter(Context context, int textViewResourceId, List<BookmarkAddWeekData> objects) {
		// Resource 0 is passed because getView inflates its own row layout; the textViewResourceId
		// argument is not used.
		super(context, 0, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final View view;

		if(v != null) {
			view = v;
		} else {
			view = inflater.inflate(R.layout.bookmark_add_weeklist_row, parent, false);
		}
		BookmarkAddWeekData item = this.getItem(position);

		TextView rowId = (TextView)view.findViewById(R.id.row_id_tv);
		rowId.setText(Integer.toString(position+1));

		TextView url = (TextView)view.findViewById(R.id.week_url_tv);
		url.setText(item.url);

		TextView mark = (TextView)view.findViewById(R.id.memo_tv);
		mark.setVisibility(View.VISIBLE);
		mark.setText(Util.getDaysText(this.context, item.days));

		View weekDelete = view.findViewById(R.id.week_url_delete_ib);
		// The listener is set on every bind so a recycled row deletes its current position. The
		// cast requires the adapter to be built with a BookmarkAddWeekActivity context.
		weekDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BookmarkAddWeekActivity)context).showClearBookmarkDialog(position);
			}
		});
		
		return view;
	}
}
