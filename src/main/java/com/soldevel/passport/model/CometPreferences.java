/*
 * Persists credentials, consent flags and pending purchase records in one private
 * SharedPreferences file named txwy.passport, opened through CometOptions.appActivity, which must
 * be set before any call. Setters write through an editor and commit synchronously, ignoring the
 * returned success flag. Getters fall back to an empty string or false, and the clear methods
 * write empty strings or false instead of removing keys, so a cleared value reads the same as one
 * never saved. Some setters touch more than one key, so call order matters: saveFacebookID
 * overwrites the login type that save stored.
 */
package com.soldevel.passport.model;

import android.content.SharedPreferences;

public class CometPreferences 
{
	/**
	 * Writes all four credential values in a single commit, so they are stored together.
	 */
	public static void save(String uname, String password, String bind, String type)
	{
		// MODE_PRIVATE is the static Context constant reached through the instance; it keeps the
		// file private to this app.
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putString("txwy.u", uname);
		editor.putString("txwy.p", password);
		editor.putString("txwy.b", bind);
		editor.putString("txwy.t", type);
		editor.commit();		
	}
	
	public static String getUsername()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.u", "");
	}
	
	public static String getPassword()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.p", "");
	}
	
	public static String getBind()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.b", "");
	}
	
	/**
	 * Returns the type passed to save, "fb" after saveFacebookID, or "" after clearPassword,
	 * whichever ran last.
	 */
	public static String getType()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.t", "");
	}
	
	/**
	 * Only ever sets the flag to true; nothing in this class resets it, so once saved getAgree
	 * keeps returning true.
	 */
	public static void saveAgree()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putBoolean("txwy.agree", true);
		editor.commit();		
	}
	
	public static boolean getAgree()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getBoolean("txwy.agree", false);
	}
	
	/**
	 * Holds a single order string; a new call replaces any earlier one rather than adding to it.
	 */
	public static void saveOrder(String order)
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putString("txwy.order", order);
		editor.commit();		
	}

	public static String getOrder()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.order", "");
	}
	/**
	 * Writes an empty string instead of removing the key, so getOrder returns "" exactly as if no
	 * order had ever been saved.
	 */
	public static void clearOrder()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("txwy.order", "");
		editor.commit();		
	}
			
	public static String getFacebookID()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.fbid", "");
	}
	
	/**
	 * Besides the id, this sets txwy.t to "fb" in the same commit, overwriting whatever type save
	 * stored.
	 */
	public static void saveFacebookID(String fbID)
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putString("txwy.fbid", fbID);
		editor.putString("txwy.t", "fb");
		editor.commit();
	}
	
	/**
	 * Clears password, Facebook id and login type together but keeps username, bind value and
	 * Facebook name, so getUsername still returns the last account afterwards.
	 */
	public static void clearPassword()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("txwy.p", "");
		editor.putString("txwy.fbid", "");
		editor.putString("txwy.t", "");
		editor.commit();		
	}
	
	public static String getFacebookName()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.fbname", "");
	}
	
	public static void saveFacebookName(String fbName)
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putString("txwy.fbname", fbName);
		editor.commit();
	}
	
	public static String getGuest()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.guest", "");
	}
	
	public static void saveGuest(String guest)
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putString("txwy.guest", guest);
		editor.commit();
	}
	
	public static void saveCheckUrl(String checkurl)
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putString("txwy.checkurl", checkurl);
		editor.commit();		
	}
	
	public static String getCheckUrl()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.checkurl", "");
	}
	
	public static void saveAddress(String address)
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putString("txwy.address", address);
		editor.commit();
	}
	
	public static String getAddress()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.address", "");
	}
	
	/**
	 * Replaces the previous value; no clear method exists for it here, so resetting means saving
	 * an empty string.
	 */
	public static void savePushService(String pushService)
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putString("txwy.pushService", pushService);
		editor.commit();		
	}

	public static String getPushService()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.pushService", "");
	}

	/**
	 * Both values go in one commit and clearAdOrder empties both together, so the pair stays in
	 * step.
	 */
	public static void saveAdOrder(String adOrder, String adPoint)
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putString("txwy.adOrder", adOrder);
		editor.putString("txwy.adPoint", adPoint);
		editor.commit();		
	}
	 
	public static String getAdOrder()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.adOrder", "");
	}
	
	public static String getAdPoint()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.adPoint", "");
	}
	
	public static void clearAdOrder()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("txwy.adOrder", "");
		editor.putString("txwy.adPoint", "");
		editor.commit();		
	}
	
	/**
	 * Keeps one sequence id under txwy.nhnseqid; a new call replaces the old one and
	 * clearPayforNHN blanks it.
	 */
	public static void savePayforNHN(String SEQ_ID)
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putString("txwy.nhnseqid", SEQ_ID);
		editor.commit();
	}
	
	public static String getPayforNHN()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.nhnseqid", "");
	}
	
	public static void clearPayforNHN()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("txwy.nhnseqid", "");
		editor.commit();
	}
	
	/**
	 * Stores the four values of one purchase in one commit; only one such record is kept, so a
	 * second call replaces the first.
	 */
	public static void savePayforSK(String svrId, String productID, String receipt, String txId)
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putString("txwy.skSvrId", svrId);
		editor.putString("txwy.skProductID", productID);
		editor.putString("txwy.skReceipt", receipt);
		editor.putString("txwy.skTxid", txId);
		editor.commit();
	}

	/**
	 * Returns a four-element array in the order of savePayforSK's parameters: 0 svrId, 1
	 * productID, 2 receipt, 3 txId; each is "" when unset or cleared.
	 */
	public static String[] getPayforSK()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return new String[] {prefs.getString("txwy.skSvrId", ""), prefs.getString("txwy.skProductID", ""),
				prefs.getString("txwy.skReceipt", ""), prefs.getString("txwy.skTxid", "")};
	}
	
		/**
		 * Blanks all four fields in one commit so no partial record is left.
		 */
		public static void clearPayforSK()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("txwy.skSvrId", "");
		editor.putString("txwy.skProductID", "");
		editor.putString("txwy.skReceipt", "");
		editor.putString("txwy.skTxid", "");
		editor.commit();		
	}
	
	/**
	 * Unlike saveAgree, this flag has clearIsShared to set it back to false.
	 */
	public static void saveIsShared()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putBoolean("txwy.share", true);
		editor.commit();		
	}
	
	public static boolean getIsShared()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getBoolean("txwy.share", false);
	}
	
	public static void clearIsShared()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("txwy.share", false);
		editor.commit();		
	}
	
	public static String getOtherPayId()
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		return prefs.getString("txwy.oPay", "");
	}
	
	/**
	 * No clear method exists for this id; saving an empty string is the only reset.
	 */
	public static void saveOtherPayId(String payId)
	{
		SharedPreferences prefs = CometOptions.appActivity.getSharedPreferences("txwy.passport", CometOptions.appActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();  
		editor.putString("txwy.oPay", payId);
		editor.commit();
	}
}
