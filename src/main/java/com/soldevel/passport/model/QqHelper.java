package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import com.tencent.qq.QqSignIn;

/**
 * Holds the fixed QQ settings: the tag and the "all" scope. login signs in through QQ and hands the
 * user's openid to CometPassport.signWithQq.
 */
public class QqHelper {
	static String AppID = "YOUR_QQ_APP_ID", Tag = "Third_Qq", Scope = "all";
	
	public static void login(final Activity act) {
		QqSignIn.login(act, AppID, Scope, new QqSignIn.Listener() {
			@Override
			public void onComplete(String openid) {
				Log.d(Tag, "openid:" + openid);
				CometPassport.model().signWithQq(openid, act);
			}

			@Override
			public void onCancel() {
				Log.d(Tag, "cancelled");
			}
		});
	}
}
