// Stand-in for the Metaps SDK (com.metaps.common.Metaps): records the call, nothing more.
package com.metaps.common;

import android.content.Context;

import standin.Recorder;

public class Metaps {

	public static void initialize(Context ctx, String appId) {
		Recorder.record("Metaps.initialize", appId);
	}
}
