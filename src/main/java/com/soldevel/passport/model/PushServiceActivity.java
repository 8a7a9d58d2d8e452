package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class PushServiceActivity extends Activity
{
	private static final String TAG = "PushServiceActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The notification that setPush stored before it set the alarm; tapping it opens the app.
		PassportHelper model = PassportHelper.model(this);
		Log.d(TAG, "title " + model.m_notification_title);
		// With no stored content nothing is posted. The activity always finishes in onCreate, so
		// it shows no screen of its own.
		if (model.m_notification_content != null)
			CometPassport.pushService(this, 0, model.m_notification_title, model.m_notification_content);
		finish();
	}
}
