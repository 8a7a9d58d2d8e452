// Stand-in for the SK planet T store IAP SDK (com.skplanet.dodo.IapPlugin): a store whose catalogue
// holds only the products a test added (addProduct) and whose payments fail unless a test called
// setPaying(true). Answers go to the request's callback on the main looper.
// request_product_info answers {"result":{"code":"0000","product":[{"id","name","price"}]}};
// a paid payment answers {"result":{"code":"0000","txid","receipt","product_id","tid","bpinfo"}}, where
// the receipt is the JSON text {"txid","appid","product_id","tid","bpinfo"} of what the app sent.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {
	private static final String TAG = "IapPlugin";
	private static final String CODE_FAILED = "9999";

	public interface RequestCallback {
		void onError(String identifier, String code, String message);

		void onResponse(IapResponse response);
	}

	private static boolean m_paying = false;
	private static int m_counter = 0;
	private static final Map<String, JSONObject> m_catalogue = new LinkedHashMap<String, JSONObject>();

	public static synchronized void setPaying(boolean paying) {
		m_paying = paying;
	}

	public static synchronized void addProduct(String id, String name, int price) {
		JSONObject product = new JSONObject();
		try {
			product.put("id", id);
			product.put("name", name);
			product.put("price", price);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m_catalogue.put(id, product);
	}

	/**
	 * The context and mode are only logged, so development and release mode behave alike here,
	 * whereas the T store SDK picks the store server it talks to by this mode.
	 */
	public static IapPlugin getPlugin(Context ctx, String mode) {
		Log.d(TAG, "getPlugin " + mode);
		return new IapPlugin();
	}

	public Bundle sendCommandRequest(String request, RequestCallback callback) {
		String requestId = nextId();
		try {
			JSONObject json = new JSONObject(request);
			// Only the request_product_info command is answered; any other method gets onError
			// with code 9999, whereas the T store SDK also serves other commands, such as the
			// purchase history.
			if (!json.getString("method").equals("request_product_info")) {
				answerError(callback, requestId, "unknown method " + json.getString("method"));
			} else {
				JSONArray wanted = json.getJSONObject("param").getJSONArray("product_id");
				JSONArray products = new JSONArray();
				synchronized (IapPlugin.class) {
					if (wanted.length() == 0) {
						for (JSONObject product : m_catalogue.values()) {
							products.put(product);
						}
					}
					for (int i = 0; i < wanted.length(); i++) {
						if (m_catalogue.containsKey(wanted.getString(i))) {
							products.put(m_catalogue.get(wanted.getString(i)));
						}
					}
				}
				JSONObject result = new JSONObject();
				result.put("code", "0000");
				result.put("product", products);
				answer(callback, new JSONObject().put("method", "request_product_info").put("result", result));
			}
		} catch (JSONException e) {
			answerError(callback, requestId, e.getMessage());
		}
		return requestBundle(requestId);
	}

	public Bundle sendPaymentRequest(String request, RequestCallback callback) {
		String requestId = nextId();
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : request.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String productId = params.get("product_id");
		synchronized (IapPlugin.class) {
			if (!m_catalogue.containsKey(productId)) {
				answerError(callback, requestId, "unknown product " + productId);
				return requestBundle(requestId);
			}
			if (!m_paying) {
				answerError(callback, requestId, "payment cancelled");
				return requestBundle(requestId);
			}
		}
		try {
			String txid = nextId();
			JSONObject receipt = new JSONObject();
			receipt.put("txid", txid);
			receipt.put("appid", params.get("appid"));
			receipt.put("product_id", productId);
			receipt.put("tid", params.get("tid"));
			receipt.put("bpinfo", params.get("bpinfo"));
			JSONObject result = new JSONObject();
			result.put("code", "0000");
			result.put("txid", txid);
			result.put("receipt", receipt.toString());
			result.put("product_id", productId);
			result.put("tid", params.get("tid"));
			result.put("bpinfo", params.get("bpinfo"));
			answer(callback, new JSONObject().put("method", "purchase").put("result", result));
		} catch (JSONException e) {
			answerError(callback, requestId, e.getMessage());
		}
		return requestBundle(requestId);
	}

	private static synchronized String nextId() {
		m_counter++;
		return m_counter + "-" + UUID.randomUUID();
	}

	private static Bundle requestBundle(String requestId) {
		Bundle req = new Bundle();
		req.putString("req.id", requestId);
		return req;
	}

	private static void answer(final RequestCallback callback, JSONObject content) {
		final String text = content.toString();
		Log.d(TAG, "answer " + text);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResponse(new IapResponse(text));
			}
		});
	}

	private static void answerError(final RequestCallback callback, final String requestId, final String message) {
		Log.d(TAG, "error " + message);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onError(requestId, CODE_FAILED, message);
			}
		});
	}
}
