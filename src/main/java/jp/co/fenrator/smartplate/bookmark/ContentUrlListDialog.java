/*
 * Shows a caller-supplied list of links in a dialog that has a close button. The constructor sets
 * the style and layout, binds the list view, sizes the window and then attaches an inner
 * ArrayAdapter. Each row shows the link's label, but only when it is not blank, and always shows
 * its URL.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.LinksData;
import jp.co.fenrator.smartplate.base.model.TypeData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.dialog.BaseDialog;

public class ContentUrlListDialog extends BaseDialog implements View.OnClickListener {

	private List<TypeData.Type> urlList;
	private List<LinksData> linksList;

	private ContentUrlListAdapter adapter;

	public ListView urlLv;

	private boolean isShort = true;

	private String tag;
	private String extIndex;

	public ContentUrlListDialog(Context context, List<LinksData> resList) {

		super(context, R.style.Theme_CustomDialog3, "");
		this.context = context;
		// The list is handed to the ArrayAdapter as its backing data, so changes to it affect what
		// the adapter reads.
		linksList = resList;
		setContentView(R.layout.dialog_content_url_list);

		// findViews has to run before createList, because createList sets the adapter on urlLv.
		findViews();
		setWindowSize(context);
		createList();
	}

	private void createList() {
		adapter = new ContentUrlListAdapter(context, 0, linksList);
		urlLv.setAdapter(adapter);
	}

	private void findViews() {
		urlLv = (ListView) findViewById(android.R.id.list);

		// ボタン
		findViewById(R.id.d_close_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The close button is the only view registered with this listener.
		if (v.getId() == R.id.d_close_btn) {
			dismiss();
		}
	}

	/**
	 * URLリスト用アダプタ
	 * 
	 */
	public class ContentUrlListAdapter extends ArrayAdapter<LinksData> {
		private LayoutInflater layoutInflater_;
		private Context context;

		@SuppressWarnings("deprecation")
		public ContentUrlListAdapter(final Context context, int resource,
				List<LinksData> objects) {
			super(context, resource, objects);

			Display d = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point displaySize = new Point();
			d.getSize(displaySize);

			layoutInflater_ = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LinksData data = getItem(position);

			View view;
			// A recycled row is reused as it is; a new row is inflated without a parent.
			if (convertView != null) {
				view = convertView;
			} else {
				view = layoutInflater_.inflate(R.layout.content_url_list_row, null);
			}
			String name = data.contentColonText;
			// The label is set to VISIBLE again when non-blank, because a recycled row may still
			// have it hidden from an earlier item with a blank label.
			if(TextUtil.stringIsNullOrBlank(name)){
				view.findViewById(R.id.content_name_tv).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.content_name_tv).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.content_name_tv)).setText(name);
			}

			((TextView) view.findViewById(R.id.url_tv)).setText(data.getUrl());


			return view;
		}
	}
}
