/*
 * Runs the passport client: it signs users in against the account server, keeps their session, and
 * connects payments, service pages, reminders and analytics to that session. Each sign-in or
 * account call reads the app id, key and fuid from PassportHelper.model(ctx). It builds a form
 * post on a worker thread, signed with a time-based HMAC from getSig and extended with device
 * fields by setPost, sends it through HttpHelper, and hands the JSON to processSignin on the UI
 * thread. processSignin checks the reply's md5 sign, copies the account fields into the shared
 * model, and finishes through alertDialog, loginCallback and loginSuccess. Web pages are reached
 * through a signed, base64-wrapped /api/login URL, and timed work goes through AlarmManager
 * broadcasts to TxwyBroadcastReceiver.
 */
package com.soldevel.passport.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.metaps.analytics.Analytics;
import com.metaps.common.Metaps;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;
import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import it.partytrack.sdk.Track;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although it is an Activity, the code here reaches its instance through model() and uses that
 * instance mainly for runOnUiThread and to hold m_prof_type. Most helpers are static and share
 * state only through PassportHelper.model(ctx), CometOptions and CometPreferences, so the values
 * that setAppInfo writes there must exist before the other calls read them.
 */
public class CometPassport extends Activity {
	/**
	 * Only logged by the four-argument setAppInfo, so it has no effect on requests.
	 */
	public static String SDK_Ver = "2016-1-12 10:00:00";
	/**
	 * Holds the single instance that model() creates on first use; every static helper that calls
	 * model() reuses it.
	 */
	private static CometPassport m_obj = null;
	/**
	 * Each sign-in entry point sets this before starting its request thread, but the value is read
	 * later, inside the UI-thread runnable, when the response arrives. A second sign-in started
	 * before the first response is handled therefore changes the path that processSignin takes for
	 * the first reply.
	 */
	private String m_prof_type;
	/**
	 * Time in seconds of the last signWithFbid call that was accepted. Because it is static, the
	 * three-second guard applies across every caller in the process.
	 */
	private static long lastPost = 0;

	/**
	 * AlarmManager cancels alarms whose PendingIntent matches this one. signOut rebuilds its
	 * intents with the same receiver class and request codes (2 and 3), so the matching alarms set
	 * by checkReply and getAd are removed; extras are not part of that match.
	 */
	public static void TxwyAlarmCancel(Context context , PendingIntent pi) {
		AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		am.cancel(pi);
	}
	
