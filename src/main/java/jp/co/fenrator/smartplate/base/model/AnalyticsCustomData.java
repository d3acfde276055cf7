/*
 * Holds a status plus analytics with a total action count, per-action name and count pairs, and
 * titled groups of name and count entries.
 */
package jp.co.fenrator.smartplate.base.model;

import java.io.Serializable;
import java.util.List;

public class AnalyticsCustomData implements Serializable {

	public StatusData status;

	public CustomAllData analytics;

	/**
	 * These inner classes are non-static, so serializing one also writes its enclosing
	 * AnalyticsCustomData, which is Serializable too.
	 */
	public class CustomAllData implements Serializable {

		public int action_total;
		public List<ActionDataObj> action;

		public List<CustomDataObj> custom;

	}

	public class ActionDataObj implements Serializable {
		public int    count;
		public String name;
	}

	public class CustomDataObj implements Serializable {

		public String title;

		public List<CustomDataUnitObj> data;
	}

	public class CustomDataUnitObj implements Serializable {

		public String name;
		public int    count;
	}

}
