/*
 * Binds BookmarkSelectItem entries to rows that show an icon, a title and an optional description,
 * using a holder kept in each row's tag. Released items show their own icon on a red background;
 * the others show a lock on gray. The mode chosen at construction decides whether descriptions
 * appear, and the row position decides whether the cs_lay section is shown.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import jp.co.fenrator.smartplate.R;

public class SelectionListAdapter extends ArrayAdapter<BookmarkSelectItem> {

	private LayoutInflater layoutInflater_;
	private Context context;
	private int mode;// 0:説明文を表示 それ以外:説明文を非表示

	/**
	 * Position threshold: rows 0 to 6 hide cs_lay, and rows 7 and later show it.
	 */
	private int grayout = 7;

	public SelectionListAdapter(final Context context, int resource,
			List<BookmarkSelectItem> objects, int mode) {
		super(context, resource, objects);

		layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.mode = mode;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply the row positions.
		return position;
	}

	static class ViewHolder {
		ImageView ivImage;
		TextView titleTv;
		TextView descTv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final BookmarkSelectItem data = getItem(position);

		View view = null;
		final ViewHolder holder;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = layoutInflater_.inflate(R.layout.selection_list_row, parent,
					false);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) view.findViewById(R.id.icon_iv);
			holder.titleTv = (TextView) view.findViewById(R.id.title_tv);
			holder.descTv = (TextView) view.findViewById(R.id.desc_tv);
			view.setTag(holder);
		}

		// Both branches set the image and the background, so a recycled row never keeps the
		// previous item's state.
		if (data.isReleased) {
			holder.ivImage.setImageResource(data.iconResId);
			holder.ivImage.setBackgroundColor(ContextCompat.getColor(context, R.color.sp_red));
		} else {
			holder.ivImage.setImageResource(R.drawable.lock);
			holder.ivImage.setBackgroundColor(ContextCompat.getColor(context, R.color.gray2));
		}
		holder.titleTv.setText(data.title);

		// mode 0 shows the description; any other value hides it, including in recycled rows.
		if (mode == 0) {
			holder.descTv.setVisibility(View.VISIBLE);
			holder.descTv.setText(data.description);
		} else {
			holder.descTv.setVisibility(View.GONE);

		}

		// For example, the eighth row (position 7) shows cs_lay and the seventh (position 6) hides
		// it; both cases are set explicitly because rows are recycled.
		if(position >= grayout){
			((LinearLayout)view.findViewById(R.id.cs_lay)).setVisibility(View.VISIBLE);
		} else {
			((LinearLayout)view.findViewById(R.id.cs_lay)).setVisibility(View.GONE);
		}

		return view;
	}

}
