/*
 * Displays concierge users as list rows showing each user's id, name and login name, plus a
 * plate-select button whose click hands the row position to the hosting ConciergeUserListActivity
 * through goSelectPlatePre. The adapter reads the same list object it was constructed with, so
 * callers change that list and then call notifyDataSetChanged to refresh rows. The button flag is
 * read on every getView call, so setAssignButton applies to rows drawn after it is called.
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
import jp.co.fenrator.smartplate.base.model.ConciergeData;

/**
 * コンシェルジュユーザー一覧リストアダプタ
 * 
 */
public class ConciergeUserListAdapter extends ArrayAdapter<ConciergeData.ConciergeUser> {

	/**
	 * Obtained once from the context in the constructor and reused whenever no recycled row view
	 * is supplied.
	 */
	private LayoutInflater layoutInflater_;

	/**
	 * リストデータ
	 */
	private List<ConciergeData.ConciergeUser> data;

	/**
	 * Context
	 */
	private Context context;

	/**
	 * ユーザの紐づけボタン表示フラグ
	 */
	private boolean isAssignButton = true;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public ConciergeUserListAdapter(Context context, int textViewResourceId, List<ConciergeData.ConciergeUser> objects) {
		super(context, textViewResourceId, objects);
		this.layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keeps the same list reference given to super, so getCount reports the size of whatever
		// the caller has put into it.
		this.data = objects;
		this.context = context;
	}

	/**
	 * ユーザの紐づけボタン表示フラグ設定
	 * @param isAssignButton
	 */
	public void setAssignButton(boolean isAssignButton) {
		// Not applied to rows already on screen; it takes effect as rows are redrawn.
		this.isAssignButton = isAssignButton;
	}
	
	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ConciergeData.ConciergeUser item = getItem(position);

		// A recycled row is reused as-is, so every field below is overwritten for the new
		// position.
		if (null == convertView) {
			convertView = layoutInflater_.inflate(
					R.layout.concierge_user_list_row, parent, false);
		}

		// Viewに値をセットする
		TextView textUserId = (TextView) convertView.findViewById(R.id.user_id_tv);
		// String.valueOf renders the id as text; for the name and login name it also turns a null
		// value into the text "null".
		textUserId.setText(String.valueOf(item.id));

		TextView textUserName = (TextView) convertView
				.findViewById(R.id.user_name_tv);
		textUserName.setText(String.valueOf(item.name));

		TextView textLoginId = (TextView) convertView
				.findViewById(R.id.login_id_tv);
		textLoginId.setText(String.valueOf(item.login_name));

		if (isAssignButton) {
			// 割当ボタン
			View iv = convertView
					.findViewById(R.id.plate_select_bt);
			// The listener captures this row's position; the cast requires the adapter's context
			// to be a ConciergeUserListActivity, otherwise the click throws ClassCastException.
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ConciergeUserListActivity) context).goSelectPlatePre(position);
				}
			});
		} else {
			// ボタン表示なし
			View iv = convertView
					.findViewById(R.id.plate_select_bt);
			// GONE removes the button from the row layout, not just its drawing, so the remaining
			// text takes its space.
			iv.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception.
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
		// The id is the position itself; ConciergeUserListDialog relies on this by using the
		// clicked id as an index into its list.
		return position;
	}
}
