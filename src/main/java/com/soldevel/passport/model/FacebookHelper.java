/*
 * Wraps the Facebook SDK session for the passport module. It logs in and signs the user into the
 * passport service with their Facebook id, posts links, photos and tagged photos, opens the invite
 * and feed screens, uploads friend lists and logs app events. One shared instance comes from
 * model(). Most entry points do nothing when CometOptions.lang is Locale.CHINA. Posting results
 * reach the game through PassportHelper's m_feed_delegete.txwyDidFeed, which gets "success" or an
 * error message. Those callbacks finish CometOptions.InviteActivity, so that field must be set
 * first. The hosting activity forwards onCreate, onSaveInstanceState, onStop and onActivityResult
 * here, and onCreate must come first because it creates statusCallback.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.soldevel.passport.sdk.SDKTxwyPassport;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper extends Activity {

	/**
	 * When the session opens, fetches /me. If no passport uid is held, the app id is not a
	 * no-login one, and no Facebook login is flagged, it stores the graph data and name and signs
	 * in with the Facebook id and token. Otherwise, for a no-login app with FBFeedActivity open,
	 * it shows MSG_FACEBOOK_LOGIN and finishes that activity.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				// Captured before the asynchronous /me request, so signWithFbid gets the token of
				// the session that opened.
				final String accessToken = session.getAccessToken();
				// make request to the /me API
				
				Request.executeBatchAsync(Request.newMeRequest(session, new Request.GraphUserCallback() {
					
					@Override
					public void onCompleted(GraphUser user, Response response) { // callback  
						// after Graph API response with user
						// object
						if (user != null && user.getId()!=null ) {
							if(PassportHelper.model(CometOptions.appActivity).m_uid.isEmpty() 
									&& !GameInfo.getNoLoginID(PassportHelper.model(CometOptions.appActivity).m_appid)){
								Log.e("Login", ""+PassportHelper.model(CometOptions.appActivity).is_facebook_login);
								// While is_facebook_login is set, a repeated callback stores
								// nothing and signs nothing.
								if(!PassportHelper.model(CometOptions.appActivity).is_facebook_login){
									
									JSONObject j_obj = response.getGraphObject().getInnerJSONObject();
									Log.e("login fb data", j_obj.toString());
									PassportHelper.model(CometOptions.appActivity).m_data= j_obj;
									
										
										PassportHelper.model(CometOptions.appActivity).m_fb_name = user.getName();
										CometPreferences.saveFacebookName(user.getName());
										String  fb_id = user.getId();
										CometPassport.model().signWithFbid(fb_id, accessToken,CometOptions.appActivity);
									
									
								}
							}else{
								if(GameInfo.getNoLoginID(PassportHelper.model(CometOptions.appActivity).m_appid)
										&& CometOptions.FBFeedActivity != null){
									NotifyWnd.show(CometOptions.appActivity
											.getString(CometOptions.appActivity
															.getApplicationContext()
															.getResources()
															.getIdentifier(
																	"MSG_FACEBOOK_LOGIN",
																	"string",
																	CometOptions.appActivity
																			.getPackageName())));
									CometOptions.FBFeedActivity.finish();
								}
							}
						}
					}
				}));
			}
		}
	}

	
	/**
	 * Created on the first model() call and then returned by every later call.
	 */
	private static FacebookHelper m_obj = null;

	/**
	 * Uses a reference comparison, so only the Locale.CHINA constant itself turns the features
	 * off; an equal Locale built some other way leaves them on.
	 */
	private boolean isEnable() {
		return CometOptions.lang != Locale.CHINA;
	}
	/**
	 * Publish permission asked for by feed and feedWithImageAndTags, and used as the open
	 * permissions in feedWithImage.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");


	/**
	 * Stays null until onCreate runs with the features enabled; doLogin and onStart hand it to the
	 * session.
	 */
	private Session.StatusCallback statusCallback = null;
	/**
	 * Returns true for an empty subset, and false at the first element the superset lacks.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
  
	/**
	 * Every activation also logs the completed-registration event.
	 */
	public void activateApp(Context context, String appId) {
		if(isEnable()){
			AppEventsLogger.activateApp(context, appId);
			completedRegistration(context);
		}
	}

	public static FacebookHelper model() {
		if (m_obj != null)
			return m_obj;
		m_obj = new FacebookHelper();
		return m_obj;
	}

	/**
	 * The app_id argument is not read. A new session built with PassportHelper's Facebook app id
	 * replaces the active one and opens for publish_actions with no callback.
	 */
	public void auth(Activity self, String app_id) {
		Session session = Session.getActiveSession();
		Session.OpenRequest openReq = new Session.OpenRequest(self);
		openReq.setCallback(null);
		List<String> permissions = new ArrayList<String>();
		permissions.add("publish_actions");
		openReq.setPermissions(permissions);
		String appID = PassportHelper.model(self).m_facebook_app_id;
		session = new Session.Builder(self).setApplicationId(appID).build();
		Session.setActiveSession(session);
		session.openForPublish(openReq);
	}

	public void completedRegistration(Context context) {
		if(isEnable()){
			String appID = PassportHelper.model(context).m_facebook_app_id;
			AppEventsLogger logger = AppEventsLogger.newLogger(context,
					appID, null);
			logger.logEvent("fb_mobile_complete_registration");
		}
	}

	 
	public void doLogin(Activity self) {
		
		// This one app id takes a web login instead. WebViewActivity opens on the passport's
		// "facebook" third-party URL with request code 1, and the language check is skipped.
		if(PassportHelper.model(self).m_appid.equals("143514")){
			Intent intent = new Intent();
			intent.putExtra("url", CometPassport.model().getThirdURL("facebook"));
			intent.setClass(self, WebViewActivity.class);
			
			self.startActivityForResult(intent, 1);
		}
		else if(isEnable()){
			Session session = Session.getActiveSession();
			// A session with no application id is rebuilt and made active; an empty configured app
			// id falls back to the default Session constructor.
			if (session == null || session.getApplicationId() == null) {
				String appID = PassportHelper.model(self).m_facebook_app_id;
				if (appID != null && appID.length()>0) {
					session = new Session.Builder(self).setApplicationId(appID).build();
				} else {
					session = new Session(self);
				}
				Session.setActiveSession(session);
			}
			// A session that is neither opened nor closed, such as a newly built one, opens for
			// read with user_friends. Any other session goes through openActiveSession with the
			// login UI allowed.
			if (!session.isOpened() && !session.isClosed()) {
				Session.OpenRequest openReq = new Session.OpenRequest(self);
				List<String> permissions = new ArrayList<String>();
				permissions.add("user_friends");
				openReq.setCallback(statusCallback).setPermissions(permissions);
				session.openForRead(openReq);
			} else {
				Session.openActiveSession(self, true, statusCallback);
			}
		}
	}
	
	/**
	 * Posts a link and message to /me/feed once the session opens, and reports the outcome through
	 * the feed delegate.
	 */
	public void feed(Activity self,  final URL feed_url,final String feed_content) {
		if(isEnable()){
		Session.openActiveSession(self, true, new Session.StatusCallback() {
			// callback when session changes state
			@Override
			public void call(final Session session, SessionState state,
					Exception exception) {
				if (session.isOpened()) {
					 
					
					long l_now = System.currentTimeMillis() / 1000L; 
					// A throttle counted in seconds. With lastTime at 1000, a call at 1020 gives
					// 20, which is under 30, so nothing is posted and the delegate is not called.
					if(l_now - lastTime >=30){ 
						lastTime = l_now;
						// The publish permission request is not awaited; the post below goes out
						// immediately with whatever permissions the session already has. The callback
						// is removed first, so the request's token update does not post again.
						session.removeCallback(this);
						session.requestNewPublishPermissions(
								new Session.NewPermissionsRequest(self, PERMISSIONS));
	
						Bundle postParams = new Bundle();
						postParams.putString("link",
								feed_url.toString());
						postParams.putString("message", feed_content);
						Request.Callback callback = new Request.Callback() {
	
							@Override
							public void onCompleted(Response response) {
								Log.e("feed image2", response.toString());
								if (response.getError() == null) {
									runOnUiThread(new Runnable() {
				
										@Override
										public void run() {
											CometOptions.InviteActivity.finish();
											Log.e("feed_delegete", "txwyDidFeed start");
											NotifyWnd.show(self.getString(self.getApplicationContext().getResources().getIdentifier("MSG_SHARE_SUCCESS", "string",self.getPackageName())));
											PassportHelper.model(self).m_feed_delegete.txwyDidFeed("success");
											// A successful post clears the throttle, so the next
											// feed call goes out at once.
											lastTime = 0;
											Log.e("feed_delegete", "txwyDidFeed end");
											if(CometOptions.WXEntryActivity != null){
												CometOptions.WXEntryActivity.finish();
											}
										}
				
									});
									
									
								} else {
									// The error path leaves lastTime unchanged, so a retry within
									// 30 seconds is skipped.
									runOnUiThread(new Runnable() { 
										@Override
										public void run() {
											CometOptions.InviteActivity.finish();
											Log.e("feed_delegete", "txwyDidFeed start");
											PassportHelper.model(self).m_feed_delegete.txwyDidFeed(response.getError().getErrorMessage());
									
											Log.e("feed_delegete", "txwyDidFeed end");
										}
									});
									
								}
							}
						};
		
						Request request = new Request(session, "/me/feed", postParams,
								HttpMethod.POST, callback);
		
						
						request.executeAsync();
					}
				} else {
					// Any state other than opened reports "session not open" and finishes
					// InviteActivity.
					CometOptions.InviteActivity.finish();
					Log.e("feed_delegete", "txwyDidFeed start");
					String err_msg = "session not open";
					PassportHelper.model(self).m_feed_delegete.txwyDidFeed(err_msg);
					Log.e("feed_delegete", "txwyDidFeed end");
				}
			}
		});
		}
	}
	/**
	 * Seconds timestamp of the last feed post, shared by every caller because it is static.
	 */
	public static long lastTime = 0;
	/**
	 * Shows a wait notice, then always replaces the active session with a fresh one built from the
	 * configured app id and opened for publish. The listener is an overridden
	 * SessionStatusCallback, so its /me sign-in logic does not run here.
	 */
	public void feedWithImage(Activity self,  final URL feed_url,final String feed_text, final Bitmap image) {
		Log.e("feed image2", "enter");
		if(isEnable()){
			Session session = Session.getActiveSession();
			final Session.OpenRequest openReq = new Session.OpenRequest(self);
			openReq.setPermissions(PERMISSIONS);
			final String appID = PassportHelper.model(self).m_facebook_app_id;
			Log.e("feed image2", appID); 
			NotifyWnd.showWait(self.getString(self.getApplicationContext().getResources().getIdentifier("MSG_LOADING", "string",self.getPackageName())));
			session = new Session.Builder(self).setApplicationId(appID).build();
			Session.setActiveSession(session);
			session.openForPublish(openReq);
			session.addCallback(new SessionStatusCallback() {
				// callback when session changes state
				@Override
				public void call(final Session session, SessionState state, Exception exception) {
					Log.e("feed image2", session.getPermissions().toString());
					if (session.isOpened()) {
						Log.e("feed image3", session.getPermissions().toString());
						Bundle postParams = new Bundle();
						postParams.putString("link", feed_url.toString());
						postParams.putString("message", feed_text);
						

						// The bitmap sent as "source" is what makes the /me/photos post upload an
						// image.
						postParams.putParcelable("source", image);
						Request.Callback callback = new Request.Callback() {
	
							@Override
							public void onCompleted(Response response) {
								Log.e("feed image2", response.toString());
								if (response.getError() == null) {
									runOnUiThread(new Runnable() {
				
										@Override
										public void run() {
												NotifyWnd.hideWait();
												CometOptions.InviteActivity.finish();
												Log.e("feed_delegete", "txwyDidFeed start");
												NotifyWnd.show(self.getString(self.getApplicationContext().getResources().getIdentifier("MSG_SHARE_SUCCESS", "string",self.getPackageName())));
												PassportHelper.model(self).m_feed_delegete.txwyDidFeed("success");
												Log.e("feed_delegete", "txwyDidFeed end");
												// The publish session is closed after success or
												// failure alike.
												session.close();
										}
				
									});
									
									
								} else {
									runOnUiThread(new Runnable() {
				
										@Override
										public void run() {
											NotifyWnd.hideWait();
											CometOptions.InviteActivity.finish();
											Log.e("feed_delegete", "txwyDidFeed start");
											NotifyWnd.show(self.getString(self.getApplicationContext().getResources().getIdentifier("MSG_SHARED_ERROR", "string",self.getPackageName())));
											PassportHelper.model(self).m_feed_delegete.txwyDidFeed(response.getError().getErrorMessage());
											Log.e("feed_delegete", "txwyDidFeed end");
											session.close();
									}
				
								});
								}
							}
						};
		
						Request request = new Request(session, "/me/photos", postParams,
								HttpMethod.POST, callback);
		
						request.executeAsync();
					} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
						// A publish login that is cancelled or fails reports "session not open", as
						// feed does.
						NotifyWnd.hideWait();
						CometOptions.InviteActivity.finish();
						PassportHelper.model(self).m_feed_delegete.txwyDidFeed("session not open");
					}
				}
			});
		}
	}
	
	/**
	 * Uploads the photo to /me/photos, then posts the tags array to the returned photo's tags
	 * edge. The delegate reports the outcome of the tag request, not the upload. If the upload
	 * response has no "id", the exception is only printed: no delegate call is made and
	 * InviteActivity is not finished.
	 */
	public void feedWithImageAndTags(Activity self,  final URL feed_url,final String feed_text, final Bitmap image,final JSONArray tags) {
		if(isEnable()){
			Session.openActiveSession(self, true, new Session.StatusCallback() {
				// callback when session changes state
				@Override
				public void call(final Session session, SessionState state,
						Exception exception) {
					if (session.isOpened()) {
						// Removed first, so the permission request's token update does not post again.
						session.removeCallback(this);
						session.requestNewPublishPermissions(
								new Session.NewPermissionsRequest(self, PERMISSIONS));
						
						Bundle postParams = new Bundle();
						postParams.putString("link",
								feed_url.toString());
						postParams.putString("message", feed_text);
	
						postParams.putParcelable("source", image);
						Request.Callback callback = new Request.Callback() {
	
							@Override
							public void onCompleted(Response response) {
								Log.e("feed image2", response.toString());
								if (response.getError() == null) {
									JSONObject j_obj = response
											.getGraphObject().getInnerJSONObject();
									Log.e("feed image3", j_obj.toString());
									try{
										Log.e("photo id", j_obj.get("id").toString());
										Bundle tagparams = new Bundle();
										Log.e("tags1", tags.toString());
										tagparams.putString("tags", tags.toString());
										
										// For example, a photo id of 123 gives the path
										// "123/tags".
										String tagurl = j_obj.get("id").toString() + "/tags";
										Request tagreq = new Request(session, tagurl, tagparams, HttpMethod.POST, new Request.Callback(){
	
											@Override
											public void onCompleted(Response response) {
												if(response.getError()==null){
													runOnUiThread(new Runnable() {
						
														@Override
														public void run() {
															CometOptions.InviteActivity.finish();
															Log.e("feed_delegete", "txwyDidFeed start");
															PassportHelper.model(self).m_feed_delegete.txwyDidFeed("success");
															Log.e("feed_delegete", "txwyDidFeed end");
														}
							
													});
												}
												else{
													runOnUiThread(new Runnable() {
								
														@Override
														public void run() {
															CometOptions.InviteActivity.finish();
															Log.e("feed_delegete", "txwyDidFeed start");
															PassportHelper.model(self).m_feed_delegete.txwyDidFeed(response.getError().getErrorMessage());
															Log.e("feed_delegete", "txwyDidFeed end");
														}
							
													});
													
												}
											}
										});
										tagreq.executeAsync();
									}catch(JSONException err){
										err.printStackTrace();
									}
								} else {
									runOnUiThread(new Runnable() {
				
										@Override
										public void run() {
											CometOptions.InviteActivity.finish();
											Log.e("feed_delegete", "txwyDidFeed start");
											PassportHelper.model(self).m_feed_delegete.txwyDidFeed(response.getError().getErrorMessage());
											Log.e("feed_delegete", "txwyDidFeed end");
										}
				
									});
									
								}
							}
						};
		
		Request request = new Request(session, "/me/photos", postParams,
				HttpMethod.POST, callback);
		
		// Execute the post
		request.executeAsync();
		
					} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
						// A login that is cancelled or fails reports "session not open", as feed does.
						CometOptions.InviteActivity.finish();
						PassportHelper.model(self).m_feed_delegete.txwyDidFeed("session not open");
					}
				}
			});
		}
	}
	/**
	 * total is logged as whole currency units; for example, 5 with "USD" logs a purchase of 5 USD.
	 * Currency.getInstance throws IllegalArgumentException for an unknown code.
	 */
	public void onChargeSuccess(Context context, int total, String currencyType) {
		if(isEnable()){
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			logger.logPurchase(BigDecimal.valueOf(total), Currency.getInstance(currencyType));
		}
	}

	 
	/**
	 * Always records self as appActivity. When enabled, it restores a session from saved state
	 * only if none is active. Failing that, it builds one with the configured app id, or the
	 * default constructor if the id is empty. An already active session is left as is, and
	 * fbsession is not updated in that case.
	 */
	public void onCreate(Activity self, Bundle savedInstanceState) {
		CometOptions.appActivity = self;
		if(isEnable()){
			statusCallback = new SessionStatusCallback();
			Session session = Session.getActiveSession();
			if (session == null) {
				if (savedInstanceState != null) {
					session = Session.restoreSession(self, null, statusCallback,
							savedInstanceState);
				}
				if (session == null) {
					String appID = PassportHelper.model(self).m_facebook_app_id;
					if (appID != null && appID.length()>0) {
						session = new Session.Builder(self).setApplicationId(appID).build();
					} else {
						session = new Session(self);
					}
				}
				Session.setActiveSession(session);
				
				if (session.getState().equals(
						SessionState.CREATED_TOKEN_LOADED)) {
				}
	
				PassportHelper.model(self).fbsession = session;
			}
		}
	}
	
	/**
	 * Saves the active session into outState so onCreate can restore it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(isEnable()){
			Session session = Session.getActiveSession();
			Session.saveSession(session, outState);
		}
	}

	
	/**
	 * Needs onCreate to have run and an active session to exist, since it adds statusCallback to
	 * Session.getActiveSession() without checks.
	 */
	@Override
	public void onStart() {

		if(isEnable()){
			Session session = Session.getActiveSession();

			session.addCallback(statusCallback);
		}
	}

	
	/**
	 * Detaches the statusCallback that onStart added.
	 */
	@Override
	public void onStop() {
		if(isEnable()){
			Session session = Session.getActiveSession();

			session.removeCallback(statusCallback);
		}
	}

	/**
	 * share_msg is passed to String.format with no arguments, so it acts as a format string: "%%"
	 * prints as "%". Either button marks the share as done. The confirm button also posts through
	 * SDKTxwyPassport.feed and reports doneShare with svr_id only on "success".
	 */
	public void showShare(Activity self,
			String share_msg, String feed_text,
			 final URL feed_url,  final String svr_id) {
		String shared_text = String.format(CometOptions.lang, share_msg);
		Dialog alert = new AlertDialog.Builder(self)
				.setMessage(shared_text) // 设置内容
				.setPositiveButton(
						self.getString(CometIabHelper.model().getIdentifier(
								"MSG_SHARE_COMFIRM", "string")),
						new DialogInterface.OnClickListener() // 设置确定按钮
						{
							public void onClick(DialogInterface dialog,
									int which) {
								CometPreferences.saveIsShared();

								SDKTxwyPassport.feed(self,
										feed_url,
										feed_text,
										new SDKTxwyPassport.feedDelegete() {
											public void txwyDidFeed(
													String err_msg) {
												Log.e("feed err is",
														err_msg);
												if (err_msg
														.equals("success")) {
													
													NotifyWnd
													.show(self.getString(CometIabHelper.model().getIdentifier("MSG_SHARE_SUCCESS", "string")));
													
													CometPassport.model().doneShare(
															svr_id);
												} else {
												
													NotifyWnd
													.show(self.getString(CometIabHelper.model().getIdentifier("MSG_SHARED_ERROR", "string")));
													
												}
											}

										});
							}
						})
				.setNegativeButton(
						self.getString(CometIabHelper.model().getIdentifier(
								"MSG_SHARE_CANCEL", "string")),
						new DialogInterface.OnClickListener() // 设置取消按钮
						{
							public void onClick(DialogInterface dialog,
									int which) {
								CometPreferences.saveIsShared();

							}
						}).create();
		alert.show();
		// Made non-cancelable after showing, so Back cannot close it without a button choice.
		alert.setCancelable(false);
					
	}
 

	public void signOut() {
		if(isEnable()){
			Session session = Session.getActiveSession();
			if (session != null)
				session.closeAndClearTokenInformation();
		}
	}
	 
	/**
	 * Returns whether the active session consumed the result; returns false when the features are
	 * off or no session exists.
	 */
	public boolean onActivityResult(Activity self, int requestCode,int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if(isEnable() && session!=null)
		{
			return session.onActivityResult(self, requestCode, resultCode, data);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Starts FBInviteActivity with request code 1; that activity reads the title and message
	 * extras.
	 */
	public static void showinvite(Activity self,
			String title, String message) {
		android.util.Log.d("showinvite", "showinvite");
		 
		Intent i = new Intent(self, FBInviteActivity.class);
		i.putExtra("title", title);
		i.putExtra("message", message);
		i.setClass(self, FBInviteActivity.class);
		self.startActivityForResult(i, 1);
		
	}
	 
	public static void showfeed(Activity self, URL url,
			String message, String feed_type) {
		 
		// The intent is first aimed at FBInviteActivity, but setClass retargets it to
		// FBFeedActivity. The url argument is not put into the intent.
		Intent i = new Intent(self, FBInviteActivity.class);
		i.putExtra("message", message);
		i.putExtra("type", feed_type);
		i.setClass(self, FBFeedActivity.class);
		self.startActivityForResult(i, 1);
		
		
	}

	private static boolean snsIsOpen(){
		// True only for this one app id.
		if(PassportHelper.model(CometOptions.appActivity).m_appid.equals("1443")){
			return true;
		}else{
				return false;
		}
		
	}
	
	public static void passinfo(Activity self){
		PassportHelper.DeepAct = self;
		
	}

	/**
	 * Fetches the user's friends after opening a session. "update" takes all of them; any other
	 * type keeps only friends whose id appears in fblist. Each friend kept becomes {thirdid,
	 * thirdname}. A request error or JSON exception is only logged, and no snsUpdate or snsInvite
	 * call is made.
	 */
	public static void upload(final String type, final ArrayList<String> fblist) {
		Activity self = CometOptions.appActivity;
		if(FacebookHelper.model().isEnable())
			Session.openActiveSession(self, true, new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					if (session.isOpened()) {
						 
						Request.executeBatchAsync(Request.newMyFriendsRequest(
								session, new Request.GraphUserListCallback() {
											// callback after Graph API response
											// with user object
											@Override
											public void onCompleted(
													List<GraphUser> users,
													Response response) {
												FacebookRequestError error = response
														.getError();
												if (error != null) {
													Log.e("friendlist", error.toString());
												} else{
												
													try {
												JSONObject j_obj = response
														.getGraphObject()
														.getInnerJSONObject();
												Log.d("data", j_obj.toString(0));
												JSONArray friends = j_obj.getJSONArray("data");
					
												JSONArray Fb_arr = new JSONArray();
												JSONObject Fb_id;
												if(type.equals("update")){
													
													for (int i = 0; i < friends.length(); ++i) { 
														JSONObject friend = friends.getJSONObject(i); 
														Fb_id= new JSONObject();
														Fb_id.put("thirdid",friend.get("id"));
														Fb_id.put("thirdname",friend.get("name"));
														Fb_arr.put(Fb_id);
													}
												}else{
													for (int i = 0; i < friends.length(); ++i) { 
														JSONObject friend = friends.getJSONObject(i); 
														Fb_id= new JSONObject();
														// Each matching entry adds the friend once, so an id
														// listed twice in fblist puts that friend in Fb_arr
														// twice.
														for(String id_str : fblist){
															if(id_str.equals(friend.get("id").toString())){
																Fb_id.put("thirdid",friend.get("id"));
																Fb_id.put("thirdname",friend.get("name"));
																Fb_arr.put(Fb_id);
															}
														}
														
													}
													
												}
												Log.e("turn json", Fb_arr.toString());
												if(type.equals("update")){
													CometPassport.snsUpdate(Fb_arr);
												}else{
													CometPassport.snsInvite(Fb_arr);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}}
											}
										}));

					}
				}
			});
	}
}
