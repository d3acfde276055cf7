/*
 * Shows a dialog listing the bookmarked contents for one code, and hands the chosen content id
 * back through an ItemSelectListener. The constructor builds the window and binds the views, then
 * starts an ApiBookmark request at once. ApiBookmark runs as an AsyncTask and reports to callback.
 * A successful response adds to the running counts and moves the offset forward. If the server
 * total is one, the only item is picked automatically and the dialog closes; otherwise the
 * contents are turned into rows for a ContentListAdapter. Failures are shown as toasts, and the
 * progress bar stays visible from the request until the callback hides it.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.BaseApi;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.dialog.BaseDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class ContentListDialog extends BaseDialog implements ApiCallback {

	private ItemSelectListener listener;
	private ApiBookmark apiBookmark;
	private String code;
	private ProgressBar progressBar;
	private ContentListData clData;

	/**
	 * readCount counts the non-empty successful responses, and dataCount is the running total of
	 * rows received, which becomes the next offset. totalNumber is the server's total taken from
	 * the latest response.
	 */
	private int readCount = 0;
	private int dataCount = 0;
	private int totalNumber = 0;

	// パラメータ
	private String searchOrder = "id"; // 並び替え項目（デフォルト：ID)
	private String searchDirection = "descend";// 並び順（デフォルト：降順)
	private String searchTags = "";// タグ
	private String searchKind = "";// コンテンツ種類
	private int listOffset = 0;
	/**
	 * The offset and page size are sent as strings, so firstOffset is rebuilt from dataCount after
	 * each page.
	 */
	private String firstOffset = "0";// 開始行番号
	private String number = "20";// コンテンツ一覧件数

	private ListView contentLv;

	private View mFooter;

	private ContentListAdapter contentListAdapter;
	private List<ContentPlateCommonData> cpCommonDataList;

	/**
	 * コンストラクター
	 * 
	 * @param context
	 * @param listener 選択されたらリスナで返す。
	 */
	public ContentListDialog(final Context context, String code, ItemSelectListener listener) {
		super(context);
		// Android requires requestWindowFeature to be called before setContentView; calling it
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_content_list);
		setCanceledOnTouchOutside(false);
		setWindowSize(context);

		// The context and code must be set before findViews, which writes the code label, and
		// before getContentData, which needs the context.
		this.context = context;
		this.code = code;
		this.listener = listener;
		findViews();
		// Loading starts from the constructor, so the dialog opens with a spinner and its list
		// fills in later.
		getContentData();
	}

	private void getContentData() {
		// With no network, no request is made and the dialog closes right away.
		if(!NetworkUtil.isNetworkConnected(context)){
			showToast(R.string.network_error);
			dismiss();
			return;
		}
		// If an earlier request is still running, this call only hides the progress bar, so
		// requests never overlap.
		if (isApiRunning(apiBookmark)) {
			refreshComplete();
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
		// The request carries the code, the current offset, the page size and the sort field and
		// direction.
		params.setDataContentListGet("", code, firstOffset, number, searchOrder, searchDirection);

		// 340 is used as both the task and the request code; callback only handles results whose
		// requestCode is 340.
		apiBookmark = new ApiBookmark(context, 340, this, 340, params);
		apiBookmark.execute();
	}

	private void findViews() {
		// The layout uses the platform ids android.R.id.empty and android.R.id.list for the
		// progress bar and the list.
		progressBar = (ProgressBar) findViewById(android.R.id.empty);
		contentLv = (ListView) findViewById(android.R.id.list);
		// ボタン
		findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		((TextView) findViewById(R.id.code_tv)).setText(": "+code);

	}

	/**
	 * APIとのデータのやりとり完了時の処理
	 */
	private void refreshComplete() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

	}

	@Override
	public void callback(int statusCode, int requestCode, Object result) {
		// Results with any other requestCode still fall through to the hide-progress code
		// below.
		if (requestCode == 340) {
			if (result == null) {
				showToast(context.getString(R.string.network_error));
			} else if (result instanceof ContentListData) {
				ContentListData data = (ContentListData) result;

				try {
					// The numeric status is turned into a string and compared with "0" for success
					// and "307" for a logout.
					String status = Integer.toString(data.status.getCode());
					totalNumber = data.total_number;
					if ("0".equals(status)) {
						// A response is empty when contents are null, or when both labels and
						// contents are null or empty.
						if (data.contents == null || ((data.labels == null || data.labels.size() == 0)
								&& data.contents.size() == 0)) {
							showToast(R.string.bookmark_list_no_item_body);
						} else {
							clData = data;
							readCount++;
							dataCount += data.contents.size();
							// For example, a first page of 20 rows makes firstOffset "20", and a
							// second page of 5 makes it "25".
							firstOffset = Integer.toString(dataCount);
							if (cpCommonDataList == null) {
								// 初期化

								cpCommonDataList = new ArrayList<ContentPlateCommonData>();
							}
							// This compares the server-reported total, not the size of the page,
							// so a single result skips the list and goes straight to the listener
							// as a decimal string.
							if (totalNumber == 1) {
								// 自動選択
								listener.itemSelect(String.valueOf(data.contents.get(0).id));
								dismiss();
							} else {
								// リスト表示
								createList();
							}
						}

					} else  if ("307".equals(status) ) {
						showToast("Logged out");
						dismiss();
					} else {
						// エラーの場合、以下の処理でエラー文章表示
						showToast(data.status.getMessage() + "\n" + status);
					}
				} catch (Exception e) {
					// Any exception while reading the response, such as a null status, ends up
					// here and shows a generic message with a fixed suffix.
					showToast(context.getString(R.string.error_get_data) + "\n21100");
				}

			} else if (result instanceof ErrorData) {
				ErrorData data = (ErrorData) result;
				showToast(data.getMessage() + "\n" + Integer.toString(data.getCode()));
			}
			refreshComplete();

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

		}
		// This also runs after the block above, so for requestCode 340 the progress bar is hidden
		// twice, which does no harm.
		refreshComplete();

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

	}

	private void createList() {
		// Every content in the latest response is appended to the shared cpCommonDataList with
		// kind 1, so rows build up across responses instead of replacing earlier ones.
		if (clData.contents != null && clData.contents.size() != 0) {
			for (int i = 0; i < clData.contents.size(); i++) {
				ContentPlateCommonData data = new ContentPlateCommonData();
				data.setKind(1);
				data.setCid(clData.contents.get(i).id);
				data.setName(clData.contents.get(i).name);
				data.setType(clData.contents.get(i).type);
				data.setThumbnail(clData.contents.get(i).image);
				data.setUrl(clData.contents.get(i).url);
				cpCommonDataList.add(data);
			}

		}
		// The adapter is created only once and keeps the same list instance, so later pages only
		// need notifyDataSetChanged to show the new rows.
		if (contentListAdapter == null) {
			contentListAdapter = new ContentListAdapter(context, 0, cpCommonDataList, true, listener);
			contentListAdapter.showLinkPlate(false);
			contentLv.setAdapter(contentListAdapter);
		} else {
			contentListAdapter.notifyDataSetChanged();
		}

	}

	@SuppressWarnings("rawtypes")
	private boolean isApiRunning(BaseApi api) {
		// Only the RUNNING state counts, so a task that is still pending or has finished is
		// treated as not running.
		if (api != null && api.getStatus() == AsyncTask.Status.RUNNING) {
			return true;
		}
		return false;
	}

	/**
	 * Shows a confirmation dialog: OK passes the id to the listener and closes both dialogs, while
	 * Close shuts only the confirmation.
	 */
	private void selectedContentConfirm(final int contentId) {

		final MessageDialog mDialog = new MessageDialog(context, context.getString(R.string.dialog_title_confirm),
				context.getString(R.string.content_set_confirm), true);
		// ボタン
		Button b = (Button) mDialog.findViewById(R.id.d_close_btn);
		b.setText(R.string.close);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		b = (Button) mDialog.findViewById(R.id.d_ok_btn);
		b.setText(R.string.ok);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.itemSelect(String.valueOf(contentId));
				mDialog.dismiss();
				dismiss();
			}
		});
		mDialog.show();

	}

	/**
	 * Receives the selected content id as a decimal string.
	 */
	public interface ItemSelectListener {
		void itemSelect(String id);
	}

}
