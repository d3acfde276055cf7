package jp.co.fenrator.smartplate.owner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.OwnersData;

/**
 * 登録プレート　アダプタ
 *
 */
public class OwnerPlateListAdapter extends ArrayAdapter<OwnersData.OwnerTags> {

	/**
	 * レイアウトインフレータ
	 */
	private LayoutInflater layoutInflater;

	/**
	 * アイテムのリスト
	 */
	private List<OwnersData.OwnerTags> data;

	/**
	 * The context must be an OwnerDetailActivity, because the delete button casts it to call
	 * deleteConfirm.
	 */
	private Context context;

	/**
	 * コンストラクタ<br>
	 * @param context コンテキスト
	 * @param resource xmlレイアウトリソース
	 * @param list リスト
	 */
	public OwnerPlateListAdapter(Context context, int resource, List<OwnersData.OwnerTags> list) {
		// The list is the activity's plateDataList, which is shared and mutated in place.
		super(context, resource, list);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = list;
		this.context = context;
	}

	/**
	 * 各アイテムのイベント
	 * @return The view corresponding to the data at the specified position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OwnersData.OwnerTags item = getItem(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.owner_plate_list_row, parent, false);
		}

		TextView idTv = (TextView) convertView.findViewById(R.id.id_tv);
		idTv.setText(String.valueOf(item.id));
		TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
		nameTv.setText(item.name);
		TextView tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
		tagTv.setText(item.tag);
		// 削除ボタン
		View deleteIv = convertView.findViewById(R.id.delete_iv);
		// The listener is set again on every bind because recycled views would otherwise keep an
		// old position.
		deleteIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((OwnerDetailActivity)context).deleteConfirm(position);
			}
		});

		return convertView;
	}

	/**
	 * 合計数の取得
	 * How many items are in the data set represented by this Adapter.
	 * @return Count of items.
	 */
	@Override
	public int getCount() {
		// A null list counts as empty.
		return data != null ? data.size() : 0;
	}

	/**
	 * アイテムのID<br>
	 *
	 * Get the ID for the item at the specified position.
	 * @param position Position of the item whose data we want within the adapter' data set.
	 * @return The id of the item at the specified position.
	 */
	@Override
	public long getItemId(int position) {
		// The position is returned as the ID, and OwnerDetailActivity indexes plateDataList with
		// it.
		return position;
	}
}
