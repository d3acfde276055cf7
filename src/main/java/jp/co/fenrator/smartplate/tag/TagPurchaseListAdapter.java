package jp.co.fenrator.smartplate.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.SiteData;

/**
 * TagPurchaseListAdapter
 * 日本語　英語対応　
 *
 */
public class TagPurchaseListAdapter extends ArrayAdapter<SiteData> {

	/** The data_. */
	private List<SiteData> data;
	/** The layout inflater_. */
	private LayoutInflater layoutInflater_;

	/**
	 * Constructor.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param data the data
	 */
	public TagPurchaseListAdapter(Context context, int textViewResourceId,
			List<SiteData> data) {
		// The same list backs both the superclass and getCount, so items added later through
		// ArrayAdapter methods and items added directly to this list both show up.
		super(context, textViewResourceId, data);
		layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
	}

	
	/**
	 * Get count number.
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	/* (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids are stable only while the list order is
		// unchanged.
		return position;
	}


	/**
	 * Gets view.
	 *
	 * @param position the position
	 * @param convertView the convert view
	 * @param parent the parent
	 * @return the view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		SiteData item = getItem(position);

		view = convertView;
		if (view == null) {
			// Rows are inflated only when no recycled view is offered; passing parent with false
			// keeps its layout params without attaching the row.
			view = layoutInflater_.inflate(R.layout.tag_purchase_list_row, parent, false);
		}

		TextView siteNameTv = (TextView) view.findViewById(R.id.site_name_tv);
		TextView siteUrlTv = (TextView) view.findViewById(R.id.site_url_tv);
		// Only an exact match with Locale.JAPAN selects the Japanese fields; any other default,
		// including Japanese with another country, falls back to English.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			siteNameTv.setText(item.site_name_ja);
			siteUrlTv.setText(item.site_url_ja);
		}else{
			siteNameTv.setText(item.site_name_en);
			siteUrlTv.setText(item.site_url_en);
		}

		return view;
	}
	
}
