/*
 * A screen with no content. Started with type "check", it removes the first entry from
 * PassportHelper's m_checks and opens that entry's link in a browser, then finishes at once; any
 * other start just finishes.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class TxwyEmptyActivity extends Activity
{
	private static final String TAG = "TxwyEmptyActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String type = getIntent().getStringExtra("type");
		Log.d(TAG, "type " + type);
		JSONArray checks = PassportHelper.model(this).m_checks;
		if ("check".equals(type) && checks != null && checks.length() > 0) {
			// The check is taken off the list, so the next alarm moves on to the one after it.
			JSONObject check = checks.optJSONObject(0);
			checks.remove(0);
			String link = check == null ? "" : check.optString("link");
			// The link is saved before it opens, so the same link is never opened twice in a row;
			// an empty or missing link is skipped.
			if (link.length() > 0 && !link.equals(CometPreferences.getCheckUrl())) {
				CometPreferences.saveCheckUrl(link);
				CometPassport.startBrowser(this, Uri.parse(link));
			}
		}
		finish();
	}
}
