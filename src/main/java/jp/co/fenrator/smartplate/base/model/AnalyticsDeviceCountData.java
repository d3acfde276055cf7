/*
 * Device analytics: totals plus per-device name entries whose count is a string that needs parsing
 * before arithmetic.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class AnalyticsDeviceCountData {

	public StatusData status;

	public DeviceData analytics;

	public class DeviceData {

		public int total_number;
		public int total_count;

		public List<DeviceInfo> data;

	}

	public class DeviceInfo {
		public String name;
		public String count;
	}
}
