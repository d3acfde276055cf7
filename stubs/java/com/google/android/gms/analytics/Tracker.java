/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): records each hit, with the
 * current screen name, and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final int configResId;
	private String screenName;
	private boolean advertisingIdCollection;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(int configResId) {
		this.configResId = configResId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		synchronized (hits) {
			hits.add(hit);
		}
	}
}
