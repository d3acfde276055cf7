/*
 * Global holders for the analytics API tasks of the top plate and top content screens, one for
 * each period, plus a content task with no period. The two cancel methods check each holder. For
 * every task whose status is RUNNING, they clear the matching shared TempData result and
 * force-cancel the task. The holders are static, so whichever code assigns a task here decides
 * what gets cancelled; this class never resets them to null.
 */
package jp.co.fenrator.smartplate.common;

import android.os.AsyncTask;

import jp.co.fenrator.smartplate.api.ApiAnalytics;
import jp.co.fenrator.smartplate.api.BaseApi;

public class ApiObj {
	// Top Plate
	public static ApiAnalytics apiAnalyticsTopPlateToday;
	public static ApiAnalytics apiAnalyticsTopPlate7Days;
	public static ApiAnalytics apiAnalyticsTopPlate30Days;
	public static ApiAnalytics apiAnalyticsTopPlateTotal;

	// Top Content
	public static ApiAnalytics apiAnalyticsTopContent;
	public static ApiAnalytics apiAnalyticsTopContentToday;
	public static ApiAnalytics apiAnalyticsTopContent7Days;
	public static ApiAnalytics apiAnalyticsTopContent30Days;
	public static ApiAnalytics apiAnalyticsTopContentTotal;

	/**
	 * 解析画面内のPlate用API通信を全てcancel
	 */
	public static void apiAnalyticsTopPlateCancel() {

		// 全期間
		if (apiAnalyticsTopPlateTotal != null && isApiRunning(apiAnalyticsTopPlateTotal)) {
			// The cached result is cleared only when a task is actually running; finished or
			// pending tasks leave it in place.
			TempData.plateTopData = null;
			apiAnalyticsTopPlateTotal.forceCancel();
		}

		// 30日間
		if (apiAnalyticsTopPlate30Days != null && isApiRunning(apiAnalyticsTopPlate30Days)) {
			TempData.plateTopData = null;
			apiAnalyticsTopPlate30Days.forceCancel();
		}

		// 7日間
		if (apiAnalyticsTopPlate7Days != null && isApiRunning(apiAnalyticsTopPlate7Days)) {
			TempData.plateTopData = null;
			apiAnalyticsTopPlate7Days.forceCancel();
		}

		// 今日
		if (apiAnalyticsTopPlateToday != null && isApiRunning(apiAnalyticsTopPlateToday)) {
			TempData.plateTopData = null;
			apiAnalyticsTopPlateToday.forceCancel();
		}

	}

	/**
	 * 解析画面内のContent用API通信を全てcancel
	 */
	public static void apiAnalyticsTopContentCancel() {

		// The content task with no period is cancelled here too, before the period tasks.
		if (apiAnalyticsTopContent != null && isApiRunning(apiAnalyticsTopContent)) {
			TempData.contentTopData = null;
			apiAnalyticsTopContent.forceCancel();
		}

		// 全期間
		if (apiAnalyticsTopContentTotal != null && isApiRunning(apiAnalyticsTopContentTotal)) {
			TempData.contentTopData = null;
			apiAnalyticsTopContentTotal.forceCancel();
		}

		// 30日間
		if (apiAnalyticsTopContent30Days != null && isApiRunning(apiAnalyticsTopContent30Days)) {
			TempData.contentTopData = null;
			apiAnalyticsTopContent30Days.forceCancel();
		}

		// 7日間
		if (apiAnalyticsTopContent7Days != null && isApiRunning(apiAnalyticsTopContent7Days)) {
			TempData.contentTopData = null;
			apiAnalyticsTopContent7Days.forceCancel();
		}

		// 今日
		if (apiAnalyticsTopContentToday != null && isApiRunning(apiAnalyticsTopContentToday)) {
			TempData.contentTopData = null;
			apiAnalyticsTopContentToday.forceCancel();
		}

	}

	/**
	 * 通信中かチェック
	 */
	private static boolean isApiRunning(BaseApi api) {
		// PENDING and FINISHED both count as not running.
		if (api != null && (api.getStatus() == AsyncTask.Status.RUNNING)) {
			return true;
		}
		return false;
	}

}
