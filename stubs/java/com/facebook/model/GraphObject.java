// Stand-in for the Facebook SDK 3 GraphObject: wraps the JSON a stand-in Graph request answers.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here; in the SDK GraphObject is an interface.
 */
public class GraphObject {
	private final JSONObject m_json;

	public GraphObject(JSONObject json) {
		m_json = json;
	}

	public JSONObject getInnerJSONObject() {
		return m_json;
	}
}
