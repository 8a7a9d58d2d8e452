// Stand-in for the Tyrantdb game tracking SDK (TyrantdbGameTracker): records the calls, nothing more.
package com.xindong.tyrantdb;

import android.content.Context;

import standin.Recorder;

public class TyrantdbGameTracker {

	public enum TGTUserType {
		TGTTypeRegistered
	}

	/**
	 * Only TGTSexUnknown is defined here; the Tyrantdb SDK's enum also has male and female values.
	 */
	public enum TGTUserSex {
		TGTSexUnknown
	}

	public static void init(Context ctx, String appId, String channel, boolean debug) {
		Recorder.record("TyrantdbGameTracker.init", appId, channel, debug);
	}

	public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name) {
		Recorder.record("TyrantdbGameTracker.setUser", userId, type, sex, age, name);
	}

	public static void onChargeOnlySuccess(String orderId, String product, long amount, String currencyType, long virtualCurrencyAmount, String payment) {
		Recorder.record("TyrantdbGameTracker.onChargeOnlySuccess", orderId, product, amount, currencyType, virtualCurrencyAmount, payment);
	}
}
