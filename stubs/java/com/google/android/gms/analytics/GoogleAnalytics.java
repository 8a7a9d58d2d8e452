// Stand-in for Google Analytics (GoogleAnalytics): hands out Trackers whose hits are recorded.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics m_instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (m_instance == null) {
			m_instance = new GoogleAnalytics();
		}
		return m_instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
