// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): records the calls, nothing more.
package com.appsflyer;

import android.content.Context;

import standin.Recorder;

public class AppsFlyerLib {

	public static void setAppsFlyerKey(String key) {
		Recorder.record("AppsFlyerLib.setAppsFlyerKey", key);
	}

	public static void sendTracking(Context ctx) {
		Recorder.record("AppsFlyerLib.sendTracking");
	}

	public static void setCurrencyCode(String currencyCode) {
		Recorder.record("AppsFlyerLib.setCurrencyCode", currencyCode);
	}

	public static void sendTrackingWithEvent(Context ctx, String eventName, String eventValue) {
		Recorder.record("AppsFlyerLib.sendTrackingWithEvent", eventName, eventValue);
	}
}
