/*
 * Static account helpers: a device id read, a random UUID string, role checks and a user-id prefix
 * for pids. The device id read yields an empty string when permission is denied. Each role check
 * first consults Util.isAppMode, which grants manager and auth rights and rules out browse-only
 * and affiliate. Otherwise the check compares CommonPrefs.getAccountPower with a Constants power
 * level.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * アカウント関連のユーティリティクラス
 */
public class AccountUtil {

	/**
	 * IMEIを取得
	 */
	public static String getIMEI(Context context) {

		String imei = "";

		// A SecurityException is swallowed, leaving the empty string.
		try {
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = manager.getDeviceId();
		} catch (SecurityException e) {

		}
		return imei;
	}

	/**
	 * UUIDを生成して返す
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static boolean checkAuth() {

		if (Util.isAppMode()) {
			return true;
		}

		return false;
	}

	/**
	 * 閲覧のみのユーザーかどうか判定
	 */
	public static boolean isOnlyBrowse() {

		if (Util.isAppMode()) {
			return false;
		}

		// Uses >=, so any power at or above POWER_BROWSE counts as browse-only.
		if (CommonPrefs.getAccountPower() >= Constants.POWER_BROWSE) {
			return true;
		}

		return false;
	}

	/**
	 * アフィリエイトのみユーザーかどうか判定
	 */
	public static boolean isAffiliater() {

		if (Util.isAppMode()) {
			return false;
		}

		if (CommonPrefs.getAccountPower() == Constants.POWER_AFIILIATE) {
			return true;
		}

		return false;
	}

	/**
	 * 管理系のフラグ（アカウント種別が１：オーナー or APPモード）かどうかをチェック
	 */
	public static boolean isManager() {

		if (Util.isAppMode()) {
			return true;
		}

		if (CommonPrefs.getAccountPower() == Constants.POWER_MANAGER) {
			return true;
		}

		return false;
	}

	/**
	 * 編集者用PIDマスクを取得
	 */
	public static String getPidMask(String showPid) {

		if (!TextUtil.stringIsNullOrBlank(showPid)) {
			// ユーザーIDは表示する //
			String uuid = CommonPrefs.getUUID();
			String userIdStr = "";

			// Collects the decimal digits of the stored UUID, skipping non-digits and any zeros
			// before the first non-zero digit, and stops at four. Example: "0a12-3b45" gives
			// "1234"; a UUID with fewer digits gives a shorter prefix.
			for (int i = 0; i < uuid.length(); i++) {
				String uuidStr = "";
				char uuidChar  = uuid.charAt(i);

				try {
					uuidStr = String.valueOf(uuidChar);
					int tempNumStr = Integer.parseInt(uuidStr);

					if (userIdStr.length() == 0) {
						// 1文字目

						if (tempNumStr != 0) {
							// ユーザーIDは0からの場合を考慮 //
							userIdStr += uuidStr;
						}

					} else if (userIdStr.length() > 0) {
						// 2文字目以降

						userIdStr += uuidStr;

						if (userIdStr.length() == 4) {
							break;
						}
					}
				} catch (Exception e) {

				}
			}

			return userIdStr + showPid;
		}

		// A blank showPid is returned as is, without a prefix.
		return showPid;
	}
}
