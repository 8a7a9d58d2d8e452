/*
 * Keeps one process-wide store of passport SDK state: app and account credentials, payment levels,
 * update and ad settings, and callback delegates. model(ctx) builds the instance once. Its
 * constructor loads a persisted subset of fields from UPreference, using keys spelled like the
 * field names. finalize writes that same subset back, then hands three broadcast PendingIntents
 * aimed at TxwyBroadcastReceiver to CometPassport.TxwyAlarmCancel. GetLang is a static lookup from
 * an app id string to a Locale and does not touch the instance. Every field is public, so state is
 * shared by direct field access rather than through accessors.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.Session;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the private constructor creates instances, and model() calls it at most once while mHelper
 * is null.
 */
public class PassportHelper {
	/**
	 * The Context passed to the first model() call; the constructor and finalize use it for every
	 * UPreference read and write and for building the PendingIntents.
	 */
	public Context ctx;
	public Session fbsession;
	
	public Boolean m_isclose_m_ctx = true; //记录是否需要设置PassportHelper中的ctx为null
	
	public Bitmap m_image; //WebAPI提交feed时的图片
	public URL m_url;      //指定url
	public JSONObject m_data;
	public JSONArray m_checks;
	public JSONArray m_tags;
	public JSONArray m_rewardsArray;
	public JSONArray m_friends;
	public String m_rewards_svrID;
	/**
	 * Delegate fields are plain public slots with no setters, so a new assignment silently
	 * replaces the previous callback.
	 */
	public SDKTxwyPassport.AmazonInventoryDelegete m_amazon_inventory_delegete;
	public SDKTxwyPassport.snsRewardsDelegete m_snsrewards_delegete;
	public SDKTxwyPassport.snsGetDelegete m_snsget_delegete;
	public SDKTxwyPassport.guestUpgradeDelegete m_guestupgrade_delegete;
	public int m_incoming_pay_level; //半自动发货级别
	public int m_third_pay_level;    //第三方支付级别
	public int m_web_pay_level;    //web支付专用级别
	
	public String amazon_userid; //获取amazon用户id
	public String amazon_mark;   //amazon 监管参数
	public String amazon_price; //监管amazon支付重复付费，获取本地金额
	public String ad_unit_id; //AdMob 唯一标识
	public boolean m_is_update = false; //是否显示游戏内升级提示对话框
	public String m_update_url; //更新url
	public int m_update_code; //版本（强制版本，正常版本）
	public String m_update_msg; //更新自定义消息
	public boolean is_admob = false; //是否显示游戏Admob主旨对话框（游戏内推广）
	/**
	 * Singleton slot filled lazily by model(); once set it is never reset in this class.
	 */
	private static PassportHelper mHelper = null;
	public boolean is_facebook_login = false; //是否第一次点击登录
	
	//回调
	public SDKTxwyPassport.feedDelegete m_feed_delegete;
	public SDKTxwyPassportEx.InventoryDelegete m_inventory_delegete;
	public SDKTxwyPassport.BindFBDelegete m_bindfb_delegete;
	public SDKTxwyPassport.PayDelegete m_pay_delegete;
	public SDKTxwyPassport.PassportPayDelegete m_passport_delegete;
	public SDKTxwyPassport.SignInDelegete m_signin_delegete;
	public SDKTxwyPassport.OtherPayDelegete m_otherpay_delegete;
	
	//Unity3D 专用
	public String m_notification_title;
	public String m_notification_content;
	public String m_notification_floatcontent;
	
	//passport admob (for Unity 3D)
	public String txwy_ad_url;
	public long txwy_ad_delay;
	
	public boolean m_is_AdmobShow = false; //记录DeepAct是否显示
	public static Activity DeepAct;
	public static Activity PushIncoming;
	public String line_content;
	public String m_fb_name;
	
