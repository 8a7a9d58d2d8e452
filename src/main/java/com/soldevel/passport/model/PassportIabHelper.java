package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.soldevel.passport.sdk.SDKTxwyPassport;

/**
 * Google Play purchase for the passport pay delegate. It runs CometIabHelper's flow (order from
 * the pay server, Play purchase, receipt to the pay server, consume) and passes that flow's
 * PayDelegete calls on to the PassportPayDelegete, with the mark.
 */
public class PassportIabHelper {
	static final String TAG = "PassportIabHelper";

	private static PassportIabHelper m_obj = null;

	/**
	 * Created on first use, without locking.
	 */
	public static PassportIabHelper model() {
		if (m_obj == null)
			m_obj = new PassportIabHelper();
		return m_obj;
	}

	public void init(Activity ctx, String svrId) {
		CometIabHelper.model().init(ctx, svrId);
	}

	public void pay(String sku, final String mark) {
		final PassportHelper p = PassportHelper.model(CometOptions.appActivity);
		// the PayDelegete that was set before this purchase comes back once it ends
		final SDKTxwyPassport.PayDelegete previous = p.m_pay_delegete;
		// Only txwyDidPay and txwyPayCancelled put the previous delegate back. txwyWillPay and
		// txwyDidBindAdExchange pass through and leave this wrapper set.
		p.m_pay_delegete = new SDKTxwyPassport.PayDelegete() {
			public void txwyWillPay(String orderid, Number totallfee, String currency, Number productId) {
				p.m_passport_delegete.txwyWillPay(orderid, totallfee, currency, productId);
			}

			public void txwyDidBindAdExchange(String orderid, Number exchangerate, String currency, Number realfee) {
				p.m_passport_delegete.txwyDidBindAdExchange(orderid, exchangerate, currency, realfee);
			}

			public void txwyDidPay(String orderid, Number exchangerate, String currency, Number realfee) {
				// Restored before the game hears of the payment, so a pay started from the game's
				// callback saves the right delegate as its previous one.
				p.m_pay_delegete = previous;
				Log.d(TAG, "sdk txwyDidPay " + orderid);
				p.m_passport_delegete.txwyDidPay(orderid, exchangerate, currency, realfee, mark);
			}

			public void txwyPayCancelled() {
				p.m_pay_delegete = previous;
				CometPassport.model().passportPayCancelled(mark);
			}
		};
		// The wrapper is set before the flow starts because the flow reports through
		// m_pay_delegete.
		CometIabHelper.model().pay(sku, mark);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return CometIabHelper.model().handleActivityResult(requestCode, resultCode, data);
	}
}
