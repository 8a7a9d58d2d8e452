/*
 * Reads device identifiers through CometOptions.appActivity: the Android ID, with null turned into
 * an empty string, and the MAC address from CometPassport.
 */
package com.soldevel.passport.model;

import android.provider.Settings;

public class DeviceHelper
{
	public static String getDeviceID()
	{
		String id = Settings.Secure.getString(CometOptions.appActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getMac()
	{
		return CometPassport.getLocalMacAddress(CometOptions.appActivity);
	}
}
