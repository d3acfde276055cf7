/*
 * Binds each BookmarkAddRandomData to a row showing its 1-based number, its URL and, when not
 * blank, its memo. Each row's delete button calls back into the hosting BookmarkAddRandomActivity,
 * which confirms, removes the entry and rebuilds the list with a new adapter.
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

public class BookmarkAddRandomListAdapter extends ArrayAdapter<BookmarkAddRandomData> {
    private LayoutInflater inflater;
    private Context context;

    public BookmarkAddRandomListAdapter(Context context, int textViewResourceId, List<BookmarkAddRandomData> objects) {
        // The resource id passed in is unused and 0 goes to the superclass, because getView
        // inflates the row layout itself.
        super(context, 0, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 特定の行(position)のデータを得る
        BookmarkAddRandomData item = getItem(position);

        // convertViewがnullの時のみ新規生成
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bookmark_add_randomlist_row, parent, false);
        }

        // 行番号とURLをセット
        ((TextView)convertView.findViewById(R.id.row_id_tv)).setText(Integer.toString(position + 1));
        ((TextView)convertView.findViewById(R.id.random_url_tv)).setText(item.url);

        TextView memo = ((TextView)convertView.findViewById(R.id.memo_tv));
        // Blank or null memos hide the view with GONE, so a recycled row shows neither an earlier
        // row's memo nor an empty gap.
        if (!TextUtil.stringIsNullOrBlank(item.memo)) {
            memo.setVisibility(View.VISIBLE);
            memo.setText(item.memo);
        } else {
            memo.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind because views are recycled, so it always carries
        // this row's position; the context must be a BookmarkAddRandomActivity or the cast fails.
        convertView.findViewById(R.id.random_url_delete_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BookmarkAddRandomActivity)context).showClearBookmarkDialog(position);
            }
        });

        return convertView;
    }
}
