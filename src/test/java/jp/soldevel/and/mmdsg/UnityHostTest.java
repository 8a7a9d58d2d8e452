package jp.soldevel.and.mmdsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.soldevel.passport.SdkTestBase;
import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.WebViewActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.security.MessageDigest;
import java.util.Collections;

import standin.Recorder;

/** Google Play Games and the utilities, called the way the game calls them from the start. */
public class UnityHostTest extends SdkTestBase {

	@Test
	public void playGamesAchievementsAndLeaderboards() throws Exception {
		GoogleApiClient.setGamesAccount("player@example.com");
		// Arguments go by position: command, achievement id, request code, leaderboard id, score,
		// and a second request code, as the later calls show.
		m_host.ApiCheckConnected("GatUpdateAchievement", "first_win", 0, "", 0, 0);
		// The unlock finishes asynchronously, so the test waits before reading the list.
		waitFor("the achievement", () -> !Games.Achievements.m_unlocked.isEmpty());
		assertEquals(Collections.singletonList("first_win"), Games.Achievements.m_unlocked);
		m_host.ApiCheckConnected("GatUpdateRanking", "", 0, "power", 1200, 0);
		assertEquals(Collections.singletonList("power:1200"), Games.Leaderboards.m_scores);
		m_host.ApiCheckConnected("GatShowAchievement", "", 5, "", 0, 0);
		ShadowActivity.IntentForResult shown = shadowOf(m_host).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown.intent.getAction());
		// The third argument of GatShowAchievement becomes the request code of the started screen.
		assertEquals(5, shown.requestCode);
		m_host.ApiCheckConnected("GatShowRanking", "", 0, "power", 0, 6);
		shown = shadowOf(m_host).getNextStartedActivityForResult();
		assertEquals("power", shown.intent.getStringExtra("leaderboardId"));
		assertEquals(6, shown.requestCode);
	}

	@Test
	public void signInResolutionRunsTheRequestOnce() throws Exception {
		m_host.ApiCheckConnected("GatUpdateRanking", "", 0, "power", 900, 0);
		waitFor("the sign-in screen", () -> shadowOf(m_host).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult signIn = shadowOf(m_host).getNextStartedActivityForResult();
		// 9988 is the request code of the sign-in resolution; until it returns, no score has been
		// sent.
		assertEquals(9988, signIn.requestCode);
		assertTrue(Games.Leaderboards.m_scores.isEmpty());
		// the player picks an account on the sign-in screen, which hands its result back to the game
		GoogleApiClient.setGamesAccount("player@example.com");
		// Robolectric does not deliver activity results by itself, so the sign-in screen is built
		// from a copy of the started intent and its result is handed to the host by hand.
		Activity screen = Robolectric.buildActivity(GoogleApiClient.SignInActivity.class, new Intent(signIn.intent)).setup().get();
		shadowOf(m_host).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		waitFor("the score", () -> !Games.Leaderboards.m_scores.isEmpty());
		assertEquals(Collections.singletonList("power:900"), Games.Leaderboards.m_scores);
		// leaving the game and connecting again does not replay it
		m_host.onStop();
		m_host.ApiConnectGoogle();
		settle();
		assertEquals(1, Games.Leaderboards.m_scores.size());
	}

	@Test
	public void pingTellsWhichHostAnswers() {
		// Loopback answers, and a name in the reserved .invalid domain never resolves.
		assertTrue(CometPassport.ping("127.0.0.1"));
		assertFalse(CometPassport.ping("no-such-host.invalid"));
	}

	@Test
	public void deviceDetails() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The expected path is built from the external storage directory and the package name,
		// under Android/obb with the main.1 prefix.
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/main.1." + m_host.getPackageName() + ".obb",
				SDKTxwyPassport.getObb(m_host));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
		// The MAC address is read from the WifiManager's connection info, so the shadowed manager
		// is given one with a known address.
		shadowOf((WifiManager) m_host.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("0a:1b:2c:3d:4e:5f", SDKTxwyPassportEx.getMacAddress());
		assertEquals(Settings.Secure.getString(m_host.getContentResolver(), Settings.Secure.ANDROID_ID), SDKTxwyPassportEx.getDeviceID());
		// The expected key is the Base64 of the SHA-1 digest of the first signing certificate,
		// trimmed of the line break that Base64.DEFAULT appends.
		byte[] signature = m_host.getPackageManager().getPackageInfo(m_host.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature), Base64.DEFAULT).trim(),
				SDKTxwyPassportEx.getFacebookHashKey(m_host));
		SDKTxwyPassportEx.gaTracker("shop", "buy", "sword", 1L);
		// The call is checked through Recorder's log: the sent map holds the category, action and
		// label, but not the value 1L.
		assertTrue(Recorder.m_calls.contains("Tracker.send(YOUR_GA_TRACKING_ID, txwy, {category=shop, action=buy, label=sword})"));
	}

	@Test
	public void platformAndAppInfoSteerLaterCalls() throws Exception {
		// Platform and app info are settings that the later userCenter call reads: app id 34051
		// shows up as appid in the user-centre URL, and server id 7 as s.
		SDKTxwyPassportEx.setPlatform(SDKTxwyPassportEx.TXWY_PLATFORM_COMETID);
		SDKTxwyPassportEx.setAppInfoEx(m_host, "34051", "key", "", "fbapp");
		SDKTxwyPassport.userCenter(m_host, "7", "Hero", "1.0");
		// userCenter opens WebViewActivity asynchronously; peek leaves the intent in place for
		// getNextStartedActivity below.
		waitFor("the user centre", () -> {
			Intent next = shadowOf(m_host).peekNextStartedActivity();
			return next != null && WebViewActivity.class.getName().equals(next.getComponent().getClassName());
		});
		String url = shadowOf(m_host).getNextStartedActivity().getStringExtra("url");
		assertTrue(url, url.startsWith("http://cs.app.portal-c.example/center.php?appid=34051&s=7&"));
	}
}
