// Stand-in for the Partytrack SDK (it.partytrack.sdk.Track): records the calls, nothing more.
package it.partytrack.sdk;

import android.content.Context;

import standin.Recorder;

public class Track {

	public static void start(Context ctx, int appId, String appKey) {
		Recorder.record("Track.start", appId, appKey);
	}

	public static void payment(String itemName, float itemPrice, String currency, int itemNum) {
		Recorder.record("Track.payment", itemName, itemPrice, currency, itemNum);
	}
}
