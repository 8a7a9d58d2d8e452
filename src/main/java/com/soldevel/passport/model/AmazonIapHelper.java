/*
 * Processes Amazon in-app purchase receipts for consumable items and reports them to the game's
 * payment server. A receipt moves from handleReceipt to handleConsumablePurchase to
 * grantConsumablePurchase, and then submit posts account, server and receipt fields on a new
 * thread. A zero status reports the payment to the pay delegate, marks the receipt fulfilled with
 * Amazon and notifies each analytics tracker configured for the app. Any other status shows a
 * localized failure notice. activate must run first, because the later steps read the stored
 * activity to reach the passport model, resources and the UI thread.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.metaps.analytics.Analytics;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import it.partytrack.sdk.Track;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonIapHelper {

    private static AmazonIapHelper m_obj = null;
    public static AmazonIapHelper model() {
    	if (m_obj != null) {
    		return m_obj;
    	}
    	m_obj = new AmazonIapHelper();
    	return m_obj;
    }
	
    private static final String TAG = "AmazonIAPManager";
    /**
     * Set by activate. Serves as the context for passport model lookups, resource lookups and
     * UI-thread posts.
     */
    public Activity m_ctx = null;
    public String m_mark;
    public String m_svrId;
    
    public void activate(Activity ctx) {
    	m_ctx = ctx;
    }
    
    /**
     * Resolves a resource id by name within the app's own package. Android returns 0 when no such
     * resource exists.
     */
    public int getIdentifier(String name,String type){
    	return m_ctx.getApplicationContext().getResources().getIdentifier(name, type, m_ctx.getPackageName());
    }
    
    /**
     * Runs on the UI thread. The failure string resource is used as a format pattern, with ret as
     * its single argument.
     */
    public static void showFails(final String ret){
    	model().m_ctx.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			String errorpay = CometOptions.appActivity.getString(AmazonIapHelper.model().getIdentifier("ERROR_PAY_FAILED", "string")); 
    		 	NotifyWnd.show(String.format(CometOptions.lang, errorpay,ret));
    		}
    	});
    }


	/**
	 * Only consumable receipts go on to processing. Other product types fall through with no
	 * server call and no fulfillment sent from here.
	 */
	public void handleReceipt(Receipt receipt, UserData userData) {
        switch (receipt.getProductType()) {
        case CONSUMABLE:
            handleConsumablePurchase(receipt);
            break;
        default:
            break;
    }
		
	}
	 /**
	  * A null SKU cancels the payment and tells Amazon the receipt is unavailable. Any throwable
	  * raised in this method is also turned into a cancellation for the pay delegate.
	  */
	 private void grantConsumablePurchase(final Receipt receipt) {
	        try {
	            final String itemSku = receipt.getSku();
	            if (itemSku == null) {
	                // This should really never happen, the SKU is not valid anymore.

	                Log.w(TAG, "The SKU [" + receipt.getSku()
	                        + "] in the receipt is not valid anymore ");
	            				PassportHelper.model(m_ctx).m_pay_delegete.txwyPayCancelled();

	                PurchasingService.notifyFulfillment(receipt.getReceiptId(),
	                        FulfillmentResult.UNAVAILABLE);
	            } else {
	            	Log.e("now","deliver");
	                submit(receipt);

	            }

	        } catch (Throwable e) {
	            // We catch all throwables to make sure we log the error that occurred.
	        	PassportHelper.model(m_ctx).m_pay_delegete.txwyPayCancelled();
	        	Log.e(TAG,"Failed to grant consumable purchase, with error " + e.getMessage());

				
	        }

	    }
	 
	 /**
	  * A cancelled receipt goes straight to the delegate's cancel callback and never reaches the
	  * server. Any other receipt continues to grantConsumablePurchase, and any throwable along the
	  * way is reported as a cancel too.
	  */
	 public void handleConsumablePurchase(Receipt receipt) {
        Log.e("enter","handleConsume");
        try {
            if (receipt.isCanceled()) {
            	Log.e(TAG,"receipt.isCanceled");
                // The purchase was canceled, so report it as cancelled.
                PassportHelper.model(m_ctx).m_pay_delegete.txwyPayCancelled();
            } else {
            	Log.e("before","notifyfullfill");
                    grantConsumablePurchase(receipt);


            }
        } catch (Throwable e1) {
        	PassportHelper.model(m_ctx).m_pay_delegete.txwyPayCancelled();
        }
    }
	 
    /**
     * The network work runs on a new thread, so the caller returns at once. Amazon is notified of
     * fulfillment only after the server answers with status 0.
     */
    public void submit(final Receipt receipt) {
		  Thread t = new Thread(){public void run() {
		        // m_uid must hold an integer string. Otherwise Integer.parseInt throws
		        // NumberFormatException, which nothing catches inside this thread.
		        String data = String.format(Locale.CHINESE, "account=%s&passportid=%s&gid=%s&sid=%s&mark=%s&receiptid=%s&userid=%s",
		        		CometPassport.urlencode(PassportHelper.model(m_ctx).m_uname),
		        		Integer.parseInt(PassportHelper.model(m_ctx).m_uid),
		        		PassportHelper.model(m_ctx).m_appid,
		        		PassportHelper.model(m_ctx).m_serverId,
		                CometPassport.urlencode(PassportHelper.model(m_ctx).amazon_mark),
		        		receipt.getReceiptId(),
		                PassportHelper.model(m_ctx).amazon_userid
		        		);
		        Log.d(TAG, data);
		        String url = String.format(Locale.CHINESE,"http://%s/pay/amazonmpay/callback.ashx",CometOptions.getPayHost());
		        Log.e(TAG, url);
		        JSONObject j = HttpHelper.post(url,data);
		        int status = 0;
		        String ret = "";
		        String msg = "";
		        Log.e("amazon submit result", j.toString());
		        try {
                // The status is read from ret, or from code when ret is absent. When neither is
                // present, ret stays empty and status keeps 0, which takes the success branch.
                if (j.has("ret")) {
		        ret = j.get("ret").toString();
                } else if (j.has("code")) {
                    ret = j.get("code").toString();
                }
		        if (ret.length()!=0) {
		        	status = Integer.parseInt(ret);
		        }
		        // The message comes from msg, or from the Msg key when the response has code. If
		        // code is present but Msg is not, get throws JSONException and the catch shows the
		        // failure notice with "07".
		        if (j.has("msg")) {
		        msg = j.get("msg").toString();
                } else if (j.has("code")){
                    msg = j.get("Msg").toString();
                }

		        Log.d(TAG, "Payment Submit:"+msg);
		        // On success, the delegate gets the SKU, zero, the stored Amazon price and
		        // quantity 1. The receipt is then fulfilled, and purchase events go to each
		        // tracker whose configuration for this app is present and non-empty.
		        if (status == 0) {

		        	PassportHelper.model(m_ctx).m_pay_delegete.txwyDidPay(receipt.getSku(), 0, PassportHelper.model(m_ctx).amazon_price,1);
					PurchasingService.notifyFulfillment(receipt.getReceiptId(),
	                        FulfillmentResult.FULFILLED);
		        	if (GameInfo.getParty(PassportHelper.model(m_ctx).m_appid)!=null) {
		        		Track.payment(receipt.getSku(),(float)0,PassportHelper.model(m_ctx).amazon_price,1);
		        	}

                    if (GameInfo.getTyrant(PassportHelper.model(m_ctx).m_appid).length()>0) {
			        TyrantdbGameTracker.onChargeOnlySuccess("", receipt.getSku(), 0L, "", 0L, "");
			    }

        	if (GameInfo.getMetaps(PassportHelper.model(m_ctx).m_appid).length()>0) {
		    Analytics.trackPurchase(receipt.getSku(), 0.0, "");
        	}


		        } else {
		        	showFails(msg);
		        }

		        } catch(JSONException ex) {
		        	// A JSON error while reading the response shows the failure notice with "07"
		        	// instead of a server message.
		        	ex.printStackTrace();
		        	showFails("07");
		        }
		        
		    }};
		    t.start();
	    }
}
