// Stand-in for the Amazon In-App Purchasing SDK: the receipt of a purchase made in the stand-in store.
package com.amazon.device.iap.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt {
	private final String m_receiptId;
	private final String m_sku;
	private final ProductType m_type;
	private final Date m_purchaseDate;
	private final boolean m_canceled;

	public Receipt(String receiptId, String sku, ProductType type, Date purchaseDate, boolean canceled) {
		m_receiptId = receiptId;
		m_sku = sku;
		m_type = type;
		m_purchaseDate = purchaseDate;
		m_canceled = canceled;
	}

	public String getReceiptId() {
		return m_receiptId;
	}

	public String getSku() {
		return m_sku;
	}

	public ProductType getProductType() {
		return m_type;
	}

	public Date getPurchaseDate() {
		return m_purchaseDate;
	}

	public boolean isCanceled() {
		return m_canceled;
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("receiptId", m_receiptId);
			json.put("sku", m_sku);
			json.put("itemType", m_type);
			json.put("purchaseDate", m_purchaseDate.getTime());
			json.put("canceled", m_canceled);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
