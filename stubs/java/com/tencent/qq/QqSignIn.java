// Stand-in for the QQ sign-in service that QqHelper.login calls: it signs in the QQ user whose openid
// was set by setAccount (a test's or the run's own call), or ends cancelled when none is set; the
// result arrives on the main Looper, as it would from the QQ login screen.
package com.tencent.qq;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class QqSignIn {
	private static final String TAG = "QqSignIn";

	// The openid of the QQ user a login signs in; null means the user cancels.
	private static String m_account;

	public interface Listener {
		void onComplete(String openid);

		void onCancel();
	}

	public static void setAccount(String openid) {
		m_account = openid;
	}

	public static void login(Activity activity, String appId, String scope, final Listener listener) {
		final String openid = m_account;
		Log.d(TAG, "login " + appId + " scope " + scope);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null)
					listener.onCancel();
				else
					listener.onComplete(openid);
			}
		});
	}
}
