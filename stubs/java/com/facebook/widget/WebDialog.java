// Stand-in for the Facebook SDK 3 WebDialog (app requests dialog): show() sends the request for the
// open session, keeps it in m_requests and completes on the main Looper with the new request id.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebDialog {
	private static final String TAG = "FacebookWebDialog";

	// Every request sent: the dialog's parameters (title, message...) plus "request", its new id.
	public static final List<Bundle> m_requests = Collections.synchronizedList(new ArrayList<Bundle>());

	private final Session m_session;
	private final Bundle m_params;
	private OnCompleteListener m_listener;
	private boolean m_showing;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Session session, Bundle params) {
		m_session = session;
		m_params = params;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		m_listener = listener;
	}

	/**
	 * No dialog appears and no user choice is made: the request is sent at once, while the SDK
	 * shows a web page where the user picks recipients or cancels.
	 */
	public void show() {
		m_showing = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!m_showing) {
					return;
				}
				m_showing = false;
				if (m_session == null || !m_session.isOpened()) {
					complete(null, new FacebookException("Attempted to use a session that was not open."));
					return;
				}
				Bundle values = new Bundle();
				synchronized (m_requests) {
					values.putString("request", String.valueOf(m_requests.size() + 1));
					Bundle sent = new Bundle(m_params);
					sent.putString("request", values.getString("request"));
					m_requests.add(sent);
				}
				Log.d(TAG, "request sent: " + values.getString("request") + " " + m_params);
				complete(values, null);
			}
		});
	}

	public void dismiss() {
		m_showing = false;
	}

	private void complete(Bundle values, FacebookException error) {
		if (m_listener != null) {
			m_listener.onComplete(values, error);
		}
	}

	public static class RequestsDialogBuilder {
		private final Session m_session;
		private final Bundle m_params;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			m_session = session;
			m_params = parameters;
		}

		public WebDialog build() {
			return new WebDialog(m_session, m_params);
		}
	}
}
