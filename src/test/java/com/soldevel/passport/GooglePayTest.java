/*
 * Robolectric tests of the payment paths against a PlayBillingService that the tests control: they
 * add products, choose whether purchases get paid, read what is owned and answer buy screens
 * themselves. Each test starts with login, which resets that service, picks the game through
 * game() and signs in a guest. It then pays through the Unity Api calls, SDKTxwyPassport or
 * SDKTxwyPassportEx. Each delegate callback becomes a short string in Events, so tests compare
 * that list, and owned() counts purchases left unconsumed.
 */
package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.soldevel.passport.model.CometPreferences;
import com.soldevel.passport.model.InventoryActivity;
import com.soldevel.passport.model.KoreaNHNIapHelper;
import com.soldevel.passport.model.KoreaSKIapHelper;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.WebViewActivity;
import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.soldevel.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/** Google Play payments, the catalogue, the storefront and the payment router, each from a new user's start. */
public class GooglePayTest extends SdkTestBase {
	// a game GameInfo marks as paying through Google Play
	static final String APPID = "33001";
	/**
	 * Vector's methods are synchronized, so callbacks can add entries while waitFor polls the
	 * list.
	 */
	final Events m_events = new Events();

	@Test
	public void unityReadsTheCatalogue() throws Exception {
		login();
		m_host.ApiQueryShopList("1", "gem1,gem2", "test");
		// The shop list is one string: products are joined by _ and each product's fields by :.
		// The amount is price_amount_micros over a million, so 100000000 gives 100.
		assertEquals(Arrays.asList("gem1:inapp:¥100:100:JPY:Gem (x10):ten gems_gem2:inapp:¥500:500:JPY:Gem (x60):sixty gems"),
				unity("OnQueryShopListCallback"));
	}

	@Test
	public void thirdPayCatalogueComesFromTheConfig() throws Exception {
		// With mode 2, the catalogue comes from the configured products instead of Google Play;
		// their 30000000 micros show as 30.
		StubServer.setPayOptions(APPID, 2, 0, 9999, "");
		StubServer.setThirdProducts(APPID, "[{productId:'web1',type:'inapp',price:'NT$30',price_amount_micros:30000000,"
				+ "price_currency_code:'TWD',title:'Web (x3)',description:'three'}]");
		login();
		m_host.ApiQueryShopList("1", "gem1", "test");
		waitFor("the shop list", () -> unity("OnQueryShopListCallback").size() == 1);
		assertEquals("web1:inapp:NT$30:30:TWD:Web (x3):three", unity("OnQueryShopListCallback").get(0));
		// a failed fetch ends in the empty callback only
		StubServer.setThirdProducts(APPID, null);
		SDKTxwyPassportEx.googleInventory(m_host, "1", Arrays.asList("gem1"), "test", m_events);
		waitFor("the empty list", () -> m_events.contains("none"));
		// settle gives any late callback time to arrive, so the equality shows that none followed.
		settle();
		assertEquals(Arrays.asList("none"), m_events);
	}

	@Test
	public void unityBuysThroughGooglePlay() throws Exception {
		login();
		// setPaying(true) makes the buy screen end in a paid purchase. Without it, the purchase
		// ends unpaid and cancels, as the next test shows.
		PlayBillingService.setPaying(true);
		m_host.ApiBuyShop("gem1", "1", "mark1", 0);
		answer(m_host);
		waitFor("the payment", () -> unity("OnTxwyDidPayCallback").size() == 1);
		// Once the receipt is accepted, the purchase is consumed and nothing stays owned.
		assertEquals(0, owned());
	}

