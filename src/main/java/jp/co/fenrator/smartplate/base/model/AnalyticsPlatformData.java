/*
 * Holds per-platform counts in the fields and, ios and oth, with a status.
 */
package jp.co.fenrator.smartplate.base.model;

public class AnalyticsPlatformData {

	public StatusData status;

	public Platform analytics;

	public class Platform {

		public int and;

		public int ios;

		public int oth;

	}
}
