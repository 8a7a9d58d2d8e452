// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: holds the current activity and
// logs (tag "Unity") and keeps every message Unity would receive through UnitySendMessage.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	private static final String TAG = "Unity";

	public static Activity currentActivity;

	// Each entry is { object, method, message }, in the order sent.
	public static final List<String[]> m_messages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String object, String method, String message) {
		Log.d(TAG, object + "." + method + "(" + message + ")");
		m_messages.add(new String[] { object, method, message });
	}
}
