/*
 * Drives the SDK's pay entry points against stub stores and a stub server. Each test logs in
 * through logIn, then checks what the Heard delegates wrote to m_heard, which Unity callbacks
 * arrived, or which pages opened. Web pay tests read the charge URL out of the base64 JSON the pay
 * WebView loads first, and tap links on the pages the stub server returns. Store tests stock a
 * stub store and set its paying flag. They take the pay server down so a receipt stays saved, then
 * check that the next pay sends it, and payServerUp brings the server back after every test.
 */
package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.skplanet.dodo.IapPlugin;
import com.soldevel.passport.model.CometPreferences;
import com.soldevel.passport.model.InventoryActivity;
import com.soldevel.passport.model.KoreaNHNIapHelper;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.model.WebViewActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.soldevel.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Web / third-party pay, Korea SK, Korea NHN and Amazon, each from a logged-in session. */
public class StorePayTest extends SdkTestBase {
	/**
	 * Game appids that logIn switches the host to before login, so the SDK takes the pay path
	 * tested.
	 */
	private static final String SK = "653417", NHN = "653416", AMAZON = "251016", GOOGLE_PAY = "150014";

	/** What the game's pay delegate heard, in order. */
	private final List<String> m_heard = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * One class serves as all three delegates, so every pay call can take a fresh new Heard() and
	 * still write to the one shared m_heard. Both cancel overloads add the same "cancelled", so
	 * the lists cannot tell them apart, and txwyDidBindAdExchange adds nothing.
	 */
	private class Heard implements SDKTxwyPassport.PayDelegete, SDKTxwyPassport.PassportPayDelegete, SDKTxwyPassport.AmazonInventoryDelegete {
		public void txwyWillPay(String id, Number fee, String currency, Number n) { m_heard.add("will " + id + " " + fee + " " + currency); }
		public void txwyDidBindAdExchange(String id, Number rate, String currency, Number fee) { }
		public void txwyDidPay(String id, Number rate, String currency, Number fee) { m_heard.add("paid " + id + " " + rate + " " + currency); }
		/**
		 * Only this overload appends the mark, which is how "paid gem1 1100 KRW mark3" names the
		 * pay call that ended; the Amazon entries carry no mark, so they come through the
		 * four-argument form.
		 */
		public void txwyDidPay(String id, Number rate, String currency, Number fee, String mark) { m_heard.add("paid " + id + " " + rate + " " + currency + " " + mark); }
		public void txwyPayCancelled() { m_heard.add("cancelled"); }
		public void txwyPayCancelled(String mark) { m_heard.add("cancelled"); }
		/**
		 * amazonInventoryUnpaidAndUnfulfilledReceipts waits for this entry while the store still
		 * has no products.
		 */
		public void amazonDidInventory() { m_heard.add("no products"); }
		public void amazonDidInventory(Map<String, Product> products) { m_heard.add("products " + products.keySet()); }
	}

	/**
	 * Runs after every test, failed ones too, so a pay server taken down in one test is not still
	 * down in the next.
	 */
	@After
	public void payServerUp() {
		StubServer.setPayDown(false);
	}

	/** Unity's ApiLogin as a new user of the game appid (null: the host's own) would: Guest, or sign-up with name. */
	private void logIn(String appid, String name) throws Exception {
		// the SDK's init threads use the current activity: let them end before the login screens open
		waitFor("init", () -> CometPreferences.getPushService().length() > 0);
		// null keeps the host's own appid; any other value switches the game, and settle() runs
		// before the login screens open.
		if (appid != null) {
			SDKTxwyPassportEx.setAppInfoEx(m_host, appid, "YOUR_APP_KEY", "", "");
			settle();
		}
		login(name, "secret1");
	}

	private void waitHeard(String what) throws Exception {
		// Matches a whole entry anywhere in the list, so an earlier "cancelled" already satisfies
		// a later wait for it; tests that repeat an entry wait on the list size instead.
		waitFor(what, () -> m_heard.contains(what));
	}

	private static boolean logged(String tag, String message) {
		// True only on an exact match of the whole message under that tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(message))
				return true;
		return false;
	}

	private static WebView webView(WebViewActivity web) {
		return (WebView) web.findViewById(id("webView", "id"));
	}

	/** The charge page a pay WebView opened for: the continue URL inside the /api/login?data=... it loads first. */
	private static String chargeUrl(WebViewActivity web) throws Exception {
		String url = shadowOf(webView(web)).getLastLoadedUrl();
		assertTrue(url, url.matches("https://[^/]+/api/login\\?data=.+"));
		// Uri.getQueryParameter decodes the percent-escapes before the base64 decode; the JSON
		// text is read as UTF-8.
		JSONObject data = new JSONObject(new String(Base64.decode(Uri.parse(url).getQueryParameter("data"), Base64.DEFAULT), "UTF-8"));
		String login = data.getString("continue");
		assertTrue(login, login.startsWith("https://users."));
		return Uri.parse(login).getQueryParameter("continue");
	}

