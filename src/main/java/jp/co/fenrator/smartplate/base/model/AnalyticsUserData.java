/*
 * Holds a status and an inner UserInfo with new, repeat, unique and per-platform user counts.
 */
package jp.co.fenrator.smartplate.base.model;

public class AnalyticsUserData {

	public StatusData status;

	public UserInfo analytics;

	public class UserInfo {

		public int new_user;// 新規ユーザー数

		public int repeat_user;// リピートユーザー数-

		public int unique_user;// ユーザの数（新規+リピート）

		public int and_user;// Androidのユーザの数

		public int ios_user;// iOSのユーザの数

	}
}
