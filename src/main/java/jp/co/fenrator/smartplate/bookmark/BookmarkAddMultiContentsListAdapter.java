/*
 * Draws each dataList entry as a numbered row showing its URL, with a delete button that asks the
 * hosting activity to confirm removal. The context passed in must be a
 * BookmarkAddMultiContentsActivity, because the delete handler casts it to call
 * showClearBookmarkDialog.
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

/**
 * マルチコンテンツアダプタ
 */
public class BookmarkAddMultiContentsListAdapter extends ArrayAdapter<BookmarkAddMultiContentsData> {

    private LayoutInflater inflater;
    private Context context;

    public BookmarkAddMultiContentsListAdapter(Context context, int layout, List<BookmarkAddMultiContentsData> objects) {
        // The layout argument is not passed on; getView always inflates
        // bookmark_add_multi_contents_list_row itself.
        super(context, 0, objects);

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        // Recycled rows are reused, and the number, URL and delete listener below are reset on
        // every call, so no stale values remain.
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.bookmark_add_multi_contents_list_row, parent,false);
        }

        BookmarkAddMultiContentsData item = getItem(position);//取得

        final TextView rowIdTv = (TextView) view.findViewById(R.id.row_id_tv);

        // Row numbers start at 1, so position 0 shows "1".
        rowIdTv.setText(Integer.toString(position+1));

        TextView url_tv = (TextView) view.findViewById(R.id.multi_contents_url_tv);

        url_tv.setText(item.url);

        View deleteIb = view.findViewById(R.id.multi_contents_url_delete_ib);

        deleteIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BookmarkAddMultiContentsActivity activity = (BookmarkAddMultiContentsActivity)context;
                activity.showClearBookmarkDialog(position);
            }
        });

        return view;
    }
}
