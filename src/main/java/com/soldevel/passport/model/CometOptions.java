/*
 * Holds process-wide static settings for the passport module and turns the lang setting into the
 * server hosts its pages and requests use. Every host getter walks its own if/else chain on lang
 * and falls back to a default host when no branch matches, so assigning lang switches all of them
 * at once. The static Activity slots are shared state: getBugUrl and all of CometPreferences reach
 * the device through appActivity, so it must be set first. The two URL builders put an encoded
 * target page inside a login address so the login page can forward to it.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class CometOptions 
{
	public static int logoSrcId = 0;
	public static int version = 2;
	public static boolean enable_iab = true;
	
	/**
	 * Copied once from PassportHelper.m_lang when this class is initialised; it is a separate
	 * reference, so reassigning m_lang later does not change the hosts returned here.
	 */
	public static Locale lang = PassportHelper.m_lang;
	public static boolean enableAdvertise = false;
	
	/*** 記錄所有頁面 ***/
	public static Activity appActivity = null;		
	/**
	 * These slots stay set until overwritten, since nothing in this class clears them;
	 * FBFeedActivity below stores itself in appActivity and InviteActivity, and in FBFeedActivity
	 * only for a login request.
	 */
	public static Activity mainActivity = null;
	public static Activity regActivity = null;
	public static Activity splashActivity = null;
	public static Activity inventoryActivity = null;
	public static Activity GuestNoticeActivity = null;
	public static Activity InviteActivity = null;
	public static Activity GuestBindActivity = null;
	public static Activity WXEntryActivity = null;
	public static Activity FBFeedActivity = null;
	/**************************/
		
	public static String getPayHost()
	{
		// The branches compare lang with == against the Locale constants, so a branch matches only
		// when lang is that very constant object; an equal Locale built elsewhere, or a null lang,
		// falls through to the default. The text-matched branches test for null first because
		// toString() would throw on null while == does not.
		String host = "i.portal-a.example";
		if(lang== Locale.ENGLISH)
			host = "i.portal-c.example";
		else if(lang== Locale.TAIWAN)
			host = "pay.portal-e.example";
		else if(lang== Locale.TRADITIONAL_CHINESE)
			host = "i.portal-b.example";
		else if(lang== Locale.KOREA)
			host = "i.portal-b.example";
		else if(lang== Locale.GERMANY)
			host = "i.portal-c.example";
		else if(lang== Locale.JAPAN)
			host = "i.portal-b.example";
		else if(lang!=null && lang.toString().equals("tr_tr"))
			host = "pay.portal-g.example";
		else if(lang!=null && lang.toString().equals("dny"))
			host = "i.portal-h.example";
		
		return host;
	}	
	
	public static String getThirdPayHost()
	{
		// Same chain as getPayHost except that the TRADITIONAL_CHINESE, KOREA and JAPAN branches
		// pick a different host; every other branch gives the same host.
		String host = "i.portal-a.example";
		if(lang== Locale.ENGLISH)
			host = "i.portal-c.example";
		else if(lang== Locale.TAIWAN)
			host = "pay.portal-e.example";
		else if(lang== Locale.TRADITIONAL_CHINESE)
			host = "pay.portal-b.example";
		else if(lang== Locale.KOREA)
			host = "pay.portal-b.example";
		else if(lang== Locale.GERMANY)
			host = "i.portal-c.example";
		else if(lang== Locale.JAPAN)
			host = "pay.portal-b.example";
		else if(lang!=null && lang.toString().equals("tr_tr"))
			host = "pay.portal-g.example";
		else if(lang!=null && lang.toString().equals("dny"))
			host = "i.portal-h.example";
		
		return host;
	}
	
	public static String getHost()
	{
		// ENGLISH, GERMANY and both text-matched locales share one host here, while KOREA and
		// JAPAN get their own subdomains of it.
		String host = "p.portal-a.example";
		if(lang== Locale.ENGLISH)
			host = "www.portal-i.example";
		else if(lang== Locale.TAIWAN)
			host = "p.portal-e.example";
		else if(lang== Locale.TRADITIONAL_CHINESE)
			host = "www.portal-j.example";
		else if(lang== Locale.KOREA)
			host = "ko.portal-i.example";
		else if(lang== Locale.GERMANY)
			host = "www.portal-i.example";
		else if(lang== Locale.JAPAN)
			host = "jp.portal-i.example";
		else if(lang!=null && lang.toString().equals("tr_tr"))
	        host = "www.portal-i.example";
		else if(lang!=null && lang.toString().equals("dny"))
	        host = "www.portal-i.example";
	
		return host;
	}
	
	public static String getReplyHost()
	{
		// Here dny is tested before tr_tr, which cannot change the result because one string
		// cannot equal both.
		String host = "cs.portal-a.example";
		if(lang== Locale.ENGLISH)
			host = "cs.portal-c.example";
		else if(lang== Locale.TAIWAN)
			host = "cs.portal-b.example";
		else if(lang== Locale.KOREA)
			host = "cs.portal-f.example";
		else if(lang== Locale.TRADITIONAL_CHINESE)
			host = "cs.portal-b.example";
		else if(lang== Locale.GERMANY)
			host = "cs.portal-c.example";
		else if(lang== Locale.JAPAN)
			host = "cs.portal-d.example";
		else if(lang!=null && lang.toString().equals("dny"))
			host = "cs.portal-h.example";
	    else if(lang!=null && lang.toString().equals("tr_tr"))
	        host = "cs.portal-g.example";
		
		return host;
	}
	
	public static String getServiceCenterHost() {
		// GERMANY and the two text-matched locales map to an empty string rather than a host, so
		// callers must handle an empty result, which differs from the default a null or unmatched
		// lang gets.
		String host = "cs.app.portal-a.example";
		
		if (lang == Locale.ENGLISH)
			host = "cs.app.portal-c.example";
		else if (lang == Locale.KOREA)
			host = "cs.app.portal-f.example";
		else if (lang == Locale.TAIWAN)
			host = "cs.app.portal-b.example";
		else if (lang == Locale.TRADITIONAL_CHINESE)
			host = "cs.app.portal-b.example";
		else if (lang == Locale.JAPAN)
			host = "csjp.app.portal-b.example";
		else if (lang == Locale.GERMANY)
			host = "";
		else if (lang!=null && lang.toString().equals("dny"))
			host = "";
		else if (lang!=null && lang.toString().equals("tr_tr"))
			host = ""; 
		
		return host;
	}
	public static String getUserCenterHost() {
		// Mirrors getServiceCenterHost branch for branch with the page path added, and the same
		// three locales yield an empty string with no path.
		String host = "cs.app.portal-a.example/center.php";
		
		if (lang== Locale.ENGLISH)
			host = "cs.app.portal-c.example/center.php";
		else if (lang== Locale.KOREA)
			host = "cs.app.portal-f.example/center.php";
		else if (lang== Locale.TAIWAN)
			host = "cs.app.portal-b.example/center.php";
		else if (lang== Locale.TRADITIONAL_CHINESE)
			host = "cs.app.portal-b.example/center.php";
		else if (lang== Locale.JAPAN)
			host = "csjp.app.portal-b.example/center.php";
		else if (lang== Locale.GERMANY)
			host = "";
		else if (lang!=null && lang.toString().equals("dny"))
			host = "";
		else if (lang!=null && lang.toString().equals("tr_tr"))
			host = ""; 
			
		return host;
	}
	
	public static String getShareHost() { return "manage.xgc.portal-b.example"; }
	
	public static String getUserHost() {
		// Returns a login address ending in an open continue= parameter, so the caller must append
		// an already URL-encoded target.
		String host = "https://users.portal-a.example/login?continue=";
		if (lang== Locale.ENGLISH)
			host = "https://users.portal-c.example/login?continue=";
		else if(lang!=null && lang.toString().equals("tr_tr"))
			host = "https://users.portal-g.example/login?continue=";
		else if(lang!=null && lang.toString().equals("dny"))
			host = "https://users.portal-h.example/login?continue=";
		else if (lang== Locale.TAIWAN)
			host = "https://users.portal-e.example/login?continue=";
		else if (lang== Locale.TRADITIONAL_CHINESE)
			host = "https://users.portal-b.example/login?continue=";
		else if (lang== Locale.KOREA)
			host = "https://users.portal-f.example/login?continue=";
		else if (lang== Locale.GERMANY)
			host = "https://users.portal-c.example/login?continue=";
		else if (lang== Locale.JAPAN)
			host = "https://users.portal-d.example/login?continue=";
		
		return host;
	}
	
	public static String getILikeUrl(String svrId, String nick, String appId)
	{
		// Stays empty only if encoding fails; the login host is always the default one, whatever
		// lang is.
		String fb_url = "";
		try
		{
		    // nick is encoded here and again with the whole inner address, so it arrives
		    // double-encoded: a space becomes + and then %2B.
		    nick = URLEncoder.encode(nick, "UTF-8");
			String url;
			url = String.format(Locale.CHINESE, "https://apps.portal-b.example/interfaces/fb_hd.aspx?appid=%s&svrid=%s&nickname=%s", appId, svrId, nick);
		    // Encoding the whole inner address turns its ? and & into part of a single continue
		    // value, so the login page receives the target intact.
		    url = URLEncoder.encode(url, "UTF-8");
			fb_url = "https://users.portal-a.example/login?continue=" + url;
		}
		catch(UnsupportedEncodingException e )
		{
			;
		}
				
		return fb_url;
	}
	
	public static String getBugUrl(String svrId, String nickname, String ver, String product, String fuid)
	{
		// Stays empty only if an encoding step throws; every branch below assigns it otherwise.
		String url = "";
		
		try
		{
		    nickname = URLEncoder.encode(nickname, "UTF-8");
			  
			// device details sent along with the report
			DisplayMetrics dm = new DisplayMetrics();
			// appActivity must be set before this call, since both screen size and memory are read
			// through it.
			appActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int fbl_w = dm.widthPixels;
			int fbl_h = dm.heightPixels;
			// Screen size as width_height in pixels, e.g. 1080_1920; the fixed format locale keeps
			// %d in ASCII digits whatever the device locale is.
			String fbl = String.format(Locale.CHINESE,"%d_%d", fbl_w, fbl_h);
			String deviceID = DeviceHelper.getDeviceID();
			String os = String.format(Locale.CHINESE,"%s %s(%s)", Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.CODENAME);
			String cpu = String.format(Locale.CHINESE,"%s", Build.CPU_ABI);
			long mem= 0;
			ActivityManager am = (ActivityManager)appActivity.getSystemService(Context.ACTIVITY_SERVICE);
			   ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			   am.getMemoryInfo(outInfo);
			   mem = outInfo.totalMem;
			// Device details are packed as pipe-separated key=value pairs and encoded once here,
			// then again with the question address, so a | reaches the login page as %257C.
			String ios = String.format(Locale.CHINESE,"system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s", fbl, deviceID, fuid, os, cpu, mem, ver);
			ios = URLEncoder.encode(ios, "UTF-8");
					    
		    // Each branch uses the same query layout and changes only the question and login
		    // hosts; the final else covers a null or unmatched lang.
		    if (lang== Locale.ENGLISH) {
		    	url = String.format(Locale.CHINESE, "https://cs.portal-c.example/Question/?type=%s&t=%s&s=%s&nickname=%s&ios=%s", "p", product, svrId, nickname, ios);
		    	url = URLEncoder.encode(url, "UTF-8");
		    	url = "https://users.portal-c.example/login?continue=" + url;		    
		    }
		    else if (lang== Locale.TAIWAN) {
		    	url = String.format(Locale.CHINESE, "https://cs.portal-e.example/Question/?type=%s&t=%s&s=%s&nickname=%s&ios=%s", "p", product, svrId, nickname, ios);
		    	url = URLEncoder.encode(url, "UTF-8");
		    	url = "https://users.portal-e.example/login?continue=" + url;		    
		    }
	        else if (lang== Locale.TRADITIONAL_CHINESE) {
	    	    url = String.format(Locale.CHINESE, "https://cs.portal-b.example/Question/?type=%s&t=%s&s=%s&nickname=%s&ios=%s", "p", product, svrId, nickname, ios);
	    	    url = URLEncoder.encode(url, "UTF-8");
	    	    url = "https://users.portal-b.example/login?continue=" + url;		    
	        }
	        else if(lang== Locale.KOREA) {
	    	    url = String.format(Locale.CHINESE, "https://cs.portal-f.example/Question/?type=%s&t=%s&s=%s&nickname=%s&ios=%s", "p", product, svrId, nickname, ios);
	    	    url = URLEncoder.encode(url, "UTF-8");
	    	    url = "https://users.portal-f.example/login?continue=" + url;
	        }
	        else if(lang== Locale.GERMANY) {
	    	    url = String.format(Locale.CHINESE, "https://cs.portal-c.example/Question/?type=%s&t=%s&s=%s&nickname=%s&ios=%s", "p", product, svrId, nickname, ios);
	    	    url = URLEncoder.encode(url, "UTF-8");
	    	    url = "https://users.portal-c.example/login?continue=" + url;		    
	        }	        
	        else if(lang!=null && lang.toString().equals("tr_tr")) {
	    	    url = String.format(Locale.CHINESE, "https://cs.portal-g.example/Question/?type=%s&t=%s&s=%s&nickname=%s&ios=%s", "p", product, svrId, nickname, ios);
	    	    url = URLEncoder.encode(url, "UTF-8");
	    	    url = "https://users.portal-g.example/login?continue=" + url;		    
	        }
	        else if(lang!=null && lang.toString().equals("dny")) {
	        	url = String.format(Locale.CHINESE, "https://cs.portal-h.example/Question/?type=%s&t=%s&s=%s&nickname=%s&ios=%s", "p", product, svrId, nickname, ios);
	    	    url = URLEncoder.encode(url, "UTF-8");
	    	    url = "https://users.portal-h.example/login?continue=" + url;
	        }
	        else {
	        	url = String.format(Locale.CHINESE, "https://cs.portal-a.example/Question/?type=%s&t=%s&s=%s&nickname=%s&ios=%s", "p", product, svrId, nickname, ios);
	    	    url = URLEncoder.encode(url, "UTF-8");
	    	    url = "https://users.portal-a.example/login?continue=" + url;
	        }
	        		    	    	
		}catch(UnsupportedEncodingException e) {
			;
		}
		
		return url;	 
	}
}
