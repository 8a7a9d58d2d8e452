/*
 * Receives Amazon in-app purchase callbacks and routes them to the passport model and the purchase
 * helper. On success, product data responses pass the SKU-to-product map to the inventory
 * delegate; otherwise they call its no-argument form. Purchase responses hand successful receipts
 * to the helper and report INVALID_SKU, FAILED and NOT_SUPPORTED to the pay delegate as
 * cancellations. Purchase update responses store the user id and resubmit each returned receipt,
 * asking for further pages while more remain, and user data responses save the user id that later
 * submissions send. Every model lookup here goes through the activity held in CometOptions.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AmazonPurchasingListener implements PurchasingListener {


    /**
     * Receives successful purchase receipts. Purchase updates go through the shared
     * AmazonIapHelper.model() instead of this field.
     */
    private final AmazonIapHelper iapManager;

    private static final String TAG = "AmazonPurchasingListener";

    public AmazonPurchasingListener(final AmazonIapHelper iapManager) {
        this.iapManager = iapManager;
    }


    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
	    
        final Activity ctx = CometOptions.appActivity;
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                // The no-argument inventory callback fires once for each unavailable SKU, before
                // the full map is delivered below. A delegate can therefore get several calls for
                // one response.
                for (final String s : productDataResponse.getUnavailableSkus()) {
                    Log.v(TAG, "onProductDataResponse Unavailable SKU:" + s);
	                PassportHelper.model(ctx).m_amazon_inventory_delegete.amazonDidInventory();
                }

                final Map<String, Product> products = productDataResponse.getProductData();
                for (final String key : products.keySet()) {
                    final Product product = products.get(key);
                    Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                    Log.v(TAG, String.format(
                            "Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                            product.getTitle(),
                            product.getProductType(),
                            product.getSku(),
                            product.getPrice(),
                            product.getDescription()));
                }
	            // The map holds only the valid SKUs and is delivered even when it is empty.
	            PassportHelper.model(ctx).m_amazon_inventory_delegete.amazonDidInventory(products);
                break;

            case FAILED:
                Log.d(TAG, "onProductDataRequestStatus: FAILED");
	            PassportHelper.model(ctx).m_amazon_inventory_delegete.amazonDidInventory();
                break;

            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
	            PassportHelper.model(ctx).m_amazon_inventory_delegete.amazonDidInventory();
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        final String requestId = purchaseResponse.getRequestId().toString();
        final String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();

        Log.d(TAG, "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        // ALREADY_PURCHASED only logs, so neither the helper nor the pay delegate hears about it.
        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = purchaseResponse.getReceipt();
                Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
                Log.e("purchaseResponse","beforehandleReceipt");
                this.iapManager.handleReceipt(receipt, purchaseResponse.getUserData());
                break;
            case ALREADY_PURCHASED:
                Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                break;
            case INVALID_SKU:
                Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                final Set<String> unavailableSkus = new HashSet<String>();
                unavailableSkus.add(purchaseResponse.getReceipt().getSku());
	            // An invalid SKU reaches the pay delegate as a cancellation.
	            PassportHelper.model(CometOptions.appActivity).m_pay_delegete.txwyPayCancelled();
                break;
            case FAILED:
	            PassportHelper.model(CometOptions.appActivity).m_pay_delegete.txwyPayCancelled();
                break;
            case NOT_SUPPORTED:
	            PassportHelper.model(CometOptions.appActivity).m_pay_delegete.txwyPayCancelled();
                Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
                + ") purchaseUpdatesResponseStatus ("
                + purchaseUpdatesResponse.getRequestStatus() + ") userId ("
                + purchaseUpdatesResponse.getUserData().getUserId() + ")");
        final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                // Each returned receipt is posted to the payment server again through submit. The
                // user id is stored before each call so that the background post can read it from
                // the model.
                for (final Receipt r : purchaseUpdatesResponse.getReceipts()) {
                	
                	Log.e("This is receiptId", r.getReceiptId());

                	Log.e("This is receiptDate", r.getPurchaseDate().toGMTString());
                	PassportHelper.model(CometOptions.appActivity).amazon_userid = purchaseUpdatesResponse.getUserData().getUserId();                 	
                    AmazonIapHelper.model().submit(r);
                }

                if(purchaseUpdatesResponse.hasMore()) {
                    Log.e("updates has more", "result");
                    // Passing false asks only for updates since the last request. Its response
                    // comes back into this same method, so paging continues until hasMore is
                    // false.
                    PurchasingService.getPurchaseUpdates(false);

                }

                break;
            // FAILED and NOT_SUPPORTED only log: no receipt is submitted and no delegate is
            // called.
            case FAILED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                break;
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: NOT_SUPPORTED, should retry request");
                break;
        }
    }

    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {

        Log.d(TAG, "onGetUserDataResponse: requestId (" + userDataResponse.getRequestId()
                + ") userIdRequestStatus: " + userDataResponse.getRequestStatus() + ")");
        UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
        
        switch (status) {
        case SUCCESSFUL:
        	Log.d(TAG, "onUserDataResponse: get user id (" + userDataResponse.getUserData().getUserId()
        			+ ", marketplace (" + userDataResponse.getUserData().getMarketplace() + ") ");
        	// This stored id is sent as the userid field in each later receipt submission.
        	PassportHelper.model(CometOptions.appActivity).amazon_userid = userDataResponse.getUserData().getUserId();
        	break;
        case FAILED:
        case NOT_SUPPORTED:
            Log.d(TAG, "onUserDataResponse failed, status code is " + status);
            break;
        }
    }
}
