package com.soldevel.passport.model.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Google Play reports it: the purchase data JSON, kept as sent (the
 * receipt goes to the pay server unchanged), and its signature.
 */
public class Purchase {
	String m_itemType;
	String m_orderId;
	String m_sku;
	String m_token;
	String m_originalJson;
	String m_signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		m_itemType = itemType;
		m_originalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(m_originalJson);
		// optString turns a missing field into "", so these fields are never null.
		m_orderId = o.optString("orderId");
		m_sku = o.optString("productId");
		// "token" is read first and "purchaseToken" is the fallback; with both missing the token
		// is "".
		m_token = o.optString("token", o.optString("purchaseToken"));
		m_signature = signature;
	}

	public String getOrderId() {
		return m_orderId;
	}

	public String getSku() {
		return m_sku;
	}

	public String getToken() {
		return m_token;
	}

	public String getOriginalJson() {
		return m_originalJson;
	}

	public String getSignature() {
		return m_signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + m_itemType + "):" + m_originalJson;
	}
}
