/*
 * Opens the active Facebook session as soon as the activity is created and, once the session is
 * open, shows an app-request dialog built from the "title" and "message" extras. The activity
 * registers itself in CometOptions as both appActivity and InviteActivity, so the dialog listener
 * can finish it and FacebookHelper's callbacks can reach it. Session setup, saved state, activity
 * results and stop are all forwarded to the FacebookHelper singleton, whose onCreate must run
 * before the session is opened.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

/**
 * Hosts a Facebook app-request dialog; title and message come from the launching intent's extras
 * and the activity finishes itself once the dialog reports an error or a sent request, or the
 * Facebook login is declined or fails.
 */
public class FBInviteActivity extends Activity {
	public static long lastClick = 0;
	/**
	 * Stays null until the session opens and the dialog is built, which is why onStop checks it
	 * before dismissing.
	 */
	WebDialog requestsDialog = null;

	private View findView(String name, String type) {
		return findViewById(this.getIdentifier(name, type));
	}

	/**
	 * Resolves a resource id by name and type in this app's package; Resources.getIdentifier
	 * returns 0 when nothing matches.
	 */
	private int getIdentifier(String name, String type) {
		return getApplicationContext().getResources().getIdentifier(name, type,
				getPackageName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The active session sees the result first so a login started by openActiveSession can
		// finish; the helper then forwards it again, and its boolean result triggers nothing here.
		Session.getActiveSession()
				.onActivityResult(this, requestCode, resultCode, data);
		if (FacebookHelper.model().onActivityResult(this, requestCode,
				resultCode, data)) {
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); // 将新设置回传系统
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both static references point here: the dialog builder uses appActivity and the complete
		// listener finishes InviteActivity.
		CometOptions.appActivity = this;
		CometOptions.InviteActivity = this;
		setContentView(this.getIdentifier("activity_txwy_passport_fbdialog",
				"layout"));
		// Sets up or restores the active session (unless the language is Locale.CHINA) before
		// openActiveSession below uses it.
		FacebookHelper.model().onCreate(this, savedInstanceState);
		// Passing true allows the login UI; the callback can run several times as the session
		// changes state.
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				if (session.isOpened()) {
					Bundle params = new Bundle();
					Intent intent = getIntent();
					// getExtras returns null when the intent has no extras; showinvite always puts
					// both title and message.
					Bundle bundle = intent.getExtras();
					String title = bundle.getString("title");
					String message = bundle.getString("message");
					params.putString("title", title);
					params.putString("message", message);

					requestsDialog = (new WebDialog.RequestsDialogBuilder(
							CometOptions.appActivity,
							Session.getActiveSession(), params)).build();
					requestsDialog
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete(Bundle values,
										FacebookException error) {
									if (error != null) {
										Log.e("Request failed", "");

										CometOptions.InviteActivity.finish();
										return;
									}
									final String request = values
											.getString("request");

									Log.e("Request sent", values.toString());
									// Only a completed dialog that returns a "request" id finishes
									// the activity; without one the activity stays open.
									if (request != null) {
										Log.e("Request to", request);
										CometOptions.InviteActivity.finish();
									} else {
										Log.e("Request cancelled", "");
									}
								}

							});
					// A failure to show the dialog is only printed, and the activity stays on
					// screen.
					try {
						requestsDialog.show();
					} catch (Exception dialog_err) {
						dialog_err.printStackTrace();
					}

				} else if (session.isClosed()) {
					// A declined or failed login leaves nothing to show.
					finish();
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookHelper.model().onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		FacebookHelper.model().onStop();
		// Dismissing here keeps the dialog's window from outliving the stopped activity.
		if (requestsDialog != null) {
			requestsDialog.dismiss();
		}

	}
}
