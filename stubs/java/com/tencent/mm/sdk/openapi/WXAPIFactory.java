// Stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI keeps each request WeChat receives in
// m_sent. WeChat counts as installed when the package "com.tencent.mm" is installed (a test's own
// call installs it); otherwise sendReq fails and nothing is kept.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	private static final String TAG = "WXAPI";

	// Every request WeChat received, in order.
	public static final List<BaseReq> m_sent = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return isInstalled(context);
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isInstalled(context)) {
					Log.d(TAG, "WeChat not installed: " + req.transaction);
					return false;
				}
				Log.d(TAG, "sent " + req.transaction);
				m_sent.add(req);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// The stand-in WeChat sends no reply, so no intent is one.
				return false;
			}
		};
	}

	private static boolean isInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