	@Test
	public void unpaidAndRefusedPurchasesCancel() throws Exception {
		login();
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "1", "mark1", 0, m_events);
		answer(m_host);
		waitFor("the cancel", () -> m_events.contains("cancelled mark1"));
		// A cancelled purchase leaves lastClick at 0, so the next pay is not held back.
		assertEquals(0, SDKTxwyPassport.lastClick);
		// a purchase made in the Play Store outside any order of the game: its receipt is refused
		PlayBillingService.setPaying(true);
		// Answering a buy intent made here with "{}" as extra data leaves a paid, owned purchase
		// that no order of the game made. The next pay, for mark2, ends in the refusal notice and
		// a cancel.
		PlayBillingService.answer((Intent) PlayBillingService.getBuyIntent(m_host.getPackageName(), "gem1", "{}")
				.getParcelable(PlayBillingService.BUY_INTENT));
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem2", "1", "mark2", 0, m_events);
		waitFor("the refusal", () -> m_events.contains("cancelled mark2"));
		assertEquals(string("ERROR_PAY_FAILED", "the receipt names no order"), lastNotice());
		// Each cancel carries the mark of the purchase it ended.
		assertEquals(Arrays.asList("cancelled mark1", "cancelled mark2"), m_events);
		// With no purchase pending, a result with request code 7 is not claimed.
		assertFalse(SDKTxwyPassportEx.handleActivityResult(7, Activity.RESULT_OK, new Intent()));
	}

	@Test
	public void routerBranches() throws Exception {
		// Mode 1 with level 5, the setting the existing comments below refer to.
		StubServer.setPayOptions(APPID, 1, 5, 9999, "");
		login();
		// mode 1 above the level: the choice, whose "other" button pays on the web
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "1", "m", 6, m_events);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string("MSG_PAY_OPTIONS"), shadowOf(options).getMessage().toString());
		// a second call within 8 seconds is ignored
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "1", "m", 6, m_events);
		assertSame(options, ShadowAlertDialog.getLatestAlertDialog());
		options.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertStarted(WebViewActivity.class);
		// mode 1 at the level: Google Play
		SDKTxwyPassport.lastClick = 0;
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "1", "m", 5, m_events);
		answer(m_host);
		waitFor("the cancel", () -> m_events.contains("cancelled m"));
		// mode 3 above the level and mode 2 at any level: the web
		for (int mode : new int[] { 3, 2 }) {
			StubServer.setPayOptions(APPID, mode, 5, 9999, "");
			// login runs game() again, which sets the app info anew after the options change.
			login();
			// Zeroing lastClick lets each call past the 8-second guard.
			SDKTxwyPassport.lastClick = 0;
			// For mode 3, level 6 is above the level of 5; mode 2 pays on the web even at level 0.
			SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "1", "m", mode == 3 ? 6 : 0, m_events);
			assertStarted(WebViewActivity.class);
		}
		// Korean games: NHN, then SK
		game("651015");
		SDKTxwyPassport.lastClick = 0;
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "1", "m", 0, m_events);
		// The first Korean game opens its own payment screen. The second keeps the product id in
		// its helper and reports a cancel with the mark.
		assertStarted(KoreaNHNIapHelper.class);
		game("651014");
		SDKTxwyPassport.lastClick = 0;
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "1", "sk", 0, m_events);
		assertEquals("gem1", KoreaSKIapHelper.model().m_productId);
		waitFor("the SK cancel", () -> m_events.contains("cancelled sk"));
	}

	@Test
	public void storefrontPaysThroughGooglePlay() throws Exception {
		// Mode 0 with the skus gem1,gem2 makes pay open the storefront listing those two products.
		StubServer.setPayOptions(APPID, 0, 0, 9999, "gem1,gem2");
		login();
		PlayBillingService.setPaying(true);
		SDKTxwyPassport.pay(m_host, "1", 100, 1.0, "mark1", 0, m_events);
		InventoryActivity shop = open(m_host, InventoryActivity.class);
		// Row 1 is gem2.
		View row = row(shop, 1);
		// The row shows the title up to its "(", so "Gem (x60)" gives "Gem ".
		assertEquals("Gem ", ((TextView) row.findViewById(id("pay_get_id", "id"))).getText().toString());
		assertEquals("¥500", ((TextView) row.findViewById(id("pay_pay_id", "id"))).getText().toString());
		row.findViewById(id("pay_btn_id", "id")).performClick();
		answer(shop);
		// pay reports through the four-argument txwyDidPay, with no mark: sku, amount 500,
		// currency. The shop finishes after that.
		waitFor("the payment", () -> m_events.contains("paid gem2 500 JPY"));
		assertTrue(shop.isFinishing());
	}

	@Test
	public void storefrontButtons() throws Exception {
		StubServer.setPayOptions(APPID, 1, 5, 9999, "gem1");
		login();
		SDKTxwyPassport.pay(m_host, "1", 100, 1.0, "mark1", 5, m_events);
		InventoryActivity shop = open(m_host, InventoryActivity.class);
		View other = shop.findViewById(id("other_pay_id", "id"));
		// Level 5 meets the level of 5 set for mode 1, so the other-pay button shows.
		assertEquals(View.VISIBLE, other.getVisibility());
		other.performClick();
		assertStarted(WebViewActivity.class);
		// Closing with top_btn counts as a cancel; it is one of the two cancels waited for below,
		// and the back key gives the other.
		shop.findViewById(id("top_btn", "id")).performClick();
		assertTrue(shop.isFinishing());
		// below the third-pay level the other-pay button hides; back cancels
		SDKTxwyPassport.pay(m_host, "1", 100, 1.0, "mark2", 4, m_events);
		shop = open(m_host, InventoryActivity.class);
		assertEquals(View.INVISIBLE, shop.findViewById(id("other_pay_id", "id")).getVisibility());
		// Back on the shop screen ends the second pay with a cancel.
		shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("the cancels", () -> m_events.size() == 2);
		assertEquals(Arrays.asList("cancelled", "cancelled"), m_events);
	}

	@Test
	public void googlePayNoOrderPays() throws Exception {
		login();
		PlayBillingService.setPaying(true);
		// No order is placed first. The paid purchase's receipt is accepted and the purchase
		// consumed, and the mark reaches txwyDidPay.
		SDKTxwyPassportEx.googlePayNoOrder(m_host, "gem1", "mark1", m_events);
		answer(m_host);
		waitFor("the payment", () -> m_events.contains("paid gem1 100 JPY mark1") && owned() == 0);
	}

	@Test
	public void otherPayWithProductIDPays() throws Exception {
		login();
		PlayBillingService.setPaying(true);
		SDKTxwyPassport.OtherPayWithProductID(m_host, "gem1", "mark1", m_events);
		answer(m_host);
		waitFor("the payment", () -> m_events.contains("paid gem1 100 JPY mark1"));
	}

	@Test
	public void ownedPurchaseIsSentAgainAndPaidOutOnce() throws Exception {
		login();
		PlayBillingService.setPaying(true);
		// the user paid, but the answer never reached the game
		SDKTxwyPassportEx.googlePayNoOrder(m_host, "gem1", "mark1", m_events);
		// answer(null) only waits for the buy screen. Answering it here leaves gem1 paid and
		// owned, while the SDK never gets a result.
		PlayBillingService.answer(answer(null));
		// The next purchase first sends the owned gem1 receipt again, so the payout names gem1
		// with this call's mark2, and the retry notice shows.
		SDKTxwyPassportEx.googlePayNoOrder(m_host, "gem2", "mark2", m_events);
		waitFor("the payment", () -> m_events.contains("paid gem1 100 JPY mark2") && owned() == 0);
		assertEquals(string("ERROR_PAY_RETRY"), lastNotice());
		// once more, for a purchase whose order id this device already paid out (txwy.oPay)
		SDKTxwyPassportEx.googlePayNoOrder(m_host, "gem1", "mark3", m_events);
		Intent paid = PlayBillingService.answer(answer(null));
		// The owned purchase's order id is saved as already paid out, so it must be consumed with
		// no second txwyDidPay.
		CometPreferences.saveOtherPayId(new JSONObject(paid.getStringExtra(PlayBillingService.INAPP_PURCHASE_DATA)).getString("orderId"));
		SDKTxwyPassportEx.googlePayNoOrder(m_host, "gem2", "mark4", m_events);
		waitFor("the consumption", () -> owned() == 0);
		settle();
		// Only the first recovery paid out. The gem2 buy screens for mark2 and mark4 were never
		// answered, so they add no events.
		assertEquals(Arrays.asList("paid gem1 100 JPY mark2"), m_events);
	}

	@Test
	public void webPaymentLevelOutlivesARestart() throws Exception {
		StubServer.setPayOptions(APPID, 0, 0, 3, "");
		login();
		for (int run = 0; run < 2; run++) {
			// With 3 as the fourth pay option, level 3 may pay on the web and level 2 may not, in
			// both runs.
			assertTrue(SDKTxwyPassport.isSupportWebPayment(m_host, 3));
			assertFalse(SDKTxwyPassport.isSupportWebPayment(m_host, 2));
			// the process ends: the helper saves itself and the next run reads it back
			PassportHelper.model(m_host).finalize();
			// Clearing the static mHelper makes the next PassportHelper.model build a new helper,
			// which has to read the saved level back.
			Field helper = PassportHelper.class.getDeclaredField("mHelper");
			helper.setAccessible(true);
			helper.set(null, null);
		}
	}

	/** A new user on the Unity host of this game, signed in as a guest; the Play catalogue has two products. */
	private void login() throws Exception {
		// Each login starts from a reset PlayBillingService with the same two products, priced in
		// micros: 100000000 for ¥100.
		PlayBillingService.reset();
		PlayBillingService.addProduct("gem1", "¥100", 100000000L, "JPY", "Gem (x10)", "ten gems");
		PlayBillingService.addProduct("gem2", "¥500", 500000000L, "JPY", "Gem (x60)", "sixty gems");
		game(APPID);
		final int before = unity("OnLoginCallback").size();
		// a guest signed in before signs in again by itself
		boolean again = CometPreferences.getType().equals("guest");
		com.soldevel.passport.model.MainActivity main = loginScreen();
		// A new user presses guest login, while a guest saved earlier is logged in by the screen
		// itself.
		if (!again)
			main.onGuestLoginClick(null);
		waitFor("the login", () -> unity("OnLoginCallback").size() > before);
		// Drains the activities that login started, so later checks see only what the payment
		// starts.
		while (shadowOf(m_host).getNextStartedActivity() != null)
			;
	}

	/** The Unity host plays this game from now on, once the SDK's init for it is done. */
	private void game(String appid) throws Exception {
		// Waits for the previous init, shown by a non-empty push-service value, then clears that
		// value so the wait below sees only this init.
		waitFor("the start", () -> CometPreferences.getPushService().length() > 0);
		CometPreferences.savePushService("");
		SDKTxwyPassportEx.setAppInfoEx(m_host, appid, "key", "fuid", "");
		waitFor("the init", () -> CometPreferences.getPushService().length() > 0);
	}

	/** Waits for the Play Store's purchase screen that act started and ends it as the Play Store would (act null: never). */
	private Intent answer(Activity act) throws Exception {
		final Activity from = act == null ? m_host : act;
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		// Takes started-for-result activities until one is the buy screen; any others are
		// discarded.
		waitFor("the purchase screen", () -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null
				&& PlayBillingService.ACTION_BUY.equals(next[0].intent.getAction()));
		Intent buy = next[0].intent;
		if (act != null)
			shadowOf(act).receiveResult(buy, PlayBillingService.resultCode(), PlayBillingService.answer(buy));
		return buy;
	}

	private void assertStarted(Class<?> cls) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(cls.getSimpleName(), () -> (next[0] = shadowOf(m_host).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
	}

	private static View row(InventoryActivity shop, int index) {
		ListView list = (ListView) shop.findViewById(id("center_list", "id"));
		// getView is called directly with the header views skipped, so index 0 is the first
		// product.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static int owned() {
		// Counts the purchases still owned on Google Play; 0 means every paid purchase was
		// consumed.
		return PlayBillingService.getPurchases().getStringArrayList(PlayBillingService.INAPP_PURCHASE_DATA_LIST).size();
	}

	/**
	 * One object serves all four delegates, and each callback adds one string. The will-pay and
	 * ad-exchange calls add nothing, and the mark appears only from the five-argument txwyDidPay
	 * and txwyPayCancelled(mark).
	 */
	static class Events extends Vector<String> implements SDKTxwyPassport.PassportPayDelegete, SDKTxwyPassport.PayDelegete,
			SDKTxwyPassport.OtherPayDelegete, SDKTxwyPassportEx.InventoryDelegete {
		public void txwyWillPay(String orderid, Number fee, String currency, Number productId) {
		}

		public void txwyDidBindAdExchange(String orderid, Number rate, String currency, Number fee) {
		}

		public void txwyDidPay(String sku, Number amount, String currency, Number count, String mark) {
			add("paid " + sku + " " + amount + " " + currency + " " + mark);
		}

		public void txwyDidPay(String sku, Number amount, String currency, Number count) {
			add("paid " + sku + " " + amount + " " + currency);
		}

		public void txwyPayCancelled(String mark) {
			add("cancelled " + mark);
		}

		public void txwyPayCancelled() {
			add("cancelled");
		}

		public void txwyDidInventory() {
			add("none");
		}

		/**
		 * A product list is recorded only by its size; the no-argument form records "none", the
		 * only callback after a failed fetch.
		 */
		public void txwyDidInventory(List<SkuDetails> products) {
			add("list " + products.size());
		}
	}
}
