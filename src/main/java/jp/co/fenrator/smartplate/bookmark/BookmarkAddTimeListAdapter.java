/*
 * Binds BookmarkAddTimeData rows to the time-list row layout. Each row shows its 1-based number,
 * its URL and, when a start time is set, the time range. Each row's delete button calls back into
 * BookmarkAddTimeActivity, so this adapter must be created with that activity as its context.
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

/**
 * リンク付加の一覧表示
 */
public class BookmarkAddTimeListAdapter  extends ArrayAdapter<BookmarkAddTimeData> {
    private LayoutInflater inflater;
    private Context context;
    
    public BookmarkAddTimeListAdapter(Context context, int listItemViewResourceId, List<BookmarkAddTimeData> objects) {
        // Passing 0 as the resource is acceptable because getView inflates the row layout itself;
        // listItemViewResourceId is not used.
        super(context, 0, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every field is set again below so no values from an
        // earlier row remain.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.bookmark_add_timelist_row, parent, false);
        }
        BookmarkAddTimeData item = getItem(position);

       
        // view とオブジェクトひも付け
        TextView idTv = (TextView)convertView.findViewById(R.id.row_id_tv);
        // 1から表記する
        idTv.setText(Integer.toString(position + 1));
        // 情報の項目値表示
        TextView urlTv = (TextView)convertView.findViewById(R.id.time_url_tv);
        urlTv.setText(item.url);
        // 開始と終了時刻の表示
        TextView memoTv = (TextView)convertView.findViewById(R.id.memo_tv);
        
        // When the start time is blank the range line is hidden (GONE), so rows without times take
        // up no space for it.
        if(!TextUtil.stringIsNullOrBlank(item.startTime)){
            memoTv.setVisibility(View.VISIBLE);
            memoTv.setText(item.startTime + " " + "\u301c" + " " + item.endTime);
        }else{
            memoTv.setVisibility(View.GONE);
        }

        View deleteButton = convertView.findViewById(R.id.time_url_delete_ib);
        // position is captured per bind, so a recycled view always deletes the row it currently
        // shows; the cast requires the context to be BookmarkAddTimeActivity.
        deleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((BookmarkAddTimeActivity)context).showClearBookmarkDialog(position);
            }
        });
        return convertView;
    }
}
