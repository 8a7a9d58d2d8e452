// Stand-in for the Facebook SDK 3 Session: opening signs in the account set by setAccount (a test's
// or the run's own call), or ends CLOSED_LOGIN_FAILED when none is set; callbacks run on the main Looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {
	private static final String TAG = "FacebookSession";
	private static final String SAVE_KEY = "com.facebook.Session";

	// The Facebook account a login signs in; null id means the user cancels every login.
	private static String m_accountId;
	private static String m_accountName;
	private static String m_accountToken;
	private static JSONArray m_accountFriends;

	private static Session m_active;

	private final String m_appId;
	private final List<StatusCallback> m_callbacks = new ArrayList<StatusCallback>();
	private final List<String> m_permissions = new ArrayList<String>();
	private SessionState m_state = SessionState.CREATED;
	private String m_token;
	private JSONObject m_user;
	private JSONArray m_friends;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * Sets the account a login signs in: its id, name, access token and friends (objects with "id"
	 * and "name"). A null id means no account: logins end cancelled.
	 */
	public static void setAccount(String id, String name, String token, JSONArray friends) {
		m_accountId = id;
		m_accountName = name;
		m_accountToken = token;
		m_accountFriends = friends;
	}

	/**
	 * The app id stays null here; the SDK reads it from the manifest metadata.
	 */
	public Session(Context context) {
		this((String) null);
	}

	private Session(String appId) {
		m_appId = appId;
	}

	public static Session getActiveSession() {
		return m_active;
	}

	public static void setActiveSession(Session session) {
		m_active = session;
	}

	/**
	 * allowLoginUI is ignored and the set account always signs in; the SDK opens without the login
	 * screen only from a cached token.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/**
	 * The caching strategy (always null in the callers) is not used. Returns null when the bundle
	 * holds no saved session.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		if (bundle == null || !bundle.containsKey(SAVE_KEY)) {
			return null;
		}
		Session session = new Session(bundle.getString(SAVE_KEY));
		session.m_token = bundle.getString(SAVE_KEY + ".token");
		session.m_permissions.addAll(bundle.getStringArrayList(SAVE_KEY + ".permissions"));
		if (session.m_token != null) {
			session.m_state = SessionState.CREATED_TOKEN_LOADED;
		}
		session.addCallback(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session == null) {
			return;
		}
		bundle.putString(SAVE_KEY, session.m_appId);
		bundle.putString(SAVE_KEY + ".token", session.m_token);
		bundle.putStringArrayList(SAVE_KEY + ".permissions", new ArrayList<String>(session.m_permissions));
	}

	public boolean isOpened() {
		return m_state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return m_state == SessionState.CLOSED || m_state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public SessionState getState() {
		return m_state;
	}

	public String getApplicationId() {
		return m_appId;
	}

	public String getAccessToken() {
		return m_token;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(m_permissions);
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !m_callbacks.contains(callback)) {
			m_callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		m_callbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		open(request);
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	/**
	 * The login result arrives later on the main Looper, as it would from the login screen.
	 */
	private void open(OpenRequest request) {
		addCallback(request.m_callback);
		m_permissions.addAll(request.m_permissions);
		m_state = SessionState.OPENING;
		final String id = m_accountId;
		final String name = m_accountName;
		final String token = m_accountToken;
		final JSONArray friends = m_accountFriends;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (m_state != SessionState.OPENING) {
					return;
				}
				if (id == null) {
					Log.d(TAG, "login cancelled: no account set");
					setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("User canceled log in."));
					return;
				}
				try {
					m_user = new JSONObject().put("id", id).put("name", name);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				m_friends = friends == null ? new JSONArray() : friends;
				m_token = token;
				Log.d(TAG, "login: " + id + " " + m_permissions);
				setState(SessionState.OPENED, null);
			}
		});
	}

	/**
	 * Granted at once: the signed-in user accepts; callbacks are not called again.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String permission : request.m_permissions) {
			if (!m_permissions.contains(permission)) {
				m_permissions.add(permission);
			}
		}
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The stand-in's login starts no activity, so no result belongs to it.
		return false;
	}

	public void close() {
		if (!isClosed()) {
			setState(SessionState.CLOSED, null);
		}
	}

	public void closeAndClearTokenInformation() {
		m_token = null;
		close();
	}

	private void setState(SessionState state, Exception exception) {
		m_state = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(m_callbacks)) {
			callback.call(this, state, exception);
		}
	}

	// The signed-in user ({"id", "name"}) and friends, for the stand-in Graph requests.
	JSONObject user() {
		return m_user;
	}

	JSONArray friends() {
		return m_friends;
	}

	public static class Builder {
		private String m_appId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			m_appId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(m_appId);
		}
	}

	public static class OpenRequest {
		private StatusCallback m_callback;
		private List<String> m_permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			m_callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			m_permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> m_permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			m_permissions = permissions;
		}
	}
}
