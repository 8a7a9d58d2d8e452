/*
 * Robolectric tests that change accounts through the Unity-facing Api calls and SDKTxwyPassport,
 * then check PassportHelper's fields, the saved CometPreferences, the last notice and the
 * callbacks sent to Unity. Each test logs in first, where a null name means guest. The helpers
 * open the bind screen, fill it and press sign-up, or bind Facebook and wait for its first reply
 * message.
 */
package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.EditText;

import com.soldevel.passport.model.CometPreferences;
import com.soldevel.passport.model.GuestBindActivity;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.SplashActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.stubs.StubServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Account actions from the program's start: sign out, guest bind and upgrade, bind Facebook. */
public class AccountTest extends SdkTestBase {
	/**
	 * Messages handed back by SDK callbacks, in order. bindFB waits only until this list is not
	 * empty, so it is cleared before a second bind.
	 */
	private final List<String> m_results = new ArrayList<String>();

	/** Unity's ApiLogin with nothing saved: the login screen opens and, with no auto-login, starts the splash screen. */
	private MainActivity openLogin() {
		MainActivity main = loginScreen();
		assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		return main;
	}

	private GuestBindActivity bindScreen(String name, String password) {
		m_host.ApiGuestBind();
		GuestBindActivity screen = open(m_host, GuestBindActivity.class);
		// A null name leaves the username field as the screen filled it.
		if (name != null)
			((EditText) screen.findViewById(id("RegeditUsername", "id"))).setText(name);
		((EditText) screen.findViewById(id("RegeditPassword", "id"))).setText(password);
		GuestBindActivity.lastClick = 0;
		screen.findViewById(id("RegsignUpBtn", "id")).performClick();
		return screen;
	}

	private PassportHelper model() {
		return PassportHelper.model(m_host);
	}

	private void bindFB(String fbid) throws Exception {
		SDKTxwyPassport.bindFB(m_host, fbid, "fan@mail.example", msg -> m_results.add(msg));
		waitFor("bindfb", () -> !m_results.isEmpty());
	}

	@Test
	public void signOutEndsTheSessionAndAutoLogin() throws Exception {
		StubServer.setAd("YOUR_APP_ID", "http://ads.example/a", 60);
		login(null, null);
		AlarmManager alarms = (AlarmManager) m_host.getSystemService(Context.ALARM_SERVICE);
		// The login sets two alarms here, the reply alarm and the ad alarm configured by setAd;
		// sign-out must cancel both.
		waitFor("reply and ad alarms", () -> shadowOf(alarms).getScheduledAlarms().size() == 2);
		assertEquals("guest", CometPreferences.getType());

		m_host.ApiSignOut();
		settle();
		assertEquals(string("MSG_BYE"), lastNotice());
		assertEquals("", model().m_sid);
		// Joining the three saved values checks in one assert that all of them are empty.
		assertEquals("", CometPreferences.getPassword() + CometPreferences.getType() + CometPreferences.getFacebookID());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		openLogin(); // the next ApiLogin shows the login screen: no auto-login
		settle();
		// Still only the first login's callback, because the login screen that openLogin shows has
		// not logged anyone in.
		assertEquals(1, unity("OnLoginCallback").size());
	}

	@Test
	public void guestBindMakesANamedAccount() throws Exception {
		login(null, null);
		assertTrue(model().m_isGuest);
		GuestBindActivity screen = bindScreen("ann", "pw1");
		// The bind screen finishes itself only after the bind succeeds.
		waitFor("bind", () -> screen.isFinishing());
		assertFalse(model().m_isGuest);
		assertEquals("ann", model().m_uname);
		assertEquals("upgraded", CometPreferences.getGuest());

		m_host.ApiGuestBind();
		assertEquals(string("MSG_NOT_GUEST"), lastNotice());
		// An account that is no longer a guest gets a notice and no bind screen.
		assertNull(shadowOf(m_host).getNextStartedActivity());

		m_host.ApiLogin(); // the next start logs the device's account in, by its new name
		open(m_host, MainActivity.class);
		// The second OnLoginCallback comes from the auto-login, and its JSON must report isGuest
		// 0.
		waitFor("auto-login", () -> unity("OnLoginCallback").size() == 2);
		assertTrue(unity("OnLoginCallback").get(1).contains("\"isGuest\":0"));
		assertEquals("ann", model().m_uname);
	}

	@Test
	public void guestUpgradeTellsTheGame() throws Exception {
		login(null, null);
		SDKTxwyPassport.guestUpgrade(m_host, () -> m_results.add("upgraded"));
		GuestBindActivity screen = open(m_host, GuestBindActivity.class);
		((EditText) screen.findViewById(id("RegeditUsername", "id"))).setText("ben");
		((EditText) screen.findViewById(id("RegeditPassword", "id"))).setText("pw2");
		// This calls the click handler directly; success shows through the guestUpgrade callback
		// and the saved guest state.
		screen.onGuestBindClick(null);
		waitFor("upgrade", () -> !m_results.isEmpty());
		assertEquals("upgraded", CometPreferences.getGuest());
		assertFalse(SDKTxwyPassport.getPassportInfo(m_host).isGuest);
	}

	@Test
	public void bindFacebook() throws Exception {
		login("cat", "pw3");
		bindFB("4242");
		assertEquals("[success]", m_results.toString());
		// The id passed as the string "4242" comes back as the number 4242 in the passport info.
		assertEquals(4242L, SDKTxwyPassport.getPassportInfo(m_host).facebookid);
	}

	@Test
	public void refusedBindsKeepTheAccount() throws Exception {
		login("dan", "pw4");
		bindFB("77");
		// The first account keeps Facebook id 77 and the name dan; the guest that logs in after
		// sign-out then tries both.
		m_host.ApiSignOut();
		settle();
		login(null, null);
		m_results.clear();
		bindFB("77");
		assertEquals("[this Facebook account is bound to another account]", m_results.toString());

		GuestBindActivity screen = bindScreen("dan", "pw5");
		// The refusal arrives only as a notice; the screen stays open and the user stays a guest.
		waitFor("refusal", () -> "username dan is taken".equals(lastNotice()));
		assertFalse(screen.isFinishing());
		assertTrue(model().m_isGuest);
	}

	@Test
	public void guestBindChecksFieldsBeforeAnyRequest() throws Exception {
		login(null, null);
		GuestBindActivity screen = bindScreen(null, "pw6");
		// A missing name is caught before any request is made, and the same is true below for an
		// empty password.
		assertEquals(string("MSG_INPUT_USERNAME"), lastNotice());
		((EditText) screen.findViewById(id("RegeditUsername", "id"))).setText("eve");
		((EditText) screen.findViewById(id("RegeditPassword", "id"))).setText("");
		GuestBindActivity.lastClick = 0;
		screen.onGuestBindClick(null);
		settle();
		assertEquals(string("MSG_INPUT_PASSWORD"), lastNotice());
		assertTrue(model().m_isGuest);
		// Closing finishes the screen with no bind.
		screen.onCloseClick(null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void oldGameSetsAPasswordForTheGuestName() throws Exception {
		// Under these app settings, the username field is disabled and the bind keeps the guest's
		// own name, only adding a password.
		SDKTxwyPassport.setAppInfo(m_host, "1443", "key", "");
		login(null, null);
		String name = model().m_uname;
		GuestBindActivity screen = bindScreen(null, "pw7");
		assertFalse(screen.findViewById(id("RegeditUsername", "id")).isEnabled());
		waitFor("guestpwd", () -> screen.isFinishing());
		assertFalse(model().m_isGuest);
		assertEquals(name, model().m_uname);
	}
}