	private static WebViewActivity assertCharge(WebViewActivity web, String query) throws Exception {
		// With query "s=s1&mark=mark1&level=5", the URL must end
		// "/charge.ashx?t=YOUR_APP_ID&s=s1&mark=mark1&level=5". The pay call's server, mark and
		// level must therefore appear in that order after the game.
		assertTrue(chargeUrl(web), chargeUrl(web).endsWith("/charge.ashx?t=YOUR_APP_ID&" + query));
		return web;
	}

	/** Plays the browser: loads the WebView's URL through the server's redirects and taps the link named text. */
	private static void tap(WebViewActivity web, String text, String expectPage) throws Exception {
		// page() follows the server's redirects, and expectPage confirms the right page loaded
		// before any link is looked for.
		String page = page(shadowOf(webView(web)).getLastLoadedUrl());
		assertTrue(page, page.contains(expectPage));
		// text goes into the pattern unescaped, so a link name with regex characters would need
		// quoting; the first matching link is the one tapped.
		Matcher link = Pattern.compile("href=\"([^\"]+)\">" + text + "<").matcher(page);
		assertTrue(page, link.find());
		// The href is given to the SDK's WebViewClient as a navigation, so its own URL handling
		// reacts as it would to a real tap.
		shadowOf(webView(web)).getWebViewClient().shouldOverrideUrlLoading(webView(web), link.group(1));
	}

	@Test
	public void webPayFromUnity() throws Exception {
		StubServer.setPayOptions("YOUR_APP_ID", 2, 0, 9999, "");
		logIn(null, null);
		m_host.ApiBuyShop("gem1", "s1", "mark1", 5);
		WebViewActivity web = open(m_host, WebViewActivity.class);
		assertCharge(web, "s=s1&mark=mark1&level=5");
		tap(web, "Pay", "Game YOUR_APP_ID, server s1, level 5");
		// The Pay link ends the pay through a single Unity OnTxwyDidPayCallback, and the WebView
		// activity then finishes.
		waitFor("paid", () -> unity("OnTxwyDidPayCallback").size() == 1);
		assertTrue(web.isFinishing());
	}

	@Test
	public void webPayEntriesOpenTheChargePageAndCloseCancels() throws Exception {
		StubServer.setPayOptions("YOUR_APP_ID", 1, 0, 9999, "");
		logIn(null, null);
		SDKTxwyPassport.pay(m_host, "s1", 100, 3.0, "m1", 5, new Heard());
		// Closing each charge page through onCloseClick(null) counts as that pay call's cancel.
		assertCharge(open(m_host, WebViewActivity.class), "s=s1&mark=m1&level=5").onCloseClick(null);
		SDKTxwyPassport.buy(m_host, "s2", "m2", 6, new Heard());
		assertCharge(open(m_host, WebViewActivity.class), "s=s2&mark=m2&level=6").onCloseClick(null);
		SDKTxwyPassport.payWithProducts(m_host, "gem1", "s4", "m4", 8, new Heard());
		assertCharge(open(m_host, WebViewActivity.class), "s=s4&mark=m4&level=8").onCloseClick(null);
		// pay, buy and payWithProducts each add exactly one "cancelled", and nothing else reaches
		// the delegates.
		waitFor("cancels", () -> m_heard.equals(Arrays.asList("cancelled", "cancelled", "cancelled")));
		// the page's Google Play link opens the storefront for this call, whose third-pay button opens the charge page again
		SDKTxwyPassport.payWithWeb(m_host, "s3", "m3", 7, new Heard());
		WebViewActivity web = assertCharge(open(m_host, WebViewActivity.class), "s=s3&mark=m3&level=7");
		tap(web, "Google Play", "server s3, level 7");
		InventoryActivity store = open(web, InventoryActivity.class);
		// The storefront gets the same server, mark and level through its intent extras.
		assertEquals("s3 m3 7", store.getIntent().getStringExtra("svrId") + " " + store.getIntent().getStringExtra("mark") + " " + store.getIntent().getIntExtra("level", 0));
		// The storefront fills in after the activity opens, so the other-pay button is waited for
		// before it is clicked.
		waitFor("storefront", () -> store.findViewById(id("other_pay_id", "id")).isShown());
		store.findViewById(id("other_pay_id", "id")).performClick();
		assertCharge(open(store, WebViewActivity.class), "s=s3&mark=m3&level=7");
	}

