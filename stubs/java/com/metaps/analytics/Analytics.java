// Stand-in for the Metaps analytics SDK (com.metaps.analytics.Analytics): records the calls, nothing more.
package com.metaps.analytics;

import android.content.Context;

import standin.Recorder;

public class Analytics {

	public static void setLogEnabled(boolean enabled) {
		Recorder.record("Analytics.setLogEnabled", enabled);
	}

	public static void start(Context ctx) {
		Recorder.record("Analytics.start");
	}

	public static void trackPurchase(String productId, double price, String currencyCode) {
		Recorder.record("Analytics.trackPurchase", productId, price, currencyCode);
	}
}
