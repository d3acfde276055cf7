/*
 * Fills each list row with a category's id and label. Outside move mode, the row's move button
 * calls CategorySortActivity.move with the row position. In move mode the drag handle and move
 * button are hidden.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;

/**
 * カテゴリ並び替えリストのアダプタ
 */
public class CategorySortListAdapter extends
		ArrayAdapter<ContentPlateCommonData> {

	private LayoutInflater inflater = null;
	private Context context;
	private boolean isMoveMode;

	public CategorySortListAdapter(Context context, int resource,
			List<ContentPlateCommonData> objects, boolean isMoveMode) {
		// The resource argument is ignored because getView inflates its own row layout.
		super(context, 0, objects);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.isMoveMode = isMoveMode;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused; every field below is set again on each bind.
		if (convertView == null)
			convertView = this.inflater.inflate(
					R.layout.category_sort_list_row, parent, false);

		ContentPlateCommonData item = getItem(position);

		/* タイトル */
		TextView labelId = ((TextView) convertView
				.findViewById(R.id.id_tv));
		labelId.setText(item.labelId);
		TextView name = ((TextView) convertView
				.findViewById(R.id.name_tv));
		name.setText(item.label);
		
		if (isMoveMode) {
			convertView.findViewById(R.id.drag_handle).setVisibility(View.GONE);
			convertView.findViewById(R.id.move_bt).setVisibility(View.GONE);
		} else {
			// The listener is set on every bind, so a recycled row sends its current position. The
			// context must be a CategorySortActivity for the cast to succeed.
			convertView.findViewById(R.id.move_bt).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((CategorySortActivity) context)
									.move(position);
						}
					});

		}

		return convertView;
	}
}
