/*
 * Holds a status and an activation record whose two date strings can be reformatted for display
 * through Util.cdateLocaled.
 */
package jp.co.fenrator.smartplate.base.model;

import jp.co.fenrator.smartplate.common.Util;

public class TagActivateDate {
	public class ActivateData {
		public String activate_date;
		public String limit_date;

		public String getActivateDateLocaled() {
			return Util.cdateLocaled(activate_date);
		}

		public String getLimitDateLocaled() {
			return Util.cdateLocaled(limit_date);
		}
	}

	public ActivateData data;
	public StatusData status;



}
