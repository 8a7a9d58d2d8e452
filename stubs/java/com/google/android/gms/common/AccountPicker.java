// Stand-in for Google Play services' AccountPicker: the intent starts ChooserActivity, which picks
// the Google account set by setAccount (a test's or the run's own call) or is cancelled when none is set.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class AccountPicker {
	private static final String TAG = "AccountPicker";
	private static final String GOOGLE_TYPE = "com.google";
	private static final String EXTRA_TYPES = "allowableAccountTypes";

	private static String m_account;

	/**
	 * Sets the Google account (its email) the chooser picks; null means the user cancels.
	 */
	public static void setAccount(String name) {
		m_account = name;
	}

	/**
	 * Only the account types reach the chooser; the other arguments are ignored, where the real
	 * picker uses them.
	 */
	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
		Intent intent = new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
		intent.putExtra(EXTRA_TYPES, allowableAccountTypes);
		return intent;
	}

	/**
	 * The account chooser: started with the intent above, it finishes at once with RESULT_OK and
	 * the account name and type, or with RESULT_CANCELED.
	 */
	public static class ChooserActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			String[] types = getIntent().getStringArrayExtra(EXTRA_TYPES);
			if (m_account != null && (types == null || Arrays.asList(types).contains(GOOGLE_TYPE))) {
				Log.d(TAG, "picked " + m_account);
				setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, m_account)
						.putExtra(AccountManager.KEY_ACCOUNT_TYPE, GOOGLE_TYPE));
			} else {
				Log.d(TAG, "cancelled");
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}
