/*
 * Analytics home totals: overall, daily, weekly and monthly counts, each with a list of per-type
 * units as its breakdown.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

/**
 * アナリティクスホーム（合計系）
 *
 */
public class AnalyticsTopData {
	public StatusData status;
	public AnalyticsTop analytics;

	/**
	 * These are non-static inner classes, so creating one needs an enclosing AnalyticsTopData.
	 */
	public class AnalyticsTop {
		public int total;
		public int daily;
		public int weekly;
		public int monthly;

		public List<AnalyticsTopUnit> total_details;
		public List<AnalyticsTopUnit> daily_details;
		public List<AnalyticsTopUnit> weekly_details;
		public List<AnalyticsTopUnit> monthly_details;
	}

	public class AnalyticsTopUnit {
		public String type;
		public int count;
	}
}
