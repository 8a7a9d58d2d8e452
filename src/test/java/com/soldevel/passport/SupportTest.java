package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.CometPreferences;
import com.soldevel.passport.model.FBFeedActivity;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.PushServiceActivity;
import com.soldevel.passport.model.TxwyEmptyActivity;
import com.soldevel.passport.model.WebViewActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.stubs.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;


/** Support, ads, app checks and local push, each from the program's start. */
public class SupportTest extends SdkTestBase {
	/**
	 * The host game's own appid, which the stub pages echo back.
	 */
	private static final String APP = "YOUR_APP_ID";

	@Test
	public void bugReportOpensTheServiceCentre() throws Exception {
		login("player1", "secret");
		m_host.ApiBugReport("7", "Hero", "1.0");
		assertTrue(page(web()).contains("Welcome player1 (game " + APP + ", server 7)"));
		// Turkish games go through the /api/login?data= sign-in to the question page
		SDKTxwyPassport.setAppInfo(m_host, "640514", "key", "fuid");
		m_host.ApiBugReport("7", "Hero", "1.0");
		String url = web();
		// That sign-in URL is only the first hop; page() follows it through to the question page.
		assertTrue(url, url.startsWith("https://www.portal-i.example/api/login?data="));
		String page = page(url);
		assertTrue(page, page.startsWith("https://cs.portal-g.example/Question/") && page.contains("Game 640514, server 7, Hero"));
	}

	@Test
	public void userCenterOpensTheUserCentre() throws Exception {
		login("player1", "secret");
		SDKTxwyPassport.userCenter(m_host, "7", "Hero", "1.0");
		String page = page(web());
		assertTrue(page, page.startsWith("http://cs.app.portal-b.example/center.php?") && page.contains("Welcome player1 (game " + APP + ", server 7)"));
	}