	//adnum 为广告循环轮播的弹出次数累加， ad_delay为这个广告弹出的间隔， ad_timestamp为触发这个广告的事件
	//reply_timestamp为触发回复广告的时间，ad_interval为回复广告弹出间隔时间
	public int adnum = 0;
	/**
	 * ad_delay, ad_timestamp, reply_timestamp and ad_interval all start at 0, and duration starts
	 * at 300000 (5 × 60 × 1000 ms).
	 */
	public long ad_delay=0,ad_timestamp=0,reply_timestamp=0,ad_interval = 0,duration=300000; //5分钟强制发AdMob广告
	public boolean m_reply_alert = false; //变量解锁显示对话框（就是为了让每个DeepActivity中显示玩一次不显示一次）
	//主用户变量
	public String m_appid;
	public String m_appkey;
	public String m_fuid;
	public String m_uid;
	public String m_uname;
	public String m_sid;
	public int m_inviter_uid; //邀请记录
	public int m_third_pay; //第三方支付
	public String m_products; //产品列表
	public Boolean m_isGuest; //是否是游客
	//广告所需参数
	public String m_tapjoy_appid;
	public String m_tapjoy_appkey;
	public static Locale m_lang;
	//谷歌充值所需参数
	public String m_pubkey;
	public String m_serverId;
	public String m_mark; //特殊标记
	public int m_google_thirdpay;
	//Facebook app id
	public String m_facebook_app_id;
	//google analysis tracking (first download id)
	public String m_advertising_id;
	
	public long m_facebook_id;
	//custom facebook access_token
	public String m_access_token;
	/**
	 * Rebuilds persisted state on construction; a missing key yields its default, which is "" for
	 * strings, 0 for ints, false for m_isGuest and 0L for m_facebook_id.
	 */
	private PassportHelper(Context ctx){
		this.ctx = ctx;
		//读取配置
		this.m_appid = UPreference.getString(this.ctx, "m_appid", "");
		this.m_appkey = UPreference.getString(this.ctx, "m_appkey", "");
		this.m_fuid = UPreference.getString(this.ctx, "m_fuid", "");
		this.m_facebook_app_id = UPreference.getString(this.ctx, "m_facebook_app_id", "");
		this.m_uid = UPreference.getString(this.ctx, "m_uid", "");
		this.m_uname = UPreference.getString(this.ctx, "m_uname", "");
		this.m_sid = UPreference.getString(this.ctx, "m_sid", "");
		this.m_third_pay = UPreference.getInt(this.ctx, "m_third_pay", 0);
		this.m_inviter_uid = UPreference.getInt(this.ctx, "m_inviter_uid", 0);
		this.m_products = UPreference.getString(this.ctx, "m_products", "");
		this.m_isGuest = UPreference.getBoolean(this.ctx, "m_isGuest", false);
		this.m_tapjoy_appid = UPreference.getString(this.ctx, "m_tapjoy_appid", "");
		this.m_tapjoy_appkey = UPreference.getString(this.ctx, "m_tapjoy_appkey", "");
		this.m_pubkey = UPreference.getString(this.ctx, "m_pubkey", "");
		this.m_serverId = UPreference.getString(this.ctx, "m_serverId", "");
		this.m_mark = UPreference.getString(this.ctx, "m_mark", "");
		this.m_update_code = UPreference.getInt(this.ctx, "m_update_code",0);
		this.m_update_url = UPreference.getString(this.ctx, "m_update_url", "");
		this.m_update_msg = UPreference.getString(this.ctx, "m_update_msg", "");
		this.m_advertising_id = UPreference.getString(this.ctx, "m_advertising_id", "");
		this.m_google_thirdpay = UPreference.getInt(this.ctx, "m_google_thirdpay",0);
		this.m_facebook_id = UPreference.getLong(this.ctx, "m_facebook_id", 0L);
		this.m_access_token = UPreference.getString(this.ctx, "m_access_token", "");
		// The one int here whose default is not 0: until a value is stored, m_web_pay_level reads
		// as 9999.
		this.m_web_pay_level = UPreference.getInt(this.ctx, "m_web_pay_level", 9999);
		
	}
	
