/*
 * Wraps the static PlayBillingService calls behind listener interfaces and IabResult codes. Only
 * one purchase can be pending at a time: launchPurchaseFlow records its request code and listener,
 * and handleActivityResult uses that pair once. A second result with the same code, or any result
 * after dispose, is therefore not claimed. queryInventory is the blocking form that
 * queryInventoryAsync runs on a new thread, while startSetup answers at once on the caller's
 * thread.
 */
package com.soldevel.passport.model.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.PlayBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing through the Google Play billing service: setup, inventory (owned purchases and
 * product details), the purchase flow and consumption of consumable ("inapp") products.
 *
 * The purchase flow starts the Play Store's buy Intent with startActivityForResult; its result
 * comes back to the activity's onActivityResult, which hands it to handleActivityResult. The
 * async calls work on a background thread and call their listener on the main thread.
 */
public class IabHelper {
	static final String TAG = "IabHelper";

	/**
	 * The only code that IabResult.isSuccess treats as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	// IabHelper's own result codes
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	/**
	 * Reported when the buy screen ends with RESULT_CANCELED.
	 */
	public static final int IABHELPER_USER_CANCELLED = -1005;
	/**
	 * Reported when the buy screen ends with a result code that is neither RESULT_OK nor
	 * RESULT_CANCELED.
	 */
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	public static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context m_ctx;
	boolean m_debugLog = false;
	/**
	 * Bound to the main looper whichever thread builds the helper, so callbacks posted from the
	 * worker threads run on the UI thread.
	 */
	Handler m_handler = new Handler(Looper.getMainLooper());

	// the purchase waiting for its activity result
	int m_requestCode;
	/**
	 * Not null only between a successful launchPurchaseFlow and the matching handleActivityResult
	 * or dispose.
	 */
	OnIabPurchaseFinishedListener m_purchaseListener;

	/**
	 * The public key would check purchase signatures on the device; the receipt, signature
	 * included, is checked by the pay server instead, so it is not used here.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// Only the context is kept; its package name goes with each buy request.
		m_ctx = ctx;
	}

	public void enableDebugLogging(boolean enable) {
		m_debugLog = enable;
	}

	void logDebug(String msg) {
		if (m_debugLog)
			Log.d(TAG, msg);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Only in-app products are checked. Any nonzero code reaches the listener as a failure,
		// and the code is kept in the IabResult.
		int response = PlayBillingService.isBillingSupported(ITEM_TYPE_INAPP);
		logDebug("Billing supported: " + response);
		if (response == BILLING_RESPONSE_RESULT_OK)
			listener.onIabSetupFinished(new IabResult(response, "Setup successful."));
		else
			listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
	}

	public void dispose() {
		logDebug("Disposing.");
		// Without a listener, a later handleActivityResult returns false; m_requestCode is left as
		// it is.
		m_purchaseListener = null;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inv = new Inventory();
		try {
			// Owned purchases arrive as two parallel lists, purchase data and signature, matched
			// by index.
			Bundle owned = PlayBillingService.getPurchases();
			ArrayList<String> data = owned.getStringArrayList(PlayBillingService.INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatures = owned.getStringArrayList(PlayBillingService.INAPP_DATA_SIGNATURE_LIST);
			// Both lists must be present and the same length. Inventory keys purchases by sku, so
			// when two entries share a sku only the later one stays.
			for (int i = 0; i < data.size(); i++)
				inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));

			if (querySkuDetails) {
				// getAllOwnedSkus returns a new list, so adding moreSkus to it leaves the
				// inventory's own map alone.
				List<String> skus = inv.getAllOwnedSkus();
				if (moreSkus != null) {
					for (String sku : moreSkus) {
						// Skus already in the list are not added again; for example, owned [gem1]
						// with moreSkus [gem1, gem2] asks for details of [gem1, gem2].
						if (!skus.contains(sku))
							skus.add(sku);
					}
				}
				for (String json : PlayBillingService.getSkuDetails(skus))
					inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
			}
		} catch (JSONException e) {
			// Any purchase or detail that fails to parse aborts the whole query, and no partial
			// inventory is returned.
			throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory."));
		}
		logDebug("Inventory: " + inv.getAllOwnedSkus().size() + " owned");
		return inv;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// This starts as success and is replaced by the exception's result on failure, in
				// which case the listener gets a null inventory.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					inv = queryInventory(querySkuDetails, moreSkus);
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult result_f = result;
				final Inventory inv_f = inv;
				m_handler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result_f, inv_f);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Constructing buy intent for " + sku);
		Bundle buy = PlayBillingService.getBuyIntent(m_ctx.getPackageName(), sku, extraData);
		int response = buy.getInt(PlayBillingService.RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
			return;
		}
		// These are recorded only once the buy intent is obtained, so a refused request leaves the
		// earlier pair in place. A new launch overwrites the pair, and the earlier listener is
		// then never called.
		m_requestCode = requestCode;
		m_purchaseListener = listener;
		act.startActivityForResult((Intent) buy.getParcelable(PlayBillingService.BUY_INTENT), requestCode);
	}

	/**
	 * Ends the purchase flow with the Play Store's answer. Returns false when the result is not
	 * for the purchase this helper is waiting for.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != m_requestCode || m_purchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		// The listener is cleared before any callback, so each purchase finishes once, even if the
		// listener starts another purchase.
		m_purchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing response code counts as OK, so the outcome then rests on resultCode alone.
		int response = data.getIntExtra(PlayBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(PlayBillingService.INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(PlayBillingService.INAPP_DATA_SIGNATURE);
		logDebug("Purchase result: " + resultCode + ", response " + response + ", data " + purchaseData);

		// There are four outcomes. RESULT_OK with response 0 needs parseable data; RESULT_OK with
		// a nonzero response n gives IabResult n; RESULT_CANCELED gives IABHELPER_USER_CANCELLED;
		// any other resultCode gives IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase = null;
			try {
				// A success with no purchase data, or with data that is not JSON, is reported as
				// IABHELPER_BAD_RESPONSE.
				if (purchaseData != null)
					purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (purchase == null)
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			else
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// The blocking consume runs on its own thread. The result keeps Play's code and
				// names the sku in its message, and the listener also gets the purchase back.
				int response = PlayBillingService.consumePurchase(purchase.getToken());
				final IabResult result = response == BILLING_RESPONSE_RESULT_OK
						? new IabResult(response, "Successful consume of sku " + purchase.getSku())
						: new IabResult(response, "Error consuming sku " + purchase.getSku());
				m_handler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
}
