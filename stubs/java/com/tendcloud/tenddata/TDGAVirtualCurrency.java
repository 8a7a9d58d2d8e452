// Stand-in for the TalkingData game analytics SDK (TDGAVirtualCurrency): records the calls, nothing more.
package com.tendcloud.tenddata;

import standin.Recorder;

public class TDGAVirtualCurrency {

	public static void onChargeRequest(String orderId, String iapId, double amount, String currencyType, double virtualCurrencyAmount, String paymentType) {
		Recorder.record("TDGAVirtualCurrency.onChargeRequest", orderId, iapId, amount, currencyType, virtualCurrencyAmount, paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		Recorder.record("TDGAVirtualCurrency.onChargeSuccess", orderId);
	}
}
