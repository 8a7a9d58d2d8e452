// Stand-in for the Facebook SDK 3 AppEventsLogger: records each call in standin.Recorder, nothing
// more.
package com.facebook;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;

import standin.Recorder;

public class AppEventsLogger {
	private final String m_appId;

	private AppEventsLogger(String appId) {
		m_appId = appId;
	}

	public static void activateApp(Context context, String applicationId) {
		Recorder.record("AppEventsLogger.activateApp", applicationId);
	}

	/**
	 * Keeps a null app id, unlike the SDK, which reads the app id from the manifest.
	 */
	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger(null);
	}

	public static AppEventsLogger newLogger(Context context, String applicationId, Session session) {
		return new AppEventsLogger(applicationId);
	}

	public void logEvent(String eventName) {
		Recorder.record("AppEventsLogger.logEvent", m_appId, eventName);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Recorder.record("AppEventsLogger.logPurchase", m_appId, purchaseAmount, currency.getCurrencyCode());
	}
}
