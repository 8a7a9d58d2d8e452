// Stand-in for the TalkingData game analytics SDK (TalkingDataGA): records the call, nothing more.
package com.tendcloud.tenddata;

import android.content.Context;

import standin.Recorder;

public class TalkingDataGA {

	public static void init(Context ctx, String appId, String channelId) {
		Recorder.record("TalkingDataGA.init", appId, channelId);
	}
}
