package jp.co.fenrator.smartplate.owner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.OwnersData;

/**
 * プレート登録ユーザ　アダプタ
 *
 */
public class OwnerListAdapter extends ArrayAdapter<OwnersData.OwnerUser> {

	/**
	 * レイアウトインフレータ
	 */
	private LayoutInflater layoutInflater;

    /**
	 * アイテムのリスト
	 */
    private List<OwnersData.OwnerUser> userList;

	@SuppressWarnings("unused")
	private Context context;

	/**
	 * コンストラクタ<br>
	 * @param context コンテキスト
	 * @param resource xmlレイアウトリソース
	 * @param list リスト
	 */
    public OwnerListAdapter(Context context, int resource, List<OwnersData.OwnerUser> list) {
        // The list passed in is shared with the activity, which refreshes it in place and then
        // calls notifyDataSetChanged.
        super(context, resource, list);
        layoutInflater = (LayoutInflater) context
        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userList = list;
        this.context = context;
    }

    /**
     * @return The view corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Recycled row views are reused, and every field is rewritten on each call so that no
    	// stale values remain.
    	final OwnersData.OwnerUser data = getItem(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.owner_list_row, parent, false);
        }

    	TextView idTv = (TextView) convertView.findViewById(R.id.user_id_tv);
    	idTv.setText(String.valueOf(data.id));
    	TextView nameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
    	// String.valueOf shows "null" when the name is missing, instead of throwing.
    	nameTv.setText(String.valueOf(data.name));

        return convertView;
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
	public int getCount() {
        // A null list counts as empty instead of throwing.
        return userList != null ? userList.size() : 0;
    }

    /**
     * Get the ID for the item at the specified position.
     *
     * @param position Position of the item whose data we want within the adapter' data set.
     * @return The id of the item at the specified position.
     */
    @Override
	public long getItemId(int position) {
        // The position is returned as the ID, and OwnerListActivity relies on this to index
        // userDataList.
        return position;
    }
}
