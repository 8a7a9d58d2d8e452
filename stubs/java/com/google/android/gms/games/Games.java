// Stand-in for Google Play Games (Games): achievements unlocked and scores submitted through a
// connected GoogleApiClient are kept in m_unlocked / m_scores; the show screens are plain intents.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Games {
	private static final String TAG = "Games";

	/**
	 * API and SCOPE_GAMES are plain strings here; in Google Play services they are an Api and a
	 * Scope object.
	 */
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "games";

	public static void signOut(GoogleApiClient client) {
		checkConnected(client);
		Log.d(TAG, "signed out");
		GoogleApiClient.setGamesAccount(null);
		client.disconnect();
	}

	private static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	public static class Achievements {
		// Ids of the achievements unlocked, in order.
		public static final List<String> m_unlocked = Collections.synchronizedList(new ArrayList<String>());

		public static void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			Log.d(TAG, "unlock " + id);
			m_unlocked.add(id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}

	public static class Leaderboards {
		// Each score submitted, as "leaderboardId:score", in order.
		public static final List<String> m_scores = Collections.synchronizedList(new ArrayList<String>());

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkConnected(client);
			Log.d(TAG, "submitScore " + leaderboardId + " " + score);
			m_scores.add(leaderboardId + ":" + score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}
	}
}
