package com.soldevel.passport.model;

import android.app.Activity;

/**
 * Holds the fixed QQ settings: the tag and the "all" scope.
 */
public class QqHelper {
	static String AppID = "YOUR_QQ_APP_ID", Tag = "Third_Qq", Scope = "all";
	
	public static void login(Activity act) {
	}
}
