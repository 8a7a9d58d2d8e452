/*
 * Stand-in for the Google Play billing service (the Play Store app's in-app billing) that the
 * project's own billing.IabHelper talks to. It lives in this process and keeps, for the tests and
 * the run:
 *  - a product catalogue, empty until a test's own call to addProduct fills it;
 *  - the owned, not yet consumed, purchases by sku (consumePurchase removes them).
 * It answers UNPAID: the Play Store screen a buy Intent stands for ends cancelled by the user,
 * unless a test's own call setPaying(true) makes it pay. A test or run delivers the Play Store's
 * answer to the activity that started the buy Intent, e.g. with Robolectric:
 *   Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
 *   shadowOf(activity).receiveResult(buy, PlayBillingService.resultCode(), PlayBillingService.answer(buy));
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService {
	static final String TAG = "PlayBillingService";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BUY_INTENT = "BUY_INTENT";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	public static final String ACTION_BUY = "com.android.vending.billing.BUY";
	static final String EXTRA_PACKAGE = "packageName";
	static final String EXTRA_SKU = "productId";
	static final String EXTRA_PAYLOAD = "developerPayload";

	private static boolean m_paying = false;
	private static int m_orderCount = 0;
	// sku -> details JSON
	private static Map<String, String> m_catalogue = new LinkedHashMap<String, String>();
	// sku -> {purchase JSON, signature, token}
	private static Map<String, String[]> m_owned = new LinkedHashMap<String, String[]>();

	/** Makes the Play Store pay (true) or the user cancel (false, the default). */
	public static synchronized void setPaying(boolean paying) {
		m_paying = paying;
	}

	/** Puts a consumable ("inapp") product into the catalogue. */
	public static synchronized void addProduct(String sku, String price, long priceAmountMicros,
			String currencyCode, String title, String description) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("productId", sku);
		o.put("type", "inapp");
		o.put("price", price);
		o.put("price_amount_micros", priceAmountMicros);
		o.put("price_currency_code", currencyCode);
		o.put("title", title);
		o.put("description", description);
		m_catalogue.put(sku, o.toString());
	}

	/** Empties the catalogue and the owned purchases and goes back to unpaid. */
	public static synchronized void reset() {
		m_paying = false;
		m_catalogue.clear();
		m_owned.clear();
	}

	public static synchronized int isBillingSupported(String type) {
		// Only "inapp" is supported here; the real service also accepts "subs".
		return "inapp".equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}

	/** Details JSON of the asked skus that the catalogue has. */
	public static synchronized ArrayList<String> getSkuDetails(List<String> skus) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus) {
			if (m_catalogue.containsKey(sku))
				details.add(m_catalogue.get(sku));
		}
		return details;
	}

	/** The owned purchases: their JSON and signatures, in two lists. */
	public static synchronized Bundle getPurchases() {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] p : m_owned.values()) {
			data.add(p[0]);
			signatures.add(p[1]);
		}
		// The bundle has no RESPONSE_CODE and no continuation token, unlike the real service.
		Bundle b = new Bundle();
		b.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
		b.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
		return b;
	}

	/** RESPONSE_CODE, and BUY_INTENT (the Play Store's purchase screen) when the sku can be bought. */
	public static synchronized Bundle getBuyIntent(String packageName, String sku, String developerPayload) {
		Bundle b = new Bundle();
		if (!m_catalogue.containsKey(sku)) {
			b.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
		} else if (m_owned.containsKey(sku)) {
			b.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
		} else {
			Intent buy = new Intent(ACTION_BUY);
			buy.putExtra(EXTRA_PACKAGE, packageName);
			buy.putExtra(EXTRA_SKU, sku);
			buy.putExtra(EXTRA_PAYLOAD, developerPayload);
			b.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			// BUY_INTENT is a plain Intent here; the real service returns a PendingIntent.
			b.putParcelable(BUY_INTENT, buy);
		}
		Log.d(TAG, "getBuyIntent " + sku + ": " + b.getInt(RESPONSE_CODE));
		return b;
	}

	/** The activity result code the Play Store screen ends with. */
	public static synchronized int resultCode() {
		return m_paying ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	/**
	 * The result data the Play Store screen for this buy Intent ends with. When paying, the sku
	 * becomes owned and the data holds the purchase JSON and its signature.
	 */
	public static synchronized Intent answer(Intent buyIntent) throws JSONException {
		Intent data = new Intent();
		if (!m_paying) {
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
			return data;
		}
		String sku = buyIntent.getStringExtra(EXTRA_SKU);
		String payload = buyIntent.getStringExtra(EXTRA_PAYLOAD);
		long time = System.currentTimeMillis();
		String orderId = String.format("GPA.%d-%04d", time, ++m_orderCount);
		String token = Base64.encodeToString(digest(orderId + "|" + sku + "|" + payload), Base64.NO_WRAP | Base64.URL_SAFE);
		JSONObject o = new JSONObject();
		o.put("orderId", orderId);
		o.put("packageName", buyIntent.getStringExtra(EXTRA_PACKAGE));
		o.put("productId", sku);
		o.put("purchaseTime", time);
		o.put("purchaseState", 0);
		o.put("developerPayload", payload);
		o.put("purchaseToken", token);
		String json = o.toString();
		// No Google key here to sign with: the signature is the Base64 SHA-256 of the purchase JSON.
		String signature = Base64.encodeToString(digest(json), Base64.NO_WRAP);
		m_owned.put(sku, new String[] { json, signature, token });
		data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		data.putExtra(INAPP_PURCHASE_DATA, json);
		data.putExtra(INAPP_DATA_SIGNATURE, signature);
		Log.d(TAG, "paid " + json);
		return data;
	}

	public static synchronized int consumePurchase(String purchaseToken) {
		for (Map.Entry<String, String[]> e : m_owned.entrySet()) {
			if (e.getValue()[2].equals(purchaseToken)) {
				m_owned.remove(e.getKey());
				return BILLING_RESPONSE_RESULT_OK;
			}
		}
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}

	static byte[] digest(String s) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
