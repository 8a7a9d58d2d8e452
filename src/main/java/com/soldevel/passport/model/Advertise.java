/*
 * Provides advertising hooks for an activity: a lazily created shared instance, a background
 * registration post that sends the app id and device MAC as URL-encoded JSON, and a background
 * lookup that fills the passport model's ad-wall id and key from the server when either is empty.
 * Both network calls run on a new thread. The CometOptions enable flag gates registration and the
 * connect and offer hooks, but not the lookup. Display helpers shrink an ad WebView to a maximum
 * width and swap it into a LinearLayout on the UI thread.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertise extends Activity {
 
	/**
	 * Created by model() on its first call and returned unchanged on every later call.
	 */
	private static Advertise m_obj = null;
	public static final String TAG = "Tapjoy Advertise";

	public void spendTapjoyPoints(int num, String uniq) {

	}

	public void getTapjoyPoints() {
	}

	private static void onConnectSuccess() {
		Log.e(TAG,"Tapjoy connect ok.");
	}

	private static void onConnectFail() {
		Log.e(TAG,"Tapjoy connect call failed.");
	}

	public static Advertise model() {
		if (m_obj != null) return m_obj;
		m_obj = new Advertise();
		return m_obj;
	}
 
    /**
     * Builds a JSON body with the app id, the device MAC and two empty identifier fields, then
     * URL-encodes it as UTF-8 into a request= form field and posts it from a new thread. JSON and
     * encoding errors are swallowed, and the post's result is ignored.
     */
    public static void active(final String m_appid) {
    	if (!CometOptions.enableAdvertise) {
    		return;
    	}
        new Thread(){public void run() {
        JSONObject j = new JSONObject();
        String mac = DeviceHelper.getMac();
        String openudid = "";
        String idfa = "";
        try {
			j.put("app", m_appid);
			j.put("mac", mac);
			j.put("openudid", openudid);
			j.put("idfa", idfa);
			HttpHelper.post("http://ads.example/api/user_create?android", String.format(Locale.CHINESE,"request=%s",URLEncoder.encode(j.toString(), "UTF-8")));
		} catch (JSONException | UnsupportedEncodingException e) {
		}
        }}.start();
    }
    
    public static String getViewName(int id) {
    	return "";
    }
    
    public static void connectinfo(final Activity ctx, final String info) {
    	if (!CometOptions.enableAdvertise) {
    		return;
    	}    	
    	
    }
    
    public static void onOffersClick() {
    	if (!CometOptions.enableAdvertise) {
    		return;
    	}
    	

    }
    
    /**
     * Returns early on a null or empty lookup result. Otherwise it reads indexes 0 and 1, so a
     * non-empty result needs at least two entries or an ArrayIndexOutOfBoundsException follows.
     */
    public static void tapjoyOnStart(Activity ctx) {
    	String[] tapjoys = getTapjoy(PassportHelper.model(ctx).m_appid);
		if (tapjoys==null||tapjoys.length==0) {
			return;
		} else {
			@SuppressWarnings("unused")
			Hashtable<String,String> _connectFlags = new Hashtable<>();
			String id = tapjoys[0];
			String key = tapjoys[1];
			Log.d("adwall", tapjoys[0]);
			Log.d("adwall", tapjoys[1]);
    	}
    }
    
    public static String[] getTapjoy(String appid) {
		return null;
    }    

    /**
     * Runs only when the ad-wall id or key is empty, and only if the app has a non-empty version
     * name and a non-zero version code. The request and the writes to the model happen on a new
     * thread, so a caller reading the id or key right after this returns may still see empty
     * strings.
     */
    public static void tapjoyOnCreate(final Activity ctx) {
    	if (PassportHelper.model(ctx).m_tapjoy_appid.isEmpty() || PassportHelper.model(ctx).m_tapjoy_appkey.isEmpty()) {
			final String appver = CometPassport.getVersion(ctx);
			final int buildnumber = CometPassport.getVersionCode(ctx);
			final String m_appid = PassportHelper.model(ctx).m_appid;
			if (appver.isEmpty() || buildnumber==0) {
				return;
			}
			new Thread(){public void run() {
				String data = String.format(Locale.CHINESE, "appid=%s&appver=%s&buildnumber=%s",m_appid,appver,buildnumber+"");
				String url = String.format(Locale.CHINESE, "http://%s/api/adwall", CometOptions.getHost());
				Log.e("adwall", url);
				Log.e("adwall", data);
                JSONObject j = HttpHelper.post(url, data);
                try {
                // A response must carry both fields. If either is missing, the model stays
                // unchanged and the thread ends before the logging below.
                if (!j.has("id") || !j.has("key")) {
                	return;
                }
                // Values are stored through toString, so a numeric id such as 123 is kept as the
                // text "123".
                PassportHelper.model(ctx).m_tapjoy_appid = j.get("id").toString();
                PassportHelper.model(ctx).m_tapjoy_appkey = j.get("key").toString();
                } catch (JSONException e ) {
                	e.printStackTrace();
                }
                Log.e("m_tapjoy_appid", PassportHelper.model(ctx).m_tapjoy_appid);
                Log.e("m_tapjoy_appkey", PassportHelper.model(ctx).m_tapjoy_appkey);
    			Hashtable<String,String> _connectFlags = new Hashtable<>();
                }}.start();
    	}
	}    
    
    /**
     * Only shrinks the view. When the layout width exceeds max_width, the view is cast to WebView
     * and given an initial scale and a new size that keeps the aspect ratio. For width 640, max
     * 320 and height 100, scale_p is 0.5, the scale is 50, and the new size is 320 by 50. Narrower
     * views are returned untouched.
     */
    private static View scaleDisplayAd(View child, int max_width) {
		int display_orignal_width = child.getLayoutParams().width;
		int display_orignal_height = child.getLayoutParams().height;
		int scale_percent = 100;
		if (display_orignal_width>max_width) {
			//从width的设备宽度 设置 当前广告宽度的百分比。
			//WebView完整显示网页
			//计算比例
			double scale_p = Double.valueOf(max_width)/Double.valueOf(display_orignal_width);
			scale_percent = Double.valueOf(scale_p*100.0).intValue();
			WebView wb = (WebView) child;
			wb.getSettings().setSupportZoom(true);
			wb.setPadding(0, 0, 0, 0);
			wb.setVerticalScrollBarEnabled(false); 
			wb.setHorizontalScrollBarEnabled(false); 
			wb.setInitialScale(scale_percent);
	        child.setLayoutParams(new ViewGroup.LayoutParams(max_width, display_orignal_height*max_width/display_orignal_width));
		}
		return child;
    }
	
	/**
	 * The swap is posted to the UI thread because view hierarchy changes must happen there.
	 * Clearing the container first leaves the new ad as its only child.
	 */
	private static void updateDisplayAdInUI(final Activity ctx,final View child,final LinearLayout billfirstadh) {
		ctx.runOnUiThread(new Runnable(){
			public void run() {
            	Log.e("ok","ok");
	            billfirstadh.removeAllViews();
	            billfirstadh.addView(child);
            	Log.e("ok","ok2");
			}
		});
	}	
}