	@Test
	public void iLikeNeedsLoginThenOpensThePage() throws Exception {
		// A one-element array lets the lambda write a result that the test can read afterwards.
		final Boolean[] loggedIn = new Boolean[1];
		SDKTxwyPassport.ILikeDelegete delegete = islogin -> loggedIn[0] = islogin;
		SDKTxwyPassport.iLikeWithSvrID(m_host, "7", "Hero", delegete);
		assertEquals(false, loggedIn[0]);
		// Before login, the delegate hears false and no activity is started.
		assertNull(shadowOf(m_host).peekNextStartedActivity());
		login("player1", "secret");
		m_host.ApiPraise("7", "Hero");
		Intent browser = shadowOf(m_host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(page(browser.getDataString()).contains("Game " + APP + ", server 7, Hero"));
		SDKTxwyPassport.iLikeWithSvrID(m_host, "7", "Hero", delegete);
		assertEquals(true, loggedIn[0]);
	}

	@Test
	public void supportReplyAlertOpensTheServiceCentre() throws Exception {
		login("player1", "secret");
		SDKTxwyPassport.setServerID(m_host, "7");
		// The "Reply" alarm makes FBFeedActivity show this text in an alert, and its positive
		// button opens the service centre for server 7, the server setServerID set.
		StubServer.addSupportReply("player1", "We answered your question");
		fire("Reply");
		started(FBFeedActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("We answered your question", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(page(web()).contains("Welcome player1 (game " + APP + ", server 7)"));
	}

	@Test
	public void webAdAfterLogin() throws Exception {
		StubServer.setAd(APP, "http://ads.example/summer-sale", 30);
		login("player1", "secret");
		waitFor("the ad alarm", () -> alarm("TxwyAd") != null);
		fire("TxwyAd");
		assertTrue(page(web()).startsWith("http://ads.example/summer-sale "));
	}

	@Test
	public void appChecksOpenTheirLink() throws Exception {
		// Set before restart, since init reads the checks from the server only at start-up.
		StubServer.setChecks(APP, "[{\"link\":\"http://cs.portal-a.example/internal/appcheck?app=1\",\"seconds\":5}]");
		restart();
		// m_checks fills in after the new start's init has read the server.
		waitFor("the checks", () -> PassportHelper.model(m_host).m_checks.length() > 0);
		login("player1", "secret");
		fire("CheckApp");
		TxwyEmptyActivity check = started(TxwyEmptyActivity.class);
		// TxwyEmptyActivity hands the check's link on to a view intent.
		assertEquals("http://cs.portal-a.example/internal/appcheck?app=1", shadowOf(check).getNextStartedActivity().getDataString());
	}

	@Test
	public void localPushShowsTheNotification() throws Exception {
		StubServer.setPushNotifications(APP, "[{\"id\":3,\"title\":\"Raid\",\"body\":\"The raid begins\",\"time_zone\":\"Asia/Tokyo\","
				+ "\"start_time\":\"2099-01-01 20:00:00\",\"stop_time\":\"2099-01-01 22:00:00\"}]");
		restart();
		waitFor("the push alarm", () -> alarm("pushService") != null);
		fire("pushService");
		Notification shown = notification(3);
		assertEquals("Raid", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNotNull("Android shows no notification without an icon", shown.getSmallIcon());
	}

	@Test
	public void noAdOnRet99002AndTheReceiverDefaultBranch() throws Exception {
		login("player1", "secret");
		// The log entry under this tag shows the showad answer has been read, so the missing
		// TxwyAd alarm cannot be a reply still on its way.
		waitFor("the showad answer", () -> !ShadowLog.getLogsForTag("api/showad not open ret:").isEmpty());
		assertNull(alarm("TxwyAd"));
		// setPush's alarm carries no flag the receiver knows: it opens PushServiceActivity, which shows the notification
		CometPassport.model().setPush(m_host, "Come back", "Daily bonus", "", 60000);
		// setPush's alarm is found by its FLAG value AdMob.
		fire("AdMob");
		started(PushServiceActivity.class);
		assertEquals("Come back", notification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	// The program starts again, after init has read the server once: this start reads what the test put there.
	private void restart() throws Exception {
		// A non-empty push service value is the sign that the first init is done; building the new
		// host before then could let the two starts' reads overlap.
		waitFor("the first init", () -> CometPreferences.getPushService().length() > 0);
		// setup() takes the new host activity through its start-up lifecycle, and it replaces
		// m_host for the rest of the test.
		m_host = Robolectric.buildActivity(jp.soldevel.and.mmdsg.MainActivity.class).setup().get();
	}

	// The broadcast of the alarm set with this FLAG, or null.
	private static Intent alarm(String flag) {
		// The first alarm whose saved intent has this FLAG wins, and flag.equals also covers
		// alarms that carry no FLAG.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (flag.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("FLAG")))
				return shadowOf(alarm.operation).getSavedIntent();
		return null;
	}

	// Plays that alarm going off: Android sends its broadcast to the app. (Not PendingIntent.send(): Robolectric
	// keeps PendingIntents across tests, and a dropped PassportHelper's finalize() makes some with an old context.)
	private static void fire(String flag) throws Exception {
		assertNotNull("no " + flag + " alarm", alarm(flag));
		// The saved intent is sent as an ordinary broadcast, and settle() lets the receiver's work
		// run before the test goes on.
		RuntimeEnvironment.getApplication().sendBroadcast(alarm(flag));
		settle();
	}

	// Waits until cls is the activity started last (the SDK starts some from its threads), then opens it.
	private static <T extends Activity> T started(Class<T> cls) throws Exception {
		// The peek leaves the intent queued, and only the activity started last is compared.
		waitFor(cls.getSimpleName(), () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && cls.getName().equals(next.getComponent().getClassName());
		});
		return open(null, cls);
	}

	// The URL the WebViewActivity started last loads.
	private static String web() throws Exception {
		// Each call waits for a new WebViewActivity, so each page a test reads must come from its
		// own start.
		return shadowOf((WebView) started(WebViewActivity.class).findViewById(id("webView", "id"))).getLastLoadedUrl();
	}

	private static Notification notification(int id) {
		// Gives null when no notification with that id is showing.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}
}
