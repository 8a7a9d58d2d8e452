// Stand-in for the Facebook SDK 3 Request (Graph API): "me" and "me/friends" answer from the account
// the session signed in; posts (feed, photos, tags) are kept in m_posts and answer a new id.
// Callbacks run on the main Looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private static final String TAG = "FacebookRequest";

	// Every accepted post: its parameters plus "path" (the Graph path) and "id" (the id it was given).
	public static final List<Bundle> m_posts = Collections.synchronizedList(new ArrayList<Bundle>());

	private final Session m_session;
	private final String m_path;
	private final Bundle m_params;
	private final HttpMethod m_method;
	private final Callback m_callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		m_session = session;
		m_path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		m_params = parameters == null ? new Bundle() : parameters;
		m_method = httpMethod;
		m_callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject obj = response.getGraphObject();
				callback.onCompleted(obj == null ? null : new GraphUser(obj.getInnerJSONObject()), response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getGraphObject() != null) {
					users = new ArrayList<GraphUser>();
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						users.add(new GraphUser(data.optJSONObject(i)));
					}
				}
				callback.onCompleted(users, response);
			}
		});
	}

	/**
	 * Each request runs and calls back on its own, while the SDK sends them as one batch call.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	/**
	 * Runs on the main thread and answers locally with no network, while the SDK returns a
	 * RequestAsyncTask and queries Graph off the main thread.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response = execute();
				Log.d(TAG, m_method + " " + m_path + ": " + (response.getError() != null ? response.getError()
						: response.getGraphObject().getInnerJSONObject()));
				if (m_callback != null) {
					m_callback.onCompleted(response);
				}
			}
		});
	}

	/**
	 * Only GET me, GET me/friends and POSTs to a feed, photos or a kept photo's tags are answered
	 * here; any other request gets an error.
	 */
	private Response execute() {
		if (m_session == null || !m_session.isOpened()) {
			return error("An open session is required");
		}
		try {
			if (m_method == HttpMethod.GET && m_path.equals("me")) {
				return answer(m_session.user());
			}
			if (m_method == HttpMethod.GET && m_path.equals("me/friends")) {
				return answer(new JSONObject().put("data", m_session.friends()));
			}
			if (m_method == HttpMethod.POST && (m_path.endsWith("/feed") || m_path.endsWith("/photos"))) {
				return answer(new JSONObject().put("id", post()));
			}
			if (m_method == HttpMethod.POST && m_path.endsWith("/tags")) {
				String photoId = m_path.substring(0, m_path.length() - "/tags".length());
				synchronized (m_posts) {
					for (Bundle posted : m_posts) {
						if (photoId.equals(posted.getString("id")) && posted.getString("path").endsWith("/photos")) {
							post();
							return answer(new JSONObject().put("success", true));
						}
					}
				}
				return error("Unknown photo id " + photoId);
			}
		} catch (JSONException e) {
			return error(e.toString());
		}
		return error("Unsupported request " + m_method + " " + m_path);
	}

	// Keeps the post and returns its new id: the user's id, "_" and a running number.
	private String post() {
		synchronized (m_posts) {
			String id = m_session.user().optString("id") + "_" + (m_posts.size() + 1);
			Bundle posted = new Bundle(m_params);
			posted.putString("path", m_path);
			posted.putString("id", id);
			m_posts.add(posted);
			return id;
		}
	}

	private static Response answer(JSONObject json) {
		return new Response(new GraphObject(json), null);
	}

	private static Response error(String message) {
		return new Response(null, new FacebookRequestError(message));
	}
}
