// Stand-in for Google Analytics' Tracker: records each hit sent in standin.Recorder, nothing more.
package com.google.android.gms.analytics;

import java.util.Map;

import standin.Recorder;

public class Tracker {
	private final String m_trackingId;
	private String m_screenName;

	Tracker(String trackingId) {
		m_trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		m_screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Recorder.record("Tracker.send", m_trackingId, m_screenName, hit);
	}
}
