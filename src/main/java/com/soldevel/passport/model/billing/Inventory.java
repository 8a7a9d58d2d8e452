package com.soldevel.passport.model.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query to Google Play found: product details by sku and the owned, not yet consumed,
 * purchases by sku.
 */
public class Inventory {
	Map<String, SkuDetails> m_skuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> m_purchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return m_skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return m_purchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus() {
		// A new list of the keys in HashMap order; callers may change it.
		return new ArrayList<String>(m_purchaseMap.keySet());
	}

	void addSkuDetails(SkuDetails d) {
		// Later details for the same sku replace earlier ones.
		m_skuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		m_purchaseMap.put(p.getSku(), p);
	}
}
