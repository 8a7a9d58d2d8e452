/*
 * Checks the SDK's sharing entry points after a guest or Facebook login made through SdkTestBase's
 * helpers. Each SDK call starts an activity, which the test opens before waiting on the result.
 * Results are read from the feed delegate's reports, the Facebook posts recorded in
 * Request.m_posts, the requests in WebDialog.m_requests, or the WeChat messages in
 * WXAPIFactory.m_sent. m_feeds is a per-test list of what feedDelegete reported, in order.
 * feedAndWait expects exactly one "success" report and returns the last post recorded.
 */
package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.soldevel.passport.model.FBFeedActivity;
import com.soldevel.passport.model.FBInviteActivity;
import com.soldevel.passport.model.HttpHelper;
import com.soldevel.passport.model.InventoryActivity;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.WebViewActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Sharing: Facebook feeds, the share sheet, the server's share prompt, invites and the friends list. */
public class SharingTest extends SdkTestBase {
	/**
	 * The device's Facebook friends for the friends-list test: two entries, with ids fb2 and fb3.
	 */
	private static final String FRIENDS = "[{\"id\":\"fb2\",\"name\":\"Bo\"},{\"id\":\"fb3\",\"name\":\"Cy\"}]";
	private static final String GAME = "http://game.example/play";
	private final List<String> m_feeds = new ArrayList<String>();
	/**
	 * Each feed result is appended, so a count of 1 means exactly one report so far.
	 */
	private final SDKTxwyPassport.feedDelegete m_delegate = new SDKTxwyPassport.feedDelegete() {
		public void txwyDidFeed(String result) {
			m_feeds.add(result);
		}
	};

	/**
	 * Signs in from the Unity host's login call, as a guest or with Facebook; the device's Facebook
	 * account has the given friends (JSON), or there is none when null.
	 */
	private void login(String facebookFriends, boolean facebook) throws Exception {
		// A null friends list leaves the device with no Facebook account, which the "session not
		// open" tests rely on.
		if (facebookFriends != null)
			Session.setAccount("fb1", "Al", "token1", new JSONArray(facebookFriends));
		if (!facebook) {
			// A null boolean is not allowed, so this call goes to SdkTestBase's login(String,
			// String), where a null name means a guest login.
			login(null, null);
			return;
		}
		loginScreen().findViewById(id("btnFacebook", "id")).performClick();
		// The wait is for exactly one callback, since each test logs in once.
		waitFor("login", () -> unity("OnLoginCallback").size() == 1);
	}

	private Bundle feedAndWait(String what) throws Exception {
		open(m_host, FBFeedActivity.class);
		waitFor(what, () -> m_feeds.size() == 1);
		assertEquals("success", m_feeds.get(0));
		// When one feed makes more than one post, the last post is returned, as with the photo
		// followed by its tags.
		return Request.m_posts.get(Request.m_posts.size() - 1);
	}

	@Test
	public void feedPostsTheMessageAndLink() throws Exception {
		login("[]", false);
		SDKTxwyPassport.feed(m_host, new URL(GAME), "Come and play", m_delegate);
		Bundle post = feedAndWait("feed");
		assertEquals("me/feed", post.getString("path"));
		assertEquals("Come and play", post.getString("message"));
		assertEquals(GAME, post.getString("link"));
		assertEquals(string("MSG_SHARE_SUCCESS"), lastNotice());
	}

	@Test
	public void feedWithImagePostsThePhoto() throws Exception {
		login("[]", false);
		Bitmap image = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		SDKTxwyPassport.feedWithImage(m_host, new URL(GAME), "My castle", image, m_delegate);
		Bundle post = feedAndWait("feed with image");
		assertEquals("me/photos", post.getString("path"));
		assertEquals("My castle", post.getString("message"));
		assertEquals(GAME, post.getString("link"));
		// The bitmap posted is the very instance passed to feedWithImage.
		assertTrue(image == post.getParcelable("source"));
		assertEquals(string("MSG_SHARE_SUCCESS"), lastNotice());
	}

