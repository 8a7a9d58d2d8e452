// Stand-in for the Google AdWords conversion tracking SDK (AdWordsConversionReporter): records the
// call, nothing more.
package com.google.ads.conversiontracking;

import android.content.Context;

import standin.Recorder;

public class AdWordsConversionReporter {

	public static void reportWithConversionId(Context ctx, String conversionId, String label, String value, boolean repeatable) {
		Recorder.record("AdWordsConversionReporter.reportWithConversionId", conversionId, label, value, repeatable);
	}
}
