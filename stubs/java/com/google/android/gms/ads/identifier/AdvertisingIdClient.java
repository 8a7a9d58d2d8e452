// Stand-in for Google Play services' AdvertisingIdClient: the advertising id is a random UUID made
// once per process, as a device makes one.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static final String m_id = UUID.randomUUID().toString();

	/**
	 * Works on the main thread, where Play services throws.
	 */
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		return new Info(m_id);
	}

	public static class Info {
		private final String m_id;

		Info(String id) {
			m_id = id;
		}

		public String getId() {
			return m_id;
		}
	}
}
