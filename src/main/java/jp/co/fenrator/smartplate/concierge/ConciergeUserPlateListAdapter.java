/*
 * Displays the tags linked to a concierge user as rows with id, name and tag text, plus a delete
 * button that passes the row position to deleteConfirm on the hosting ConciergeUserDetailActivity.
 * Like the user list adapter, it reads the list object given to the constructor, so callers change
 * that list and call notifyDataSetChanged to refresh the rows.
 */
package jp.co.fenrator.smartplate.concierge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.ConciergeData.ConciergeTags;

/**
 * コンシェルジュユーザー一覧紐づけタグリストアダプタ
 * 
 */
public class ConciergeUserPlateListAdapter extends ArrayAdapter<ConciergeTags> {

	/**
	 * Created once in the constructor and used only when no recycled row is available.
	 */
	private LayoutInflater layoutInflater_;

	/**
	 * リストデータ
	 */
	private List<ConciergeTags> data;

	/**
	 * Context
	 */
	private Context context;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public ConciergeUserPlateListAdapter(Context context, int textViewResourceId, List<ConciergeTags> objects) {
		super(context, textViewResourceId, objects);
		this.layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = objects;
		this.context = context;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Taken from the ArrayAdapter backing list, which is the same object held in data.
		final ConciergeTags item = getItem(position);

		if (null == convertView) {
			convertView = layoutInflater_.inflate(
					R.layout.concierge_user_plate_list_row, parent, false);
		}

		// IDをセットする
		TextView id = (TextView) convertView.findViewById(R.id.id_tv);
		// The id goes through String.valueOf; name and tag are set directly as they come from the
		// model.
		id.setText(String.valueOf(item.id));

		// 名前をセットする
		TextView name = (TextView) convertView.findViewById(R.id.name_tv);
		name.setText(item.name);

		// タグをセットする
		TextView tag = (TextView) convertView.findViewById(R.id.tag_tv);
		tag.setText(item.tag);

		// 削除ボタン
		View deleteButton = convertView.findViewById(R.id.delete_iv);
		// The position captured here reaches deleteConfirm; the cast throws ClassCastException if
		// the context is not a ConciergeUserDetailActivity.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ConciergeUserDetailActivity)context).deleteConfirm(position);
			}
		});

		return convertView;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list reports zero rows.
		if (null != data) {
			return data.size();
		}
		return 0;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The row id is its position in the list.
		return position;
	}
}
