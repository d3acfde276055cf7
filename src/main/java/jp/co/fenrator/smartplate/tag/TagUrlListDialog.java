package jp.co.fenrator.smartplate.tag;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.TypeData;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.dialog.BaseDialog;

/**
 * The Class TagUrlListDialog.
 *
 */
public class TagUrlListDialog extends BaseDialog implements View.OnClickListener{

	/** The adapter. */
	private TagUrlListAdapter adapter;

	/** The URL list. */
	private ListView urlLv;

	/** The tag. */
	private String tag;
	
	/**
	 * Starts in short-URL mode; each switch flips it and relabels the button.
	 */
	private boolean isShort = true;
	
	private List<TypeData.Type> urlList;

	private String extIndex;

	/**
	 * Instantiates a new tag url list dialog.
	 *
	 * @param context the context
	 * @param tag the tag
	 */
	public TagUrlListDialog(Context context, String tag, String extIndex) {
		super(context, R.style.Theme_CustomDialog3, "");

		this.context = context;
		this.tag = tag;
		this.extIndex = extIndex;
		setContentView(R.layout.dialog_tag_url_list);

		// Views must be found before createList, which needs urlLv to attach the adapter.
		findViews();
		setWindowSize(context);
		createList();
	}

	/**
	 * Find views.
	 */
	private void findViews() {
		urlLv = (ListView)findViewById(android.R.id.list);

		findViewById(R.id.d_switch_btn).setOnClickListener(this);
		findViewById(R.id.d_close_btn).setOnClickListener(this);
	}

	/**
	 * Creates the list.
	 */
	private void createList() {
		// The list is rebuilt from scratch with a new adapter, so the rows shown always match the
		// current isShort value.
		urlList = Util.getTypesList(tag, extIndex, isShort);
		adapter = new TagUrlListAdapter(context, 0, urlList, tag);
		urlLv.setAdapter(adapter);
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_close_btn:
			this.dismiss();
			break;
		case R.id.d_switch_btn:
			switchUrl();
			break;
		}
	}

	/**
	 * Switch url.
	 */
	private void switchUrl () {
		if (isShort) {
			isShort = false;
			((TextView) findViewById(R.id.d_switch_btn)).setText(R.string.short_url);
		}else{
			isShort = true;
			((TextView) findViewById(R.id.d_switch_btn)).setText(R.string.default_url);
		}
		// Rebuilding after the flag change reloads the list in the newly chosen mode.
		createList();
	}
}
