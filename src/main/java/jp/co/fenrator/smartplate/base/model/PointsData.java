/*
 * Holds a status, an overall point string and per-target point entries.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class PointsData {
	public class Points {
		public String target;
		public String point;
	}

	public StatusData status;
	public String point;
	public List<Points> points;
}
