// Stand-in for Google Play services' ConnectionResult: a failed GoogleApiClient connection whose
// resolution is an activity (the Games sign-in) started for result.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	private final Intent m_resolution;

	public ConnectionResult(Intent resolution) {
		m_resolution = resolution;
	}

	public boolean hasResolution() {
		return m_resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (m_resolution == null) {
			throw new IntentSender.SendIntentException("no resolution");
		}
		activity.startActivityForResult(m_resolution, requestCode);
	}
}
