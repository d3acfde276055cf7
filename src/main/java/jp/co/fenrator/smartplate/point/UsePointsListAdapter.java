/*
 * Shows each PointItemData row from a list shared with its caller. The row's name is shown, with
 * the price, or "-" once the item is released. Because the adapter keeps the caller's list,
 * changes to that list appear after notifyDataSetChanged.
 */
package jp.co.fenrator.smartplate.point;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;

public class UsePointsListAdapter extends ArrayAdapter<PointItemData> {

	private LayoutInflater layoutInflater_;
	private List<PointItemData> data;

	public UsePointsListAdapter(Context context, int textViewResourceId, List<PointItemData> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = objects;
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public long getItemId(int position) {
		// The item id is the position, and the activity's click handler relies on this to index
		// its list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PointItemData item = getItem(position);

		// A recycled row is reused, and both text views are set again every time, so a recycled
		// row does not keep old values.
		if (null == convertView) {
			convertView = layoutInflater_.inflate(R.layout.use_points_list_row, parent, false);
		}

		((TextView) convertView.findViewById(R.id.item_name_tv)).setText(item.itemName);
		if(item.isReleased){
			((TextView) convertView.findViewById(R.id.item_points_tv)).setText("-");
		}else{
			((TextView) convertView.findViewById(R.id.item_points_tv)).setText(String.valueOf(item.point));
		}
		
		return convertView;
	}
}
