// Stand-in for Google Analytics' HitBuilders: builds an event hit as a map of its fields.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {
		private final Map<String, String> m_hit = new LinkedHashMap<String, String>();

		public EventBuilder setCategory(String category) {
			m_hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			m_hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			m_hit.put("label", label);
			return this;
		}

		/**
		 * Plain keys, not the SDK's "&ec"-style ones.
		 */
		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(m_hit);
		}
	}
}
