/*
 * Holds app-wide mutable state in public static fields that any screen may read or write, kept
 * only for the life of the process. TapOrScan2 forwards a non-empty readData from onResume and
 * clears readData and readUid when the user leaves or the screen is destroyed.
 */
package jp.co.fenrator.smartplate.common;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class TempData {

	public static String readData = "";
	public static String readUid = "";
	public static boolean arinomama = false;
	public static String savedContentId = "";

	public static HashMap<String, Integer> lastCountsHm = new HashMap<String, Integer>();

	/**
	 * 期間別・OS別の統計情報を保持する
	 */
	public static class TopAnalyticsData {
		/**
		 * Counts start at 0; each period (today, 7 days, 30 days, total) has an overall value plus
		 * one each for iOS, Android and other.
		 */
		public int today = 0;
		public int todayIOs = 0;
		public int todayAndroid = 0;
		public int todayOther = 0;
		public int days7 = 0;
		public int days7IOs = 0;
		public int days7Android = 0;
		public int days7Other = 0;
		public int days30 = 0;
		public int days30IOs = 0;
		public int days30Android = 0;
		public int days30Other = 0;
		public int total = 0;
		public int totalIOs = 0;
		public int totalAndroid = 0;
		public int totalOther = 0;
	}

	// 統計情報
	public static TopAnalyticsData contentTopData = null;
	/**
	 * Like contentTopData, this is null until assigned, so readers must check it before use.
	 */
	public static TopAnalyticsData plateTopData = null;
	public static String lastGetTopDataDate = null;	// 最終取得時間

	public static long bannerLastCheck = 0;

	// 起動時チェックが必要か
	public static boolean isNeedBootCheck = true;
	public static boolean forceLogout = false;

	// 選択されたプレートID
	public static HashMap<String, String> selectedPlateIds = new HashMap<String, String>();
	public static boolean isPlateSelectedOk = false;
	// 選択されたコンテンツID
	public static HashMap<String, String> selectedContentIds = new HashMap<String, String>();
	public static boolean isContentSelectedOk = false;

	/**
	 * A LinkedHashMap keeps the selected labels in insertion order.
	 */
	public static LinkedHashMap<String, String> selectedLabelHm = new LinkedHashMap<String, String>();
	public static boolean isLabelSelectedOk = false;
	public static boolean isLabelMoved = false;

}
