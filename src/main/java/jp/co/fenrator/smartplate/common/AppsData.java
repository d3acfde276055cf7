/*
 * One row of the app-picker list: a package name, the resource id of its icon and the app name
 * shown, held in private fields behind plain getters and setters.
 */
package jp.co.fenrator.smartplate.common;

/**
 * アプリ選択リストの1行（パッケージ名・アイコンのリソースID・アプリ名）
 */
public class AppsData {
	private String packageName;
	private int resourceId;
	private String text;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
