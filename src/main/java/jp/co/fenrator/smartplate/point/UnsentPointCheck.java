/*
 * Uploads the purchases Dao reports as unsent to the points API as soon as it is constructed, then
 * stores the returned balance in CommonPrefs and marks each uploaded row as sent. The constructor
 * returns without doing anything when there is no user token, no unsent purchase or no network,
 * and failures are never reported to the caller.
 */
package jp.co.fenrator.smartplate.point;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiPoints;
import jp.co.fenrator.smartplate.api.BaseApi;
import jp.co.fenrator.smartplate.base.model.PointsData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.database.model.Purchase;

public class UnsentPointCheck {	
	private ApiPoints apiPoint;

	public UnsentPointCheck(Context mContext) {
		
		// A blank user token stops the upload before the database is read.
		String uuid = CommonPrefs.getUserToken();
		
		if (TextUtil.stringIsNullOrBlank(uuid)) {
			return;
		}
		
		// 未送信のデータをチェックし、サーバに送信する 
		final List<Purchase> pointDataList = Dao.selectPurchaseInfo(Dao.PURCHASE_DATA_UNSENT);
		if (pointDataList == null || pointDataList.isEmpty()) {
			return;
		}
		if (!NetworkUtil.isNetworkConnected(mContext)) {
			return;
		}
		
		ApiPoints.ApiPointParams params = new ApiPoints.ApiPointParams();
		params.pointDataList = pointDataList;
		// The task is started without keeping a reference to it, so the apiPoint field stays null.
		new ApiPoints(mContext, 1102,
		new ApiCallback() {
			@Override
			public void callback(int apiId, int id, Object obj) {
				String myPoint;
				
				if (obj instanceof PointsData) {
					PointsData	result = (PointsData) obj;
					// Rows are marked as sent only when the status is 0 and a non-blank balance
					// comes back; in every other case they stay unsent and are uploaded again on
					// the next check.
					if ("0".equals(String.valueOf(result.status.getCode()))) {
						myPoint = result.point;
						if (!TextUtil.stringIsNullOrBlank(myPoint)) {
							setMyPoint(Integer.parseInt(myPoint));

							// 送信済みにステータスを変更する
							for (Purchase pointData : pointDataList) {
								try {
									// Math.toIntExact throws for IDs outside the int range; such a
									// row is only logged and stays unsent, while the remaining
									// rows are still updated.
									Dao.updatePurchaseSendState(Math.toIntExact(pointData.getId()));
								} catch (ArithmeticException e) {
									// ID が int の範囲を超えている場合
									Log.e("UnsentPointCheck", "Purchase ID too large for int: " + pointData.getId(), e);
								}
							}
						}
					}
				}
			}
		}, 1102, params).execute();
	}
	
	public void setMyPoint(int myPoint) {
		CommonPrefs.setMyPoint(myPoint);
	}

	/**
	 * True only while the given API task is in AsyncTask's RUNNING state; null gives false.
	 */
	public boolean isApiRunning(BaseApi api) {
		return (api != null && (api.getStatus() == AsyncTask.Status.RUNNING));
	}
}
