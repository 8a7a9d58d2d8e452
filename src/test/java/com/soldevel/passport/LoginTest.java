/*
 * Drives the SDK's login paths end to end under Robolectric, starting each test from the host
 * activity that SdkTestBase builds. Screens are opened by taking the intent each activity started
 * last, views are typed into and clicked by resource name, and the main looper runs until Unity's
 * OnLoginCallback messages reach a count. Account, sign-up, Facebook, Google, QQ and web logins
 * are checked against the session info the SDK exposes and the preferences it saves. Other tests
 * set server answers through StubServer or post forms with http(), then check refusals, update
 * prompts, repeated taps and the saved bind.
 */
package com.soldevel.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.Session;
import com.google.android.gms.common.AccountPicker;
import com.soldevel.passport.model.*;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.stubs.StubServer;
import com.tencent.qq.QqSignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The logins, from the Unity host's ApiLogin (or the SDK's calls) to OnLoginCallback, and their rules. */
public class LoginTest extends SdkTestBase {
	/** The login flow of a new user: the login screen, with the splash screen started over it. */
	private MainActivity newUser() {
		// Nothing is saved for this user, so the login screen starts SplashActivity next.
		// getNextStartedActivity takes that intent off the queue, so a later open(screen, ...)
		// sees only what was started after it.
		MainActivity screen = loginScreen();
		assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		return screen;
	}

	private RegActivity regScreen() {
		MainActivity screen = newUser();
		// The click handler is called with a null view. The registration screen is built from the
		// intent the login screen started.
		screen.onRegClick(null);
		return open(screen, RegActivity.class);
	}

	private static void noSession() {
		// No session means two things: Unity got no OnLoginCallback, and the model's uid is still
		// the empty string.
		assertTrue(unity("OnLoginCallback").isEmpty());
		assertEquals("", model().m_uid);
	}

	private static void click(Activity a, String name) {
		// id() looks the view up by its resource entry name. An unknown name gives 0, findViewById
		// returns null, and the click throws.
		a.findViewById(id(name, "id")).performClick();
	}

	private static void type(Activity a, String name, String text) {
		((EditText) a.findViewById(id(name, "id"))).setText(text);
	}

	/** Waits for the n-th OnLoginCallback and returns it. */
	private static JSONObject loggedIn(final int n) throws Exception {
		// n counts from 1, so loggedIn(2) waits for two messages and parses get(1). waitFor polls
		// 400 times about 25 ms apart, giving up after roughly ten seconds.
		waitFor("login " + n, () -> unity("OnLoginCallback").size() >= n);
		return JSON.parseObject(unity("OnLoginCallback").get(n - 1));
	}

	private static PassportHelper model() {
		// The model is looked up by CometOptions.appActivity, the activity the SDK recorded, not
		// by the test's m_host.
		return PassportHelper.model(CometOptions.appActivity);
	}

	private SDKTxwyPassportInfo info() {
		return SDKTxwyPassport.getPassportInfo(m_host);
	}

	private static void signIn(MainActivity screen) {
		// Clearing the screen's last-click time lets taps made back to back within one test each
		// be handled.
		screen.lastClick = 0;
		click(screen, "signBtn");
	}

	/** The last dialog shown, other than the "Signing in..." wait. */
	private static AlertDialog dialog() {
		// ProgressDialog extends AlertDialog, so the latest dialog may be the wait spinner.
		// Returning null then keeps waitFor(dialog() != null) polling until a real prompt appears.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof android.app.ProgressDialog ? null : d;
	}

