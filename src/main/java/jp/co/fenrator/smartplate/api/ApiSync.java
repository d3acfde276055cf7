/*
 * Imports, exports and converts the user's data and account through the server, leaving in the
 * inherited obj field a StatusData, the server's status or an ErrorData. doInBackground checks for
 * cancellation, then switches on the task code given to the constructor. A data import downloads
 * AllData and, inside one ActiveAndroid transaction, empties the bookmark, tag, label, link and
 * purchase tables and refills them, so a failed save rolls everything back. Account import stores
 * the downloaded app and cloud data in CommonPrefs, while account export posts the JSON held in
 * ApiSyncParams.
 */
package jp.co.fenrator.smartplate.api;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.AccountImpExpData;
import jp.co.fenrator.smartplate.base.model.AllData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.StatusData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.database.model.Bookmark;
import jp.co.fenrator.smartplate.database.model.Label;
import jp.co.fenrator.smartplate.database.model.Links;
import jp.co.fenrator.smartplate.database.model.Purchase;
import jp.co.fenrator.smartplate.database.model.Tag;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * データインポート、エクスポート
 * 
 */
public class ApiSync extends BaseApi {

	/** OkHttp MediaType */
	public static final MediaType JSON = MediaType
			.parse("application/json; charset=utf-8");

	private ApiSyncParams params = null;
	private int task;
	private String TAG = ApiSync.this.getClass().toString();

	public ApiSync(Context context, int task, ApiCallback callback,
			int callBackKey, ApiSyncParams params) {
		super(context, callback, callBackKey);
		this.task = task;
		this.params = params;
	}

	@Override
	protected String[] doInBackground(String... param) {

		synchronized (this.context) {

			// A task that is cancelled before it gets the lock sends no request and leaves obj as
			// it was.
			if (isCancelled()) {
				return null;
			}

			switch (this.task) {
			case 810:
				exportData();
				break;
			case 800:
				importData();
				break;
			case 820:
				convertData();
				break;
			case 830:
				importAccount();
				break;
			case 840:
				exportAccount();
				break;
			}
		}
		return null;
	}

