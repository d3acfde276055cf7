/*
 * Lets the user enter a search keyword or pick one from a saved history list, and returns the
 * chosen keyword to the calling screen. The intent extra "TYPE" picks the history: "1" uses the
 * content-search history and "0" the tag-search history in CommonPrefs. Each history is one string
 * of URL-encoded keywords joined by "-", newest first. getHistory reads it into searchHistoryList,
 * and HistoryListAdapter shows that same list. saveHistory, delete and the list are all kept in
 * step through the type field.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class SearchActivity
		extends BaseCustomActivity {

	/**
	 * Holds "1" or "0" from the intent; any other value makes every history read and write do
	 * nothing.
	 */
	private String type;
	private EditText keywordEt;
	private ListView historyLv;
	/**
	 * The same list object backs the adapter, so delete only has to remove from it and notify.
	 */
	private List<String> searchHistoryList = new ArrayList<String>();
	private HistoryListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
		);

		startUp();
		setPending();
		// getIntentInfo runs before the layout is set, and findViews must run before
		// createHistoryLv because it assigns historyLv. finish() in getIntentInfo does not stop
		// onCreate, so the rest still runs with type null.
		getIntentInfo();

		setContentView(R.layout.search_lay);

		findViews();
		setBroadcast();

		createHistoryLv();
	}

	private void getIntentInfo() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
			return;
		}

		type = bundle.getString("TYPE");
	}

	private void findViews() {
		mToolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		keywordEt = (EditText) findViewById(R.id.edit_search);
		keywordEt.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(
							TextView v, int actionId, KeyEvent event
					) {

						// Both the keyboard search key and IME_NULL (the hardware Enter) start a
						// search; returning true consumes every editor action.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_NULL) {
							search();
						}
						return true;
					}
				}
		);
		showKeyboard(keywordEt);

		historyLv = (ListView) findViewById(android.R.id.list);
		historyLv.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> parent, View view, int position,
							long id
					) {
						// Tapping a row returns that keyword at once, while the row's own buttons
						// (see getView) only fill the field or delete the entry.
						returnResult(searchHistoryList.get(position));
					}
				}
		);
	}

	private void createHistoryLv() {
		getHistory();
		mAdapter = new HistoryListAdapter(this, 0, searchHistoryList);
		historyLv.setAdapter(mAdapter);
	}

	private void getHistory() {
		try {
			String history = "";
			if ("1".equals(type)) {
				history = CommonPrefs.getContentSearchHistory();
			} else if ("0".equals(type)) {
				history = CommonPrefs.getTagSearchHistory();
			}

			// 履歴がなければ終了
			if (TextUtil.stringIsNullOrBlank(history)) {
				return;
			}

			String[] temp = history.split("-");
			if (temp == null || temp.length == 0) {
				return;
			}
			for (int i = 0; i < temp.length; i++) {
				// Each piece is decoded back to the text the user typed; any exception is
				// swallowed, leaving the entries decoded so far.
				searchHistoryList.add(URLDecoder.decode(temp[i], "UTF-8"));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuilds the history with the trimmed keyword first, then the older entries in order,
	 * skipping any equal to the new one and keeping at most 10 in total.
	 */
	private void saveHistory(String keyword) {
		try {
			String data = URLEncoder.encode(keyword.trim(), "UTF-8").replace("-", "%2D");

			String result = "";
			String history = "";
			if ("1".equals(type)) {
				history = CommonPrefs.getContentSearchHistory();
			} else if ("0".equals(type)) {
				history = CommonPrefs.getTagSearchHistory();
			}

			result = data;

			if (!TextUtil.stringIsNullOrBlank(history)) {
				String[] temp = history.split("-");
				if (temp != null && temp.length > 0) {
					// count starts at 1 for the new keyword. For example, history "a-b" and
					// keyword "b" gives "b", then "a" is appended (count 2) and the old "b" is
					// skipped, so "b-a" is stored.
					int count = 1;
					for (int i = 0; i < temp.length; i++) {

						String value = temp[i];

						if (!data.equals(value)) {
							result = result + "-" + value;
							count++;
						}

						// The loop stops once 10 entries are in result, which drops the oldest
						// entries.
						if (count == 10) {
							break;
						}
					}
				}
			}

			if ("1".equals(type)) {
				CommonPrefs.setContentSearchHistory(result);
			} else if ("0".equals(type)) {
				CommonPrefs.setTagSearchHistory(result);
			}
		} catch (Exception e) {

		}
	}

	private void returnResult(String keyword) {

		// The keyword is saved before the result is sent, so the next opening of this screen lists
		// it first.
		saveHistory(keyword);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putString("KEYWORD", keyword);

		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onResume() {

		super.onResume();

		// When fromHistoryCheck returns true, the rest of onResume, including NFC dispatch, is
		// skipped.
		if (fromHistoryCheck()) {
			return;
		}

		if (RefreshFlags.contentList) {
			RefreshFlags.contentList = false;
		}

		// NFCフォアグランド発動
		if (mNfcAdapter != null) {
			// Foreground dispatch sends NFC tag intents to this activity while it is in front,
			// using the filters held by the base class.
			mNfcAdapter.enableForegroundDispatch(
					this,
					mNfcPendingIntent,
					mWriteTagFilters,
					mTechLists
			);
		}
		// 読み込み結果取得
		String readData = TempData.readData;
		String readUid = TempData.readUid;

		// A pending tag read is cleared only when both data and UID are set; if only one is set,
		// both values are left as they are.
		if (!TextUtil.stringIsNullOrBlank(readData)
				&& !TextUtil.stringIsNullOrBlank(readUid)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_search:
			search();
			break;
		}
		return true;
	}

	private void search() {
		// An empty or blank field shows a toast and keeps the screen open; otherwise returnResult
		// saves the keyword and closes the screen.
		String keyword = TextUtil.getEditTextToString(keywordEt);
		if (TextUtil.stringIsNullOrBlank(keyword)) {
			showToast(R.string.error_body_input_1);
			return;
		}

		returnResult(keyword);
	}

	private void historyInput(int position) {
		keywordEt.setText(searchHistoryList.get(position));
		Editable etext = keywordEt.getText();
		// Puts the cursor after the copied history text so the user can keep typing.
		keywordEt.setSelection(etext.length());
		showKeyboard(keywordEt);
	}

	private void historyDelete(final int position) {
		mDialog = new MessageDialog(
				this, getString(R.string.dialog_title_confirm),
				getString(R.string.history_delete_confirm), true
		);
		((TextView) mDialog.findViewById(R.id.d_ok_btn)).setText(
				getString(R.string.delete)
		);
		((TextView) mDialog.findViewById(R.id.d_close_btn)).setText(
				getString(R.string.cancel)
		);
		mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the entry is deleted, and Cancel only
						// dismisses it.
						dismissMessageDialog();
						delete(position);
					}
				}
		);
		mDialog.findViewById(R.id.d_close_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissMessageDialog();
					}
				}
		);
		mDialog.show();

	}

	/**
	 * Rebuilds the stored string from every encoded entry except the ones matching the chosen
	 * keyword, joining them with "-" and adding no leading separator.
	 */
	private void delete(int position) {
		try {
			String data = searchHistoryList.get(position);
			data = URLEncoder.encode(data, "UTF-8").replace("-", "%2D");

			String result = "";
			String history = "";
			if ("1".equals(type)) {
				history = CommonPrefs.getContentSearchHistory();
			} else if ("0".equals(type)) {
				history = CommonPrefs.getTagSearchHistory();
			}

			if (!TextUtil.stringIsNullOrBlank(history)) {
				String[] temp = history.split("-");
				if (temp != null && temp.length > 0) {
					for (int i = 0; i < temp.length; i++) {

						String value = temp[i];
						if (!data.equals(value)) {
							if (TextUtil.stringIsNullOrBlank(result)) {
								result = value;
							} else {
								result = result + "-" + value;
							}
						}
					}
				}
			}

			if ("1".equals(type)) {
				CommonPrefs.setContentSearchHistory(result);
			} else if ("0".equals(type)) {
				CommonPrefs.setTagSearchHistory(result);
			}
		} catch (Exception e) {

		}

		// The list row is removed even if the stored string could not be rewritten, because the
		// catch above swallows the error.
		searchHistoryList.remove(position);
		mAdapter.notifyDataSetChanged();
	}

	public class HistoryListAdapter
			extends ArrayAdapter<String> {

		private Context context;
		private LayoutInflater layoutInflater_;
		private List<String> dataList;

		public HistoryListAdapter(
				Context context, int textViewResourceId,
				List<String> dataList
		) {
			super(context, textViewResourceId, dataList);
			this.layoutInflater_ =
					(LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.dataList = dataList;
			this.context = context;
		}

		/**
		 * Rows are recycled, so the button listeners are set again on every call to capture the
		 * current position.
		 */
		@Override
		public View getView(
				final int position, View convertView, ViewGroup parent
		) {
			String keyword = getItem(position);
			if (convertView == null) {
				convertView =
						layoutInflater_.inflate(R.layout.history_list_row,
								parent, false);
			}

			((TextView) convertView.findViewById(R.id.keyword_tv))
					.setText(keyword);

			convertView.findViewById(R.id.history_input_ib)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							historyInput(position);
						}
					});
			convertView.findViewById(R.id.history_delete_ib)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							historyDelete(position);
						}
					});

			return convertView;
		}

		@Override
		public int getCount() {
			// Counts from the shared dataList, so removals made by delete show after
			// notifyDataSetChanged.
			return (dataList != null) ? dataList.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

}
