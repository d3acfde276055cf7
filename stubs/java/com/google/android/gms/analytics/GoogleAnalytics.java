/*
 * Stand-in for Google Analytics (play-services-analytics-impl is not served): a plain tracking
 * stand-in written from the app's calls. It records the hits of its trackers and sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	/** The tracker configured by the given xml resource. */
	public Tracker newTracker(int configResId) {
		return new Tracker(configResId);
	}
}
