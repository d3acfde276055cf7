/*
 * Renders DevelopmentPlanListData rows into development_plan_list_row views, reusing a recycled
 * row when the list passes one in. Each row shows the feature name, a percentage label and a
 * progress bar fed from the same functionProgress value, and each row is disabled.
 */
package jp.co.fenrator.smartplate.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;

public class DevelopmentPlanListAdapter extends ArrayAdapter<DevelopmentPlanListData> {

	private LayoutInflater layoutInflater_;
	private List<DevelopmentPlanListData> data;
	private Context context;
	public DevelopmentPlanListAdapter(Context context, int textViewResourceId, List<DevelopmentPlanListData> objects)
	{
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = objects;
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		DevelopmentPlanListData listData = getItem(position);
		if (null == convertView) {
			convertView = layoutInflater_.inflate(R.layout.development_plan_list_row, parent, false);
		}

		TextView functionNameTv = (TextView)convertView.findViewById(R.id.function_name_tv);
		ProgressBar functionPb = (ProgressBar)convertView.findViewById(R.id.function_pb);
		TextView functionProgressTv = (TextView)convertView.findViewById(R.id.function_progress_tv);
		functionNameTv.setText(context.getString(listData.functionNameResId));

		// The value is formatted into the percent_of resource with a literal % appended, and the
		// same int goes to the bar, whose default maximum is 100.
		functionProgressTv.setText(String.format(context.getString(R.string.percent_of),listData.functionProgress) + "%");
		functionPb.setProgress(listData.functionProgress);

		convertView.setEnabled(false);

		return convertView;
	}

	@Override
	public int getCount()
	{
		// Counts from the list passed to the constructor, which is the same list handed to
		// ArrayAdapter.
		return data.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
