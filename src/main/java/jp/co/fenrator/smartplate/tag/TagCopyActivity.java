/*
 * Lets the user copy a content link, a plate name and labels onto a plate that is read by NFC or
 * QR. Intent extras fill the fields. createView then disables each checkbox whose source data is
 * empty. onResume picks up a pending value in TempData.readData and hands it to goCopyProcess as
 * the plate URL. If content is checked, setContent sends a bookmark request (code 320), and its
 * success chains into updateTag (code 210) when the name or label box is checked; otherwise
 * updateTag runs alone. callback handles both replies and ends each flow with a toast and a
 * vibration pattern.
 */
package jp.co.fenrator.smartplate.tag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cunoraz.tagview.Tag;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.NfcQrCommon;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.BookmarkPutData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.TagPutData;
import jp.co.fenrator.smartplate.common.CustomTagView;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class TagCopyActivity extends BaseCustomActivity implements View.OnClickListener,
ApiCallback {
	private CheckBox contentCb, plateNameCb, labelCb;
	private TextView contentNameTv, plateNameTv;
	private CustomTagView labelTagView;
	private ProgressBar progressBar;
	/**
	 * plateUrl is set only by goCopyProcess from the read data, and both API requests use it, the
	 * tag update through Util.getTagId.
	 */
	private String contentId, contentName, plateName, plateUrl;
	/**
	 * labelArray holds the texts shown as chips, while labelIdArray holds the ids that updateTag
	 * sends; both come from the extras.
	 */
	private String[] labelArray, labelIdArray;
	private ApiTag apiTag;
	private ApiBookmark apiBookmark;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startUp();

		setPending();

		setContentView(R.layout.tag_copy);

		// The extras must be read before createView, which puts them into the views that findViews
		// has looked up.
		getIntentInfo();

		findViews();

		createView();

		setBroadcast();
	}

	private void getIntentInfo() {
		Bundle bundle = getIntent().getExtras();

		// Without extras the screen is asked to close, and every field read below stays null.
		if (bundle == null) {
			finish();
			return;
		}

		plateName = bundle.getString("PLATE_NAME");
		contentId = bundle.getString("CONTENT_ID");
		contentName = bundle.getString("CONTENT_NAME");
		labelIdArray = bundle.getStringArray("LABEL_ID_ARRAY");
		labelArray = bundle.getStringArray("LABEL_ARRAY");
	}

	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		progressBar = (ProgressBar) findViewById(android.R.id.empty);
		contentCb = (CheckBox) findViewById(R.id.content_cb);
		plateNameCb = (CheckBox) findViewById(R.id.plate_name_cb);
		labelCb = (CheckBox) findViewById(R.id.label_cb);
		contentNameTv = (TextView) findViewById(R.id.content_name_tv);
		plateNameTv = (TextView) findViewById(R.id.plate_name_tv);
		labelTagView = (CustomTagView) findViewById(R.id.label_tag_view);
	}

    private void createView() {
		contentNameTv.setText(contentName);
		plateNameTv.setText(plateName);
		// label
		if (labelArray == null || labelArray.length == 0) {
			labelCb.setChecked(false);
			labelCb.setClickable(false);						
		} else {
			for (int i = 0; i < labelArray.length; ++i) {
				Tag tag = getDefaultTag(labelArray[i]);
            	labelTagView.addTag(tag);
			}
		}
		if (TextUtil.stringIsBlank(contentId) || "0".equals(contentId)) {
			contentCb.setChecked(false);
			contentCb.setClickable(false);
		}
		if (TextUtil.stringIsBlank(plateName)) {
			plateNameCb.setChecked(false);
			plateNameCb.setClickable(false);
		}
    }
 
    /**
     * Label chips get a transparent background in both normal and pressed states and 12 size text,
     * so they show as plain text rather than buttons.
     */
    private Tag getDefaultTag(String text) {
    	
		Tag tag = Util.getDefaultTag(this, text);
		tag.layoutColor = ContextCompat.getColor(this, R.color.transparent);
		tag.layoutColorPress = ContextCompat.getColor(this, R.color.transparent);
		        
		tag.tagTextSize = 12;
		tag.tagTextColor = ContextCompat
				.getColor(this, R.color.black_10);

		return tag;
    }    
    
	/**
	 * A result without data intent is dropped here and never reaches the base class.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Returns early while a bookmark call is in flight or when offline. The request carries only
	 * contentId and the read plateUrl; every other field is empty.
	 */
	public void setContent() {
		if (isApiRunning(apiBookmark)) {
			return;
		}
		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// 登録処理開始
		ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
		params.setDataBookmarkPut(contentId, "", "", "", plateUrl, "", "");
		// The 320 passed here is the requestCode that callback branches on, so it must match the check
		// there.
		apiBookmark = new ApiBookmark(this, 320, this,
				320, params);

		apiBookmark.execute();
	}

	/**
	 * Unchecked boxes send empty strings, so the tag update changes only the checked parts; label
	 * ids are joined into one text by Util.arrayToText.
	 */
	private void updateTag() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}
		if (isApiRunning(apiTag)) {
			return;
		}
		progressBar.setVisibility(View.VISIBLE);

		String plateNameStr = "";
		String labelStr = "";
		if (plateNameCb.isChecked()) {
			plateNameStr = plateName;
		}
		if (labelCb.isChecked()) {
			labelStr = Util.arrayToText(labelIdArray);
		}
		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		params.setDataTagUpdate("", Util.getTagId(plateUrl), plateNameStr, "",
				"", "", "", "", "", labelStr, "");
		// The 210 passed here must match the requestCode branch in callback.
		apiTag = new ApiTag(this, 210, this,
				210, params);

		apiTag.execute();
	}

	/**
	 * Both flows hide the progress bar first. The status code is compared as a string: 0 means
	 * success, 307 asks for login, and for the bookmark 3 means the plate isn't owned; any other
	 * code shows the server message.
	 */
	public void callback(int statusCode, int requestCode, final Object obj) {
		progressBar.setVisibility(View.GONE);
		Integer okMsgId = R.string.plate_edit_complete;
		Integer errMsgId = R.string.network_error;
		if (requestCode == 320) {
			apiBookmark = null;
			if (obj == null) {
				showToast(errMsgId);
				resultAction(NfcQrCommon.patternFailed, R.raw.lose);
			} else {
				if (obj instanceof BookmarkPutData) {
					// 次の画面へ遷移時ログアウト時に読み取った情報を破棄する
					showMainLay();
					TempData.readData = "";
					BookmarkPutData data = (BookmarkPutData) obj;
					String returnCode = Integer.toString(data.status.getCode());
					if ("0".equals(returnCode)) {
						// The tag update runs only after the bookmark succeeds, so a failed
						// bookmark leaves the plate name and labels unchanged.
						if (plateNameCb.isChecked() || labelCb.isChecked()) {
							updateTag();
						} else {
							showToast(okMsgId);
							resultAction(NfcQrCommon.patternSuccess,
									R.raw.jump08);
						}
					} else if ("307".equals(returnCode)) {
						loginRequired();
					} else if ("3".equals(returnCode)) {
						resultAction(NfcQrCommon.patternFailed, R.raw.lose);
						showToast(R.string.no_possession_plate);
					} else {
						resultAction(NfcQrCommon.patternFailed, R.raw.lose);
						showToast(data.status.getMessage());
					}
				} else if (obj instanceof ErrorData) {
					ErrorData data = (ErrorData) obj;
					String message = data.getMessage() + " "
							+ Integer.toString(data.getCode());
					showToast(message);
					resultAction(NfcQrCommon.patternFailed, R.raw.lose);
				}
			}
		} else if (requestCode == 210) {
			apiTag = null;
			if (obj == null) {
				showToast(errMsgId);
				resultAction(NfcQrCommon.patternFailed, R.raw.lose);
			} else {
				if (obj instanceof TagPutData) {
					TagPutData data = (TagPutData) obj;
					if (data.status != null) {
						String returnCode = Integer.toString(data.status
								.getCode());
						if ("0".equals(returnCode)) {
							showToast(okMsgId);
							resultAction(NfcQrCommon.patternSuccess,
									R.raw.jump08);
						} else if ("307".equals(returnCode)) {
							loginRequired();
						} else {
							resultAction(NfcQrCommon.patternFailed, R.raw.lose);
							showToast(data.status.getMessage());
						}
					} else {
						// A reply with no status shows a fixed code 404 error and gives no
						// vibration.
						String error = getString(R.string.error_get_data)
								+ "\n"
								+ String.format(
										getString(R.string.error_code), "404");
						showToast(error);
					}
				} else if (obj instanceof ErrorData) {
					ErrorData data = (ErrorData) obj;
					String message = data.getMessage() + " "
							+ Integer.toString(data.getCode());
					showToast(message);
					resultAction(NfcQrCommon.patternFailed, R.raw.lose);
				}
			}
		}
	}

	/**
	 * The -1 repeat index makes the pattern play once.
	 */
	private void resultAction(long[] pattern, int se) {
		Vibrator vibrator;

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * The message is shown with the code in brackets, e.g. "Failed(500)"; both buttons only
	 * dismiss the dialog.
	 */
	private void showErrorDialog(String msg, String code) {
		mDialog = new MessageDialog(this,
				getString(R.string.dialog_title_confirm), msg + "(" + code
						+ ")", true);
		Button btn = (Button) mDialog.findViewById(R.id.d_close_btn);

		btn.setText(R.string.close);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		btn.setText(R.string.retry);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // The up arrow closes the screen; every item reports itself handled.
	  switch (item.getItemId()) {
	    case android.R.id.home: 
	    	finish();
	  }
	  return true;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }	

	public void onResume() {
		super.onResume();
		// 戻ってきた時にNFC待ち受けを再開させる
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);
		}
		String data = TempData.readData;
		String readUid = TempData.readUid;
		// Both read values are cleared before processing, so a later resume does not copy to the
		// same plate twice.
		if (!"".equals(data)) {
			TempData.readData = "";
			TempData.readUid = "";
			goCopyProcess(data);
			return;
		}
	}
	
	private void goCopyProcess(String url) {
		// With no box checked nothing is sent and plateUrl keeps its old value.
		if (!contentCb.isChecked() && !plateNameCb.isChecked() && !labelCb.isChecked()) {
			showToast(R.string.check_the_box);
			return;
		}
		plateUrl = url;
		// Content goes first because the tag update is chained from the bookmark reply.
		if (contentCb.isChecked()) {
			setContent();
		} else {
			updateTag();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A running tag update is cancelled so its callback does not reach a closed screen.
		if (isApiRunning(apiTag)) {
			apiTag.forceCancel();
		}
		finish();
	}	
}
