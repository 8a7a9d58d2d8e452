// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap.PurchasingService): a store
// whose catalogue holds only the products a test added (addProduct) and whose purchases fail unless a
// test called setPaying(true). Answers go to the registered listener on the main looper. A paid
// receipt stays pending until notifyFulfillment(FULFILLED), and getPurchaseUpdates returns the pending ones.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PurchasingService {
	private static final String TAG = "PurchasingService";

	public static final boolean IS_SANDBOX_MODE = true;

	private static PurchasingListener m_listener;
	private static boolean m_paying = false;
	private static int m_counter = 0;
	private static final Map<String, Product> m_catalogue = new HashMap<String, Product>();
	private static final Map<String, Receipt> m_pending = new LinkedHashMap<String, Receipt>();
	private static final UserData m_user = new UserData("amzn1.account." + UUID.randomUUID(), Locale.getDefault().getCountry());

	public static synchronized void setPaying(boolean paying) {
		m_paying = paying;
	}

	public static synchronized void addProduct(String sku, String title, String description, String price) {
		m_catalogue.put(sku, new Product(sku, ProductType.CONSUMABLE, title, description, price));
	}

	/**
	 * The context argument is ignored in this stub, whereas the Amazon SDK uses it to set up the
	 * service.
	 */
	public static synchronized void registerListener(Context ctx, PurchasingListener listener) {
		m_listener = listener;
	}

	/**
	 * Returns the request id as a String; the Amazon SDK returns a RequestId object.
	 */
	public static synchronized String getUserData() {
		String requestId = nextId();
		deliver(new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, m_user));
		return requestId;
	}

	public static synchronized String getProductData(Set<String> skus) {
		String requestId = nextId();
		Map<String, Product> products = new HashMap<String, Product>();
		Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (m_catalogue.containsKey(sku)) {
				products.put(sku, m_catalogue.get(sku));
			} else {
				unavailable.add(sku);
			}
		}
		deliver(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable));
		return requestId;
	}

	/**
	 * reset is ignored, and every call returns all receipts not yet marked FULFILLED; in the
	 * Amazon SDK, true asks for the full history and false asks only for updates since the last
	 * call.
	 */
	public static synchronized String getPurchaseUpdates(boolean reset) {
		String requestId = nextId();
		List<Receipt> receipts = new ArrayList<Receipt>(m_pending.values());
		deliver(new PurchaseUpdatesResponse(requestId, m_user, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts));
		return requestId;
	}

	public static synchronized String purchase(String sku) {
		String requestId = nextId();
		if (!m_catalogue.containsKey(sku)) {
			Receipt unknown = new Receipt(null, sku, ProductType.CONSUMABLE, new Date(), true);
			deliver(new PurchaseResponse(requestId, m_user, PurchaseResponse.RequestStatus.INVALID_SKU, unknown));
		} else if (!m_paying) {
			deliver(new PurchaseResponse(requestId, m_user, PurchaseResponse.RequestStatus.FAILED, null));
		} else {
			Receipt receipt = new Receipt(nextId(), sku, m_catalogue.get(sku).getProductType(), new Date(), false);
			m_pending.put(receipt.getReceiptId(), receipt);
			deliver(new PurchaseResponse(requestId, m_user, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt));
		}
		return requestId;
	}

	public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
		Log.d(TAG, "notifyFulfillment " + receiptId + " " + result);
		if (result == FulfillmentResult.FULFILLED) {
			m_pending.remove(receiptId);
		}
	}

	private static String nextId() {
		m_counter++;
		return m_counter + "-" + UUID.randomUUID();
	}

	private static void deliver(final Object response) {
		final PurchasingListener listener = m_listener;
		if (listener == null) {
			Log.d(TAG, "no listener registered, dropped " + response.getClass().getSimpleName());
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (response instanceof UserDataResponse) {
					listener.onUserDataResponse((UserDataResponse) response);
				} else if (response instanceof ProductDataResponse) {
					listener.onProductDataResponse((ProductDataResponse) response);
				} else if (response instanceof PurchaseUpdatesResponse) {
					listener.onPurchaseUpdatesResponse((PurchaseUpdatesResponse) response);
				} else {
					listener.onPurchaseResponse((PurchaseResponse) response);
				}
			}
		});
	}
}
