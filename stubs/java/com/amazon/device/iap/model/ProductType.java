// Stand-in for the Amazon In-App Purchasing SDK: the product type of a Product or Receipt.
package com.amazon.device.iap.model;

public enum ProductType {
	/**
	 * Only CONSUMABLE here; the real enum also has ENTITLED and SUBSCRIPTION.
	 */
	CONSUMABLE
}
