// Shared recorder for the ad and analytics stand-ins (TalkingData, Tyrantdb, Metaps, Partytrack,
// Facebook AppEventsLogger, Google Analytics,
// AppsFlyer, AdWords): each call is kept as "Class.method(arg1, arg2, ...)", nothing more is done.
package standin;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Recorder {
	private static final String TAG = "Recorder";

	public static final List<String> m_calls = Collections.synchronizedList(new ArrayList<String>());

	public static void record(String call, Object... args) {
		StringBuilder buf = new StringBuilder(call).append("(");
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append(args[i]);
		}
		String entry = buf.append(")").toString();
		Log.d(TAG, entry);
		m_calls.add(entry);
	}
}