	/**
	 * データインポート
	 * 
	 */
	private void importData() {
		// Starts as a StatusData so that the success path only has to set its code to 0.
		obj = new StatusData();
		String task_url;
		try {
			task_url = Constants.getURL(task) + getCommonParamsNormal();
			Object result = getJsonDataGet(task_url, new AllData());
			if (result instanceof AllData) {
				// A non-zero result is the server's status or the table-specific failure code from
				// saveImportData, passed on as the ErrorData code.
				int code = saveImportData((AllData) result);
				if(code == 0) {
					((StatusData) obj).code = code;
				} else {
					obj = new ErrorData(code, TAG, context.getString(R.string.error_get_data));
				}
			} else {
				obj = new ErrorData(20401, TAG,
						context.getString(R.string.error_get_data));
			}
		} catch (Exception e) {
			// Also reached when saveImportData rethrows an unexpected failure as a
			// RuntimeException, so such failures end as code 20400.
			obj = new ErrorData(20400, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * インポートしたデータをテーブルへ保存
	 * 
	 * @param importData
	 */
	private int saveImportData(AllData importData) {
		// Stays 0 unless a table save fails. A null import also returns 0; a non-zero server
		// status is returned as the failure code. Both leave the tables untouched.
		int code = 0;
		if (importData == null
				|| importData.status.getCode() != 0) {
			return importData == null ? code : importData.status.getCode();
		}

		// トランザクション開始
		ActiveAndroid.beginTransaction();
		try {
			new Select().from(Bookmark.class).execute();

			// テーブル内の全データを削除
			new Delete().from(Bookmark.class).execute();
			// All five tables are emptied inside the transaction, so a rollback brings back the
			// old rows as well as removing any new ones.
			new Delete().from(Tag.class).execute();
			new Delete().from(Label.class).execute();
			new Delete().from(Links.class).execute();
			new Delete().from(Purchase.class).execute();

			// ブックマークテーブル
			List<Bookmark> bookmarkList = importData.datas.tables.bookmark;

			if (bookmarkList != null && bookmarkList.size() != 0) {
				// ブックマークテーブルに保存
				for (int i = 0; i < bookmarkList.size(); i++) {
					// A save that reports -1 records a code for its table and throws, which skips
					// setTransactionSuccessful and so rolls back the whole import.
					if (bookmarkList.get(i).save() == -1) {
						code = 20402;
						throw new Exception();
					}
				}
			}

			// タグテーブル
			List<Tag> tagList = importData.datas.tables.tag;

			if (tagList != null && tagList.size() != 0) {
				// タグテーブルに保存

				for (int i = 0; i < tagList.size(); i++) {
					// A tag that refers to a bookmark takes over that bookmark's URL as its
					// link_url. For example, a tag with bookmark_id 5 takes the url of the
					// imported bookmark whose bookmark_id is 5, while a tag with no match keeps
					// its own link_url.
					int bookmark_id = tagList.get(i).bookmark_id;
					if (bookmarkList != null && bookmarkList.size() != 0
							&& bookmark_id != 0) {
						// 対応するブックマークのURLをリンクURLとして引き継ぐ
						for (int k = 0; k < bookmarkList.size(); k++) {
							if (bookmark_id == bookmarkList.get(k).bookmark_id) {
								tagList.get(i).link_url = bookmarkList.get(k).url;
								break;
							}
						}
					}
					// Every tag is saved with bookmark_id 0, whether or not a matching bookmark
					// was found.
					tagList.get(i).bookmark_id = 0;
					if (tagList.get(i).save() == -1) {
						code = 20403;
						throw new Exception();
					}
				}
			}

			// ラベルテーブル
			List<Label> labelList = importData.datas.tables.label;

			if (labelList != null && labelList.size() != 0) {
				// ラベルテーブルに保存
				for (int i = 0; i < labelList.size(); i++) {
					if (labelList.get(i).save() == -1) {
						code = 20404;
						throw new Exception();
					}
				}
			}

			// リンクテーブル
			List<Links> linksList = importData.datas.tables.links;
			if (linksList != null && linksList.size() != 0) {
				// リンクテーブルに保存
				for (int i = 0; i < linksList.size(); i++) {
					if (linksList.get(i).save() == -1) {
						code = 20408;
						throw new Exception();
					}
				}
			}

			// 購入状態テーブル
			List<Purchase> purchaseList = importData.datas.tables.purchase;
			if (purchaseList != null && purchaseList.size() != 0) {
				// 購入状態テーブルに保存
				for (int i = 0; i < purchaseList.size(); i++) {
					if (purchaseList.get(i).save() == -1) {
						code = 20409;
						throw new Exception();
					}
				}
			}
			// Reached only when every save succeeded; without this call, endTransaction rolls the
			// changes back.
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
			// A failure with no table code, such as a null datas or tables, is rethrown as a
			// RuntimeException; a failure with a table code is returned as that code instead.
			if (code == 0) {
				throw new RuntimeException(e);
			}
		} finally {
			// トランザクション終了
			ActiveAndroid.endTransaction();
		}
		return code;
	}

	/**
	 * データエクスポート
	 * 
	 */
	private void exportData() {
		obj = exportOrConvert(Constants.getURL(task), TAG, 20406);
	}

	/**
	 * データコンバート
	 * 
	 */
	private void convertData() {
		// Uses the same helper as exportData and differs only in the number it passes.
		obj = exportOrConvert(Constants.getURL(task), TAG, 20410);
	}

	/**
	 * アカウントインポート
	 * 
	 */
	private void importAccount() {
		obj = null;
		String task_url;
		try {
			task_url = Constants.getURL(task) + getCommonParamsNormal();
			task_url += createGetParams("filekey", this.params.fileKey, false);
			obj = getJsonDataGet(task_url, new AccountImpExpData());
			if (obj instanceof AccountImpExpData) {
				AccountImpExpData accountData = (AccountImpExpData) obj;
				if (accountData.status != null) {
					// Status 0 stores the account's app data and cloud data in CommonPrefs and
					// reports a new StatusData with code 0; any other status object is passed on
					// as obj unchanged.
					if (accountData.status.getCode() == 0) {
						CommonPrefs.setAccountAppData(accountData.datas
								.getAppData());
						CommonPrefs.setAccountData(accountData.datas
								.getCloudData());
						StatusData data = new StatusData();
						data.code = 0;
						obj = data;
					} else {
						obj = accountData.status;
					}
				} else {
					// A missing status, a reply of another type and any exception all end as
					// ErrorData 20411.
					obj = new ErrorData(20411, TAG,
							context.getString(R.string.error_get_data));
				}
			} else {
				obj = new ErrorData(20411, TAG,
						context.getString(R.string.error_get_data));
			}
		} catch (Exception e) {
			obj = new ErrorData(20411, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void exportAccount() {
		obj = null;
		String task_url;
		try {
			task_url = Constants.getURL(task) + getCommonParamsNormal();
			task_url += createGetParams("filekey", this.params.fileKey, false);

			// Uses a new client with OkHttp's default timeouts for each export.
			OkHttpClient okHttpClient = new OkHttpClient();
			FormBody formBody = new FormBody.Builder()
					.add("datas", this.params.accountJson).build();

			Request request = new Request.Builder().url(task_url)
					.post(formBody).build();

			Response response = okHttpClient.newCall(request).execute();
			if (response.isSuccessful()) {
				String responseBody = response.body().string();

				// Fields marked final, transient or static are skipped when the reply is parsed.
				Gson gson = new GsonBuilder()
						.excludeFieldsWithModifiers(Modifier.FINAL,
								Modifier.TRANSIENT, Modifier.STATIC).create();
				AccountImpExpData allData = gson.fromJson(responseBody,
						AccountImpExpData.class);

				// The result is the server's status object; a reply without a status becomes
				// 20411, while an exception becomes 20412.
				if (allData.status != null) {
					obj = allData.status;
				} else {
					obj = new ErrorData(20411, TAG,
							context.getString(R.string.error_get_data));
				}
			} else {
				response.close();
			}
		} catch (Exception e) {
			obj = new ErrorData(20412, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * fileKey and accountJson are private but read directly by the enclosing ApiSync; only
	 * accountImport and accountExport set them, and the other setters leave them untouched.
	 */
	public static class ApiSyncParams {
		private String fileKey;
		private String accountJson;

		/**
		 * データインポートのパラメータ設定
		 * 
		 */
		public void inport() {
		}

		/**
		 * データエクスポートのパラメータ設定
		 * 
		 */
		public void export() {
		}

		/**
		 * データコンバートのパラメータ設定
		 * 
		 */
		public void convert() {
		}

		/**
		 * アカウントインポートのパラメータ設定
		 * 
		 * @param fileKey
		 *            ファイルキー
		 */
		public void accountImport(String fileKey) {
			this.fileKey = fileKey;
		}

		/**
		 * アカウントエクスポートのパラメータ設定
		 * 
		 * @param accountJson
		 *            送信するアカウントデータ
		 * @param fileKey
		 *            ファイルキー
		 */
		public void accountExport(String accountJson, String fileKey) {
			this.accountJson = accountJson;
			this.fileKey = fileKey;
		}
	}
}
