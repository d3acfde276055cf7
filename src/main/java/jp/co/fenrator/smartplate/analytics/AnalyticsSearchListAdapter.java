/*
 * Lists saved search entries of one kind, content (0), plate (1) or category (2), for
 * AnalyticsSearchActivity. Each row shows the entry name with a fallback when blank, plate rows
 * also show their tag, and a delete icon sends the row position back to the activity's delete
 * method for that kind. The context passed in must be an AnalyticsSearchActivity, since delete
 * casts it.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AnalyticsSearchListData;
import jp.co.fenrator.smartplate.common.TextUtil;

public class AnalyticsSearchListAdapter extends ArrayAdapter<AnalyticsSearchListData> {

    // type:
    //  - 0: content
    //  - 1: plate
    //  - 2: category
    private int type;

    /**
     * コンストラクタ
     * @param context Activityのcontext
     * @param objects このadapterが表示するデータ
     */
    public AnalyticsSearchListAdapter(Context context, List<AnalyticsSearchListData> objects, int type ) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.type = type;
    }

    /**
     * listViewの行の表示に呼ばれる
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 表示すべきデータの取得
        AnalyticsSearchListData item = getItem(position);

        if (null == convertView) {
            // 受け取ったビューがnullなら新しくビューを生成
            convertView = layoutInflater_.inflate(R.layout.analytics_searchlist_row, null);
        }

        TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
        // Content and plate rows fall back to the no_name string for a blank name; category rows
        // fall back to "-".
        if(type == 0) {
            nameTv.setText(TextUtil.stringIsNullOrBlank(item.name) ? context.getString(R.string.no_name) : item.name);
        }else if(type == 1) {
            nameTv.setText(TextUtil.stringIsNullOrBlank(item.name) ? context.getString(R.string.no_name) : item.name);
            // Only plate rows make tag_tv visible; since an adapter has one fixed type, its
            // recycled rows never need it hidden again.
            TextView tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
            tagTv.setVisibility(View.VISIBLE);
            tagTv.setText(item.tag);
        }else if(type == 2){
            nameTv.setText(TextUtil.stringIsNullOrBlank(item.name) ? "-" : item.name);
        }

        // The listener is set again on every bind so a recycled row deletes its current position,
        // not the one it was first built for.
        convertView.findViewById(R.id.delete_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(position);
            }
        });

        return convertView;
    }

    /**
     * A type other than 0, 1 or 2 makes the delete icon do nothing.
     */
    private void delete(int position) {
        if(type==0){
            ((AnalyticsSearchActivity)context).deleteContent(position);
        }else if(type == 1) {
            ((AnalyticsSearchActivity)context).deletePlate(position);
        }else if(type == 2) {
            ((AnalyticsSearchActivity)context).deleteCategory(position);
        }
    }

    private LayoutInflater layoutInflater_;
    private Context context;
}