	/**
	 * Saves every key the constructor reads, under the same names, so the next construction gets
	 * these values back; fields outside that set, such as delegates and ad counters, are not
	 * persisted.
	 */
	@Override
	public void finalize(){
		//finalize的时候需要把已先记录在Preference的信息保存在当前的sharedpreferences中
		//user部分
		
		Log.e("PassportHelper","the object is going!");
		// Writes happen field by field through UPreference, in the order listed, before any alarm
		// handling.
		UPreference.putString(this.ctx, "m_appid",this.m_appid);
		UPreference.putString(this.ctx, "m_appkey", this.m_appkey);
		UPreference.putString(this.ctx, "m_fuid", this.m_fuid);
		UPreference.putString(this.ctx, "m_facebook_app_id", this.m_facebook_app_id);
		UPreference.putString(this.ctx, "m_uid", this.m_uid);
		UPreference.putString(this.ctx, "m_uname", this.m_uname);
		UPreference.putString(this.ctx, "m_sid", this.m_sid);
		UPreference.putString(this.ctx, "m_products", this.m_products);
		//tapjoy部分
		UPreference.putString(this.ctx, "m_tapjoy_appid", this.m_tapjoy_appid);
		UPreference.putString(this.ctx, "m_tapjoy_appkey", this.m_tapjoy_appkey);
		//google部分
		UPreference.putString(this.ctx, "m_pubkey", this.m_pubkey);
		UPreference.putString(this.ctx, "m_serverId", this.m_serverId);
		UPreference.putString(this.ctx, "m_mark", this.m_mark);
		//第三方支付
		UPreference.putInt(this.ctx, "m_third_pay", this.m_third_pay);
		//统计第一次邀请成功
		UPreference.putInt(this.ctx, "m_inviter_uid", this.m_inviter_uid);
		//google渠道号
		UPreference.putInt(this.ctx, "m_google_thirdpay", this.m_google_thirdpay);
		//是否游客
		UPreference.putBoolean(ctx, "m_isGuest", this.m_isGuest);
		//版本更新
		UPreference.putInt(ctx, "m_update_code",this.m_update_code);
		UPreference.putString(ctx, "m_update_url", this.m_update_url);
		UPreference.putString(ctx, "m_update_msg", this.m_update_msg);
		//google analysis 定义第一次下载（首次）
		UPreference.putString(ctx, "m_advertising_id",this.m_advertising_id);
		//custom facebook_id
		UPreference.putLong(ctx, "m_facebook_id", this.m_facebook_id);
		//保存custom facebook access_token
		UPreference.putString(ctx, "m_access_token", this.m_access_token);
		//记录web支付级别
		UPreference.putInt(ctx, "m_web_pay_level",this.m_web_pay_level);
		
		//最后一步将所有的闹铃全部撤除
		Intent intent = new Intent();
		// Android ignores extras when it matches PendingIntents, so the FLAG extra does not tell
		// these three apart; the request codes 0, 2 and 3 do.
		intent.putExtra("FLAG", "AdMob");
		intent.setClass(ctx, TxwyBroadcastReceiver.class);
		// Request code 0 with flags 0 returns the matching PendingIntent if one exists, so it can
		// stand for a broadcast scheduled earlier with the same class and code.
		PendingIntent broadcast = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		
		Intent intent3 = new Intent();
		intent3.putExtra("FLAG", "Reply");
		intent3.setClass(ctx, TxwyBroadcastReceiver.class);
		// Request code 2 keeps the "Reply" intent separate from the code-0 "AdMob" one, even
		// though both target the same receiver class.
		PendingIntent broadcast3 = PendingIntent.getBroadcast(ctx, 2, intent3, 0);
		
		Intent intent6 = new Intent();
		intent6.putExtra("FLAG", "TxwyAd");
		intent6.setClass(ctx, TxwyBroadcastReceiver.class);
		// Request code 3 identifies the "TxwyAd" broadcast; code 1 is not used here.
		PendingIntent broadcast6 = PendingIntent.getBroadcast(ctx, 3, intent6, 0);
		
		// All three PendingIntents are built before any of them is cancelled, and each is handed
		// to CometPassport.TxwyAlarmCancel with the same Context.
		CometPassport.TxwyAlarmCancel(ctx, broadcast);
		CometPassport.TxwyAlarmCancel(ctx, broadcast3);
		CometPassport.TxwyAlarmCancel(ctx, broadcast6);
	}
	
