/*
 * Runs one of three owner-related GET requests in the background and leaves the parsed result in
 * the inherited obj field, or an ErrorData if the request fails. The constructor fixes the task
 * code and an ApiOwnerParams holder. doInBackground switches on that code to pick the request.
 * Each request method builds its URL from Constants.getURL(task) and the common parameters, then
 * adds any owner or plate query values it reads from the holder.
 */
package jp.co.fenrator.smartplate.api;

import android.content.Context;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.OwnersData;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.MAAMLog;

public class ApiOwner extends BaseApi{

	private ApiOwnerParams params = null;
	private int task;
	private String TAG = ApiOwner.this.getClass().toString();

	
	public ApiOwner(Context context, int task, ApiCallback callback, int callBackKey, ApiOwnerParams params) {
		super(context, callback, callBackKey);
		this.task = task;
		this.params = params;
		
	}

	@Override
	protected String[] doInBackground(String... params) {
		// Locking on the shared Context serialises this task with the other API tasks that lock
		// the same Context, so they never run their requests at the same time.
		synchronized(this.context) {
			switch (this.task) {
			case 1300:
				getUserList();
				break;
			case 1301:
				getPlateList();
				break;
			case 1302:
				unregisterOwnerPlate();
				break;
			// An unknown task code sends no request and leaves obj as it was.
			default:
				break;
			}
		}
		return null;
	}
	
	/**
	 * 指定したオーナーユーザーIDのプレートIDを削除（解除）
	 */
	private void unregisterOwnerPlate() {
		obj = null;
		String task_url;
		try {
			task_url = Constants.getURL(task) + getCommonParamsNormal();
			// The owner and plate values are both filled by setDataUnregisterOwnerPlate, and each
			// is added as its own query parameter.
			task_url += createGetParams("owner_id", params.ownerUserId, false);
			task_url += createGetParams("tag_id", params.plateId, false);
			obj = getJsonDataGet(task_url,new OwnersData());
		}catch (Exception e) {
			obj = new ErrorData(24003, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * 指定したオーナーユーザーIDのプレートリスト取得
	 */
	private void getPlateList() {
		obj = null;
		String task_url;
		try {
			task_url = Constants.getURL(task) + getCommonParamsNormal();
			task_url += createGetParams("owner_id", params.ownerUserId, false);
			obj = getJsonDataGet(task_url,new OwnersData());
		}catch (Exception e) {
			obj = new ErrorData(24002, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * オーナーユーザーリスト取得
	 */
	private void getUserList() {
		obj = null;
		try {
			// Reads nothing from params, which is why setDataGetUserList has nothing to set.
			obj = getJsonDataGet(Constants.getURL(task) + getCommonParamsNormal(), new OwnersData());
		}catch (Exception e) {
			obj = new ErrorData(24001, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	
	/**
	 * Call the setter that matches the task before running it, because each request method reads
	 * only the fields that setter fills.
	 */
	public static class ApiOwnerParams {
		public String ownerUserId;	
		public String plateId;

		/**
		 * プレートリスト取得に必要なデータの設定
		 * @param ownerUserId オーナーユーザーID
		 */
		public void setDataGetPlateList(String ownerUserId) {
			this.ownerUserId = ownerUserId;
		}
		
		/**
		 * オーナーユーザーリスト取得に必要なデータの設定
		 */
		public void setDataGetUserList() {
		}

		/**
		 * 指定したオーナーユーザーのプレートを登録解除する
		 * @param ownerUserId オーナーユーザーID
		 * @param plateId 登録解除するPlateID
		 */
		public void setDataUnregisterOwnerPlate(String ownerUserId, String plateId) {
			this.ownerUserId = ownerUserId;
			this.plateId = plateId;
		}
	}
}