	@Test
	public void payWithProductsOfAGooglePayGameOpensTheStorefrontWithTheLevel() throws Exception {
		StubServer.setPayOptions(GOOGLE_PAY, 1, 0, 9999, "gem1");
		logIn(GOOGLE_PAY, null);
		// For this game, payWithProducts opens the storefront instead of the charge page, but the
		// level still reaches the charge URL.
		SDKTxwyPassport.payWithProducts(m_host, "gem1", "s1", "m1", 8, new Heard());
		InventoryActivity store = open(m_host, InventoryActivity.class);
		waitFor("storefront", () -> store.findViewById(id("other_pay_id", "id")).isShown());
		store.findViewById(id("other_pay_id", "id")).performClick();
		String charge = chargeUrl(open(store, WebViewActivity.class));
		assertTrue(charge, charge.endsWith("/charge.ashx?t=" + GOOGLE_PAY + "&s=s1&mark=m1&level=8"));
	}

	@Test
	public void koreaSKPay() throws Exception {
		logIn(SK, null);
		IapPlugin.addProduct("gem1", "Gems", 1100);
		// Without this flag the stub store does not complete the purchase, as the next test shows.
		IapPlugin.setPaying(true);
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "s1", "mark1", 5, new Heard());
		waitHeard("paid gem1 1100 KRW mark1");
		// The "will" entry comes first, with the store's price 1100 in KRW.
		assertEquals("will gem1 1100 KRW", m_heard.get(0));
		// The guest login here logs release, while the devtest13 login in the next test logs
		// development.
		assertTrue(logged("IapPlugin", "getPlugin release"));
	}

	@Test
	public void koreaSKUnpaidSavedAndRefusedReceipts() throws Exception {
		logIn(SK, "devtest13");
		IapPlugin.addProduct("gem1", "Gems", 1100);
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "s1", "mark1", 5, new Heard());
		waitHeard("cancelled");
		// The store did not pay, so the pay ends in a cancel straight after "will".
		assertEquals(Arrays.asList("will gem1 1100 KRW", "cancelled"), m_heard);
		assertTrue(logged("IapPlugin", "getPlugin development"));
		// paid in the store while the pay server is down: the receipt stays saved ...
		IapPlugin.setPaying(true);
		StubServer.setPayDown(true);
		SDKTxwyPassport.lastClick = 0; // 8 seconds later
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "s1", "mark2", 5, new Heard());
		// Four entries means the second call ended with its own will and cancel, because the
		// server could not take the receipt.
		waitFor("second cancel", () -> m_heard.size() == 4);
		// ... and is sent first on the next pay, which ends there
		StubServer.setPayDown(false);
		// lastClick is reset before every pay after the first in this test.
		SDKTxwyPassport.lastClick = 0;
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "s1", "mark3", 5, new Heard());
		waitHeard("paid gem1 1100 KRW mark3");
		// Only mark3's pay ends in "paid", once the saved receipt has gone through.
		assertEquals(Arrays.asList("will gem1 1100 KRW", "cancelled", "will gem1 1100 KRW", "cancelled", "paid gem1 1100 KRW mark3"), m_heard);
		// After the send, the third field of the saved SK payment is empty.
		assertEquals("", CometPreferences.getPayforSK()[2]);
		// a saved receipt the pay server does not know is refused
		CometPreferences.savePayforSK("s1", "gem1", "{\"tid\":\"unknown\"}", "tx0");
		SDKTxwyPassport.lastClick = 0;
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "s1", "mark4", 5, new Heard());
		// Six entries means this pay added a will and then the cancel checked below.
		waitFor("refused", () -> m_heard.size() == 6);
		assertEquals("cancelled", m_heard.get(5));
		assertEquals(string("ERROR_PAY_FAILED", "the receipt names no order"), lastNotice());
	}

	@Test
	public void koreaNHNPay() throws Exception {
		logIn(NHN, null);
		NIAPActivity.addProduct("gem1", "Gems", 1100);
		NIAPActivity.setPaying(true);
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "s1", "mark1", 5, new Heard());
		// The NHN purchase runs inside this activity, so the test opens it for the pay to go on
		// and then checks that it finished.
		KoreaNHNIapHelper store = open(m_host, KoreaNHNIapHelper.class);
		waitHeard("paid gem1 1100 KRW mark1");
		assertEquals("will gem1 1100 KRW", m_heard.get(0));
		assertTrue(store.isFinishing());
		// The guest login logs the res key, while testuser13 in the next test logs the test key.
		assertTrue(logged("KoreaNHNIapHelper", "NHN key res:YOUR_NHN_CLIENT_SECRET"));
	}

	@Test
	public void koreaNHNUnpaidAndUnfinishedPayments() throws Exception {
		logIn(NHN, "testuser13");
		NIAPActivity.addProduct("gem1", "Gems", 1100);
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "s1", "mark1", 5, new Heard());
		KoreaNHNIapHelper store = open(m_host, KoreaNHNIapHelper.class);
		waitHeard("cancelled");
		assertTrue(store.isFinishing());
		assertTrue(logged("KoreaNHNIapHelper", "NHN key test:YOUR_NHN_CLIENT_ID"));
		// paid in the store while the pay server is down: the payment stays saved ...
		NIAPActivity.setPaying(true);
		StubServer.setPayDown(true);
		SDKTxwyPassport.lastClick = 0; // 8 seconds later
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "s1", "mark2", 5, new Heard());
		// Each later pay starts the helper activity again, and it has to be opened each time.
		open(m_host, KoreaNHNIapHelper.class);
		waitFor("second cancel", () -> m_heard.size() == 4);
		// ... and is sent again on the next pay, which ends there
		StubServer.setPayDown(false);
		SDKTxwyPassport.lastClick = 0;
		SDKTxwyPassport.payWithProductIDv2(m_host, "gem1", "s1", "mark3", 5, new Heard());
		open(m_host, KoreaNHNIapHelper.class);
		waitHeard("paid gem1 1100 KRW mark3");
		assertEquals(Arrays.asList("will gem1 1100 KRW", "cancelled", "will gem1 1100 KRW", "cancelled", "paid gem1 1100 KRW mark3"), m_heard);
		// Sending the saved payment clears the NHN record back to an empty string.
		assertEquals("", CometPreferences.getPayforNHN());
	}

	@Test
	public void amazonPay() throws Exception {
		logIn(AMAZON, null);
		PurchasingService.addProduct("gem1", "Gems", "100 gems", "$0.99");
		PurchasingService.setPaying(true);
		SDKTxwyPassport.payWithProductID(m_host, "gem1", "s1", "mark1", 5, new Heard());
		// With this SDK the paid entry carries 0 as the rate and the store's price text "$0.99" as
		// the currency.
		waitHeard("paid gem1 0 $0.99");
		assertEquals("will gem1 0 $0.99", m_heard.get(0));
	}

	@Test
	public void amazonInventoryUnpaidAndUnfulfilledReceipts() throws Exception {
		logIn(AMAZON, null);
		SDKTxwyPassport.amazonInventory(m_host, "s1", "mark0", new HashSet<String>(Arrays.asList("gem1")), new Heard());
		// Before any product exists, the no-argument inventory callback is the one that fires.
		waitHeard("no products");
		PurchasingService.addProduct("gem1", "Gems", "100 gems", "$0.99");
		SDKTxwyPassport.amazonInventory(m_host, "s1", "mark0", new HashSet<String>(Arrays.asList("gem1")), new Heard());
		waitHeard("products [gem1]");
		// Cleared so that the sizes waited on below count only the three pay calls.
		m_heard.clear();
		SDKTxwyPassport.payWithProductID(m_host, "gem1", "s1", "mark1", 5, new Heard());
		waitHeard("cancelled");
		// paid while the pay server is down: the receipt is not fulfilled ...
		PurchasingService.setPaying(true);
		StubServer.setPayDown(true);
		SDKTxwyPassport.payWithProductID(m_host, "gem1", "s1", "mark2", 5, new Heard());
		// With the pay server down, the delegates get nothing new; the failure shows only as this
		// notice.
		waitFor("failure notice", () -> string("ERROR_PAY_FAILED", "@string/ERROR_NETWORD_FAILED").equals(lastNotice()));
		// ... and is sent with the purchase updates of the next pay
		StubServer.setPayDown(false);
		// The store does not pay for mark3, yet the receipt left over from mark2 comes back with
		// that pay's purchase updates.
		PurchasingService.setPaying(false);
		SDKTxwyPassport.payWithProductID(m_host, "gem1", "s1", "mark3", 5, new Heard());
		waitFor("paid", () -> m_heard.size() == 6);
		// Each of the three pays starts with "will", in call order. The mark2 pay adds no end of
		// its own.
		assertEquals(Arrays.asList("will gem1 0 $0.99", "cancelled", "will gem1 0 $0.99", "will gem1 0 $0.99"), m_heard.subList(0, 4));
		// The two last entries, the old receipt's paid and mark3's cancel, can arrive in either
		// order, so they are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("paid gem1 0 $0.99", "cancelled")), new HashSet<String>(m_heard.subList(4, 6)));
	}
}
