/*
 * Uploads the local database to the server when the database file has changed since the last
 * successful upload. All the work happens in the constructor: it returns early on forced logout,
 * no network, or an unchanged file timestamp, otherwise it starts an ApiSync request with code
 * 810. The file timestamp is captured into lastModified before the request and saved to
 * CommonPrefs only when the reply has status code 0, so a failed upload is retried on the next
 * construction.
 */
package jp.co.fenrator.smartplate.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;

import java.io.File;

import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiSync;
import jp.co.fenrator.smartplate.base.model.CustomData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;

/**
 * DBバックアップ スマホからサーバーへ
 * 
 */
public class BackUp {

	/**
	 * Read later inside the asynchronous callback, which is why it is a field and not a local.
	 */
	private long lastModified = 0;

	public BackUp(final Context context) {

		if (TempData.forceLogout) {
			return;
		}
		if (!NetworkUtil.isNetworkConnected(context)) {
			return;
		}
		// The timestamp stored after the last successful upload.
		long dbLastModified = CommonPrefs.getDbLastModified();

		SQLiteDatabase sdb = ActiveAndroid.getDatabase();
		File file = new File(sdb.getPath());

		// The database file's modification time, used as a cheap change marker instead of
		// comparing contents.
		lastModified = file.lastModified();
		// For example a stored 1000 and a file time of 1000 skip the upload; a file time of 1500
		// starts it.
		if (dbLastModified == lastModified) {
			return;
		}

		System.out.println("Back Up Start");

		ApiSync sync = new ApiSync(context, 810, new ApiCallback() {

			@Override
			public void callback(int statusCode, int requestCode, Object data) {
				if (requestCode == 810) {
					if (data == null) {
						System.out.println("SYNC FAILED");
					} else {
						if (data instanceof CustomData) {
							CustomData castData = (CustomData) data;
							// parseInt("0") is 0, so success means a status code of zero.
							if (castData.status.code == Integer
									.parseInt("0")) {
								System.out.println("SYNC SUCCESS");
								// Storing the timestamp here makes the next BackUp skip until the
								// file changes again.
								CommonPrefs.setDbLastModified(lastModified);
							} else {
								// A non-zero code is only logged; the timestamp is not stored, so
								// the next run uploads again.
								System.out.println("SYNC SUCCESS:"
										+ castData.status.code);
							}
						} else if (data instanceof ErrorData) {
							ErrorData eData = (ErrorData) data;
							System.out.println("SYNC SUCCESS:" + eData.code);
						}
					}
				}
			}

		}, 810, new ApiSync.ApiSyncParams());
		// The request runs asynchronously; the constructor returns before the callback fires.
		sync.execute("");

	}
}
