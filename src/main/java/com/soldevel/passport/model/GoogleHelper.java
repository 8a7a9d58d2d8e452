/*
 * Runs Google sign-in in two steps. getUsername either opens the system account picker or, once an
 * account name is cached in the static mEmail, passes it to CometPassport's signWithGoogle. The
 * hosting activity must forward its onActivityResult here so that the picked name is stored and
 * getUsername runs again.
 */
package com.soldevel.passport.model;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.AccountPicker;

public class GoogleHelper {
	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;

	static final int RESULT_OK = -1;
	static final int RESULT_CANCELED = 0;
	private static String mEmail;

	/**
	 * Resolves a resource id by name from the package of CometOptions.appActivity, so it depends
	 * on that field being set.
	 */
	private static int getIdentifier(String name, String type)
	{
		return CometOptions.appActivity.getApplicationContext().getResources()
				.getIdentifier(name, type, CometOptions.appActivity.getPackageName());
	}

	public static void getUsername(Activity activity) {
		try{
			if (mEmail == null) {
				pickUserAccount(activity);
			} else {
				CometPassport.model().signWithGoogle(mEmail, activity);
			}
		}catch(Exception e){
			// Any exception from picking or signing in ends here and shows a localized message
			// instead of propagating.
			String gpNotLogin = CometOptions.appActivity.getString(
					getIdentifier("MSG_GOOGLEPLAY_NOT_LOGIN","string"));
			NotifyWnd.show(gpNotLogin);
		}
	}

	public static void onActivityResult(Activity activity, final  int requestCode, final  int resultCode, final Intent data) {
		// Other request codes and canceled picks are ignored, and mEmail stays null, so the next
		// getUsername opens the picker again.
		if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
			if (resultCode == RESULT_OK) {
				// The name stays in the static field, so later getUsername calls skip the picker
				// and sign in directly.
				mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				getUsername(activity);
			}
		}
	}

	private static void pickUserAccount(Activity activity) {
		String[] accountTypes = new String[]{"com.google"};
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				accountTypes, false, null, null, null, null);
		activity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
	}
}
