// Stand-in for the Amazon In-App Purchasing SDK: what the app tells the store about a receipt it handled.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	FULFILLED,
	UNAVAILABLE
}
