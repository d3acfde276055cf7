/*
 * Sends point and expiration requests through its own OkHttp client and leaves the Gson-parsed
 * PointsData in the inherited obj field, or an ErrorData with a code specific to each request. The
 * task code given to the constructor picks the request in doInBackground. The ApiPointParams
 * holder must be filled first by the setter for that task, since the request methods read type,
 * tag, dat or pointDataList from it. Every request goes through executeRequest, which turns a
 * non-2xx reply into an IOException so that the caller's catch block produces the ErrorData.
 */
package jp.co.fenrator.smartplate.api;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.PointsData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.database.model.Purchase;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * ポイントAPIクラス
 * 
 */
public class ApiPoints extends BaseApi {
	/** ポイント期間の定数　半年 */
	public static final int EXTEND_PERIOD_HALF_YEAR = 1;
	/** ポイント期間の定数　1年 */
	public static final int EXTEND_PERIOD_ONE_YEAR = 2;
	/** ポイント期間の定数　2年 */
	public static final int EXTEND_PERIOD_TWO_YEARS = 3;
	/** ポイント期間の定数　3年 */
	public static final int EXTEND_PERIOD_THREE_YEARS = 4;
	/** ポイント期間の定数　5年 */
	public static final int EXTEND_PERIOD_FIVE_YEARS = 5;

	private ApiPointParams params = null;
	private int task;
	private OkHttpClient client;

	private String TAG = ApiPoints.this.getClass().toString();

	/**
	 * 
	 * @param context
	 * @param task
	 * @param callback
	 * @param callbackKey
	 * @param params
	 */
	public ApiPoints(Context context, int task, ApiCallback callback,
			int callbackKey, ApiPointParams params) {
		super(context, callback, callbackKey);
		this.task = task;
		this.params = params;
		// One client per instance, with 40-second connect and read timeouts, serves every request
		// this task makes.
		client = new OkHttpClient.Builder()
				.connectTimeout(40000, TimeUnit.MILLISECONDS)
				.readTimeout(40000, TimeUnit.MILLISECONDS)
				.build();
	}

	@Override
	protected String[] doInBackground(String... params) {
		// Locking on the Context stops this task from overlapping with other API tasks that
		// synchronise on the same Context; a task code outside these five cases does nothing.
		synchronized (this.context) {
			switch (this.task) {
			case 1100:
				updateExpirarionDate();
				break;
			case 1101:
				releaseFunction();
				break;
			case 1102:
				addPoint();
				break;
			case 1103:
				getFunctionPoints();
				break;
			case 1104:
				getTermPoints();
				break;
			}
		}
		return null;
	}

	/**
	 * プレート登録
	 * 
	 */
	private void updateExpirarionDate() {
		try {
			String url = Constants.getURL(task) + getCommonParamsNormal();
			// type is "1" when the holder was filled by ApiPointParams.updateExpirationDate, which
			// also sets tag and dat.
			url += createGetParams_type(this.params.type);
			url += createGetParams_tag(params.tag);
			url += createGetParams_dat(params.dat);

			Request request = new Request.Builder().url(url).build();

			obj = executeRequest(request, PointsData.class);
		} catch (Exception e) {
			obj = new ErrorData(20610, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * プレート解除
	 * 
	 */
	private void releaseFunction() {
		try {
			String url = Constants.getURL(task) + getCommonParamsNormal();
			// Sends no tag; the holder's releaseFunction sets only type "2" and dat.
			url += createGetParams_type(params.type);
			url += createGetParams_dat(params.dat);

			Request request = new Request.Builder().url(url).build();

			obj = executeRequest(request, PointsData.class);
		} catch (Exception e) {
			obj = new ErrorData(20611, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * ポイント追加
	 * 
	 */
	private void addPoint() {
		try {
			String url = Constants.getURL(task) + getCommonParamsNormal();

			// A null or empty list sends nothing and leaves obj unassigned by this method.
			if(params.pointDataList != null && !params.pointDataList.isEmpty()) {
				for(Purchase purchase: params.pointDataList) {
					// This local builder hides the params field for the rest of the loop body; the
					// loop's list was read from the field before it.
					FormBody.Builder params = new FormBody.Builder()
							.add("order_id", purchase.order_id)
							.add("product_id", purchase.product_id)
							.add("purchase_time", Long.toString(purchase.purchase_time))
							.add("point", String.valueOf(purchase.point))
							.add("user_id", CommonPrefs.getUserName())
							.add("uuid", CommonPrefs.getUUID());

					Request request = new Request.Builder().url(url).post(params.build()).build();

					PointsData result = executeRequest(request, PointsData.class);
					// Only a reply whose status code is 0 marks that purchase as sent in the local
					// database, so failed purchases stay unsent. Each reply overwrites obj, so obj
					// ends up holding the reply for the last purchase.
					if(result != null && "0".equals(Integer.toString(result.status.getCode()))) {
						Dao.updatePurchaseSendState(purchase.getId().intValue());
					}

					obj = result;
				}
			}

		} catch (Exception e) {
			// An exception stops the loop: purchases after the failing one are not sent, while
			// earlier successes stay marked as sent.
			obj = new ErrorData(20612, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * 期間開放と機能開放のポイント情報を取得
	 * 
	 */
	private void getFunctionPoints() {
		try {
			String url = Constants.getURL(task) + getCommonParamsNormal();

			Request request = new Request.Builder().url(url).build();

			obj = executeRequest(request, PointsData.class);
		} catch (Exception e) {
			obj = new ErrorData(20613, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * 期間開放のポイント情報を取得
	 * 
	 */
	private void getTermPoints() {
		try {
			String url = Constants.getURL(task) + getCommonParamsNormal();

			Request request = new Request.Builder().url(url).build();

			obj = executeRequest(request, PointsData.class);
		} catch (Exception e) {
			obj = new ErrorData(20614, TAG,
					context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private <T> T executeRequest(final Request request, final Class<T> clazz) throws IOException {
		// try-with-resources closes the response on every path, including when the IOException is
		// thrown.
		try (final Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

			final String responseText = response.body().string();
			final Gson gson = new Gson();
			// A new Gson with default settings maps the whole response body onto clazz.
			return gson.fromJson(responseText, clazz);
		}
	}

	/**
	 * Each setter fixes the type code and the values for the request it prepares;
	 * getFunctionPoints needs no values.
	 */
	public static class ApiPointParams {
		public String tag;
		public String type;
		public String dat;
		public String point;
		public List<Purchase> pointDataList;

		/**
		 * プレート登録に必要なデータの設定
		 * 
		 * @param tag
		 *            プレートID
		 * @param dateURI
		 *            算出用のポイントコードのエンコードされた値
		 */
		public void updateExpirationDate(String tag, String dateURI) {
			this.tag = tag;
			this.type = "1";
			this.dat = dateURI;
		}

		/**
		 * プレート解除に必要なデータの設定
		 * 
		 * @param dateURI
		 *            算出用のポイントコードのエンコードされた値
		 */
		public void releaseFunction(String dateURI) {
			this.type = "2";
			this.dat = dateURI;
		}

		/**
		 * ポイント追加に必要なデータの設定
		 * 
		 * @param pointDataList
		 *            送信する購入データのリスト
		 */
		public void addPoint(List<Purchase> pointDataList) {
			this.pointDataList = pointDataList;
		}

		/**
		 * 期間開放と機能開放のポイント情報取得に必要なデータの設定
		 */
		public void getFunctionPoints() {
		}
	}
}
