// Stand-in for Google Play services' GoogleApiClient (used with Games): connect() succeeds on the
// main Looper when a Games account is set by setGamesAccount (a test's or the run's own call), else
// fails with a ConnectionResult whose resolution starts SignInActivity.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private static final String TAG = "GoogleApiClient";

	private static String m_gamesAccount;

	private final List<ConnectionCallbacks> m_callbacks;
	private final List<OnConnectionFailedListener> m_failedListeners;
	private boolean m_connecting;
	private boolean m_connected;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/**
	 * Sets the account signed in to Play Games; null means none (connect() fails until one is set).
	 */
	public static void setGamesAccount(String name) {
		m_gamesAccount = name;
	}

	private GoogleApiClient(Builder builder) {
		m_callbacks = builder.m_callbacks;
		m_failedListeners = builder.m_failedListeners;
	}

	public void connect() {
		if (m_connected || m_connecting) {
			return;
		}
		m_connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!m_connecting) {
					return;
				}
				m_connecting = false;
				if (m_gamesAccount != null) {
					Log.d(TAG, "connected as " + m_gamesAccount);
					m_connected = true;
					for (ConnectionCallbacks callbacks : m_callbacks) {
						callbacks.onConnected(null);
					}
				} else {
					Log.d(TAG, "sign-in required");
					ConnectionResult result = new ConnectionResult(new Intent("com.google.android.gms.games.SIGN_IN"));
					for (OnConnectionFailedListener listener : m_failedListeners) {
						listener.onConnectionFailed(result);
					}
				}
			}
		});
	}

	public void disconnect() {
		m_connecting = false;
		m_connected = false;
	}

	public boolean isConnected() {
		return m_connected;
	}

	/**
	 * The Games sign-in screen (a connection's resolution): finishes at once with RESULT_OK when a
	 * Games account is set, else RESULT_CANCELED.
	 */
	public static class SignInActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(m_gamesAccount != null ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
	}

	public static class Builder {
		private final List<ConnectionCallbacks> m_callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> m_failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			m_callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			m_failedListeners.add(listener);
			return this;
		}

		// Games is the only API the callers add, and it needs only the Games account.
		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		/**
		 * Builds with no API added, where Play services throws.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