	/** Plays a browser or another device: the server's answer, or a redirect's Location. */
	private static String http(String path, String form) throws Exception {
		// A path starting with "/" goes over https to the configured host. A full URL, such as a
		// WebView's last loaded page, is used as given.
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("/") ? "https://" + CometOptions.getHost() + path : path).openConnection();
		// Redirects are not followed so that a 302's Location comes back as the result, which is
		// how thirdPartyWebLogin gets its sign-in link.
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			// A non-null form turns the request into a POST with a UTF-8 body. A null form leaves
			// it a GET.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		if (c.getResponseCode() == 302)
			return c.getHeaderField("Location");
		// The "\\A" delimiter makes Scanner return the whole body as one token.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private String appid() throws Exception {
		// A non-empty push-service preference is taken as the sign that init has finished with the
		// server, so the model's app id is set by then.
		waitFor("init", () -> CometPreferences.getPushService().length() > 0);
		return PassportHelper.model(m_host).m_appid;
	}

	@Test
	public void initAsksTheServerForUpdateChecksAndPushes() throws Exception {
		// The answers are keyed by app id and must be set before the host below starts: update
		// code 1, one check link, and one push whose window has not begun.
		StubServer.setUpdate(appid(), 1, "http://update.example/v2", "Version 2 is out");
		StubServer.setChecks(appid(), "[{\"link\":\"http://check.example/a\",\"seconds\":60}]");
		StubServer.setPushNotifications(appid(), "[{\"id\":7,\"title\":\"Hi\",\"body\":\"Come back\",\"time_zone\":\"UTC\","
				+ "\"start_time\":\"2100-01-01 00:00:00\",\"stop_time\":\"2100-02-01 00:00:00\"}]");
		// Building a second host activity runs init again, this time against the answers just set.
		Robolectric.buildActivity(jp.soldevel.and.mmdsg.MainActivity.class).setup();
		waitFor("update dialog", () -> dialog() != null);
		assertEquals("Version 2 is out", shadowOf(dialog()).getMessage().toString());
		assertEquals("http://check.example/a", model().m_checks.getJSONObject(0).getString("link"));
		assertTrue(CometPreferences.getPushService().contains("Come back"));
		// The push answer must have been turned into a scheduled alarm.
		assertNotNull(shadowOf((android.app.AlarmManager) m_host.getSystemService(Activity.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void accountSignInFromTheLoginScreen() throws Exception {
		// Ann is registered straight with the server before any screen opens, so the sign-ins
		// below meet an existing account.
		http("/api/reg", "username=ann&password=pw1");
		MainActivity screen = loginScreen();
		SplashActivity splash = open(screen, SplashActivity.class);
		splash.onTxwyLoginClick(null);
		// The splash's account button only closes the splash, leaving the login form beneath it.
		assertTrue(splash.isFinishing());
		signIn(screen);
		// An empty username, and then an empty password, are refused with local notices before any
		// request is made.
		assertEquals(string("MSG_INPUT_USERNAME"), lastNotice());
		type(screen, "editUsername", "ann");
		signIn(screen);
		assertEquals(string("MSG_INPUT_PASSWORD"), lastNotice());
		type(screen, "editPassword", "wrong");
		signIn(screen);
		// The wrong password reaches the server, and its refusal text is shown as the notice.
		waitFor("refusal", () -> "wrong username or password".equals(lastNotice()));
		type(screen, "editPassword", "pw1");
		signIn(screen);
		JSONObject login = loggedIn(1);
		assertEquals(0, login.getIntValue("isGuest"));
		assertEquals(string("MSG_WELCOME", "ann"), lastNotice());
		// A successful sign-in closes the login screen, and the SDK info matches the callback's
		// uid and sid.
		assertTrue(screen.isFinishing());
		assertEquals(login.getIntValue("uid"), info().uid);
		assertEquals(login.getString("sid"), info().sid);
		assertEquals("ann", info().nickname);
		// next time the saved password checks out: device login, no screen
		screen = loginScreen();
		// The second callback carries the same uid as the first.
		assertEquals(login.getString("uid"), loggedIn(2).getString("uid"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		// after signing out, the name typed is offered in the saved-names drop-down
		SDKTxwyPassport.signOut(m_host);
		screen = newUser();
		type(screen, "editUsername", "");
		click(screen, "bt_dropdown");
		// The saved-names drop-down is the latest popup window. Its last row is taken as the saved
		// name, after the field was emptied.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, list.getCount() - 1, 0);
		assertEquals("ann", ((EditText) screen.findViewById(id("editUsername", "id"))).getText().toString());
	}

	@Test
	public void signUpOnTheRegistrationScreen() throws Exception {
		// Bob already exists on the server, so the first sign-up is refused with "taken".
		http("/api/reg", "username=bob&password=pw1");
		RegActivity reg = regScreen();
		type(reg, "RegeditUsername", "bob");
		type(reg, "RegeditPassword", "pw2");
		click(reg, "RegsignUpBtn");
		waitFor("taken", () -> "username bob is taken".equals(lastNotice()));
		type(reg, "RegeditUsername", "bob2");
		// Unlike MainActivity's, RegActivity's last-click time is static, so it is cleared on the
		// class.
		RegActivity.lastClick = 0;
		click(reg, "RegsignUpBtn");
		assertEquals(0, loggedIn(1).getIntValue("isGuest"));
		assertEquals(string("MSG_WELCOME", "bob2"), lastNotice());
		assertTrue(reg.isFinishing());
		// the sign-up screen's Login button signs an account in
		SDKTxwyPassport.signOut(m_host);
		// After sign-out, a fresh registration screen is used for the Login button.
		reg = regScreen();
		type(reg, "RegeditUsername", "bob");
		type(reg, "RegeditPassword", "pw1");
		RegActivity.lastClick = 0;
		click(reg, "RegsignInBtn");
		loggedIn(2);
		assertEquals(string("MSG_WELCOME", "bob"), lastNotice());
	}

	@Test
	public void facebookLogin() throws Exception {
		// The device has no Facebook account yet, so the button leaves no session once the threads
		// settle.
		click(newUser(), "btnFacebook");
		settle();
		noSession();
		// The device now has a Facebook account, and facebookLogin starts FBFeedActivity from the
		// host, which completes the login.
		Session.setAccount("6001", "Eve", "tok6", null);
		SDKTxwyPassport.facebookLogin(m_host);
		open(m_host, FBFeedActivity.class);
		assertEquals(0, loggedIn(1).getIntValue("isGuest"));
		assertEquals("6001", CometPreferences.getFacebookID());
		assertEquals(6001L, info().facebookid);
		// the game's own Facebook id, 3 seconds after the last Facebook sign-in
		SDKTxwyPassport.signOut(m_host);
		final long since = System.currentTimeMillis() / 1000;
		// This waits on whole wall-clock seconds. It stays within waitFor's ten-second cap.
		waitFor("3 seconds", () -> System.currentTimeMillis() / 1000 - since >= 3);
		SDKTxwyPassportEx.signInWithFacebookID(m_host, "6002", "tok7");
		loggedIn(2);
		assertEquals(6002L, info().facebookid);
		// Facebook saved: the program's next start signs the Facebook user in with no screen
		startProgram();
		Session.setAccount("6002", "Eve", "tok7", null);
		MainActivity again = loginScreen();
		loggedIn(1);
		assertEquals(6002L, info().facebookid);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/** Signed out, a new Facebook login's session is the active one, which Facebook's answer reaches. */
	@Test
	public void facebookLoginAgainOpensTheActiveSession() throws Exception {
		// The account is set before the first click, so both Facebook logins have an account to
		// use.
		Session.setAccount("6001", "Eve", "tok6", null);
		click(newUser(), "btnFacebook");
		loggedIn(1);
		SDKTxwyPassport.signOut(m_host);
		click(newUser(), "btnFacebook");
		settle();
		// The second click's session must be the one that is active and open.
		assertTrue(Session.getActiveSession().isOpened());
	}

	@Test
	public void googleAccountLogin() throws Exception {
		AccountPicker.setAccount("fay@example.com");
		SplashActivity splash = open(loginScreen(), SplashActivity.class);
		click(splash, "btnGoogleLogin");
		// The splash starts the account chooser for a result. The chooser is built with that
		// intent, and its result is handed back to the splash as Android would.
		Intent chooser = shadowOf(splash).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(AccountPicker.ChooserActivity.class, new Intent(chooser)).setup().get();
		shadowOf(splash).receiveResult(chooser, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(0, loggedIn(1).getIntValue("isGuest"));
		assertEquals("google", CometPreferences.getType());
	}

	@Test
	public void qqLogin() throws Exception {
		QqSignIn.setAccount("QQ0001");
		click(newUser(), "btnQQLogin");
		String uid = loggedIn(1).getString("uid");
		// A QQ login's username is "qq" followed by the uid the server gave.
		assertEquals("qq" + uid, model().m_uname);
		assertEquals("qq", CometPreferences.getType());
	}

	@Test
	public void thirdPartyWebLogin() throws Exception {
		MainActivity screen = newUser();
		click(screen, "btnSinaLogin");
		WebViewActivity web = open(screen, WebViewActivity.class);
		WebView view = (WebView) web.findViewById(id("webView", "id"));
		// the browser fills in the page's form and is sent on to api_third_signin
		String page = http(shadowOf(view).getLastLoadedUrl(), null);
		StringBuilder form = new StringBuilder("id=weibo9");
		// Each name/value pair in the page's form is appended URL-encoded after id=weibo9, then
		// posted. The server's 302 Location is the sign-in link.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		while (m.find())
			form.append('&').append(m.group(1)).append('=').append(CometPassport.urlencode(m.group(2)));
		String next = http("/api/third", form.toString());
		assertTrue(next.contains("/api/api_third_signin?sid="));
		// a mail link, or the sign-in link on another host, signs nobody in
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:help@portal-a.example");
		// Neither a mail link nor the sign-in link moved to another host finishes the web screen.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next.replace(CometOptions.getHost(), "ads.example"));
		settle();
		assertFalse(web.isFinishing());
		// Only the real link finishes the screen and logs in, with username "sina" plus the uid.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next);
		assertTrue(web.isFinishing());
		assertEquals("sina" + loggedIn(1).getString("uid"), model().m_uname);
	}

	@Test
	public void splashButtonsAndTermsScreen() throws Exception {
		SDKTxwyPassport.setAppInfo(m_host, "651016", "key", "fuid");
		MainActivity screen = loginScreen();
		// The login screen started the terms screen first and then the splash, and open takes the
		// intents in that order.
		TermsActivity terms = open(screen, TermsActivity.class);
		SplashActivity splash = open(screen, SplashActivity.class);
		View agree = terms.findViewById(id("btnAgree", "id"));
		// Agree is enabled only while both boxes are ticked. The taps go box 1 on (disabled), box
		// 2 on (enabled), box 1 off (disabled), then box 1 on again.
		click(terms, "cbTerms1");
		assertFalse(agree.isEnabled());
		click(terms, "cbTerms2");
		assertTrue(agree.isEnabled());
		click(terms, "cbTerms1");
		assertFalse(agree.isEnabled());
		click(terms, "cbTerms1");
		agree.performClick();
		assertTrue(terms.isFinishing());
		assertTrue(CometPreferences.getAgree());
		// ten taps on the line open the app check page
		for (int i = 0; i < 10; i++)
			click(splash, "SplashLine");
		// The app check URL carries the app id set at the top of this test.
		assertTrue(shadowOf(splash).getNextStartedActivity().getStringExtra("url").startsWith("https://ko.portal-i.example/internal/appcheck?appid=651016"));
		// agreed once: the next login screen opens no terms; the close button closes both screens
		screen = loginScreen();
		splash = open(screen, SplashActivity.class);
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The splash's close button finishes both the splash and the login screen.
		splash.onTxwyCloseClick(null);
		assertTrue(splash.isFinishing() && screen.isFinishing());
	}

	@Test
	public void refusedAnswersTamperedAndRet92001() throws Exception {
		newUser();
		long time = System.currentTimeMillis() / 1000;
		// The guest sign-in form is built by hand with this request's time, so the answer can be
		// replayed against other times.
		String form = "appid=" + appid() + "&ver=2&time=" + time + "&device_id=" + SDKTxwyPassportEx.getDeviceID();
		// processSignin is private, so it is reached by reflection. Its last two arguments are
		// passed empty throughout.
		Method process = CometPassport.class.getDeclaredMethod("processSignin", org.json.JSONObject.class, long.class, String.class, String.class);
		process.setAccessible(true);
		org.json.JSONObject answer = new org.json.JSONObject(http("/api/guest", form));
		// Changing one field in a copy of the answer fails the signature check.
		process.invoke(CometPassport.model(), new org.json.JSONObject(answer.toString()).put("username", "admin"), time, "", "");
		assertEquals(string("ERROR_SIGNAUTH_FAILED"), lastNotice());
		// the same answer for another request's time (a replay)
		ShadowToast.reset();
		process.invoke(CometPassport.model(), answer, time + 1, "", "");
		assertEquals(string("ERROR_SIGNAUTH_FAILED"), lastNotice());
		settle();
		noSession();
		// the server tells this device to quit: no session, a dialog that closes the game
		StubServer.blockDevice(SDKTxwyPassportEx.getDeviceID());
		loginScreen().onGuestLoginClick(null);
		waitFor("quit dialog", () -> dialog() != null);
		assertEquals(string("ERROR_QUIT_INFO"), shadowOf(dialog()).getMessage().toString());
		noSession();
		// the untampered answer passes
		process.invoke(CometPassport.model(), answer, time, "", "");
		assertEquals(answer.getString("uid"), loggedIn(1).getString("uid"));
	}

	@Test
	public void updateCodesOneMayAndTwoMustUpdate() throws Exception {
		StubServer.setUpdate(appid(), 1, "http://update.example/v2", "Version 2 is out");
		// With update code 1, the login waits behind a prompt. Unity gets no callback until the
		// prompt's negative button is pressed.
		newUser().onGuestLoginClick(null);
		waitFor("update dialog", () -> dialog() != null);
		final AlertDialog may = dialog();
		assertTrue(unity("OnLoginCallback").isEmpty());
		may.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		loggedIn(1);
		StubServer.setUpdate(appid(), 2, "http://update.example/v3", "Version 3 is required");
		loginScreen();
		// The required-update dialog must be a new one, so the earlier prompt still being the
		// latest dialog does not end the wait.
		waitFor("required update", () -> dialog() != null && dialog() != may);
		assertEquals("Version 3 is required", shadowOf(dialog()).getMessage().toString());
		// Code 2 hides the negative button. The positive button opens the update URL through the
		// application, and no second login callback follows.
		assertFalse(dialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("http://update.example/v3", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertEquals(1, unity("OnLoginCallback").size());
	}

	/** Guest tapped again before the server answers: no wait dialog stays on screen. */
	@Test
	public void guestTappedTwiceLeavesNoWait() throws Exception {
		MainActivity screen = newUser();
		// The second tap comes before the first answer, with lastClick cleared so it is handled.
		// Every dialog shown must be closed once the login settles.
		screen.onGuestLoginClick(null);
		screen.lastClick = 0;
		screen.onGuestLoginClick(null);
		loggedIn(1);
		settle();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
	}

	@Test
	public void verifyPasswordChecksTheSavedBind() throws Exception {
		newUser().onGuestLoginClick(null);
		loggedIn(1);
		String name = CometPreferences.getUsername(), password = CometPreferences.getPassword();
		// The saved password is the bind computed from the session's sid.
		assertEquals(CometPassport.calcBind(model().m_sid), password);
		assertTrue(CometPassport.verifyPassword(name, password));
		assertFalse(CometPassport.verifyPassword(name, password + "x"));
		assertFalse(CometPassport.verifyPassword("other", password));
		// Saving the same name and password again with other values makes the check fail, so it
		// depends on more than the pair itself.
		CometPreferences.save(name, password, "", "guest");
		assertFalse(CometPassport.verifyPassword(name, password));
	}

	@Test
	public void guestLoginItsAutomaticLoginAndFlags() throws Exception {
		// Gil exists on the server for the account sign-in at the end.
		http("/api/reg", "username=gil&password=pw1");
		click(open(loginScreen(), SplashActivity.class), "btnTxwyGuest");
		assertTrue(model().m_isGuest);
		JSONObject guest = loggedIn(1);
		assertEquals(1, guest.getIntValue("isGuest"));
		assertEquals("login", CometPreferences.getGuest());
		assertTrue(info().isGuest);
		// the next start signs the same guest in with no screen, and clears the splash screen's mark
		MainActivity screen = loginScreen();
		assertEquals(guest.getString("uid"), loggedIn(2).getString("uid"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The automatic guest login clears the "login" mark that the splash's guest button saved.
		assertEquals("", CometPreferences.getGuest());
		// an account with a passport is no guest
		SDKTxwyPassport.signOut(m_host);
		screen = newUser();
		type(screen, "editUsername", "gil");
		type(screen, "editPassword", "pw1");
		signIn(screen);
		// An account sign-in after the guest session reports isGuest 0 and clears the model's
		// guest flag.
		assertEquals(0, loggedIn(3).getIntValue("isGuest"));
		assertFalse(model().m_isGuest);
	}
}