	/**
	 * Compares the id with exact string equality down an if/else chain, and the first match wins.
	 * For example, "2405" gives Locale.ENGLISH, "651014" gives Locale.KOREA, and an id not in the
	 * chain keeps the default TRADITIONAL_CHINESE. A null AppID throws NullPointerException at the
	 * first equals call.
	 */
	public static Locale GetLang(String AppID){
		Locale lang = Locale.TRADITIONAL_CHINESE;
		
		// Each id appears only once in the chain, so the order of the branches does not change the
		// result.
		if (AppID.equals("141714"))
			lang = Locale.TAIWAN;
		else if (AppID.equals("1424"))
			lang = Locale.CHINA;
		else if (AppID.equals("2405"))
			lang = Locale.ENGLISH;
		else if (AppID.equals("24051"))
			lang = Locale.ENGLISH;
		else if (AppID.equals("141715"))
			lang = Locale.TAIWAN;
		else if (AppID.equals("1418"))
			lang = Locale.CHINA;
		else if (AppID.equals("150614") || AppID.equals("150615"))
			lang = Locale.TAIWAN;
		else if (AppID.equals("3508"))
			lang = Locale.CHINA;
		else if (AppID.equals("640514"))
			lang = new Locale("tr_TR");   //土耳其语
		else if (AppID.equals("451014"))
			lang = new Locale("dny");
		else if (AppID.equals("451015"))
			lang = new Locale("dny");
		else if (AppID.equals("351314"))
			lang = Locale.CHINA;	
		else if (AppID.equals("34051"))
			lang = Locale.CHINA;	
		else if (AppID.equals("251014"))
			lang = Locale.ENGLISH;
		else if (AppID.equals("251015"))
			lang = Locale.ENGLISH;
		else if (AppID.equals("251016"))
			lang = Locale.ENGLISH;
		else if (AppID.equals("251018"))
			lang = Locale.ENGLISH;
		else if (AppID.equals("252514"))
			lang = Locale.ENGLISH;
		else if (AppID.equals("350014"))
			lang = Locale.CHINA;			
		else if(AppID.equals("351914"))
			lang = Locale.CHINA;		
		else if(AppID.equals("651014"))
			lang = Locale.KOREA;	
		else if(AppID.equals("651015"))
			lang = Locale.KOREA;	
		else if(AppID.equals("651018"))
			lang = Locale.KOREA;	
		else if(AppID.equals("651019"))
			lang = Locale.KOREA;
		else if(AppID.equals("651020"))
			lang = Locale.KOREA;
		else if(AppID.equals("651016"))
			lang = Locale.KOREA;
		else if(AppID.equals("653914"))
			lang = Locale.KOREA;
		else if(AppID.equals("252814"))
			lang = Locale.ENGLISH;
		else if(AppID.equals("650314"))
			lang = Locale.KOREA;
		else if(AppID.equals("650315"))
			lang = Locale.KOREA;
		else if(AppID.equals("654214"))
			lang = Locale.KOREA;
		else if(AppID.equals("650316"))
			lang = Locale.KOREA;
		else if(AppID.equals("650317"))
			lang = Locale.KOREA;
		else if(AppID.equals("851014"))
			lang = Locale.GERMANY;
		else if(AppID.equals("653414"))
			lang = Locale.KOREA;
		else if(AppID.equals("351414"))
			lang = Locale.CHINA;
		else if(AppID.equals("653417"))
			lang = Locale.KOREA;
		else if(AppID.equals("653416"))
			lang = Locale.KOREA;
		else if(AppID.equals("553414"))
			lang = Locale.JAPAN;
		else if(AppID.equals("653418"))
			lang = Locale.KOREA;
		else if(AppID.equals("653419"))
			lang = Locale.KOREA;
		else if(AppID.equals("655314"))
			lang = Locale.KOREA;
		else if(AppID.equals("655316"))
			lang = Locale.KOREA;
		else if(AppID.equals("655317"))
			lang = Locale.KOREA;
		// The static m_lang field is not set here; callers must store the result themselves if
		// they need it.
		return lang;
	}
	
	/**
	 * Lazy singleton: only the first caller's Context is kept, and later calls ignore their ctx
	 * argument and return the same instance.
	 */
	public static PassportHelper model(Context ctx){
		// For example, model(a) followed by model(b) builds the instance with a, then returns that
		// instance again, so ctx still refers to a.
		if (mHelper == null)
			mHelper = new PassportHelper(ctx);
		return mHelper;
	}
}