	/** The photo shares' Facebook logins are cancelled: the wait closes and the delegate hears why. */
	@Test
	public void feedWithImageCancelledReports() throws Exception {
		// No Facebook account: each photo share reports "session not open" and finishes its
		// screen.
		login(null, false);
		SDKTxwyPassport.feedWithImage(m_host, new URL(GAME), "My castle", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), m_delegate);
		FBFeedActivity feed = open(m_host, FBFeedActivity.class);
		waitFor("no session", () -> m_feeds.size() == 1);
		assertEquals("session not open", m_feeds.get(0));
		assertTrue(feed.isFinishing());
		// The wait dialog shown for the share must be closed once the report arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		m_feeds.clear();
		SDKTxwyPassport.feedWithImageAndTags(m_host, new URL(GAME), "With Bo", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), new JSONArray(), m_delegate);
		feed = open(m_host, FBFeedActivity.class);
		waitFor("no session for tags", () -> m_feeds.size() == 1);
		assertEquals("session not open", m_feeds.get(0));
		assertTrue(feed.isFinishing());
	}

	@Test
	public void feedWithImageFilePostsThePicture() throws Exception {
		login("[]", false);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(file);
		// An 8-bit 12 by 7 PNG is written to the cache. The post's source must decode back to
		// those dimensions.
		Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		SDKTxwyPassport.feedWithImageFile(m_host, new URL(GAME), "Screenshot", file.getPath(), m_delegate);
		Bundle post = feedAndWait("feed with image file");
		assertEquals("me/photos", post.getString("path"));
		assertEquals("Screenshot", post.getString("message"));
		Bitmap sent = post.getParcelable("source");
		assertEquals(12, sent.getWidth());
		assertEquals(7, sent.getHeight());
		assertEquals(string("MSG_SHARE_SUCCESS"), lastNotice());
	}

	@Test
	public void feedWithImageAndTagsTagsThePhoto() throws Exception {
		login("[]", false);
		// One tag for friend fb2. The tags are posted to the photo's id after the photo post.
		JSONArray tags = new JSONArray().put(new JSONObject().put("tag_uid", "fb2"));
		SDKTxwyPassport.feedWithImageAndTags(m_host, new URL(GAME), "With Bo",
				Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), tags, m_delegate);
		Bundle tagged = feedAndWait("feed with tags");
		// The first post is the photo. The second, returned by feedAndWait, goes to that photo's
		// id plus "/tags".
		Bundle photo = Request.m_posts.get(0);
		assertEquals("me/photos", photo.getString("path"));
		assertEquals("With Bo", photo.getString("message"));
		assertEquals(photo.getString("id") + "/tags", tagged.getString("path"));
		assertEquals(tags.toString(), tagged.getString("tags"));
	}

	/** Two feeds before Facebook answers: the second falls in the 30 s throttle; with no Facebook account the delegate hears why. */
	@Test
	public void feedIsThrottledAndNeedsASession() throws Exception {
		login(null, false);
		SDKTxwyPassport.feed(m_host, new URL(GAME), "Come and play", m_delegate);
		// A guest with no Facebook account gets "session not open", and nothing is posted.
		FBFeedActivity noSession = open(m_host, FBFeedActivity.class);
		waitFor("no session", () -> m_feeds.size() == 1);
		assertEquals("session not open", m_feeds.get(0));
		assertTrue(noSession.isFinishing());
		assertTrue(Request.m_posts.isEmpty());

		Session.setAccount("fb1", "Al", "token1", new JSONArray());
		m_feeds.clear();
		// a double tap: both screens ask Facebook before it answers
		SDKTxwyPassport.feed(m_host, new URL(GAME), "Come and play", m_delegate);
		SDKTxwyPassport.feed(m_host, new URL(GAME), "Come and play", m_delegate);
		// Both screens are only created, so both ask Facebook before either answer arrives. Only
		// one post and one report may follow.
		Robolectric.buildActivity(FBFeedActivity.class, shadowOf(m_host).getNextStartedActivity()).create();
		Robolectric.buildActivity(FBFeedActivity.class, shadowOf(m_host).getNextStartedActivity()).create();
		waitFor("first feed", () -> m_feeds.size() == 1);
		settle();
		assertEquals(1, Request.m_posts.size());
		assertEquals(1, m_feeds.size());
	}

	/** With WeChat installed the sheet sends the text to the timeline or a chat. */
	@Test
	public void shareSheetSendsToWeChat() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// WeChat counts as installed once a package with its name is present.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		// a game that has a WeChat app id
		SDKTxwyPassport.setAppInfo(m_host, "10000000", "key", "fuid");
		login(null, false);
		SDKTxwyPassport.shareToLine(m_host, "Join my guild", new URL(GAME));
		WXEntryActivity sheet = open(m_host, WXEntryActivity.class);
		sheet.findViewById(id("wxButton", "id")).performClick();
		// The first WeChat button sends but keeps the sheet open. The second sends and closes it.
		// Two requests follow: a chat, then the timeline, each carrying the text.
		assertFalse(sheet.isFinishing());
		sheet.findViewById(id("weixinButton", "id")).performClick();
		assertTrue(sheet.isFinishing());
		assertEquals(2, WXAPIFactory.m_sent.size());
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.m_sent.get(i);
			assertEquals(scenes[i], req.scene);
			assertEquals("Join my guild", ((WXTextObject) req.message.mediaObject).text);
		}
	}

	/** Without WeChat its buttons are hidden; LINE opens the browser with the text; cancel closes. */
	@Test
	public void shareSheetWithoutWeChatOpensLine() throws Exception {
		login(null, false);
		// ApiTextShare opens the same sheet with the host's own text.
		m_host.ApiTextShare();
		WXEntryActivity sheet = open(m_host, WXEntryActivity.class);
		// Without WeChat installed, both WeChat buttons are invisible.
		assertEquals(View.INVISIBLE, sheet.findViewById(id("wxButton", "id")).getVisibility());
		assertEquals(View.INVISIBLE, sheet.findViewById(id("weixinButton", "id")).getVisibility());
		sheet.onlineClick(null);
		assertTrue(sheet.isFinishing());
		Intent browser = shadowOf(sheet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The LINE button opens a browser view whose URL carries the share text percent-encoded.
		assertEquals("http://line.me/R/msg/text/?%E8%BF%99%E6%98%AF%E6%B5%8B%E8%AF%95%E5%88%86%E4%BA%AB", browser.getDataString());

		m_host.ApiTextShare();
		sheet = open(m_host, WXEntryActivity.class);
		sheet.findViewById(id("cancelButton", "id")).performClick();
		assertTrue(sheet.isFinishing());
		// Cancel closes the sheet and sends nothing.
		assertTrue(WXAPIFactory.m_sent.isEmpty());
	}

	@Test
	public void shareSheetPostsToFacebook() throws Exception {
		login("[]", false);
		SDKTxwyPassport.shareToLine(m_host, "Join my guild", new URL(GAME));
		WXEntryActivity sheet = open(m_host, WXEntryActivity.class);
		// The sheet's Facebook button starts the feed screen from the sheet itself, and the post
		// carries the sheet's text and link.
		sheet.findViewById(id("thirdButton", "id")).performClick();
		open(sheet, FBFeedActivity.class);
		waitFor("post", () -> Request.m_posts.size() == 1);
		settle();
		Bundle post = Request.m_posts.get(0);
		assertEquals("me/feed", post.getString("path"));
		assertEquals("Join my guild", post.getString("message"));
		assertEquals(GAME, post.getString("link"));
		assertEquals(string("MSG_SHARE_SUCCESS"), lastNotice());
		assertTrue(sheet.isFinishing());
	}

	/** The storefront asks the server whether to prompt; sharing is posted and reported back. */
	@Test
	public void serverSharePromptFeedsAndReports() throws Exception {
		login("[]", false);
		// Buying opens the charge page in a WebView.
		SDKTxwyPassport.buy(m_host, "7", "gold", 1, null);
		WebViewActivity charge = open(m_host, WebViewActivity.class);
		WebView page = (WebView) charge.findViewById(id("webView", "id"));
		// the charge page's Google Play link
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "comet://sdk_googleplay_payment");
		InventoryActivity store = open(charge, InventoryActivity.class);
		waitFor("share prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "Share this game with your friends?"
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the looper runs what the positive button posted before the feed screen is opened.
		shadowOf(Looper.getMainLooper()).idle();
		open(store, FBFeedActivity.class);
		waitFor("post", () -> Request.m_posts.size() == 1);
		assertEquals("I am playing game YOUR_APP_ID on server 7", Request.m_posts.get(0).getString("message"));
		String uid = PassportHelper.model(m_host).m_uid;
		String ask = "uid=" + uid + "&appid=YOUR_APP_ID&svrid=7";
		// The share endpoint is asked again until it reports ret 1 for this uid, app and server,
		// which shows the share was reported back.
		waitFor("share reported", () -> HttpHelper.post("http://manage.xgc.portal-b.example/interfaces/isshare.ashx", ask).getInt("ret") == 1);
		assertEquals(string("MSG_SHARE_SUCCESS"), lastNotice());
	}

	@Test
	public void inviteSendsFacebookRequest() throws Exception {
		login("[]", false);
		SDKTxwyPassport.snsInviteWithTitle(m_host, "Help me", "Come and play with me");
		FBInviteActivity invite = open(m_host, FBInviteActivity.class);
		// The invite screen sends one request through WebDialog, carrying the title and message,
		// and then finishes.
		waitFor("request", () -> WebDialog.m_requests.size() == 1);
		assertEquals("Help me", WebDialog.m_requests.get(0).getString("title"));
		assertEquals("Come and play with me", WebDialog.m_requests.get(0).getString("message"));
		assertTrue(invite.isFinishing());
	}

	/** A Facebook login uploads the friends; the list comes back from the server. */
	@Test
	public void friendsListComesFromTheServer() throws Exception {
		login(FRIENDS, true);
		// A Facebook login uploads the friends, and the upload's result is logged once under this
		// tag.
		waitFor("friend upload", () -> ShadowLog.getLogsForTag("susupdate result").size() == 1);
		final List<JSONArray> got = new ArrayList<JSONArray>();
		SDKTxwyPassport.snsGetFriend(m_host, new SDKTxwyPassport.snsGetDelegete() {
			public void txwyDidGet(JSONArray friends) {
				got.add(friends);
			}
		});
		waitFor("friends", () -> got.size() == 1);
		assertEquals(2, got.get(0).length());
		// The server's list renames the fields: the Facebook id comes back as thirdid and the name
		// as thirdname, in upload order.
		assertEquals("fb2", got.get(0).getJSONObject(0).getString("thirdid"));
		assertEquals("Cy", got.get(0).getJSONObject(1).getString("thirdname"));
	}
}