	/**
	 * Schedules pi on the wall clock with RTC_WAKEUP, delay milliseconds from now. The type "Once"
	 * gives a single alarm; any other type gives a repeating alarm every interval milliseconds.
	 */
	public static void TxwyAlarmService(Context context, long delay,String type,long interval,PendingIntent pi) {
		// The guard runs before the type check, so even one-shot callers must pass an interval of
		// at least 10000 ms. That is why broadcast passes 10000 and pushNotify and getAd pass
		// 100000. For example, checkReply with a duration of 5000 returns here and no reply alarm
		// is set.
		if(interval < 10000) return;
		AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		
		Calendar calendar = Calendar.getInstance();
		Log.d("TxwyAlarmService 初始化定时器:延迟",String.valueOf(delay));
		Log.d("TxwyAlarmService 初始化定时器:间隔",String.valueOf(interval));
		Log.d("TxwyAlarmService 初始化定时器:类型",type);
		
		if (type.equals("Once")) {
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+ delay ,pi);
		} else {
			am.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis()+ delay, interval, pi);
		}
		
	}
	
	/**
	 * Finishes a login according to the m_update_code that processSignin stored; the type argument
	 * does not affect the branch. Code 0 completes the login at once. Code 1 shows a
	 * non-cancelable optional-update dialog where both buttons complete the login. Code 2 shows a
	 * forced-update dialog whose only button opens the browser and never completes the login. Any
	 * other code does nothing.
	 */
	private void alertDialog(final Activity ctx,int type ) {
		if (PassportHelper.model(ctx).m_update_code == 0) {
			// loginCallback runs before loginSuccess, so the sign-in delegate is told first and
			// the reply and ad alarms are scheduled before the sign-in activities are finished.
			model().loginCallback(ctx);
			model().loginSuccess(ctx);
		} else if (PassportHelper.model(ctx).m_update_code == 1) {
			new AlertDialog.Builder(ctx).setTitle("版本更新")
					.setMessage(PassportHelper.model(ctx).m_update_msg)
					.setCancelable(false)
					.setPositiveButton("更新", new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The update URL comes from the sign-in reply. In the optional case
							// the browser opens and the login still completes right after.
							CometPassport.startBrowser(ctx, Uri.parse(PassportHelper.model(ctx).m_update_url));
							model().loginCallback(ctx);
							model().loginSuccess(ctx);

						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							model().loginCallback(ctx);
							model().loginSuccess(ctx);
						}
					}).show();
		} else if (PassportHelper.model(ctx).m_update_code == 2) {
			// Without a negative button or cancel, the only exit is the update link. Neither login
			// callback runs in this branch.
			new AlertDialog.Builder(ctx).setTitle("版本更新")
					.setMessage(PassportHelper.model(ctx).m_update_msg)
					.setCancelable(false)
					.setPositiveButton("更新", new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CometPassport.startBrowser(ctx, Uri.parse(PassportHelper.model(ctx).m_update_url));
						}
					}).show();
		}

	}
	
	/**
	 * Schedules the next app-check alarm from the first entry of m_checks, which init fills from
	 * the "checks" array of the init reply. NewApi is suppressed because JSONArray.remove comes
	 * from a later API level.
	 */
	@SuppressLint("NewApi")
	public static void broadcast(Activity ctx) {
		try {
			// When the first entry's link equals the check URL saved in preferences, that entry is
			// dropped so the following one becomes the first.
			if ((PassportHelper.model(ctx).m_checks .getJSONObject(0).has("link"))&& (PassportHelper.model(ctx).m_checks .getJSONObject(0).getString("link") .equals(CometPreferences.getCheckUrl()))) {
				PassportHelper.model(ctx).m_checks.remove(0);
			}
			// If removing the entry left the array empty, getJSONObject(0) throws JSONException,
			// and the catch below returns without scheduling anything. An entry with no "seconds"
			// key also schedules nothing.
			if (!PassportHelper.model(ctx).m_checks .getJSONObject(0) .has("seconds")) {
				return;
			}			
		} catch (JSONException e) {
			return;
		}
		int delay = 0;
		try {
			// Seconds become milliseconds, so {"seconds":30} gives a delay of 30000. A value that
			// is not a number gives 0, and the alarm fires immediately.
			delay = PassportHelper.model(ctx).m_checks .getJSONObject(0).getInt("seconds")*1000;
		} catch (JSONException e) {
			delay=0;
		}
	
		Intent inte = new Intent();
		inte.putExtra("FLAG", "CheckApp");
		inte.setClass(ctx, TxwyBroadcastReceiver.class);		
		// Request code 4 keeps this PendingIntent apart from the reply alarm (2) and the ad alarm
		// (3), which use the same receiver class.
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 4, inte, 0);	
		TxwyAlarmService(ctx,delay,"Once",10000,pi );		
	}

	/**
	 * Derives a 10-character token from the session id: the md5 of the sid followed by a fixed
	 * suffix, keeping hex characters 3 through 12. For example, a digest starting
	 * "0123456789abcdef" yields "3456789abc". md5 always returns 32 characters, so the substring
	 * cannot go out of range.
	 */
	public static String calcBind(String sid) {
		String bind = String.format(Locale.CHINESE, "%sBIND_SALT_PLACEHOLDER", sid);
		return md5(bind).substring(3, 13);
	}

	/**
	 * Needs CometOptions.appActivity and its app id to be set. It builds a new tracker on every
	 * call, and sends one event hit on the screen name "txwy".
	 */
	public static void gaTracker(String category, String action, String label,
			Long val) {
		String appid = PassportHelper.model(CometOptions.appActivity).m_appid;
		String ga_trackingId = getGaTrackingId(appid);
		GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(CometOptions.appActivity);
		Tracker tracker = mGaInstance.newTracker(ga_trackingId);
		tracker.setScreenName("txwy");
		tracker.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action).setLabel(label).build());
	}

	/**
	 * Prefers the per-app id from GameInfo and falls back to the "ga_trackingId" string resource.
	 * Returns "" when neither exists.
	 */
	public static String getGaTrackingId(String appId) {
		String ga_trackinId = GameInfo.getGaTrackingId(appId);
		// This if has no braces, so it governs the whole try/catch below. getIdentifier gives 0
		// for a missing resource, getString(0) then throws, and the catch turns that into "".
		if (ga_trackinId.length() <= 0)
			try {
				ga_trackinId = CometOptions.appActivity
						.getString(model().getIdentifier("ga_trackingId",
								"string"));
			} catch (Exception e) {
				ga_trackinId = "";
			}
		return ga_trackinId;
	}

	/**
	 * Returns the Base64 of the SHA-1 digest of the app's first signing certificate; the loop
	 * returns on its first pass. trim drops the newline that Base64.DEFAULT appends. It returns ""
	 * if the package lookup fails or the app has no signatures.
	 */
	public static final String getHashKey(Activity ctx) {
		try {
			Log.i("bundleID", "" + ctx.getPackageName());
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signs = info.signatures;
			for (int i = 0; i < signs.length; i++) {
				Signature sign = signs[i];
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(sign.toByteArray());

				return Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT).trim();
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("facebook", e1.getLocalizedMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.e("facebook", e.getLocalizedMessage());
		}
		return "";
	}

	/**
	 * Any exception from the telephony lookup, such as a missing phone-state permission, leaves
	 * the result as "". Callers pass it through urlencode before posting.
	 */
	public static String getIMEI(Activity ctx) {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception ignored) {

		}
		return imei;
	}

	/**
	 * Looks up a resource id by name in the app's own package. It returns 0 when the name is
	 * absent, and a later getString on 0 throws, which is why some callers wrap it in try/catch.
	 */
	private int getIdentifier(String name, String defType) {
		return CometOptions.appActivity.getApplicationContext().getResources().getIdentifier(name, defType,CometOptions.appActivity.getPackageName());
	}

	/**
	 * Only the current Wi-Fi connection is read. Callers URL-encode the result, and urlencode maps
	 * null or empty to "".
	 */
	public static String getLocalMacAddress(Activity ctx) {
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Builds the expansion-file path from the SD root, version code and package. For example, root
	 * /sdcard, version 12 and package a.b give /sdcard/Android/obb/main.12.a.b.obb.
	 */
	public static String getObb(Activity ctx) {
		String obb = String.format(Locale.CHINESE, "%s/Android/obb/main.%s.%s.obb", getSDPath(), String.valueOf(getVersionCode(ctx)), ctx.getPackageName());
		Log.d("getObb", obb);
		return obb;
	}

	/**
	 * Returns "" when external storage is not mounted, so getObb then produces a path starting
	 * with /Android/obb.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir == null ? "" : sdDir.toString();
	}

	/**
	 * Signs "appid=..&time=.." with HMAC-SHA1. Version 0 keys with the raw app key, and later
	 * versions add &ver and key with md5(md5(appkey) + suffix). The caller's time must be the same
	 * value it posts, or the server cannot reproduce the signature.
	 */
	private static String getSig(long time, String appid, String appkey) {
		if (CometOptions.version == 0) {
			String sig = String.format(Locale.CHINESE, "appid=%s&time=%d", appid,time);
			try {
				// The whole query is URL-encoded before signing. For example, appid 10 at time 5
				// gives "appid%3D10%26time%3D5" as the signed text.
				sig = URLEncoder.encode(sig, "UTF-8");
				SecretKeySpec signingKey = new SecretKeySpec(appkey.getBytes("UTF-8"), "HmacSHA1");
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(signingKey);
				byte[] rawHmac = mac.doFinal(sig.getBytes("UTF-8"));
				// trim removes the newline added by Base64.DEFAULT. The result is URL-encoded
				// because Base64 can contain + / and =, so callers that embed the sig in JSON
				// first decode it with URLDecoder.
				return URLEncoder.encode(Base64.encodeToString(rawHmac, Base64.DEFAULT).trim(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			// On any crypto or encoding failure the result is "", and callers still send the
			// request with an empty sig.
			return "";
		} else {
			String sig = String.format(Locale.CHINESE, "appid=%s&time=%d&ver=%d", appid, time,CometOptions.version);
			try {
				sig = URLEncoder.encode(sig, "UTF-8");
				// For versions above 0 the HMAC key is not the app key itself: it is the hex md5
				// of the hex md5 of the app key followed by a fixed suffix.
				appkey = CometPassport.md5(CometPassport.md5(appkey)+ "SIG_SALT_PLACEHOLDER");
				SecretKeySpec signingKey = new SecretKeySpec(appkey.getBytes("UTF-8"), "HmacSHA1");
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(signingKey);
				byte[] rawHmac = mac.doFinal(sig.getBytes("UTF-8"));
				return URLEncoder.encode(Base64.encodeToString(rawHmac, Base64.DEFAULT).trim(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	/**
	 * Double md5 tying an ad-exchange order to its user. The first digest covers orderid, time,
	 * uid, username, serverid and points in that order. The second covers that digest, the
	 * orderid, the time and a fixed suffix. The field order must match the server's.
	 */
	private static String getSign2(String orderid, long time, String uid,
			String username, String serverid, String points) {
		String sign2 = String.format(Locale.CHINESE, "%s%d%s%s%s%s", orderid,
				time, uid, username, serverid, points);
		sign2 = md5(sign2);
		return md5(String.format(Locale.CHINESE, "%s%s%s%s", sign2, orderid,
				time, "SIGN2_SALT_PLACEHOLDER"));
	}

	/**
	 * Returns the manifest versionName, or "" if the package lookup fails. setPost sends it as
	 * appver.
	 */
	public static String getVersion(Activity ctx) {
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the manifest versionCode, or 0 on lookup failure. It is used in the obb path and as
	 * buildnumber in setPost.
	 */
	public static int getVersionCode(Activity ctx) {
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Scans running processes through the hidden processState field, read by reflection. It
	 * returns true as soon as an eligible foreground process has a different first package, and
	 * false if none does.
	 */
	public static boolean isApplicationBroughtToBackground(
			final Context context) {
		boolean result = false;
		try {
			// If the field does not exist, getDeclaredField throws, and the outer catch returns
			// true.
			Field field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
			ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcess : list) {
				// Processes less important than foreground, or with a non-zero importance reason
				// code, are skipped.
				if (appProcess.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND|| appProcess.importanceReasonCode != 0) {
					continue;
				}
				if (field != null)
					if (field.getInt(appProcess)!=2) {
						continue;
					}
				String[] packnamelist = appProcess.pkgList;
				// Only the first package in the process is compared with this app's package name.
				if (!packnamelist[0].equals(context.getPackageName())) {
					Log.d("isApplicationBroughtToBackground :后台","isApplicationBroughtToBackground"+ packnamelist[0]);
					return true;
				}
			}
		} catch (Exception e) {
			Log.d("isApplicationBroughtToBackground:后台","isApplicationBroughtToBackground Exception");
			// Any failure, such as a missing field or a null process list, is treated as
			// background.
			return true;		
		}
		Log.d("isApplicationBroughtToBackground:前台","isApplicationBroughtToBackground 1");
		return result;
	}

	/**
	 * The string is looked up as a package name, not a URL; NameNotFoundException means it is not
	 * installed.
	 */
	public static boolean isPackageInstalled(Context context, String url) {
		PackageManager pm = context.getPackageManager();
		boolean installed;
		try {
			pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	//Android 屏幕锁屏
		public static final boolean isScreenLocked(Context c) { 
			// True while the keyguard restricts input, that is, while the lock screen is showing.
			KeyguardManager km =(KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
			return km.inKeyguardRestrictedInputMode(); 
		}
		
	/**
	 * Final step of a login: closes the registration and splash screens if they exist, and always
	 * closes the main sign-in screen. It then greets the user, reports activation, and registers
	 * the account with whichever analytics SDKs GameInfo lists for this app id.
	 */
	private void loginSuccess(Activity ctx) {
		if (CometOptions.regActivity != null)
			CometOptions.regActivity.finish();
		if (CometOptions.splashActivity != null)
			CometOptions.splashActivity.finish();
		// There is no null check here, so CometOptions.mainActivity must have been set by the
		// sign-in screen before any login completes.
		CometOptions.mainActivity.finish();
		
		
		// MSG_WELCOME is used as a format pattern with the user name as its one argument.
		String loginSuccess = String.format(Locale.CHINESE, CometOptions.appActivity.getString(getIdentifier("MSG_WELCOME","string")), PassportHelper.model(ctx).m_uname);
		NotifyWnd.show(loginSuccess);
		Advertise.active(PassportHelper.model(ctx).m_appid);

		String talkingdata_id = GameInfo.getTalkingDataID(PassportHelper.model(ctx).m_appid);
		// A TalkingData account is set only when the app id has a TalkingData id.
		if (!(talkingdata_id == "" || talkingdata_id.length() == 0)) {
			TDGAAccount account = TDGAAccount.setAccount(PassportHelper.model(ctx).m_uid);
			account.setAccountName(PassportHelper.model(ctx).m_uname);
			account.setAccountType(TDGAAccount.AccountType.REGISTERED);
		}
		// The Tyrant tracker user is set only when GameInfo has a non-empty Tyrant id for the app.
		if (GameInfo.getTyrant(PassportHelper.model(ctx).m_appid).length() > 0) {
			TyrantdbGameTracker.setUser(PassportHelper.model(ctx).m_uid,TyrantdbGameTracker.TGTUserType.TGTTypeRegistered,TyrantdbGameTracker.TGTUserSex.TGTSexUnknown,
				0,PassportHelper.model(ctx).m_uname);
		}
		Advertise.tapjoyOnCreate(ctx);
	}

	/**
	 * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes of input. Both checked
	 * exceptions are rethrown unchecked, since MD5 and UTF-8 are standard on the platform.
	 */
	public static String md5(String input) {
		String res = "";
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			byte[] md5 = algorithm.digest(input.getBytes("UTF-8"));
			StringBuilder tmp = new StringBuilder(md5.length*2);
			for (byte b : md5) {
				int i = (b & 0xFF);
				// Bytes below 0x10 need a leading zero: byte 0x0A gives i = 10 and becomes "0a",
				// not "a", which keeps the output at 32 characters.
				if (i < 0x10)
					tmp.append('0');
				tmp.append(Integer.toHexString(i));
			}
			res = tmp.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		return res;
	}

	/**
	 * Lazily creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static CometPassport model() {

		if (m_obj != null)
			return m_obj;
		m_obj = new CometPassport();
		return m_obj;
	}

	/**
	 * Runs the system ping command with three packets. It returns true only when the process exits
	 * with status 0. Any other status, an I/O error or an interrupt returns false, and the process
	 * is destroyed in finally.
	 */
	public static final boolean ping(String ip) {
		String result = null;
		Process p = null;
		try {
			p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);
			InputStream input = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuffer stringBuffer = new StringBuffer();
			String content = "";
			// All output is drained before waitFor, so the child process cannot block on a full
			// output pipe.
			while ((content = in.readLine()) != null) {
				stringBuffer.append(content);
			}

			Log.i("TTT", "result content : " + stringBuffer.toString());

			int status = p.waitFor();

			if (status == 0) {
				result = "successful~";
				return true;
			} else {
				result = "failed~ cannot reach the IP address";
			}
		} catch (IOException e) {
			result = "failed~ IOException";
		} catch (InterruptedException e) {
			result = "failed~ InterruptedException";
		} finally {
			Log.i("TTT", "result = " + result);
			if (p != null)
				p.destroy();
		}
		return false;
	}

	/**
	 * Handles every account reply. It parses the fields, checks the md5 sign, and on success
	 * copies the session into PassportHelper.model before routing by profType. time must be the
	 * value the request was signed with, because it is part of the checked string for versions 1
	 * and 2. name carries the Facebook id for "fb".
	 */
	private void processSignin(JSONObject json, long time, String prof_type,String name) {
		int ret = 0;
		String temp;
		String msg = "";
		String sign = "";
		String sid = "";
		String uid = "";
		String uname = "";
		String utime = "";
		String pid = "";
		String passport = "";
		String products = "";
		String pubkey = "";
		int thirdpay = 0;
		int thirdpaylevel = 0;
		int inviter_uid = 0;
		int update_code = 0;
		String update_url = "";
		String update_msg = "";
		int google_thirdpay = 0;
		int web_pay_level = 0;
		String access_token = "";
		long facebookid = 0;
		Activity ctx = CometOptions.appActivity;
		String profType = prof_type;
		try {
			// temp keeps the raw "ret" text, which also feeds the sign check. An empty ret means
			// 0, and a non-numeric ret raises NumberFormatException, which shows the
			// network-failure message.
			temp = json.get("ret").toString();
			ret = temp.length() == 0 ? 0 : Integer.parseInt(temp);
			msg = json.get("msg").toString();
			sign = json.get("sign").toString();
			utime = json.get("time").toString();
			// On a non-zero ret only msg, sign and time are read. On success, uid, username, pid
			// and passport are required, and a missing key throws JSONException, which ends in the
			// network-failure message.
			if (ret == 0) {
				uid = json.get("uid").toString();
				uname = json.get("username").toString();
				if (json.has("sid"))
					sid = json.get("sid").toString();
				pid = json.get("pid").toString();
				passport = json.get("passport").toString();
				// The account stops being a guest only when both pid and passport are non-empty.
				if (pid.length() > 0 && passport.length() > 0)
					PassportHelper.model(ctx).m_isGuest = false;
				if (json.has("thirdpay"))
					thirdpay = Integer.parseInt(json.get("thirdpay").toString());
				if (json.has("thirdpaylevel"))
					thirdpaylevel = Integer.parseInt(json.get("thirdpaylevel").toString());
				if (json.has("inviter_uid"))
					inviter_uid = Integer.parseInt(json.get("inviter_uid").toString());
				if (json.has("products"))
					products = json.get("products").toString();
				if (json.has("pubkey"))
					pubkey = json.get("pubkey").toString();
				if (json.has("update_code"))
					update_code = Integer.parseInt(json.get("update_code").toString());
				if (json.has("update_url"))
					update_url = json.get("update_url").toString();
				if (json.has("update_msg"))
					update_msg = json.get("update_msg").toString();
				if (json.has("isadmob"))
					PassportHelper.model(ctx).is_admob = json.getBoolean("isadmob");				
				if (json.has("adnum"))
					PassportHelper.model(ctx).adnum = json.getInt("adnum");
				if (json.has("addelay"))
					PassportHelper.model(ctx).ad_delay = json.getInt("addelay");
				if (json.has("adinterval"))
					PassportHelper.model(ctx).ad_interval = json.getInt("adinterval");
				if (json.has("adunitid"))
					PassportHelper.model(ctx).ad_unit_id = json.getString("adunitid");			
				if (json.has("google_thirdpay"))
					google_thirdpay = json.getInt("google_thirdpay");
				if(json.has("facebookid"))
					facebookid = json.getLong("facebookid");
				if(json.has("accesstoken"))
					access_token = json.getString("accesstoken");
				if(json.has("web_payment_level"))
					web_pay_level = json.getInt("web_payment_level");
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			NotifyWnd.hideWait();
			NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier("ERROR_NETWORD_FAILED","string")));
			return;
		} catch (JSONException e) {
			NotifyWnd.hideWait();
			NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier("ERROR_NETWORD_FAILED","string")));
			e.printStackTrace();
			return;
		}
		// The wait indicator is hidden only after parsing succeeds; the catch blocks above hide it
		// themselves.
		NotifyWnd.hideWait();
		// Check string by version, e.g. time 100, reply time "101", ret "0", uid "7", user "bob":
		// version 1 gives "10010107bob", version 2 appends pid and passport, and version 0 drops
		// the leading request time.
		String check = CometOptions.version == 2 ? String.format(Locale.CHINESE, "%d%s%s%s%s%s%s", time, utime, temp, uid, uname, pid, passport)
				: CometOptions.version == 1 ? String.format(Locale.CHINESE, "%d%s%s%s%s", time, utime, temp, uid, uname)
				: String.format(Locale.CHINESE, "%s%s%s%s", utime, temp, uid, uname);
		// The server sign must equal md5(md5(check) + fixed suffix) in lowercase hex.
		check = md5(String.format(Locale.CHINESE, "%s%s", CometPassport.md5(check),"SIGN_SALT_PLACEHOLDER"));
		
		// When the sign does not match, only an error is shown: the model, the preferences and the
		// delegates are left untouched.
		if (!check.equals(sign))
			NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier("ERROR_SIGNAUTH_FAILED","string")));
		else if (ret != 0) {
			// A failed Facebook bind reports the server message to the bind delegate before the
			// error handling below.
			if (profType.equals("bindfb")) {
				Log.d("bindfb","sdk txwyDidBindFB start");
				PassportHelper.model(ctx).m_bindfb_delegete.txwyDidBindFB(msg);
				Log.d("bindfb","sdk txwyDidBindFB end");
			}
			// ret 92001 shows a dialog whose confirm button ends the whole process with
			// System.exit. Every other failure code just shows the server message.
			if (ret == 92001) {
				new AlertDialog.Builder(ctx)
						.setMessage(ctx.getString(getIdentifier("ERROR_QUIT_INFO", "string")))
						.setPositiveButton(
								ctx.getString(getIdentifier("ERROR_CONFIRM","string")),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										System.exit(0);
									}
								}).create().show();
			} else
				NotifyWnd.show(msg);
		} else {
			// A successful ad exchange does not touch the session. It reports the stored ad order
			// and points to the passport delegate, clears the order and closes the inventory
			// screen.
			if (profType.equals("adexchange")) {
				Log.d("ad", CometPreferences.getAdOrder());
				Log.d("m_pay_delegete", "sdk txwyDidBindAdExchange start");
				// The stored ad points must be an integer string, or parseInt throws here on the
				// UI thread.
				PassportHelper.model(ctx).m_passport_delegete.txwyDidBindAdExchange(CometPreferences.getAdOrder(),Integer.parseInt(CometPreferences.getAdPoint()),"",1);
				Log.d("m_pay_delegete", "sdk txwyDidBindAdExchange end");
				NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier("MSG_AD_EXCHANGE", "string")));
				CometPreferences.clearAdOrder();
				CometOptions.inventoryActivity.finish();
			} else {
				// Every sign-in kind except adexchange replaces all session fields in the model,
				// including ones the reply omitted, which reset to their defaults.
				PassportHelper.model(ctx).m_sid = sid;
				PassportHelper.model(ctx).m_uid = uid;
				PassportHelper.model(ctx).m_uname = uname;
				PassportHelper.model(ctx).m_third_pay = thirdpay;
				PassportHelper.model(ctx).m_third_pay_level = thirdpaylevel;
				PassportHelper.model(ctx).m_inviter_uid = inviter_uid;
				PassportHelper.model(ctx).m_products = products;
				PassportHelper.model(ctx).m_pubkey = pubkey;
				PassportHelper.model(ctx).m_update_code = update_code;
				PassportHelper.model(ctx).m_update_url = update_url;
				PassportHelper.model(ctx).m_update_msg = update_msg;
				PassportHelper.model(ctx).m_google_thirdpay = google_thirdpay;
				PassportHelper.model(ctx).m_facebook_id = facebookid;
				PassportHelper.model(ctx).m_web_pay_level =web_pay_level;
				PassportHelper.model(ctx).m_access_token = access_token;
				Log.d("m_inviter_uid", String.valueOf(inviter_uid));
				// Facebook sign-ins save the Facebook id passed in as name. Every other kind saves
				// the user name, the derived bind token, the sid and the kind.
				if (profType == "fb") {
					FacebookHelper.upload("update", null);
					PassportHelper.model(ctx).is_facebook_login = true;
					CometPreferences.saveFacebookID(name);
				} else {
					CometPreferences.save(uname, calcBind(sid), sid, profType);
				}
				Log.d("PassportHelper", PassportHelper.model(ctx).m_appid);
				// A guest upgrade sets ret to 1 and goes straight to loginSuccess, skipping the
				// update dialog and loginCallback. Clearing profType keeps the bindfb check below
				// from matching.
				if (profType.equals("guestupgrade")) {
					PassportHelper.model(ctx).m_isGuest = false;
					profType = "";
					
					CometPreferences.save(uname, calcBind(sid), sid, "guest");
					CometPreferences.saveGuest("upgraded");
					Log.d("guestupgrade", "sdk txwyDidUpgrade start");
					if(PassportHelper.model(ctx).m_guestupgrade_delegete != null)
						PassportHelper.model(ctx).m_guestupgrade_delegete.txwyDidUpgrade();
					Log.d("guestupgrade", "sdk txwyDidUpgrade end");
					ret = 1;
				} else if (profType.equals("inside")) {
					PassportHelper.model(ctx).m_isGuest = false;
					profType = "";
					
					CometPreferences.save(uname, calcBind(sid), sid, "guest");
					CometPreferences.saveGuest("upgraded");
					ret = 0;
					alertDialog(CometOptions.appActivity,1);
				} else if (profType.equals("guest")) {
					ret = 0;
					CometPreferences.save(uname, calcBind(sid), sid, profType);
					if(CometPreferences.getGuest().equals("upgraded")){
						alertDialog(CometOptions.appActivity,1);
					}else{
						if (uname.equals(passport)) {
							alertDialog(CometOptions.appActivity,1);
						} else {
							if(CometPreferences.getGuest().equals("login"))
								alertDialog(CometOptions.appActivity,1);
							else
								alertDialog(CometOptions.appActivity,2);
						}
					}
				} else {
					ret = 0;
					alertDialog(CometOptions.appActivity,1);
				}
				// For "bindfb" the plain branch above already ran alertDialog; the bind delegate
				// is then told "success".
				if (profType.equals("bindfb")) {
					Log.d("bindfb","sdk txwyDidBindFB start");
					PassportHelper.model(ctx).m_bindfb_delegete.txwyDidBindFB("success");
					Log.d("bindfb","sdk txwyDidBindFB end");
				}
				if (ret == 1) {
					loginSuccess(ctx);

				}
			}
		}
	}

	/**
	 * Schedules local notifications from the JSON array that init saved in preferences. Each entry
	 * needs id, title, body, time_zone, start_time and stop_time, and the times must be in
	 * Timestamp format (yyyy-mm-dd hh:mm:ss).
	 */
	@SuppressLint("SimpleDateFormat")
	public static void pushNotify(Activity ctx){
		long iStart_Times = 0;
		long iStop_Times = 0;
		long iNow_Times = 0;
		String title = "";
		String body = "";	
		int id = 0;
		JSONArray jsonArray = null;
		String message = CometPreferences.getPushService();
		try {
			// Unparseable saved data schedules nothing.
			jsonArray = new JSONArray(message);
		} catch (JSONException e) {
			Log.e("SDKException",""+ e.toString());
			return;
		}
		if (jsonArray.length() > 0) {
			int i = 0;
			for (i = 0; i < jsonArray.length(); i++) {
				String time_zone = "";
				String start_time = "";
				String end_time= "";
				try {
					id = ((JSONObject) jsonArray.get(i)).getInt("id");
					title = ((JSONObject) jsonArray.get(i)).getString("title");
					body = ((JSONObject) jsonArray.get(i)).getString("body");
					time_zone = ((JSONObject) jsonArray.get(i)).getString("time_zone");
					start_time = ((JSONObject) jsonArray.get(i)).getString("start_time");
					end_time = ((JSONObject) jsonArray.get(i)).getString("stop_time");
				} catch (JSONException e) {
					Log.e("SDKException",""+ e.toString());
					// One malformed entry ends the method, so the entries after it are not
					// scheduled.
					return;
				}
				// The current time is formatted in the entry's zone and reparsed by
				// Timestamp.valueOf in the device zone, as start and stop are. All three values
				// are thus wall-clock times in the entry's zone and can be compared directly.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				format.setTimeZone(TimeZone.getTimeZone(time_zone));
				iNow_Times = Timestamp.valueOf(format.format(new Date())).getTime()/1000;
				iStart_Times = Timestamp.valueOf(start_time).getTime()/1000;
				iStop_Times = Timestamp.valueOf(end_time).getTime()/1000;
				
				// Entries whose stop time has passed are ignored. When start equals now, neither
				// branch schedules.
				if (iNow_Times < iStop_Times) {
					if(iStart_Times - iNow_Times > 0) {
						Intent inte = new Intent();
						inte.putExtra("FLAG", "pushService");
						inte.putExtra("id", id);
						inte.putExtra("title", title);
						inte.putExtra("content", body);
						inte.setClass(ctx, TxwyBroadcastReceiver.class);		
						// Request code id + 5 with FLAG_UPDATE_CURRENT means a later schedule for
						// the same id replaces the earlier one's extras, and ids never collide
						// with request codes 2, 3 or 4.
						PendingIntent pi = PendingIntent.getBroadcast(ctx, id+5, inte, PendingIntent.FLAG_UPDATE_CURRENT );
						// Seconds to milliseconds: a start 600 s ahead gives a one-shot alarm
						// after 600000 ms. The interval of 100000 only satisfies the guard.
						TxwyAlarmService(ctx,(iStart_Times - iNow_Times)*1000,"Once",100000,pi );	
					} else if ((iStart_Times - iNow_Times) < 0 && (iNow_Times+86400) <= iStop_Times) {
						// roll the start time forward by whole days until it lies ahead
						long seconds = iStart_Times - iNow_Times;
						// Example: a start 90000 s in the past gives -90000, then -3600, then
						// 82800 s, so the alarm fires 82800000 ms from now at the same clock time.
						// This branch needs at least a full day left before stop.
						while (seconds < 0) {
							seconds += 86400;
						}
						Intent inte = new Intent();
						inte.putExtra("FLAG", "pushService");
						inte.putExtra("id", id);
						inte.putExtra("title", title);
						inte.putExtra("content", body);
						inte.setClass(ctx, TxwyBroadcastReceiver.class);		
						PendingIntent pi = PendingIntent.getBroadcast(ctx, id+5, inte, PendingIntent.FLAG_UPDATE_CURRENT );
						TxwyAlarmService(ctx,seconds*1000,"Once",100000,pi );	
					}
				}
			}
		}
	}

	/**
	 * Posts a notification with the app's icon. Tapping it opens the app's launch intent, and the
	 * notification is removed on tap. If the app info cannot be read, nothing is shown.
	 */
	public static void pushService(Context ctx,int id,String title,String content) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);		
		PackageManager packageManager = ctx.getPackageManager();
		Intent notificationIntent = new Intent();
		notificationIntent = packageManager.getLaunchIntentForPackage(ctx.getPackageName());
		int icon;
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(ctx.getPackageName(),PackageManager.GET_META_DATA);
			icon = info.icon;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		} catch (Exception e) {
			return;
		}		
		Notification note = new Notification.Builder(ctx).setContentTitle(title).setContentText(content).setSmallIcon(icon).setAutoCancel(true).build();
		// Id doubles as the notification id, so a later notice with the same id replaces the
		// earlier one.
		note.setLatestEventInfo(ctx, title, content, PendingIntent.getActivity(ctx, 0, notificationIntent, 0));
		nm.notify(id, note);	
	}	
	
	/**
	 * Fire-and-forget: sends the friend list with the Facebook id and name from preferences. The
	 * reply is only logged, and nothing is reported to a delegate.
	 */
	public static void snsInvite(JSONArray friends) {
		Activity ctx = CometOptions.appActivity;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String username = PassportHelper.model(ctx).m_uname;
		final int ver = CometOptions.version;
		final JSONArray postlist = friends;
		new Thread() {
			@Override
			public void run() {
				final long time = System.currentTimeMillis() / 1000;
				// Time, sig and device id are computed on the worker thread, so the signed time is
				// the moment of sending.
				String appsign = CometPassport.getSig(time, appid, appkey);
				String device_id = DeviceHelper.getDeviceID();
				String post = String.format(Locale.CHINESE,
						"appid=%s&sig=%s&time=%d&username=%s&uid=%s&device_id=%s&friends=%s&ver=%s&third_id=%s&third=%s&third_name=%s",
						appid,appsign,time,CometPassport.urlencode(username),
						CometPassport.urlencode(PassportHelper.model(CometOptions.appActivity).m_uid),CometPassport.urlencode(device_id),
						CometPassport.urlencode(postlist.toString()),ver,CometPreferences.getFacebookID(),CometPassport.urlencode("facebook"),
						CometPassport.urlencode(CometPreferences.getFacebookName()));
				String url = String.format(Locale.CHINESE, "http://%s/api/snsinvite", CometOptions.getHost());
				Log.d("snsInvite", url + "?" + post);
				final JSONObject json = HttpHelper.post(url,post);
				Log.d("snsInvite", json.toString());
				Log.d("snsinvite result", json.toString());
			}
		}.start();
	}

	/**
	 * Claims a friend reward for the server id stored in m_rewards_svrID. The reply is only
	 * logged.
	 */
	public static void snsTake(String friend_id) {
		Activity ctx = CometOptions.appActivity;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String username = PassportHelper.model(ctx).m_uname;
		final String friendid = friend_id;
		final int ver = CometOptions.version;
		new Thread() {
			@Override
			public void run() {
				final long time = System.currentTimeMillis() / 1000;
				String appsign = CometPassport.getSig(time, appid, appkey);
				String device_id = DeviceHelper.getDeviceID();
				String post = String.format(
						Locale.CHINESE,
						"appid=%s&sig=%s&time=%d&username=%s&uid=%s&device_id=%s&ver=%s&friend_id=%s&serverid=%s",
						appid,
						appsign,
						time,
						CometPassport.urlencode(username),
						CometPassport.urlencode(PassportHelper.model(
								CometOptions.appActivity).m_uid),
						CometPassport.urlencode(device_id),ver,friendid,PassportHelper.model(CometOptions.appActivity).m_rewards_svrID);
				String url = String.format(Locale.CHINESE,"http://%s/api/snsTake", CometOptions.getHost());
				Log.d("snstake", url + "?" + post);
				final JSONObject json = HttpHelper.post(url,post);
				Log.d("snstake", json.toString());
				Log.d("snstake result", json.toString());
			}
		}.start();
	}

	/**
	 * Same post fields as snsInvite but to the snsupdate endpoint; the reply is only logged.
	 */
	public static void snsUpdate(JSONArray friends) {
		Activity ctx = CometOptions.appActivity;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String username = PassportHelper.model(ctx).m_uname;
		final int ver = CometOptions.version;
		final JSONArray postlist = friends;
		new Thread() {
			@Override
			public void run() {
				final long time = System.currentTimeMillis() / 1000;
				String appsign = CometPassport.getSig(time, appid, appkey);
				String device_id = DeviceHelper.getDeviceID();
				String post = String.format(Locale.CHINESE,
						"appid=%s&sig=%s&time=%d&username=%s&uid=%s&device_id=%s&friends=%s&ver=%s&third_id=%s&third=%s&third_name=%s",
						appid,appsign,time,CometPassport.urlencode(username),
						CometPassport.urlencode(PassportHelper.model(CometOptions.appActivity).m_uid),CometPassport.urlencode(device_id),
						CometPassport.urlencode(postlist.toString()),ver,CometPreferences.getFacebookID(),CometPassport.urlencode("facebook"),
						CometPassport.urlencode(CometPreferences.getFacebookName()));
				String url = String.format(Locale.CHINESE,"http://%s/api/snsupdate", CometOptions.getHost());
				Log.d("snsUpdate", url + "?" + post);
				final JSONObject json = HttpHelper.post(url,post);
				Log.d("snsUpdate", json.toString());
				Log.d("susupdate result", json.toString());
			}
		}.start();
	}

	/**
	 * Opens uri in a browser as a new task. file: URIs are sent explicitly to the stock browser
	 * activity, and other schemes go to any activity that accepts BROWSABLE VIEW intents.
	 */
	public static void startBrowser(Activity ctx, Uri uri) {
		Intent inte = new Intent();
		inte.setAction(Intent.ACTION_VIEW);
		inte.addCategory(Intent.CATEGORY_BROWSABLE);
		inte.setData(uri);
		inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		boolean sendToAllBrowsers = true;
		if (sendToAllBrowsers) {
			String scheme = uri.getScheme();
			// getScheme returns null for relative URIs, so the null check keeps those on the
			// general path.
			if (scheme != null && scheme.startsWith("file")) {
				inte.setClassName("com.android.browser","com.android.browser.BrowserActivity");
				sendToAllBrowsers = false;
			}
		}
		if (sendToAllBrowsers) {
			inte.addCategory(Intent.CATEGORY_BROWSABLE);
		}
		ctx.startActivity(inte);
	}

	/**
	 * Null or empty input gives "" rather than "null". An unsupported encoding returns the input
	 * unchanged, and any other failure returns "".
	 */
	public static String urlencode(String str) {
		try {
			if (str == null || str.length() == 0)
				return "";
			else
				return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Offline check: the name must match the saved user name, and the password must equal calcBind
	 * applied to the saved bind value. An empty saved name or bind always fails.
	 */
	public static boolean verifyPassword(String username, String password) {		
		String user = CometPreferences.getUsername();
		if (user.length() == 0 || !user.equals(username))
			return false;
		String serverBind = CometPreferences.getBind();
		if (serverBind.length() == 0)
			return false;
		serverBind = calcBind(serverBind);
		return serverBind.equals(password);
	}

	/**
	 * Posts an ad-exchange order with both the app sig and the sign2 order signature. The reply
	 * goes through processSignin with profType "adexchange", which reports the stored ad order
	 * instead of changing the session.
	 */
	public void adExchange(String orderid, final String points, String paytype) {
		Activity ctx = CometOptions.appActivity;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String fuid = PassportHelper.model(ctx).m_fuid;
		final String uid = PassportHelper.model(ctx).m_uid;
		final String username = PassportHelper.model(ctx).m_uname;
		final String serverid = PassportHelper.model(ctx).m_serverId;
		final int ver = CometOptions.version;
		final String ordid = orderid;
		final String point = points;
		final CometPassport passport = this;
		new Thread() {
			@Override
			public void run() {
				final long time = System.currentTimeMillis() / 1000;
				String appsign = CometPassport.getSig(time, appid, appkey);
				// sign2 uses the same time as the app sig and the posted time field.
				String sign2 = CometPassport.getSign2(ordid, time, uid,
						username, serverid, point);
				String device_id = DeviceHelper.getDeviceID();
				String post = String
						.format(Locale.CHINESE,
								"appid=%s&ver=%d&sig=%s&time=%d&orderid=%s&uid=%s&username=%s&serverid=%s&paytype=%s&points=%s&sign2=%s&fuid=%s&device_id=%s",
								appid, ver, appsign, time, ordid, uid,
								CometPassport.urlencode(username), serverid,
								paytype, point, urlencode(sign2), fuid,
								urlencode(device_id));
				String url = String.format(Locale.CHINESE,
						"http://%s/api/adexchange", CometOptions.getHost());
				Log.d("adexchange", url + "?" + post);
				final JSONObject json = HttpHelper.post(url, post);
				// passport is this instance, captured so the reply is handled on the UI thread
				// with the same object's processSignin.
				passport.runOnUiThread(new Runnable() {
					public void run() {
						passport.processSignin(json, time, "adexchange", "");
					}
				});
			}
		}.start();
	}

	public boolean addShortcut(Context ctx, String packageName) {
		return false;
	}

	/**
	 * Stores the server id and mark on the model, activates the Amazon helper and registers a
	 * purchase listener. It then asks for the single product's details and starts the purchase.
	 * Product details reach the pay delegate through txwyWillPay, and an empty inventory reports
	 * an empty product.
	 */
	public void amazonPay(final Activity ctx, String productID, String svrID,
							String mark) {
		PassportHelper.model(ctx).m_serverId = svrID;
		PassportHelper.model(ctx).amazon_mark = mark;
		AmazonIapHelper iapHelper = new AmazonIapHelper();
		AmazonIapHelper.model().activate(ctx);
		AmazonPurchasingListener amazonPurchasingListener = new AmazonPurchasingListener(iapHelper);
		Log.d("amazonIAP", "onCreate: registering PurchasingListener");
		PurchasingService.registerListener(ctx.getApplicationContext(),
				amazonPurchasingListener);
		
		Set<String> skus = new HashSet<String>();
		skus.add(productID);
		// The inventory callback reports price and sku per returned product, so with one requested
		// sku the delegate is normally called once.
		SDKTxwyPassport.amazonInventory(ctx, svrID, mark, skus, new SDKTxwyPassport.AmazonInventoryDelegete() {
			@Override
			public void amazonDidInventory() {
				PassportHelper.model(ctx).m_pay_delegete.txwyWillPay("", 0, "", 1);
			}

			@Override
			public void amazonDidInventory(Map<String, Product> inquiryResponse) {
				Log.v("demo","Validating SKUs with Amazon");
				for (final String productSku : inquiryResponse.keySet()) {
					final Product product = inquiryResponse.get(productSku);
					Log.v("Comet AmazonPay",String.format(
							"Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
							product.getTitle(), product.getProductType(),
							product.getSku(), product.getPrice(),
							product.getDescription()));
					PassportHelper.model(ctx).amazon_price = product.getPrice();
					PassportHelper.model(ctx).m_pay_delegete.txwyWillPay(product.getSku(),0,product.getPrice(),1);
				}
			}
		});
			
		Log.d("amazonIAP", PurchasingService.getUserData().toString());
		Log.d("amazonIAP", "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);  
		
		// Purchase updates are requested before the purchase itself; the returned request id is
		// only logged.
		PurchasingService.getPurchaseUpdates(true);
		final String requestId = PurchasingService.purchase(productID).toString();  
		Log.d("amazonIAP", requestId);
	}

	/**
	 * Does nothing when the init reply had no checks; otherwise schedules the first pending check
	 * alarm.
	 */
	public void appChecks(Activity ctx) {
		if((PassportHelper.model(ctx).m_checks==null) || (PassportHelper.model(ctx).m_checks.length() == 0))
			return;	
		Log.d("ckeckapp",PassportHelper.model(ctx).m_checks.toString());
		broadcast(ctx);
	}

	/**
	 * Binds a Facebook id to the current uid. The delegate is stored on the model before the
	 * request so that processSignin can report either the server message or "success".
	 */
	public void bindfb(final Activity ctx, final String fbid,final String email,SDKTxwyPassport.BindFBDelegete delegete) {
		m_prof_type = "bindfb";
		PassportHelper.model(ctx).m_bindfb_delegete = delegete;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String fuid = PassportHelper.model(ctx).m_fuid;
		final String uid = PassportHelper.model(ctx).m_uid;
		final int ver = CometOptions.version;
		final CometPassport passport = this;
		new Thread() {
			@Override
			public void run() {
				final long time = System.currentTimeMillis() / 1000;
				String sig = CometPassport.getSig(time, appid, appkey);
				String did = DeviceHelper.getDeviceID();
				String post = String.format(Locale.CHINESE,
						"appid=%s&ver=%d&sig=%s&time=%d&fbid=%s&uid=%s&email=%s&fuid=%s&device_id=%s",
						appid, ver, sig, time, fbid, uid,
						CometPassport.urlencode(email), fuid,
						CometPassport.urlencode(did));
				String url = String.format(Locale.CHINESE,
						"http://%s/api/bindfb", CometOptions.getHost());
				Log.d("bindfb", url + "?" + post);
				final JSONObject json = HttpHelper.post(url, post);
				passport.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						passport.processSignin(json, time, m_prof_type, "");
					}
				});
			}
		}.start();
	}

	/**
	 * Opens the bug-report page in the in-app WebView through the signed /api/login redirect;
	 * continue carries the page URL built from server, nickname and category. It needs a signed-in
	 * user, because parseInt on an empty uid throws NumberFormatException, which is not caught.
	 */
	public void bugReport(final Activity ctx, String serverID, String nickname, String category) {
		CometOptions.appActivity = ctx;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String fuid = PassportHelper.model(ctx).m_fuid;
		String bugreport = "";
		try {
			JSONObject post = new JSONObject();
			final long time = System.currentTimeMillis() / 1000;
			post.put("appid", appid);
			post.put("ver", CometOptions.version);
			// The sig is URL-decoded here because the whole JSON is later Base64-encoded and
			// URL-encoded as one parameter.
			post.put("sig", URLDecoder.decode(getSig(time, appid, appkey),"UTF-8").trim());
			post.put("time", String.format(Locale.CHINESE, "%d", time));
			post.put("uid",Integer.parseInt(PassportHelper.model(ctx).m_uid));
			post.put("username", PassportHelper.model(ctx).m_uname);
			post.put("fuid", fuid);
			post.put("device_id", DeviceHelper.getDeviceID());
			post.put("continue", CometOptions.getBugUrl(serverID, nickname, category, appid, fuid));
			// Nesting: JSON text, then its UTF-8 Base64 with the trailing newline trimmed, then
			// URL-encoded into data=, so the server reverses the steps in that order.
			String data = Base64.encodeToString(post.toString().getBytes("UTF-8"), Base64.DEFAULT).trim();
			data = URLEncoder.encode(data, "UTF-8");
			bugreport = String.format(Locale.CHINESE, "https://%s/api/login?data=%s", CometOptions.getHost(), data);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final Intent inte = new Intent(ctx, WebViewActivity.class);
		inte.putExtra("url", bugreport);
		Log.d("bugReportUrl", bugreport);
		inte.setClass(ctx, WebViewActivity.class);
		ctx.startActivityForResult(inte, 1);		
	}

	/**
	 * Posts the given text to the reply host's add endpoint on a worker thread. The appid, s, uid
	 * and nickname values are fixed here, and only uname and text come from the session and the
	 * caller. The reply is only logged.
	 */
	public void bugReportAddWithText(final Activity ctx, final String text) {
		
		new Thread(){
		public void run() {

			String appid = PassportHelper.model(ctx).m_appid;
			String uid = PassportHelper.model(ctx).m_uid;
			String username = PassportHelper.model(ctx).m_uname;
			
			String comet_id = "1000";
			String system = "1";
			String reportUid = "71";
			String nickname = CometPassport.urlencode("tester");
			final String url = String.format(Locale.CHINESE,
					"http://%s/api/add?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&text=%s",
					CometOptions.getReplyHost(),comet_id, system,reportUid, 
					CometPassport.urlencode(username),nickname,CometPassport.urlencode(text));
				Log.d("serviceCenter", "sdk :"+ url);
			final JSONObject json = HttpHelper.post(url, "");
				Log.d("serviceCenter", "sdk :"+ json.toString());			
			}
		}.start();
	}
	
	/**
	 * Sets a repeating reply-check broadcast that first fires after 3 minutes and then every
	 * PassportHelper duration milliseconds. Request code 2 is the one signOut cancels. A duration
	 * under 10000 schedules nothing.
	 */
	public void checkReply(final Activity ctx) {
		Intent inte = new Intent();
		inte.putExtra("FLAG", "Reply");
		inte.setClass(ctx, TxwyBroadcastReceiver.class);		
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 2, inte, 0);
		TxwyAlarmService(ctx,3 * 60 * 1000,"Reply",PassportHelper.model(ctx).duration, pi);
	}

	/**
	 * Confirms a share for the given server. A non-zero ret, or an empty ret read as 97, is only
	 * logged.
	 */
	public void doneShare(String serverId) {
		Activity ctx = CometOptions.appActivity;
		final String _appid = PassportHelper.model(ctx).m_appid;
		final String _serverId = serverId;
		final String _fuid = PassportHelper.model(ctx).m_fuid;
		new Thread() {
			@Override
			public void run() {
				final String post = String.format(Locale.CHINESE,
						"uname=%s&uid=%s&appid=%s&svrid=%s",
						CometPassport.urlencode(PassportHelper.model(ctx).m_uname),
						PassportHelper.model(ctx).m_uid,
						_appid, CometPassport.urlencode(_serverId));
				String url = String.format(Locale.CHINESE,
						"http://%s/interfaces/share.ashx",
						CometOptions.getShareHost());
				Log.d("url", url + "?" + post);
				final JSONObject json = HttpHelper.post(url, post);
				Log.d("doneShare", json.toString());
				// The unqualified runOnUiThread belongs to the CometPassport instance this method
				// was called on.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							String temp = json.get("ret").toString();
							int ret = temp.length() == 0 ? 97 : Integer.parseInt(temp);
							if (ret != 0)
								Log.d("确认分享失败，返回值", String.valueOf(ret));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Posts device identifiers and the setPost fields to the forget endpoint; the reply is not
	 * used.
	 */
	public void forget(final Activity ctx) {
		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String fuid = PassportHelper.model(ctx).m_fuid;
		final int ver = CometOptions.version;
		new Thread() {
			@Override
			public void run() {
				final long time = System.currentTimeMillis() / 1000;
				String sig = CometPassport.getSig(time, appid, appkey);
				String did = DeviceHelper.getDeviceID();
				String post = String.format(Locale.CHINESE,
						"appid=%s&ver=%s&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s",
						appid, ver, sig, time, fuid,
						did,
						CometPassport.urlencode(getIMEI(CometOptions.appActivity)),
						CometPassport.urlencode(getLocalMacAddress(CometOptions.appActivity)));
				post = setPost(post,ctx);
				final JSONObject json = HttpHelper.post(String.format(
						Locale.CHINESE, "http://%s/api/forget",
						CometOptions.getHost()), post);
			}
		}.start();
	}

	/**
	 * Asks the server for an in-app ad. The reply's url and delay are stored on the model. A
	 * one-shot TxwyAd alarm (request code 3) is scheduled only when the url differs from the
	 * address saved in preferences.
	 */
	public void getAd(final Activity ctx) {
		m_prof_type = "";
		final String appid = PassportHelper.model(ctx).m_appid;
		final String _fuid = PassportHelper.model(ctx).m_fuid;
		final String _appKey = PassportHelper.model(ctx).m_appkey;
		new Thread() {
			@Override
			public void run() {
				final long time = System.currentTimeMillis() / 1000;
				String sig = CometPassport.getSig(time, appid, _appKey);
				String did = DeviceHelper.getDeviceID();
				String post = String.format(Locale.CHINESE,
						"appid=%s&ver=%d&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&svrid=%s",
						appid, CometOptions.version, sig, time, CometPassport.urlencode(_fuid), 
						CometPassport.urlencode(did),
						CometPassport.urlencode(getIMEI(ctx)),
						CometPassport.urlencode(getLocalMacAddress(ctx)),
						PassportHelper.model(ctx).m_serverId);
				post = setPost(post, ctx);
				String url = String.format(Locale.CHINESE, "http://%s/api/showad", CometOptions.getHost());
				Log.d("api/showad", url + "?" + post);
				Log.d("DeviceId", did);
				Log.d("lang",CometOptions.lang.toString());
				final JSONObject json = HttpHelper.post(url, post);
				Log.d("api/showad", json.toString());

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// A reply without ret, such as a failed request, schedules nothing.
							if (!json.has("ret")){
								Log.d("api/showad error", json.toString());
							return ;
							}
							// ret "99002" ends handling before url and delay are read.
							if (json.getString("ret").equals("99002")) {
								Log.d("api/showad not open ret:", json.getString("ret"));
								return ;
							}

							PassportHelper.model(ctx).txwy_ad_url =json.getString("url");
							PassportHelper.model(ctx).txwy_ad_delay =json.getInt("delay");

							Log.d("api/showad", json.getString("url"));
							Log.d("Preferences Address Before", CometPreferences.getAddress());
							// Saving the new url first means the same ad url in a later reply is
							// not scheduled again.
							if (!CometPreferences.getAddress().equals(json.getString("url"))) {
							CometPreferences.saveAddress(json.getString("url"));
							Log.d("Preferences Address After Save", CometPreferences.getAddress());
							
							Intent inte = new Intent();
							inte.putExtra("FLAG", "TxwyAd");
							inte.setClass(ctx, TxwyBroadcastReceiver.class);		
							PendingIntent pi = PendingIntent.getBroadcast(ctx, 3, inte, 0);							
							// Delay is in seconds; the 1000L multiplier keeps the product a long,
							// so 30 gives 30000 ms.
							TxwyAlarmService(ctx,PassportHelper.model(ctx).txwy_ad_delay * 1000L,"Once",100000,pi);
							
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Copies the session into a new info object. uid must be numeric, or parseInt throws. uname
	 * holds the uid except for old games, where it holds the user name; nickname always holds the
	 * user name.
	 */
	public SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
		if(ctx ==null)
			Log.d("getPassportInfo","ctx == null");
		SDKTxwyPassportInfo info = new SDKTxwyPassportInfo();
		info.sid = PassportHelper.model(ctx).m_sid;
		info.uid = Integer.parseInt(PassportHelper.model(ctx).m_uid);
		info.uname  = PassportHelper.model(ctx).m_uid;
		if(GameInfo.isOldGame(PassportHelper.model(ctx).m_appid)){
			info.uname  =PassportHelper.model(ctx).m_uname;
		}
		info.fuid = PassportHelper.model(ctx).m_fuid;
		info.isGuest = PassportHelper.model(ctx).m_isGuest;
		info.data = PassportHelper.model(ctx).m_data;
		info.inviter_uid = PassportHelper.model(ctx).m_inviter_uid;
		info.nickname = PassportHelper.model(ctx).m_uname;
		info.facebookid = PassportHelper.model(ctx).m_facebook_id;
		info.facebookAccessToken = PassportHelper.model(ctx).m_access_token;
		return info;
	}

	/**
	 * Fetches the latest service reply. When the reply carries a tip, it opens the feed screen
	 * with either a signed login URL or a signed service-center URL. The signature and time are
	 * computed on the calling thread and reused in that URL.
	 */
	public void getReply(final Context ctx) {
		final String _appid = PassportHelper.model(ctx).m_appid;
		final String _uid = PassportHelper.model(ctx).m_uid;
		final String _serverId = PassportHelper.model(ctx).m_serverId;		
		final long time = System.currentTimeMillis() / 1000;
		final String _nickname = PassportHelper.model(ctx).m_uname;
		final String _uname = PassportHelper.model(ctx).m_uname;
		
		final String sig = CometUtility.getBugReportSig(ctx,_serverId, _nickname, time, _appid,_uid,_uname);
		
		new Thread(){	
		public void run() {
		final String post = String.format(Locale.CHINESE,
				"name=%s&gid=%s&uid=%s&s=%s",
				CometPassport.urlencode(PassportHelper.model(ctx).m_uname),
				_appid,_uid,_serverId);
				final String url = String.format(Locale.CHINESE,
						"http://%s/interfaces/re2.ashx",
						CometOptions.getReplyHost());
				Log.d("reply url", url);
				Log.d("reply post",post);
		final JSONObject json = HttpHelper.post(url, post);
				Log.d("getReply", json.toString());
				runOnUiThread(new Runnable() {

			public void run() {
				
				// A reply without tip, including a failed request, opens nothing.
				if (!json.has("tip")) {
					Log.d("getReply error", json.toString());
					return;
				}
				try {
					String text = json.get("tip").toString();
					String host = json.get("url").toString();
					final Intent inte = new Intent(ctx, FBFeedActivity.class);
					// For the tr_tr and dny languages the reply url is wrapped by txwyWebAdUrl,
					// which returns "" when nobody is signed in.
					if(CometOptions.lang!=null && (CometOptions.lang.toString().equals("tr_tr") || CometOptions.lang.toString().equals("dny"))){
						host = model().txwyWebAdUrl(ctx,host);
						inte.putExtra("url", host);
					}else{
						final String url = String.format(Locale.CHINESE,"http://%s/?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d",
								CometOptions.getServiceCenterHost(),_appid,_serverId,_uid,
								CometPassport.urlencode(_uname),CometPassport.urlencode(_nickname),
								CometPassport.urlencode(sig),time);
						inte.putExtra("url", url);
						}				
					inte.putExtra("tip", text);
					inte.putExtra("type", "Reply");
					// NEW_TASK is needed because ctx may be a plain Context, such as a receiver's,
					// rather than an Activity.
					inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					inte.setClass(ctx, FBFeedActivity.class);
					ctx.startActivity(inte);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		});
	}
}.start();
	}

	/**
	 * Asks whether a share is available for the server. On ret 0 it shows the share dialog with
	 * the returned message, feed text and feed URL; an invalid feed URL is only logged.
	 */
	public void getShare(final String serverId, final Activity ctx) {
		final String _appid = PassportHelper.model(ctx).m_appid;
		new Thread() {
			@Override
			public void run() {
				final String post = String.format(Locale.CHINESE,
						"uname=%s&uid=%s&appid=%s&svrid=%s",
						CometPassport.urlencode(PassportHelper.model(ctx).m_uname),
						PassportHelper.model(ctx).m_uid,
						_appid, CometPassport.urlencode(serverId));
				final String url = String.format(Locale.CHINESE,
						"http://%s/interfaces/isshare.ashx",
						CometOptions.getShareHost());
				Log.d("share url", url + "?" + post);
				final JSONObject json = HttpHelper.post(url, post);
				Log.d("getShared", json.toString());
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							String temp = json.get("ret").toString();
							int ret = temp.length() == 0 ? 97 : Integer.parseInt(temp);
							if (ret != 0) {
								Log.d("获得分享失败，返回值", String.valueOf(ret));
							} else {
								String msg = json.get("msg").toString();
								String feed_text = json.get("feed_text").toString();
								String feed_url_text= json.get("feed_url").toString();
								URL feed_url = new URL(feed_url_text);																
								FacebookHelper.model().showShare(ctx, msg,feed_text, feed_url, serverId);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Loads product definitions for appid from the config host as a JSON array of SkuDetails. A
	 * failed download or a parse error calls txwyDidInventory() with no arguments, and success
	 * passes the list, always on the UI thread.
	 */
	public void getThirdInventory(final Activity ctx, final String appid,final SDKTxwyPassportEx.InventoryDelegete delegete) {
		CometOptions.appActivity = ctx;
		PassportHelper.model(ctx).m_inventory_delegete = delegete;
		final long time = System.currentTimeMillis() / 1000;
		new Thread() {
			public void run() {
				// The current time is appended as a query value, so each request URL is different.
				String url = String.format(Locale.CHINESE, "http://config.example/app_defines/%s.json?%d", appid, time);
				Log.d("third inventory url",url);
				String res = HttpHelper.getWithString(url);
				if (res == null || res.length() == 0){
					runOnUiThread(new Runnable() {
						public void run() {
							Log.d("ThirdInventory", "sdk txwyDidInventory start");
							PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory();
							Log.d("ThirdInventory", "sdk txwyDidInventory end");
						}
					});
					return;
				}
				List<SkuDetails> skus = new ArrayList<SkuDetails>();
				try {
					JSONArray array = new JSONArray(res);
					for (int i = 0; i < array.length(); i++) {
						SkuDetails details = new SkuDetails(array.get(i).toString());
						skus.add(details);
					}
				} catch (JSONException e) {
					runOnUiThread(new Runnable() {
								public void run() {
									Log.d("ThirdInventory","sdk txwyDidInventory start");
									PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory();
									Log.d("ThirdInventory","sdk txwyDidInventory end");
								}
					});
					return;
				}
				Log.d("ThirdInventory skus",skus.toString());
				final List<SkuDetails> skus_ = skus;
				runOnUiThread(new Runnable() {
					public void run() {
						Log.d("ThirdInventory","sdk txwyDidInventory s start ");
						PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory(skus_);
						Log.d("ThirdInventory","sdk txwyDidInventory s end");
					}
				});
			}
		}.start();
	}

	/**
	 * Builds the third-party login URL with the screen size in pixels, fuid, device id and app id;
	 * it makes no request itself.
	 */
	public String getThirdURL(String type) {
		Activity ctx = CometOptions.appActivity;
		String appid = PassportHelper.model(ctx).m_appid;
		String fuid = PassportHelper.model(ctx).m_fuid;
		String did = DeviceHelper.getDeviceID();
		DisplayMetrics metric = new DisplayMetrics();
		CometOptions.appActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		return String.format(
				Locale.CHINESE,
				"http://%s/api/third?t=%s&w=%d&h=%d&fuid=%s&device_id=%s&appid=%s",
				CometOptions.getHost(), type, width, height, fuid, did, appid);
	}

	/**
	 * The delegate is stored before the billing check, so it is replaced even when the method
	 * throws.
	 */
	public void googleInventory(Activity ctx, String publicKey, List<String> skuList, String extraInfomation, SDKTxwyPassportEx.InventoryDelegete delegete) {
		PassportHelper.model(ctx).m_inventory_delegete = delegete;
		if (!CometOptions.enable_iab)
			throw new IllegalStateException("Google in-app billing not support.");
		CometIabHelper.model().init(ctx, publicKey);
		CometIabHelper.model().queryInventory(skuList);
	}

	/**
	 * Same order as googleInventory: the pay delegate is stored first, then billing support is
	 * checked.
	 */
	public void googlePay(Activity ctx, String publicKey, String productID,
			String extraInfomation, SDKTxwyPassport.PayDelegete delegete) {
		PassportHelper.model(ctx).m_pay_delegete = delegete;
		if (!CometOptions.enable_iab)
			throw new IllegalStateException(
					"Google in-app billing not support.");
		CometIabHelper.model().init(ctx, publicKey);
		CometIabHelper.model().pay(productID, extraInfomation);
	}

	/**
	 * Uses OtherIabHelper with the other-pay delegate; it throws when in-app billing is disabled.
	 */
	public void googlePayNoOrder(Activity ctx, String productID, String extraInfomation, SDKTxwyPassport.OtherPayDelegete delegete) {
		PassportHelper.model(ctx).m_otherpay_delegete = delegete;
		if (!CometOptions.enable_iab)
			throw new IllegalStateException("Google in-app billing not support.");
		OtherIabHelper.model().init(ctx);
		OtherIabHelper.model().otherPay(productID, extraInfomation);
	}

	/**
	 * Opens the guest-binding screen only for guest sessions; otherwise it shows the not-guest
	 * message.
	 */
	public void guestBind(Activity ctx) {
		if (!PassportHelper.model(ctx).m_isGuest) {
			NotifyWnd.show(ctx.getString(ctx.getApplicationContext().getResources().getIdentifier("MSG_NOT_GUEST", "string", ctx.getPackageName())));
		} else {
			final Intent inte = new Intent(ctx, GuestBindActivity.class);
			inte.putExtra("autologin", true);
			ctx.startActivityForResult(inte, 1);
		}
	}

	/**
	 * Binds credentials to the current guest uid and sends the reply through processSignin with
	 * the caller's prof_type, such as "guestupgrade" or "inside".
	 */
	public void guestBind(final String username, final String password, String prof_type) {
		final String _prof_type = prof_type;
		final Activity ctx = CometOptions.appActivity;

		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String fuid = PassportHelper.model(ctx).m_fuid;
		final String _uid = PassportHelper.model(ctx).m_uid;
				
		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));
		final CometPassport passport = this;
		new Thread() {
			@Override
			public void run() {
				final long time = System.currentTimeMillis() / 1000;
				String sig = CometPassport.getSig(time, appid, appkey);
				String did = DeviceHelper.getDeviceID();
				String post = "";
				if (CometOptions.version == 0) {
					post = String.format(Locale.CHINESE,
							"appid=%s&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&uid=%s&binding=1",
							appid, sig, time,
							CometPassport.urlencode(username),
							CometPassport.urlencode(password), 
							CometPassport.urlencode(fuid),
							CometPassport.urlencode(did), 
							CometPassport.urlencode(_uid));
				} else {
					post = String.format(Locale.CHINESE,
							"appid=%s&ver=%d&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&uid=%s&binding=1&imei=%s&mac=%s",
							appid, CometOptions.version, sig, time,
							CometPassport.urlencode(username),
							CometPassport.urlencode(password),
							CometPassport.urlencode(fuid),
							CometPassport.urlencode(did), 
							CometPassport.urlencode(_uid), 
							CometPassport.urlencode(getIMEI(CometOptions.appActivity)),
							CometPassport.urlencode(getLocalMacAddress(CometOptions.appActivity)));
				}
				String url = String.format(Locale.CHINESE,"https://%s/api/guestbind", CometOptions.getHost());
				// Old games use the guestpwd endpoint instead, except for the four app ids listed,
				// which keep guestbind.
				if(GameInfo.isOldGame(appid) && !appid.equals("130014") && !appid.equals("130016") 
					&& !appid.equals("130017") && !appid.equals("130018")){
					url = String.format(Locale.CHINESE,"https://%s/api/guestpwd", CometOptions.getHost());
				}
				Log.d("guestUpgrade url", url);
				final JSONObject json = HttpHelper.post(url, post);
				Log.d("Upgraderesult", json.toString());
				passport.runOnUiThread(new Runnable() {
					public void run() {
						passport.processSignin(json, time, _prof_type, "");
					}
				});
			}
		}.start();
	}

	/**
	 * Stores the sign-in delegate and opens the guest notice screen with autologin set.
	 */
	public void guestNotice(Activity ctx, SDKTxwyPassport.SignInDelegete delegete) {
		PassportHelper.model(ctx).m_signin_delegete = delegete;
		final Intent inte = new Intent(ctx, GuestNoticeActivity.class);
		inte.putExtra("autologin", true);
		ctx.startActivityForResult(inte, 1);
	}

	/**
	 * Stores the sign-in delegate so the binding screen's login can report through loginCallback.
	 */
	public void guestUpgrade(Activity ctx, SDKTxwyPassport.SignInDelegete delegete) {
		PassportHelper.model(ctx).m_signin_delegete = delegete;
		final Intent inte = new Intent(ctx, GuestBindActivity.class);
		inte.putExtra("autologin", true);
		ctx.startActivityForResult(inte, 1);

	}

	/**
	 * This overload stores a guestUpgrade delegate instead, which processSignin calls after a
	 * "guestupgrade" reply.
	 */
	public void guestUpgrade(final Activity ctx,SDKTxwyPassport.guestUpgradeDelegete m_guestupgrade_delegete) {
		PassportHelper.model(ctx).m_guestupgrade_delegete = m_guestupgrade_delegete;
		final Intent inte = new Intent(ctx, GuestBindActivity.class);
		inte.putExtra("autologin", true);
		ctx.startActivityForResult(inte, 1);
	}

	/**
	 * Without a signed-in uid it reports islogin(false) and stops. Otherwise it opens the like
	 * page through the signed /api/login redirect in the external browser and reports
	 * islogin(true).
	 */
	public void iLikeWithSvrID(Activity ctx, String svrID,String userID, SDKTxwyPassport.ILikeDelegete delegete) {
		if(PassportHelper.model(ctx).m_uid .isEmpty()
			){
			delegete.islogin(false);
			return;
		}	
		String appid = PassportHelper.model(ctx).m_appid;
		String appkey = PassportHelper.model(ctx).m_appkey;
		String fuid = PassportHelper.model(ctx).m_fuid;
		String url = "";
		try {
			JSONObject post = new JSONObject();
			final long time = System.currentTimeMillis() / 1000;
			post.put("appid", appid);
			post.put("ver", CometOptions.version);
			post.put("sig", URLDecoder.decode(getSig(time, appid, appkey),"UTF-8").trim());
			post.put("time", String.format(Locale.CHINESE, "%d", time));
			post.put("uid",Integer.parseInt(PassportHelper.model(ctx).m_uid));
			post.put("username", PassportHelper.model(ctx).m_uname);
			post.put("fuid", fuid);
			post.put("device_id", DeviceHelper.getDeviceID());
			post.put("continue", CometOptions.getILikeUrl(svrID, userID, appid));
			String data = Base64.encodeToString(post.toString().getBytes("UTF-8"), Base64.DEFAULT).trim();
			data = URLEncoder.encode(data, "UTF-8");
			url = String.format(Locale.CHINESE, "https://%s/api/login?data=%s", CometOptions.getHost(), data);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(ctx, WebViewActivity.class);
		intent.putExtra("url", url);
		Log.d("url", url);
		startBrowser(ctx,Uri.parse(url));
		delegete.islogin(true);
	}


	/**
	 * Startup request. It reads the update code, url and message and the app-check list, then
	 * loads the push-notification config and schedules notices through pushNotify. Finally it
	 * shows the update dialog on the UI thread. setAppInfo calls it only after the advertising id
	 * has been read.
	 */
	public void init(final Activity ctx) {
		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String fuid = PassportHelper.model(ctx).m_fuid;
		final int _version = CometOptions.version;
		new Thread() {
			@Override
			public void run() {
				final long time = System.currentTimeMillis() / 1000;
				String sig = CometPassport.getSig(time, appid, appkey);
				String did = DeviceHelper.getDeviceID();
				int updatecode = 0;
				String updateurl = "";
				String updatemsg = "";				
				String post = String
						.format(Locale.CHINESE,
								"appid=%s&ver=%s&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s",
								appid, _version, sig, time, fuid,
								did,
								CometPassport.urlencode(getIMEI(CometOptions.appActivity)),
								CometPassport.urlencode(getLocalMacAddress(CometOptions.appActivity)));
				post = setPost(post,ctx);
				String url = String.format(Locale.CHINESE, "http://%s/api/init", CometOptions.getHost());
				Log.d("init url","sdk :"+ url + "?" + post);
				JSONObject json = HttpHelper.post(url, post);
				try {
					// A missing or non-numeric update_code leaves 0, so no dialog is shown.
					updatecode = json.has("update_code") ? Integer.parseInt(json
							.get("update_code").toString()) : 0;
					updateurl = json.has("update_url") ? json.get("update_url")
							.toString() : "";
					if (json.has("update_msg"))
						updatemsg = json.get("update_msg").toString();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("init json","sdk :"+ json.toString());
			try {
				// checks is stored only when present, so an earlier list stays in place otherwise.
				if(json.has("checks")) PassportHelper.model(ctx).m_checks = json.getJSONArray("checks");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}				

			String push_url = String.format(
					Locale.CHINESE,
					"http://config.example/opts/data.php?appid=%s",
					appid);
			Log.d("push service url","sdk :"+ push_url);
			json = HttpHelper.post(push_url,"");
			Log.d("push service json","sdk :"+ json.toString());
			try {
				// The notifications are saved to preferences before pushNotify runs, because
				// pushNotify reads them back from there.
				if (json.has("ret") && (json.getInt("ret") == 0)) {
						JSONArray jsArray = json.getJSONObject("data").getJSONArray("notifications");
						CometPreferences.savePushService(jsArray.toString());
						pushNotify(ctx);
						}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
				// The update fields are written even when parsing failed, in which case they reset
				// to 0 and "".
				PassportHelper.model(ctx).m_update_code = updatecode;
				PassportHelper.model(ctx).m_update_url = updateurl;
				PassportHelper.model(ctx).m_update_msg = updatemsg;
				runOnUiThread(new Runnable() {
					public void run() {
						// Code 1 offers an optional update with a do-nothing cancel. Code 2 offers
						// only the update button and cannot be dismissed.
						if (PassportHelper.model(ctx).m_update_code != 0) {
							if (PassportHelper.model(ctx).m_update_code == 1) {
								new AlertDialog.Builder(ctx).setTitle("版本更新")
										.setMessage(PassportHelper.model(ctx).m_update_msg)
										.setCancelable(false)
										.setPositiveButton("更新",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														startBrowser(ctx, Uri.parse(PassportHelper.model(ctx).m_update_url));
													}
												})
										.setNegativeButton("取消",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {}
												}).show();
							} else if (PassportHelper.model(ctx).m_update_code == 2) {
								new AlertDialog.Builder(ctx).setTitle("版本更新")
										.setMessage(PassportHelper.model(ctx).m_update_msg)
										.setCancelable(false)
										.setPositiveButton("更新",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									startBrowser(ctx, Uri.parse(PassportHelper.model(ctx).m_update_url));
								}
							}).show();
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Reports the sign-in to the delegate, then starts the session's background work: the
	 * reply-check alarm, the ad request and the app checks. m_signin_delegete must be set, as
	 * showSignIn and guestUpgrade do.
	 */
	public void loginCallback(Activity ctx) {
		// Analytics runs only when the txwysdk_ga_tracking string resource is "true".
		if(ctx.getString(getIdentifier("txwysdk_ga_tracking","string")).equals("true")){
			gaTracker("login", "login", "login_click", null);
		}
		
		Log.d("login", "sdk txwyDidPassport start");
		PassportHelper.model(ctx).m_signin_delegete.txwyDidPassport();
		Log.d("login", "sdk txwyDidPassport end");
		PassportHelper.model(ctx).ad_timestamp = System.currentTimeMillis() / 1000 - 1800000;		
		PassportHelper.model(ctx).reply_timestamp = System.currentTimeMillis() / 1000 - 1800000;		
		model().checkReply(ctx);
		getAd(ctx);		
		appChecks(ctx);
	}

	/**
	 * Billing support is checked before the delegate is stored; purchases go through
	 * PassportIabHelper.
	 */
	public void passportGooglePay(Activity ctx, String publicKey, String productID, String extraInfomation, SDKTxwyPassport.PassportPayDelegete delegete) {
		if (!CometOptions.enable_iab)
			throw new IllegalStateException("Google in-app billing not support.");
		PassportHelper.model(ctx).m_passport_delegete = delegete;
		PassportIabHelper.model().init(ctx, publicKey);
		PassportIabHelper.model().pay(productID, extraInfomation);
	}

	/**
	 * Passes server, product and mark to the KoreaNHNIapHelper activity, which is started for a
	 * result.
	 */
	public void passportKoreaNHNPay(Activity ctx, String svrId, String productID, String mark, SDKTxwyPassport.PassportPayDelegete delegete) {
		CometOptions.appActivity = ctx;
		PassportHelper.model(ctx).m_passport_delegete = delegete;
		Intent inte = new Intent(ctx,KoreaNHNIapHelper.class);
		inte.setClass(ctx, KoreaNHNIapHelper.class);
		inte.putExtra("svrId",svrId);
		inte.putExtra("productID",productID);
		inte.putExtra("mark",mark);
		ctx.startActivityForResult(inte, 1);
	}

	/**
	 * Initialises the SK helper for the server and then starts its purchase with the same
	 * delegate.
	 */
	public void passportKoreaSKPay(Activity ctx, String svrId, String productID, String mark, SDKTxwyPassport.PassportPayDelegete delegete) {
		CometOptions.appActivity = ctx;
		PassportHelper.model(ctx).m_passport_delegete = delegete;
		KoreaSKIapHelper.model().init(ctx,svrId);
		KoreaSKIapHelper.model().pay(ctx,svrId,productID,mark,delegete);
	}

	/**
	 * Reports a cancelled payment with its mark to the passport delegate on the UI thread of
	 * CometOptions.appActivity.
	 */
	public void passportPayCancelled(final String mark) {
		CometOptions.appActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("PassportIabHelper", "sdk txwyPayCancelled start");
				PassportHelper.model(CometOptions.appActivity).m_passport_delegete.txwyPayCancelled(mark);
				Log.d("PassportIabHelper", "sdk txwyPayCancelled end");
			}
		});
	}

	/**
	 * Lets the user choose Google billing or third-party web pay. Cancelling the dialog stores the
	 * delegate and reports the mark as cancelled.
	 */
	public void passportShowPayOptions(final Activity ctx, final String productID,
						final String svrID, final String mark, final Integer level,
						final SDKTxwyPassport.PassportPayDelegete delegete) {
		String msg = String.format(CometOptions.lang, ctx.getString(getIdentifier("MSG_PAY_OPTIONS", "string")));
		new AlertDialog.Builder(ctx)
				.setMessage(msg)
				.setPositiveButton(ctx.getString(getIdentifier("MSG_PAY_GOOGLE", "string")), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SDKTxwyPassportEx.passportGooglePay(ctx, svrID,
								productID, mark, delegete);
					}
				}).setNeutralButton(ctx.getString(getIdentifier("MSG_PAY_THIRD", "string")), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Third-party pay gets 0 golds and 0.0 total fee here; only server, mark
						// and level reach the charge URL.
						CometPassport.model().passportThirdPay(ctx, svrID, 0, 0d, mark, level, delegete);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						PassportHelper.model(ctx).m_passport_delegete = delegete;
						CometPassport.model().passportPayCancelled(mark);
					}
				}).create().show();
	}

	/**
	 * Stores the pay context on the model and opens the charge page in the WebView with pay=true.
	 * The charge URL is URL-encoded after the user host and becomes the continue field of a signed
	 * /api/login URL. If encoding fails after the first assignment, the WebView gets that
	 * unwrapped URL.
	 */
	public void passportThirdPay(final Activity ctx, String svrID,
					Integer golds, Double totalfee, String mark, Integer level,
					SDKTxwyPassport.PassportPayDelegete delegete) {
		CometOptions.appActivity = ctx;
		final String appid = PassportHelper.model(ctx).m_appid;
		PassportHelper.model(ctx).m_passport_delegete = delegete;
		PassportHelper.model(ctx).m_incoming_pay_level = level;
		PassportHelper.model(ctx).m_serverId = svrID;
		PassportHelper.model(ctx).m_mark = mark;
		String url = "";
		try {
			url = CometOptions.getUserHost()+ URLEncoder.encode(String.format(Locale.CHINESE, "http://%s/charge.ashx?t=%s&s=%s&mark=%s&level=%d", CometOptions.getThirdPayHost(), appid, svrID, mark,level), "UTF-8");
			JSONObject post = new JSONObject();
			final long time = System.currentTimeMillis() / 1000;
			String sig = getSig(time, appid,PassportHelper.model(ctx).m_appkey);
			post.put("appid", appid);
			post.put("ver", CometOptions.version);
			post.put("sig",URLDecoder.decode(sig, "UTF-8").trim());
			post.put("time", String.format(Locale.CHINESE, "%d", time));
			post.put("uid", Integer.parseInt(PassportHelper.model(ctx).m_uid));
			post.put("username", PassportHelper.model(ctx).m_uname);
			post.put("fuid", PassportHelper.model(ctx).m_fuid);
			post.put("device_id", DeviceHelper.getDeviceID());
			post.put("continue", url);
			String data = Base64.encodeToString(post.toString().getBytes("UTF-8"), Base64.DEFAULT).trim();
			data = URLEncoder.encode(data, "UTF-8");
			url = String.format(Locale.CHINESE, "https://%s/api/login?data=%s",CometOptions.getHost(), data);
			Log.d("thirdpay url", url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Intent inte = new Intent(ctx, WebViewActivity.class);
		inte.putExtra("url", url);
		inte.putExtra("pay", true);		
		inte.setClass(ctx, WebViewActivity.class);
		ctx.startActivityForResult(inte, 1);
	}

	/**
	 * Chooses between web pay and the in-app inventory screen after storing the pay context on the
	 * model. The inventory path forwards golds, total fee and level to InventoryActivity.
	 */
	public void pay(final Activity ctx, String svrID, Integer golds,Double totalfee, String mark, Integer level,
					SDKTxwyPassport.PassportPayDelegete delegete) {

		CometOptions.appActivity = ctx;
		final String appid = PassportHelper.model(ctx).m_appid;
		PassportHelper.model(ctx).m_passport_delegete = delegete;
		PassportHelper.model(ctx).m_incoming_pay_level = level;
		PassportHelper.model(ctx).m_serverId = svrID;
		PassportHelper.model(ctx).m_mark = mark;
		// Web pay is used unless the game uses Google pay and m_third_pay is not 2. For example, a
		// Google-pay game with third_pay 2 still goes to the web.
		if (!(GameInfo.isGooglePay(appid) && (PassportHelper.model(ctx).m_third_pay != 2)) ) {
			String url = "";
			try {
				url = CometOptions.getUserHost()+ URLEncoder.encode(String.format(Locale.CHINESE,"http://%s/charge.ashx?t=%s&s=%s&mark=%s&level=%d", CometOptions.getThirdPayHost(), appid, svrID,mark, level),"UTF-8");
				JSONObject post = new JSONObject();
				final long time = System.currentTimeMillis() / 1000;
				String sig = getSig(time, appid,
						PassportHelper.model(ctx).m_appkey);
				post.put("appid", appid);
				post.put("ver", CometOptions.version);
				post.put("sig", URLDecoder.decode(sig, "UTF-8").trim());
				post.put("time", String.format(Locale.CHINESE, "%d", time));
				post.put("uid", Integer.parseInt(PassportHelper.model(ctx).m_uid));
				post.put("username", PassportHelper.model(ctx).m_uname);
				post.put("fuid", PassportHelper.model(ctx).m_fuid);
				post.put("device_id", DeviceHelper.getDeviceID());
				post.put("continue", url);
				String data = Base64.encodeToString(post.toString().getBytes("UTF-8"), Base64.DEFAULT).trim();
				data = URLEncoder.encode(data, "UTF-8");
				url = String.format(Locale.CHINESE,
						"https://%s/api/login?data=%s",CometOptions.getHost(), data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("url", "url" + url);
			final Intent inte = new Intent(ctx, WebViewActivity.class);
			inte.putExtra("url", url);
			inte.putExtra("pay", true);			
			inte.setClass(ctx, WebViewActivity.class);
			ctx.startActivityForResult(inte, 1);
		}else {
			final Intent inte = new Intent(ctx, InventoryActivity.class);
			inte.putExtra("svrId", svrID);
			inte.putExtra("mark", mark);
			inte.putExtra("golds", golds);
			inte.putExtra("totalfee",totalfee);
			inte.putExtra("level", level);
			ctx.startActivityForResult(inte, 1);
		}		
	}

	/**
	 * Reports cancellation to the pay delegate set by googlePay; it must be set first.
	 */
	public void payCancelled() {
		PassportHelper.model(CometOptions.appActivity).m_pay_delegete.txwyPayCancelled();
	}

	/**
	 * Same routing as pay, written as !isGooglePay || third_pay == 2. It also stores products on
	 * the model, and the inventory path sends 0 golds and 0 fee.
	 */
	public void payWithProducts(final Activity ctx, String svrId, String mark,
						Integer level, String products,SDKTxwyPassport.PassportPayDelegete delegete) {
		CometOptions.appActivity = ctx;
		final String appid = PassportHelper.model(ctx).m_appid;
		PassportHelper.model(ctx).m_passport_delegete = delegete;
		PassportHelper.model(ctx).m_incoming_pay_level = level;
		PassportHelper.model(ctx).m_serverId = svrId;
		PassportHelper.model(ctx).m_mark = mark;
		PassportHelper.model(ctx).m_products = products;
		if (!GameInfo.isGooglePay(appid) || (PassportHelper.model(ctx).m_third_pay == 2)) {
			String url = "";
			try {
				url = CometOptions.getUserHost()
						+ URLEncoder.encode(String.format(Locale.CHINESE, "http://%s/charge.ashx?t=%s&s=%s&mark=%s&level=%d",CometOptions.getThirdPayHost(), appid.toString(), svrId, mark, level),"UTF-8");
				JSONObject post = new JSONObject();
				final long time = System.currentTimeMillis() / 1000;
				String sig = getSig(time, appid,PassportHelper.model(ctx).m_appkey);
				
				post.put("appid", appid);
				post.put("ver", CometOptions.version);
				post.put("sig", URLDecoder.decode(sig, "UTF-8").trim());
				post.put("time", String.format(Locale.CHINESE, "%d", time));
				post.put("uid", Integer.parseInt(PassportHelper.model(ctx).m_uid));
				post.put("username", PassportHelper.model(ctx).m_uname);
				post.put("fuid", PassportHelper.model(ctx).m_fuid);
				post.put("device_id", DeviceHelper.getDeviceID());
				post.put("continue", url);
				String data = Base64.encodeToString(post.toString().getBytes("UTF-8"), Base64.DEFAULT).trim();
				data = URLEncoder.encode(data, "UTF-8");
				url = String.format(Locale.CHINESE, "https://%s/api/login?data=%s",CometOptions.getHost(), data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("url", "url" + url);
			final Intent inte = new Intent(ctx, WebViewActivity.class);
			inte.putExtra("url", url);
			inte.putExtra("pay", true);
			inte.setClass(ctx, WebViewActivity.class);
			ctx.startActivityForResult(inte, 1);
		} else {
			final Intent inte = new Intent(ctx, InventoryActivity.class);
			inte.putExtra("svrId", svrId);
			inte.putExtra("mark", mark);
			inte.putExtra("golds", 0);
			inte.putExtra("totalfee", 0);
			inte.putExtra("level", level);
			ctx.startActivityForResult(inte, 1);
		}
	}

	/**
	 * The array only decides whether to continue; broadcast schedules from the checks stored on
	 * the model, not from this array.
	 */
	public void pushServiceChecks(Activity ctx,JSONArray array) {
		if(array==null) return;
		if(array.length() == 0) return;	
		Log.d("pushServiceChecks", array.toString());
		broadcast(ctx);
	}

	/**
	 * tr_tr and dny use the signed bug-report flow. Other languages open the service-center URL,
	 * signed by CometUtility with the time captured here, in the WebView.
	 */
	public void serviceCenter(final Activity ctx, final String serverID,
			String nickname, String category) {
		PassportHelper.model(ctx).m_serverId = serverID;
		if(CometOptions.lang!=null && (CometOptions.lang.toString().equals("tr_tr") || CometOptions.lang.toString().equals("dny"))){
			CometPassport.model().bugReport(ctx, serverID, nickname, category);
		}else{
			final long time = System.currentTimeMillis() / 1000;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String uid = PassportHelper.model(ctx).m_uid;
		final String nickName = nickname;
		final String uname = PassportHelper.model(ctx).m_uname;
		final String sig = CometUtility.getBugReportSig(ctx,serverID, nickname, time, appid,uid,uname);
		new Thread() {						
				@Override
				public void run() {									
						final String url = String.format(Locale.CHINESE,
								"http://%s/?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d",
								CometOptions.getServiceCenterHost(), appid, serverID, uid, CometPassport
										.urlencode(uname), CometPassport
										.urlencode(nickName), CometPassport
										.urlencode(sig), time);
								final Intent inte = new Intent(ctx,
										WebViewActivity.class);
								inte.putExtra("url", url);
								Log.d("url", url);
								inte.setClass(ctx, WebViewActivity.class);
							ctx.startActivityForResult(inte, 1);						
				}
		}.start();
		}
	}
	
	/**
	 * Main setup. It returns early for an empty app id. It stores app id, key, fuid and Facebook
	 * id on the model, sets the language, starts the per-app analytics SDKs listed by GameInfo,
	 * and runs init on a worker thread.
	 */
	public void setAppInfo(Activity ctx, String appid, String appkey, String defaultFuid) {
		Log.d("comet", "sdk date:"+SDK_Ver);		
		Log.d("comet", "sdk appid:"+appid);
		if(appid==null||appid.length()==0) return;
		CometOptions.appActivity = ctx;
		String fuid =""; 
		try{
			// A missing fuid resource makes getIdentifier return 0, and getString throws, which
			// the catch turns into "".
			fuid = CometOptions.appActivity.getString(getIdentifier("fuid","string"));
		}catch (Exception e){
			fuid = "";
		}
		// GameInfo picks the final fuid from the app id, the caller's default and the resource
		// value.
		fuid = GameInfo.getFuid(appid, defaultFuid, fuid);
		Log.d("m_fuid", fuid);
		Advertise.connectinfo(ctx, appid);
			
		// There is no try here, so the facebook_app_id string resource must exist or setup throws.
		String facebookAppId = CometOptions.appActivity.getString(getIdentifier("facebook_app_id","string"));
		PassportHelper.model(ctx).m_appid = appid;
		PassportHelper.model(ctx).m_appkey = appkey;
		PassportHelper.model(ctx).m_fuid = fuid;
		PassportHelper.model(ctx).m_facebook_app_id = facebookAppId;
		CometOptions.lang=PassportHelper.GetLang(appid);
		PassportHelper.m_lang=PassportHelper.GetLang(appid);
		Log.d("fbid","sdk fbid:"+ facebookAppId);
		Log.d("lang","sdk lang:"+ CometOptions.lang.toString());
		Log.i("Facebook Hash Key", SDKTxwyPassportEx.getFacebookHashKey(ctx));
		FacebookHelper.model().activateApp(ctx.getApplicationContext(), facebookAppId);
		new Thread() {
			@Override
			public void run() {
				AdvertisingIdClient.Info info = null;
				try {
					// init runs only after the advertising id is read, so if Google Play services
					// fail with a caught exception, init is skipped.
					info = AdvertisingIdClient.getAdvertisingIdInfo(CometOptions.appActivity.getApplicationContext());
					PassportHelper.model(CometOptions.appActivity).m_advertising_id = info.getId();
					model().init(CometOptions.appActivity);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
			}
		}.start();

		String talkingdata_id = GameInfo.getTalkingDataID(appid);
		if (!(talkingdata_id == "" || talkingdata_id.length() == 0)) {
			TalkingDataGA.init(ctx.getApplicationContext(), talkingdata_id, fuid);
			if (GameInfo.getNoLoginID(appid)) {
				String device_id = DeviceHelper.getDeviceID();
				TDGAAccount account = TDGAAccount.setAccount(device_id);
				account.setAccountName(device_id);
				account.setAccountType(TDGAAccount.AccountType.REGISTERED);
			}
		}
		if(ctx.getString(getIdentifier("txwysdk_ga_tracking","string")).equals("true")) {
			gaTracker("login", "login", "login_click", null);
		}

		// Tracking
		String[] party = GameInfo.getParty(appid);
		// Track is started only when GameInfo has a party id and key; the id must parse as an
		// integer.
		if (party != null) {
			String party_app_id = party[0];
			String party_app_key = party[1];
			Track.start(ctx, Integer.parseInt(party_app_id),party_app_key);
		}
		String tyrant = GameInfo.getTyrant(appid);
		if (tyrant.length() > 0) {
			TyrantdbGameTracker.init(ctx, tyrant,fuid, false);
		}
		String mAppsFlyer = GameInfo.getAFId(appid);
		if(mAppsFlyer.length() > 0) {
			AppsFlyerLib.setAppsFlyerKey(mAppsFlyer);
			AppsFlyerLib.sendTracking(ctx);
			AppsFlyerLib.sendTrackingWithEvent(ctx, "install","");
		}
		
		String metaps_id = GameInfo.getMetaps(appid);
		if(metaps_id.length() > 0) {
			Metaps.initialize(ctx, metaps_id);
			Analytics.setLogEnabled(true);
			Analytics.start(ctx);
		}

		addShortcut(ctx, ctx.getPackageName());
		Log.d("sdk", "set app info over");
	}

	/**
	 * Older setup variant that takes fuid and the Facebook id directly. It only fills the model,
	 * reads the advertising id and runs init, and reports ad connection info.
	 */
	public void setAppInfo(Activity ctx, String appid, String appkey,
			String fuid, String facebookAppId) {
		Log.d("comet", "sdk date:10/10/2");		
		Log.d("comet", "sdk appid:"+appid);
		Log.d("comet", "sdk fbid:"+facebookAppId);	
		Log.d("comet", "sdk fuid:"+fuid);		
		// For app id 34051 an empty or null fuid is replaced by a fixed value; appid must not be
		// null.
		if(appid.equals("34051" )){
			if(fuid==null || fuid.length()==0)
				fuid = "dhh_cn_and";
		}
		CometOptions.appActivity = ctx;
		PassportHelper.model(ctx).m_appid = appid;
		PassportHelper.model(ctx).m_appkey = appkey;		
		PassportHelper.model(ctx).m_fuid = fuid;
		PassportHelper.model(ctx).m_facebook_app_id = facebookAppId;
		new Thread() {
			@Override
			public void run() {				
				AdvertisingIdClient.Info info = null;
				try {
					info = AdvertisingIdClient.getAdvertisingIdInfo(CometOptions.appActivity.getApplicationContext());
					PassportHelper.model(CometOptions.appActivity).m_advertising_id = info.getId();
					model().init(CometOptions.appActivity);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
			}
		}.start();
		Advertise.connectinfo(ctx, appid);
	}

	/**
	 * Maps a platform constant to the UI locale. Unknown values leave CometOptions.lang unchanged.
	 */
	public void setPlatform(int type) {
		if (type == SDKTxwyPassportEx.TXWY_PLATFORM_MGPLAY)
			CometOptions.lang = Locale.TAIWAN;
		else if (type == SDKTxwyPassportEx.TXWY_PLATFORM_COMETPASSPORT)
			CometOptions.lang = Locale.TRADITIONAL_CHINESE;
		else if (type == SDKTxwyPassportEx.TXWY_PLATFORM_COMETID)
			CometOptions.lang = Locale.ENGLISH;
		else if (type == SDKTxwyPassportEx.TXWY_PLATFORM_TXWY)
			CometOptions.lang = Locale.CHINA;
	}

	/**
	 * Appends device details to an existing form body: screen size, OS release and codename,
	 * model, CPU ABI, app version and build, and the advertising id. For example, a 1080x1920
	 * screen adds fbl=1080_1920; men is always 0.
	 */
	public String setPost(String post ,Activity ctx) {		
		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		String d = String.format(Locale.CHINESE, "%d_%d", dm.widthPixels, dm.heightPixels);
		String os = String.format(Locale.CHINESE, "%s(%s)", android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.CODENAME);
		String dev = String.format(Locale.CHINESE, "%s", android.os.Build.MODEL);
		String cpu = String.format(Locale.CHINESE, "%s", android.os.Build.CPU_ABI);
		String vnum = String.format(Locale.CHINESE, "%s", getVersion(ctx));
		String buildnumber = String.format(Locale.CHINESE, "%s",getVersionCode(ctx));
		String sys = "android";
		String adid = PassportHelper.model(ctx).m_advertising_id;

		post=String.format(Locale.CHINESE,
				"%s&fbl=%s&os=%s&dev=%s&cpu=%s&men=%s&appver=%s&buildnumber=%s&sys=%s&adid=%s",post
				,urlencode(d),urlencode(os),urlencode(dev),urlencode(cpu),0,urlencode(vnum)
				,urlencode(buildnumber),urlencode(sys),urlencode(adid));
		return post;
	}

	/**
	 * Stores the notification texts and the activity on the model, then sets a one-shot AdMob
	 * broadcast delay milliseconds from now. Unlike TxwyAlarmService, there is no minimum
	 * interval.
	 */
	public void setPush(final Activity ctx, String _content,String _title,String _float_notification, long delay){
		PassportHelper model = PassportHelper.model(ctx);
		model.m_notification_content = _content;
		model.m_notification_title = _title;	
		model.m_notification_floatcontent = _float_notification;
		AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);		
		Intent in = new Intent(ctx,TxwyBroadcastReceiver.class);
		in.putExtra("FLAG", "AdMob");
		// Request code 0 with flags 0, so repeated calls reuse one PendingIntent, and the new
		// alarm replaces the previous one.
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, in, 0);
		model = PassportHelper.model(ctx);
		model.PushIncoming = ctx;
		Calendar calendar = Calendar.getInstance();
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+ delay ,pi);
	}

	/**
	 * Shows a reply dialog. Confirm opens link in the WebView and finishes ctx; cancel clears
	 * m_reply_alert and finishes ctx.
	 */
	public void showReply(final Activity ctx,String text,final String link) {
		Dialog alert= new AlertDialog.Builder(ctx)
		.setMessage(text)
		.setPositiveButton(ctx.getString(getIdentifier("MSG_REPLY_COMFIRM", "string")),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("service reply link", link);
				Intent inte = new Intent(ctx,
					WebViewActivity.class);
				inte.putExtra("url", link);
				inte.setClass(ctx, WebViewActivity.class);
				ctx.startActivity(inte);
				ctx.finish();
			}
		})
		.setNegativeButton(ctx.getString(getIdentifier("MSG_REPLY_CANCEL", "string")), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog,int which) {
			PassportHelper.model(ctx).m_reply_alert = false;
			ctx.finish();
		}
		}).create();
		alert.show();
		// Non-cancelable is set after show, and m_reply_alert is raised only if the dialog is
		// actually showing.
		alert.setCancelable(false);
		if(alert.isShowing()){
			Log.d("alert", "is show");
			PassportHelper.model(ctx).m_reply_alert = true;
		}
	}

	/**
	 * Stores the sign-in delegate and opens the main sign-in screen with autologin; the delegate
	 * is later called from loginCallback.
	 */
	public void showSignIn(Activity ctx,
			SDKTxwyPassport.SignInDelegete delegete) {
		Log.d("showSignIn","showSignIn");
		CometOptions.appActivity = ctx;
		PassportHelper.model(ctx).m_signin_delegete = delegete;		
		Log.d("showSignIn","showSignIn:"+PassportHelper.model(ctx).m_appid);
		final Intent inte = new Intent(ctx, MainActivity.class);
		inte.putExtra("autologin", true);
		Log.d("showSignIn","putExtra");
		ctx.startActivityForResult(inte, 1);
		Log.d("showSignIn","startActivityForResult");
	}

	/**
	 * Password sign-in. Version 0 omits ver, imei and mac, and the reply goes through
	 * processSignin with the m_prof_type of "" set here.
	 */
	public void signIn(final Activity ctx, final String username, final String password) {
		m_prof_type = "";

		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String fuid = PassportHelper.model(ctx).m_fuid;
		
		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING","string")));
		final CometPassport passport = this;
		new Thread() {
			@Override
			public void run() {				
				final long time = System.currentTimeMillis() / 1000;
				String sig = CometPassport.getSig(time, appid, appkey);
				String did = DeviceHelper.getDeviceID();
				String post = "";
				if (CometOptions.version == 0) {
					post = String.format(Locale.CHINESE,
							"appid=%s&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=1",
							appid, sig, time,
							CometPassport.urlencode(username),
							CometPassport.urlencode(password), 
							CometPassport.urlencode(fuid),
							CometPassport.urlencode(did) 
							);
				} else {
					post = String
							.format(Locale.CHINESE,
									"appid=%s&ver=%d&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s",
									appid,CometOptions.version, sig, time,
									CometPassport.urlencode(username),
									CometPassport.urlencode(password),
									CometPassport.urlencode(fuid),
									CometPassport.urlencode(did),
									CometPassport.urlencode(getIMEI(CometOptions.appActivity)),
									CometPassport.urlencode(getLocalMacAddress(CometOptions.appActivity)));
				}
				// setPost appends the device fields after the signed fields; the sig covers only
				// appid, time and, for later versions, ver.
				post = setPost(post,ctx);
				String url = String.format(Locale.CHINESE, "https://%s/api/signin", CometOptions.getHost());
				Log.d("SignIn", url);
				final JSONObject json = HttpHelper.post(url, post);
				passport.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						passport.processSignin(json, time, m_prof_type, "");						
					}
				});
			}
		}.start();
	}

	/**
	 * Clears the session fields and saved password, signs out of Facebook, and cancels the reply
	 * (code 2) and ad (code 3) alarms by rebuilding matching PendingIntents. Push and app-check
	 * alarms stay scheduled.
	 */
	public void signOut(Activity ctx) {
		PassportHelper.model(ctx).m_sid = "";
		PassportHelper.model(ctx).m_uid = "";
		PassportHelper.model(ctx).m_uname = "";
		PassportHelper.model(ctx).m_data = null;
		PassportHelper.model(ctx).is_facebook_login = false;
		CometPreferences.clearPassword();
		CometPreferences.clearIsShared();
		FacebookHelper.model().signOut();
		Intent inte = new Intent();
		inte.putExtra("FLAG", "Reply");
		inte.setClass(ctx, TxwyBroadcastReceiver.class);		
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 2, inte, 0);	

		Intent inte2 = new Intent();
		inte2.putExtra("FLAG", "TxwyAd");
		inte2.setClass(ctx, TxwyBroadcastReceiver.class);		
		PendingIntent pi2 = PendingIntent.getBroadcast(ctx, 3, inte2, 0);	

		TxwyAlarmCancel(ctx,pi);
		TxwyAlarmCancel(ctx,pi2);

		NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier("MSG_BYE","string")));
	}

	/**
	 * Registration uses the same fields as signIn but posts to /api/reg.
	 */
	public void signUp(final String username,final String password, final Activity ctx) {
		m_prof_type = "";

		final String appid = PassportHelper.model(ctx).m_appid;		
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String fuid = PassportHelper.model(ctx).m_fuid;
		
		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));
		final CometPassport passport = this;
		new Thread() {
			@Override
			public void run() {
				final long time = System.currentTimeMillis() / 1000;
				String sig = CometPassport.getSig(time, appid, appkey);
				String did = DeviceHelper.getDeviceID();
				String post = "";
				if (CometOptions.version == 0) {
					post = String.format(Locale.CHINESE,
							"appid=%s&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=1",
							appid, sig, time,
							CometPassport.urlencode(username),
							CometPassport.urlencode(password), 
							CometPassport.urlencode(fuid),
							CometPassport.urlencode(did) 
							);
				} else {
					post = String.format(Locale.CHINESE,"appid=%s&ver=%d&sig=%s&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s",
							appid, CometOptions.version, sig, time,
							CometPassport.urlencode(username),
							CometPassport.urlencode(password),
							CometPassport.urlencode(fuid),
							CometPassport.urlencode(did),
							CometPassport.urlencode(getIMEI(CometOptions.appActivity)),
							CometPassport.urlencode(getLocalMacAddress(CometOptions.appActivity)));
				}
				post = setPost(post,ctx);
				final JSONObject json = HttpHelper.post(String.format(
						Locale.CHINESE, "https://%s/api/reg",
						CometOptions.getHost()), post);
				passport.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						passport.processSignin(json, time, m_prof_type,"");
					}
				});
			}
		}.start();
	}

	/**
	 * Device sign-in sends only device identifiers; version 0 omits ver, imei and mac.
	 */
	public void signWithDevice(final Activity ctx){
		m_prof_type = "";		
		final String _appid = PassportHelper.model(ctx).m_appid;
		final String _fuid = PassportHelper.model(ctx).m_fuid;
		final String _appKey = PassportHelper.model(ctx).m_appkey;
		
		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));
		final CometPassport passport = this;
		new Thread(){
		public void run() {
			final long time = System.currentTimeMillis() / 1000;
			String sig = CometPassport.getSig(time, _appid, _appKey);	
			String did = DeviceHelper.getDeviceID();
			String post = "";
			if (CometOptions.version == 0 ){
				post = String.format(Locale.CHINESE,
						"appid=%s&sig=%s&time=%d&fuid=%s&device_id=%s",
						_appid, sig, time, 
						CometPassport.urlencode(_fuid),
						CometPassport.urlencode(did));
			}else{
				post = String.format(Locale.CHINESE,
						"appid=%s&ver=%d&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s",
						_appid, CometOptions.version, sig, time, 
						CometPassport.urlencode(_fuid),
						CometPassport.urlencode(did),
						CometPassport.urlencode(getIMEI(CometOptions.appActivity)),
						CometPassport.urlencode(getLocalMacAddress(CometOptions.appActivity)));
			}
			post = setPost(post,ctx);
			String url = String.format(Locale.CHINESE,"http://%s/api/device", CometOptions.getHost());
			Log.d("DeviceLogin", url);
			Log.d("DeviceId", did);
			Log.d("lang",CometOptions.lang.toString());
			final JSONObject json = HttpHelper.post(url, post);
			passport.runOnUiThread(new Runnable() {
			public void run() {
				passport.processSignin(json, time, m_prof_type, "");						
			}
			});
		}
	}.start();
		
	}

	/**
	 * Facebook sign-in; calls within 3 seconds of the last accepted one are dropped. The reply
	 * carries fbid to processSignin, which saves it as the Facebook id.
	 */
	public void signWithFbid(final String fbid,final String accesstoken, final Activity ctx) {
		FacebookHelper.model().completedRegistration(ctx);
		
		long t = System.currentTimeMillis() / 1000;
		// Example: lastPost 100 and now 102 gives 2 < 3, so the call is ignored; at 103 it
		// proceeds and lastPost becomes 103.
		if (t - lastPost < 3)
			return;
		lastPost = t;		
		m_prof_type = "fb";
		final String _appid = PassportHelper.model(ctx).m_appid;
		final String _fuid = PassportHelper.model(ctx).m_fuid;
		final String _appKey = PassportHelper.model(ctx).m_appkey;
		final String _facebook_app_id = PassportHelper.model(ctx).m_facebook_app_id;
		
		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING","string")));
		final CometPassport passport = this;
		new Thread(){
		public void run() {
			final long time = System.currentTimeMillis() / 1000;
			String sig = CometPassport.getSig(time, _appid, _appKey);	
			String did = DeviceHelper.getDeviceID();
			String post = "";
			if (CometOptions.version == 0 ){
				post = String.format(Locale.CHINESE,"appid=%s&sig=%s&time=%d&fbid=%s&fuid=%s&device_id=%s&binding=1",
						_appid, sig, time, fbid, 
						CometPassport.urlencode(_fuid),
						CometPassport.urlencode(did));
					}else{
				// Only later versions send the access token and Facebook app id; version 0 sends
				// fbid alone.
				post = String.format(Locale.CHINESE,"appid=%s&ver=%d&sig=%s&time=%d&fbid=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&accesstoken=%s&fbappid=%s",
						_appid, CometOptions.version, sig, time, fbid, 
						CometPassport.urlencode(_fuid),
						CometPassport.urlencode(did),
						CometPassport.urlencode(getIMEI(ctx)),
						CometPassport.urlencode(getLocalMacAddress(ctx)),
						CometPassport.urlencode(accesstoken),
						_facebook_app_id);
			}
		post = setPost(post,ctx);
		String url = String.format(Locale.CHINESE, "http://%s/api/fb", CometOptions.getHost());
		Log.d("signwithfb", "sdk :"+ url);
		final JSONObject json = HttpHelper.post(url, post);
		passport.runOnUiThread(new Runnable() {
			public void run() {
				passport.processSignin(json, time, m_prof_type, fbid);						
			}
		});
		}
	}.start();	
	}

	/**
	 * Google sign-in by email always sends ver, imei and mac, whatever the version.
	 */
	public void signWithGoogle(String email,final Activity ctx) {
		m_prof_type = "google";

		final String _appid = PassportHelper.model(ctx).m_appid;
		final String _fuid = PassportHelper.model(ctx).m_fuid;
		final String _appKey = PassportHelper.model(ctx).m_appkey;
		final String _email = email;
		
		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));
		final CometPassport passport = this;
		new Thread(){
		public void run() {
			final long time = System.currentTimeMillis() / 1000;
			String sig = CometPassport.getSig(time, _appid, _appKey);	
			String did = DeviceHelper.getDeviceID();			
			String post = String.format(Locale.CHINESE,"appid=%s&ver=%d&sig=%s&time=%d&email=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s",
					_appid, CometOptions.version, sig, time, CometPassport.urlencode(_email), 
					CometPassport.urlencode(_fuid),
					CometPassport.urlencode(did),
					CometPassport.urlencode(getIMEI(CometOptions.appActivity)),
					CometPassport.urlencode(getLocalMacAddress(CometOptions.appActivity)));
			post = setPost(post,ctx);
			final JSONObject json = HttpHelper.post(String.format(
					Locale.CHINESE, "http://%s/api/google",
					CometOptions.getHost()), post);
			passport.runOnUiThread(new Runnable() {
				public void run() {
					passport.processSignin(json, time, m_prof_type, _email);						
				}
			});
	}
}.start();
}

	/**
	 * The model is marked as guest before the request; processSignin clears the flag if the reply
	 * has both pid and passport.
	 */
	public void signWithGuest(final Activity ctx) {
		m_prof_type = "guest";

		final String _appid = PassportHelper.model(ctx).m_appid;
		final String _fuid = PassportHelper.model(ctx).m_fuid;
		final String _appKey = PassportHelper.model(ctx).m_appkey;
		
		PassportHelper.model(ctx).m_isGuest = true;
		
		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));
		final CometPassport passport = this;
		new Thread(){
		public void run() {
			final long time = System.currentTimeMillis() / 1000;
			String sig = CometPassport.getSig(time, _appid, _appKey);	
			String did =DeviceHelper.getDeviceID();
			String post = "";
			if (CometOptions.version == 0 ){
				post = String.format(Locale.CHINESE, 
						"appid=%s&sig=%s&time=%d&fuid=%s&device_id=%s",
						_appid, sig, time, 
						CometPassport.urlencode(_fuid),CometPassport.urlencode(did));			
			}else{
				post = String.format(Locale.CHINESE,
						"appid=%s&ver=%d&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s",
						_appid, CometOptions.version, sig, time, 
						CometPassport.urlencode(_fuid),
						CometPassport.urlencode(did),
						CometPassport.urlencode(getIMEI(CometOptions.appActivity)), 
						CometPassport.urlencode(getLocalMacAddress(CometOptions.appActivity)));
			}
			post = setPost(post,ctx);
			String url = String.format(Locale.CHINESE, "http://%s/api/guest",CometOptions.getHost());
			Log.d("url", url + "?" + post);
			final JSONObject json = HttpHelper.post(url, post);
			Log.d("sighWithGuest", json.toString());
			passport.runOnUiThread(new Runnable() {
				public void run() {
					passport.processSignin(json, time, m_prof_type, "");						
				}
			});
			}
	}.start();
	}

	/**
	 * QQ sign-in by openid always sends ver, imei and mac; openid is not URL-encoded.
	 */
	public void signWithQq(String openid, final Activity ctx) {
		m_prof_type = "qq";
		final String _appid = PassportHelper.model(ctx).m_appid;
		final String _fuid = PassportHelper.model(ctx).m_fuid;
		final String _appKey = PassportHelper.model(ctx).m_appkey;
		final String _openid = openid;
		
		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));
		final CometPassport passport = this;
		new Thread(){
		public void run() {
			final long time = System.currentTimeMillis() / 1000;
			String sig = CometPassport.getSig(time, _appid, _appKey);	
			String did = DeviceHelper.getDeviceID();			
			String post = String.format(Locale.CHINESE,"appid=%s&ver=%d&sig=%s&time=%d&openid=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s",
					_appid, CometOptions.version, sig, time, _openid, 
					CometPassport.urlencode(_fuid),
					CometPassport.urlencode(did),
					CometPassport.urlencode(getIMEI(CometOptions.appActivity)),
					CometPassport.urlencode(getLocalMacAddress(CometOptions.appActivity)));
			post = setPost(post,ctx);
			final JSONObject json = HttpHelper.post(String.format(Locale.CHINESE, "http://%s/api/qq",
					CometOptions.getHost()), post);
			passport.runOnUiThread(new Runnable() {
				public void run() {
					passport.processSignin(json, time, m_prof_type, _openid);						
				}
			});
	}
}.start();
		
	}

	/**
	 * Resumes a session by sid. Unlike the other sign-ins it never sends imei or mac.
	 */
	public void signWithSid(final String sid, final Activity ctx) {
		m_prof_type = "";

		final String _appid = PassportHelper.model(ctx).m_appid;
		final String _fuid = PassportHelper.model(ctx).m_fuid;
		final String _appKey = PassportHelper.model(ctx).m_appkey;
		
		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_AUTHING", "string")));
		final CometPassport passport = this;
		new Thread(){
		public void run() {
			final long time = System.currentTimeMillis() / 1000;
			String sig = CometPassport.getSig(time, _appid, _appKey);	
			String did = DeviceHelper.getDeviceID();
			String post = "";
			if (CometOptions.version == 0 ){
				post = String.format(Locale.CHINESE, 
						"appid=%s&sig=%s&time=%d&sid=%s&fuid=%s&device_id=%s&binding=1",
						_appid, sig, time, CometPassport.urlencode(sid), 
						CometPassport.urlencode(_fuid),CometPassport.urlencode(did));			
			}else{
				post = String.format(Locale.CHINESE,
						"appid=%s&ver=%d&sig=%s&time=%d&sid=%s&fuid=%s&device_id=%s&binding=1",
						_appid, CometOptions.version, sig, time, CometPassport.urlencode(sid),
						CometPassport.urlencode(_fuid),
						CometPassport.urlencode(did));			
			}
			post = setPost(post,ctx);
			final JSONObject json = HttpHelper.post(String.format(Locale.CHINESE, "http://%s/api/sid",
					CometOptions.getHost()), post);
			passport.runOnUiThread(new Runnable() {
				public void run() {
					passport.processSignin(json, time, m_prof_type,"");						
				}
			});
	}
}.start();
		
	}

	/**
	 * Loads the friend list into m_friends and passes it to the snsget delegate on the UI thread.
	 * If the reply has no friends array, the earlier list is passed again.
	 */
	public void snsGet(final Activity ctx) {
		CometOptions.appActivity = ctx;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String uid = PassportHelper.model(ctx).m_uid;
		final String username = PassportHelper.model(ctx).m_uname;
		
		new Thread() {
			@Override
			public void run() {				
				final long time = System.currentTimeMillis() / 1000;
				String sig = CometPassport.getSig(time, appid, appkey);
				String device_id = DeviceHelper.getDeviceID();
				String post = "";
				if (CometOptions.version == 0){
					post = String.format(
							Locale.CHINESE,
							"appid=%s&sig=%s&time=%d&username=%s&device_id=%s&uid=%s",
							appid, sig, time,CometPassport.urlencode(username),
							CometPassport.urlencode(device_id),CometPassport.urlencode(uid));
				}else{
					post = String.format(
						Locale.CHINESE,
						"appid=%s&ver=%d&sig=%s&time=%d&username=%s&device_id=%s&uid=%s",
						appid, CometOptions.version, sig, time,CometPassport.urlencode(username),
						CometPassport.urlencode(device_id),CometPassport.urlencode(uid));
				}
				String url = String.format(Locale.CHINESE,"http://%s/api/snsget", CometOptions.getHost());
				final JSONObject json = HttpHelper.post(url,post);
				Log.d("sns", url + "?" + post);
				Log.d("sns", json.toString());
				try {
					PassportHelper.model(ctx).m_friends =  json.getJSONArray("friends");
					Log.d("m_friends", PassportHelper.model(ctx).m_friends.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						Log.d("snsget", "sdk txwyDidGet start");
						PassportHelper.model(ctx).m_snsget_delegete.txwyDidGet( PassportHelper.model(ctx).m_friends);
						Log.d("snsget", "sdk txwyDidGet end");
					}
				});
			}
		}.start();
	}

	/**
	 * Loads rewards into m_rewardsArray and reports them to the rewards delegate. On a missing
	 * rewards array the earlier value is reported.
	 */
	public void snsRewards(final Activity ctx) {
		CometOptions.appActivity = ctx;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String username = PassportHelper.model(ctx).m_uname;
		final int ver = CometOptions.version;
		new Thread() {
			@Override
			public void run() {
				final long time = System.currentTimeMillis() / 1000;
				String sig = CometPassport.getSig(time, appid, appkey);
				String device_id = DeviceHelper.getDeviceID();
				String post = String.format(
						Locale.CHINESE,
						"appid=%s&sig=%s&time=%d&username=%s&uid=%s&device_id=%s&ver=%s",
						appid,
						sig,
						time,
						CometPassport.urlencode(username),
						CometPassport.urlencode(PassportHelper.model(
								CometOptions.appActivity).m_uid),
						CometPassport.urlencode(device_id),ver);
				String url = String.format(Locale.CHINESE,
						"http://%s/api/snsrewards", CometOptions.getHost());
				Log.d("snsrewards", url + "?" + post);
				final JSONObject json = HttpHelper.post(url, post);
				Log.d("snsrewards", json.toString());
				try {
					PassportHelper.model(ctx).m_rewardsArray = json.getJSONArray("rewards");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("snsrewards result", json.toString());
				runOnUiThread(new Runnable() {
					public void run() {
						Log.d("snsrewards", "sdk txwyDidRewards start");
						PassportHelper.model(ctx).m_snsrewards_delegete.txwyDidRewards(PassportHelper.model(ctx).m_rewardsArray);
						Log.d("snsrewards", "sdk txwyDidRewards end");
					}
				});
			}
		}.start();
	}
	/**
	 * Returns a signed /api/login URL whose continue value is the user host followed by os, or ""
	 * without a signed-in uid. If encoding fails it also returns "".
	 */
	public String txwyWebAdUrl(Context ctx,String os) {
		if(PassportHelper.model(ctx).m_uid == null  || PassportHelper.model(ctx).m_uid.length() ==0 )
			return "";
		String post = "";
		String url = "";
		final String appid = PassportHelper.model(ctx).m_appid;
		final String appkey = PassportHelper.model(ctx).m_appkey;
		final String fuid = PassportHelper.model(ctx).m_fuid;
		try {
			JSONObject jsonobj = new JSONObject();
			final long time = System.currentTimeMillis() / 1000;
			jsonobj.put("appid", appid);
			jsonobj.put("ver", CometOptions.version);
			jsonobj.put("sig", URLDecoder.decode(getSig(time, appid, appkey),"UTF-8").trim());
			jsonobj.put("time", String.format(Locale.CHINESE, "%d", time));
			jsonobj.put("uid",Integer.parseInt(PassportHelper.model(ctx).m_uid));
			jsonobj.put("username", PassportHelper.model(ctx).m_uname);
			jsonobj.put("fuid", fuid);
			jsonobj.put("device_id", DeviceHelper.getDeviceID());
			jsonobj.put("continue", CometOptions.getUserHost()+os);
			post = Base64.encodeToString(jsonobj.toString().getBytes("UTF-8"), Base64.DEFAULT).trim();
			post = URLEncoder.encode(post, "UTF-8");
			url = String.format(Locale.CHINESE, "https://%s/api/login?data=%s", CometOptions.getHost(), post);
			Log.d("adurl", url);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Opens the user center in the WebView with a URL signed by CometUtility using the time
	 * captured before the worker thread starts.
	 */
	public void userCenter(final Activity ctx, final String serverID,
						   String nickname, String category) {
		PassportHelper.model(ctx).m_serverId = serverID;
		final long time = System.currentTimeMillis() / 1000;
		final String appid = PassportHelper.model(ctx).m_appid;
		final String uid = PassportHelper.model(ctx).m_uid;
		final String nickName = nickname;
		final String uname = PassportHelper.model(ctx).m_uname;
		final String sig = CometUtility.getBugReportSig(ctx,serverID, nickname, time, appid,uid,uname);
		new Thread() {
			@Override
			public void run() {
				final String url = String.format(Locale.CHINESE,
						"http://%s?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d",
						CometOptions.getUserCenterHost(), appid, serverID, uid, CometPassport
								.urlencode(uname), CometPassport
								.urlencode(nickName), CometPassport
								.urlencode(sig), time);
				final Intent inte = new Intent(ctx,
						WebViewActivity.class);
				inte.putExtra("url", url);
				Log.d("userCenterUrl", url);
				inte.setClass(ctx, WebViewActivity.class);
				ctx.startActivityForResult(inte, 1);
			}
		}.start();
	}
	
}
