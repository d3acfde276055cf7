/*
 * Holds one saved account for switching, with its login id and password, group, app, login type
 * and icon url.
 */
package jp.co.fenrator.smartplate.base.model;

public class SwitchAccountData {

	public int id; // 連番
	public String name; // 表示用の名前
	public String userId;  // ID、メールアドレス、Gmailアドレス
	public String password;
	public String group;
	public String app;
	public String loginType;
	public String dispName; // 自分のスマートプレートでの表示上の名前
	public String twitterIconUrl;

}
