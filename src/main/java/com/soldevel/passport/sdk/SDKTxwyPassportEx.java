/*
 * Adds platform selection, Google and third-party in-app billing entry points, activity-result
 * routing and device queries on top of the base SDK facade. Like the base class, every method is
 * static and delegates to CometPassport, DeviceHelper or the billing helper singletons.
 * passportGooglePay is also the default route reached from SDKTxwyPassport.payWithProductIDv2.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.soldevel.passport.model.CometIabHelper;
import com.soldevel.passport.model.CometOptions;
import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.DeviceHelper;
import com.soldevel.passport.model.OtherIabHelper;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.model.PassportIabHelper;
import com.soldevel.passport.model.billing.SkuDetails;

import java.util.List;

public class SDKTxwyPassportEx extends SDKTxwyPassport {
	/**
	 * Platform ids meant for setPlatform. They are public static but not final, so their values
	 * can be reassigned at runtime.
	 */
	public static int TXWY_PLATFORM_MGPLAY = 1;
	public static int TXWY_PLATFORM_TXWY = 2;
	public static int TXWY_PLATFORM_COMETID = 3;
	public static int TXWY_PLATFORM_COMETPASSPORT = 4;
	
	public static final void setPlatform(int platform){
		CometPassport.model().setPlatform(platform);
	}
	
	public interface InventoryDelegete{
		public abstract void txwyDidInventory();
		public abstract void txwyDidInventory(List<SkuDetails> products);
	}
	
	/**
	 * Extends the sign-in callback with a separate hook for the Facebook login path.
	 */
	public interface SignInDelegeteEx extends SignInDelegete{
		public abstract void txwyFacebookLogin();
	}

	public static final void gaTracker(String category, String action, String label,
			Long value){
		CometPassport.gaTracker(category,action,label,value);
	}
	
	public static final void umentTracker(String key,String label){
	}
	
	public static final boolean handleActivityResult(int requestCode,
			int resultCode, Intent data) {
		Log.d(TAG+"handleActivityResult", "sdk");
		// Offers the result to the three billing helpers in this fixed order and stops at the
		// first that returns true. It returns false only if none of them claims the request code,
		// so the caller should handle it itself.
		if (CometIabHelper.model().handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (OtherIabHelper.model().handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if(PassportIabHelper.model().handleActivityResult(requestCode,resultCode,data)){
        	return true;
        }
        return false;
	}
	
	public static final void signInWithFacebookID(Activity activity,
			String facebookid, String name) {
		CometPassport.model().signWithFbid(facebookid,name,activity);
	}

	/**
	 * google内购初始化
	 * @param activity
	 * @param serverId
	 * @param products
	 * @param mark
	 * @param delegete
	 */
	public static final void googleInventory(Activity activity, String serverId,
			List<String> products,String mark, final InventoryDelegete delegete) {
		Log.d(TAG+"googleInventory", "svrId" + serverId);
		Log.d(TAG+"googleInventory", "sku" + products.toString());
		Log.d(TAG+"googleInventory", "mark" + mark);
		
		// With m_third_pay 2, inventory is fetched for the app id through the third-party path. In
		// that case serverId, products and mark are not used.
		if(PassportHelper.model(activity).m_third_pay==2) {
			CometPassport.model().getThirdInventory(activity, PassportHelper.model(activity).m_appid, delegete);
		}else {
			CometPassport.model().googleInventory(activity, serverId, products,mark, delegete);
		}
	}

	/**
	 * 调用第三方支付(google购买)
	 * @param appActivity
	 * @param products
	 * @param mark
	 * @param delegete
	 */
	public static final void googlePayNoOrder(Activity appActivity,
			String products, String mark, final OtherPayDelegete delegete) {
		// The activity is published on CometOptions before the purchase starts, as in the other
		// Google and Amazon purchase entry points.
		CometOptions.appActivity = appActivity;
		CometPassport.model().googlePayNoOrder(appActivity, products, mark, delegete);
	}
	 
	/**
	 * 调用第三方支付(google购买)
	 * @param appActivity
	 * @param m_serverid
	 * @param products
	 * @param mark
	 * @param delegete
	 */
	public static final void passportGooglePay(Activity appActivity,
			String m_serverid, String products, String mark,
			final SDKTxwyPassport.PassportPayDelegete delegete) {
		CometOptions.appActivity = appActivity;
		CometPassport.model().passportGooglePay(appActivity, m_serverid, products, mark, delegete);
	}

	/**
	 * SDK初始化
	 * @param activity
	 * @param appId游戏id
	 * @param appKey密钥
	 * @param fuid
	 * @param psdk
	 */
	public static final void setAppInfoEx(Activity activity, String appId,
			String appKey, String fuid,String psdk) {
		CometPassport.model().setAppInfo(activity,appId, appKey, fuid,psdk);
	}
	
	public static final String getMacAddress() {
		return DeviceHelper.getMac();
	}
	public static final String getDeviceID() {
		return DeviceHelper.getDeviceID();
	}
	
	public static final String getFacebookHashKey(Activity activity){
		return CometPassport.getHashKey(activity);
	}
	
}
