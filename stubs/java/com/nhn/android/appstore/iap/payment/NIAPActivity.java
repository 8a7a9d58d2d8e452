// Stand-in for the NHN (Naver) app store IAP SDK (com.nhn.android.appstore.iap.payment.NIAPActivity):
// an Activity that asks a store for product infos and payments and answers through its callbacks on
// the main looper. The catalogue holds only the products a test added (addProduct); payments are
// cancelled unless a test called setPaying(true).
// requestProductInfos answers {"valid":[{"productCode","productName","productPrice"}],"invalid":[{"productCode","errorMessage"}]};
// a paid payment answers {"receipt":{"paymentSeq","productCode","paymentPrice","extra","paymentTime"}},
// and getReceipt(paymentSeq) gives that receipt back (for the stand-in pay server).
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nhn.android.appstore.iap.result.NIAPResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NIAPActivity extends Activity {
	private static final String TAG = "NIAPActivity";

	private static boolean m_paying = false;
	private static int m_counter = 0;
	private static final Map<String, JSONObject> m_catalogue = new HashMap<String, JSONObject>();
	private static final Map<String, String> m_receipts = new HashMap<String, String>();

	public static synchronized void setPaying(boolean paying) {
		m_paying = paying;
	}

	public static synchronized void addProduct(String productCode, String productName, int productPrice) {
		JSONObject product = new JSONObject();
		try {
			product.put("productCode", productCode);
			product.put("productName", productName);
			product.put("productPrice", productPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_catalogue.put(productCode, product);
	}

	public static synchronized String getReceipt(String paymentSeq) {
		return m_receipts.get(paymentSeq);
	}

	public void initialize(String appCode, String key) {
		Log.d(TAG, "initialize " + appCode);
	}

	public void requestProductInfos(ArrayList<String> productCodes) {
		JSONArray valid = new JSONArray();
		JSONArray invalid = new JSONArray();
		try {
			synchronized (NIAPActivity.class) {
				for (String code : productCodes) {
					if (m_catalogue.containsKey(code)) {
						valid.put(m_catalogue.get(code));
					} else {
						invalid.put(new JSONObject().put("productCode", code).put("errorMessage", "unknown product " + code));
					}
				}
			}
			final NIAPResult result = new NIAPResult(new JSONObject().put("valid", valid).put("invalid", invalid).toString());
			post(new Runnable() {
				@Override
				public void run() {
					onReceivedProductInfos(result);
				}
			});
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void requestPayment(String productCode, int price, String extra) {
		try {
			JSONObject payment = new JSONObject();
			payment.put("productCode", productCode);
			payment.put("paymentPrice", price);
			payment.put("extra", extra);
			synchronized (NIAPActivity.class) {
				if (!m_paying) {
					final NIAPResult cancelled = new NIAPResult(payment.toString());
					post(new Runnable() {
						@Override
						public void run() {
							onPaymentCanceled(cancelled);
						}
					});
					return;
				}
				m_counter++;
				String paymentSeq = m_counter + "-" + UUID.randomUUID();
				payment.put("paymentSeq", paymentSeq);
				payment.put("paymentTime", System.currentTimeMillis());
				m_receipts.put(paymentSeq, payment.toString());
			}
			final NIAPResult completed = new NIAPResult(new JSONObject().put("receipt", payment).toString());
			post(new Runnable() {
				@Override
				public void run() {
					onPaymentCompleted(completed);
				}
			});
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * This stub never calls onError, onReceivedLicenses, onReceivedPaymentSeq or
	 * onReceivedReceipt: unknown product codes come back in the "invalid" list and a refused
	 * payment goes to onPaymentCanceled, whereas the store SDK reports its failures through
	 * onError.
	 */
	public abstract void onError(NIAPResult result);

	public abstract void onPaymentCanceled(NIAPResult result);

	public abstract void onPaymentCompleted(NIAPResult result);

	public abstract void onReceivedLicenses(NIAPResult result);

	public abstract void onReceivedPaymentSeq(NIAPResult result);

	public abstract void onReceivedProductInfos(NIAPResult result);

	public abstract void onReceivedReceipt(NIAPResult result);
}
