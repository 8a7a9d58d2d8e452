// Stand-in for the Amazon In-App Purchasing SDK: the app's listener that PurchasingService answers.
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener {

	void onProductDataResponse(ProductDataResponse productDataResponse);

	void onPurchaseResponse(PurchaseResponse purchaseResponse);

	void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);

	void onUserDataResponse(UserDataResponse userDataResponse);
}
