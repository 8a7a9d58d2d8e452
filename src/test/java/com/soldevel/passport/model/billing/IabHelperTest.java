package com.soldevel.passport.model.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayBillingService;
import com.soldevel.passport.model.UPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The rules the Google Play payments rest on: the purchase result codes and the purchase data, and the saved settings by type. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
	private Activity m_act;
	private IabHelper m_helper;
	private IabResult m_result;
	private Purchase m_purchase;
	/**
	 * Keeps only the latest callback, because each finished flow overwrites both fields, so every
	 * assertion must follow the call it checks.
	 */
	private final IabHelper.OnIabPurchaseFinishedListener m_listener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			m_result = result;
			m_purchase = info;
		}
	};

	@Before
	public void setUp() throws Exception {
		PlayBillingService.reset();
		PlayBillingService.addProduct("gem1", "¥100", 100000000L, "JPY", "Gem (x1)", "one gem");
		m_act = Robolectric.buildActivity(Activity.class).setup().get();
		m_helper = new IabHelper(m_act, "");
	}

	private Intent buy(String sku, String payload) {
		m_helper.launchPurchaseFlow(m_act, sku, 33, m_listener, payload);
		return Shadows.shadowOf(m_act).getNextStartedActivityForResult().intent;
	}

	@Test
	public void purchaseResultCodes() throws Exception {
		Intent unpaid = buy("gem1", "ORD1");
		// Request code 34 is not the one the flow was started with, so the helper returns false
		// and the flow stays open for the answer handled on the next line.
		assertFalse(m_helper.handleActivityResult(34, Activity.RESULT_OK, new Intent()));
		assertTrue(m_helper.handleActivityResult(33, PlayBillingService.resultCode(), PlayBillingService.answer(unpaid)));
		assertEquals(IabHelper.IABHELPER_USER_CANCELLED, m_result.getResponse());
		// The flow has already finished, so a second result for code 33 is not handled.
		assertFalse(m_helper.handleActivityResult(33, Activity.RESULT_CANCELED, null));

		buy("gem1", "ORD2");
		// RESULT_OK with no result data at all counts as a bad response.
		m_helper.handleActivityResult(33, Activity.RESULT_OK, null);
		assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, m_result.getResponse());
		buy("gem1", "ORD3");
		// A response code found in the data is passed through as the result, and any code other
		// than OK makes it a failure.
		m_helper.handleActivityResult(33, Activity.RESULT_OK, new Intent().putExtra(PlayBillingService.RESPONSE_CODE, PlayBillingService.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED));
		assertEquals(PlayBillingService.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, m_result.getResponse());
		assertTrue(m_result.isFailure());
		buy("gem1", "ORD4");
		// Purchase data that does not parse gives a bad response and hands no Purchase to the
		// listener.
		m_helper.handleActivityResult(33, Activity.RESULT_OK, new Intent().putExtra(PlayBillingService.INAPP_PURCHASE_DATA, "not json"));
		assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, m_result.getResponse());
		assertNull(m_purchase);
	}

	@Test
	public void paidPurchaseCarriesItsData() throws Exception {
		PlayBillingService.setPaying(true);
		Intent paid = buy("gem1", "ORD5");
		m_helper.handleActivityResult(33, PlayBillingService.resultCode(), PlayBillingService.answer(paid));
		assertTrue(m_result.isSuccess());
		JSONObject json = new JSONObject(m_purchase.getOriginalJson());
		assertEquals("gem1", m_purchase.getSku());
		assertEquals("ORD5", json.getString("developerPayload"));
		assertEquals(json.getString("orderId"), m_purchase.getOrderId());
		assertEquals(json.getString("purchaseToken"), m_purchase.getToken());
		assertTrue(m_purchase.getSignature().length() > 0);
		m_helper.launchPurchaseFlow(m_act, "gem1", 33, m_listener, "ORD6");
		assertEquals(PlayBillingService.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, m_result.getResponse());
	}

	@Test
	public void savedSettingsKeepTheirType() {
		UPreference.putString(m_act, "s", "text");
		UPreference.putInt(m_act, "i", 7);
		// 1L << 40 is 1099511627776, which is above Integer.MAX_VALUE, so the value only survives
		// if it is stored as a long.
		UPreference.putLong(m_act, "l", 1L << 40);
		UPreference.putBoolean(m_act, "b", true);
		assertEquals("text", UPreference.getString(m_act, "s", ""));
		assertEquals(7, UPreference.getInt(m_act, "i", 0));
		assertEquals(1L << 40, UPreference.getLong(m_act, "l", 0L));
		assertTrue(UPreference.getBoolean(m_act, "b", false));
		// A key that was never stored yields the default passed in.
		assertEquals(9999, UPreference.getInt(m_act, "missing", 9999));
	}
}
