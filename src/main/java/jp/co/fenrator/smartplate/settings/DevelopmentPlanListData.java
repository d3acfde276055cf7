/*
 * Holder for one list row: a string resource id and a progress percentage.
 */
package jp.co.fenrator.smartplate.settings;

public class DevelopmentPlanListData {

	public int functionNameResId;
	public int functionProgress;
	public DevelopmentPlanListData() {
	}
}
