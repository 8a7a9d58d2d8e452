/*
 * Screen for turning a guest account into a named one. It checks that the username and password
 * fields are filled, then passes them to CometPassport's guestBind with a source tag that depends
 * on whether a GuestNoticeActivity is registered. Construction and onStart store this instance in
 * CometOptions' static activity fields, which other code such as GoogleHelper reads. At creation,
 * resetView sizes the layout by choosing landView or portView from the screen shape and
 * multiplying fixed design sizes by a scale from CometUtility. Lifecycle calls and activity
 * results go to FacebookHelper, and results it does not consume go to GoogleHelper.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class GuestBindActivity extends Activity
{
	public GuestBindActivity()
	{
		// The static references point at this instance as soon as it is constructed, before
		// onCreate runs.
		CometOptions.appActivity = this;
		CometOptions.regActivity = this;
		CometOptions.GuestBindActivity = this;
	}

	/**
	 * Whole seconds since the epoch, shared by all instances of this class. Starting at 0 lets the
	 * first click through.
	 */
	public static long lastClick = 0;

	// Accepts a click only if at least three seconds passed since the last accepted one
	private boolean checkLastClickTime()
	{
		// The time is truncated to seconds, so with lastClick 100 a click at 102.9 s gives 102 −
		// 100 = 2 and is rejected. Rejected clicks leave lastClick unchanged.
		long currClick = System.currentTimeMillis() / 1000;
		if ((currClick - lastClick) < 3)
		{
			return false;
		}
		lastClick = currClick;
		return true;
	}

	private View findView(String name, String type)
	{
		// Views are found by resource name at run time, through getIdentifier, rather than by
		// compiled constants.
		return findViewById(getIdentifier(name, type));
	}

	private int getIdentifier(String name, String type)
	{
		return getApplicationContext().getResources()
				.getIdentifier(name, type, getPackageName());
	}

	@SuppressWarnings("unused")
	private void landView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Every design size below is multiplied by this scale and truncated to int.
		double scale = CometUtility.getLandViewScale(dm.widthPixels,dm.heightPixels);
		
		Button signUpBtn = (Button) findView("RegsignUpBtn", "id");
		Button CancelBtn = (Button) findView("CancelBtn", "id");
		EditText editPassword = (EditText) findView("RegeditPassword", "id");
		EditText editUsername = (EditText) findView("RegeditUsername", "id");
		RelativeLayout RegForm = (RelativeLayout) findView("RegForm", "id");
		ImageView imageViewBack = (ImageView) findView("imageViewBack", "id");

		// The background is scaled by the larger of the two ratios so that it covers both
		// dimensions. On 1920×1080, the width ratio is about 0.563 and the height ratio about
		// 0.423, so the width ratio wins and the image becomes 1920×1440.
		float bgWScale = (float) dm.widthPixels / (float) 3408;
		float bgHScale = (float) dm.heightPixels / (float) 2556;

		if (bgHScale > bgWScale) {
			imageViewBack.getLayoutParams().width = (int) (3408  * bgHScale);
			imageViewBack.getLayoutParams().height = (int) (2556 * bgHScale);
		} else {
			imageViewBack.getLayoutParams().width = (int) (3408  * bgWScale);
			imageViewBack.getLayoutParams().height = (int) (2556 * bgWScale);
		}

		// In landscape the form is pushed 520·scale from the left, while portrait uses only
		// 14·scale.
		int RegForm_leftMargin = (int) (520 * scale);
		int topMargin = (int) (245 * scale);
		int rightMargin = (int) (24 * scale);
		int leftMargin = (int) (14 * scale);
		int edit_rightMargin = (int) (20 * scale);
		int edit_topMargin = (int) (24 * scale);
		int pass_topMargin = (int) (130 * scale);

		signUpBtn.getLayoutParams().width = (int) (308 * scale);
		signUpBtn.getLayoutParams().height = (int) (92 * scale);
		CancelBtn.getLayoutParams().width = (int) (206 * scale);
		CancelBtn.getLayoutParams().height = (int) (92 * scale);

		// The form width set here is read again below to place signUpBtn at the form's right edge.
		// At scale 1 its left margin is 554 − 308 − 14 = 232.
		RegForm.getLayoutParams().width = (int) (554 * scale);
		RegForm.getLayoutParams().height = (int) (350 * scale);

		editUsername.getLayoutParams().width = (int) (514 * scale);
		editUsername.getLayoutParams().height = (int) (88 * scale);
		// The int cast truncates before setTextSize. At scale 1.5, 15 × 1.5 = 22.5 becomes 22.
		editUsername.setTextSize((int) (15 * scale));

		editPassword.getLayoutParams().width = (int) (514 * scale);
		editPassword.getLayoutParams().height = (int) (88 * scale);
		editPassword.setTextSize((int) (15 * scale));

		((MarginLayoutParams) signUpBtn.getLayoutParams()).leftMargin = RegForm
				.getLayoutParams().width - signUpBtn.getLayoutParams().width
				- leftMargin;
		((MarginLayoutParams) signUpBtn.getLayoutParams()).topMargin = topMargin;
		((MarginLayoutParams) signUpBtn.getLayoutParams()).rightMargin = rightMargin;

		((MarginLayoutParams) CancelBtn.getLayoutParams()).leftMargin = leftMargin;
		((MarginLayoutParams) CancelBtn.getLayoutParams()).topMargin = topMargin;
		((MarginLayoutParams) CancelBtn.getLayoutParams()).rightMargin = RegForm
				.getLayoutParams().width
				- signUpBtn.getLayoutParams().width - leftMargin;

		((MarginLayoutParams) RegForm.getLayoutParams()).leftMargin = RegForm_leftMargin;

		((MarginLayoutParams) editUsername.getLayoutParams()).topMargin = edit_topMargin;
		((MarginLayoutParams) editUsername.getLayoutParams()).leftMargin = leftMargin;
		((MarginLayoutParams) editUsername.getLayoutParams()).rightMargin = edit_rightMargin;

		((MarginLayoutParams) editPassword.getLayoutParams()).topMargin = pass_topMargin;
		((MarginLayoutParams) editPassword.getLayoutParams()).leftMargin = leftMargin;
		((MarginLayoutParams) editPassword.getLayoutParams()).rightMargin = edit_rightMargin;

	}

	@SuppressWarnings("unused")
	private void portView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		double scale = CometUtility.getPortViewScale(dm.widthPixels,dm.heightPixels);
		
		Button signUpBtn = (Button) findView("RegsignUpBtn", "id");
		Button CancelBtn = (Button) findView("CancelBtn", "id");
		EditText editPassword = (EditText) findView("RegeditPassword", "id");
		EditText editUsername = (EditText) findView("RegeditUsername", "id");
		RelativeLayout RegForm = (RelativeLayout) findView("RegForm", "id");
		ImageView imageTxwy = (ImageView) findView("ImageViewRegTxwy","id");

		int RegForm_leftMargin = (int) (14 * scale);
		int topMargin = (int) (245 * scale);
		int rightMargin = (int) (24 * scale);
		int leftMargin = (int) (14 * scale);
		int edit_rightMargin = (int) (20 * scale);
		int edit_topMargin = (int) (22 * scale);
		int pass_topMargin = (int) (124 * scale);
		// Only portrait sets the bottom margin of the ImageViewRegTxwy image.
		int bottomMargin = (int) (26 * scale);

		signUpBtn.getLayoutParams().width = (int) (308 * scale);
		signUpBtn.getLayoutParams().height = (int) (92 * scale);
		CancelBtn.getLayoutParams().width = (int) (206 * scale);
		CancelBtn.getLayoutParams().height = (int) (92 * scale);

		RegForm.getLayoutParams().width = (int) (554 * scale);
		RegForm.getLayoutParams().height = (int) (350 * scale);

		editUsername.getLayoutParams().width = (int) (514 * scale);
		editUsername.getLayoutParams().height = (int) (88 * scale);
		editUsername.setTextSize((int) (17 * scale));

		editPassword.getLayoutParams().width = (int) (514 * scale);
		editPassword.getLayoutParams().height = (int) (88 * scale);
		editPassword.setTextSize((int) (17 * scale));

		((MarginLayoutParams) signUpBtn.getLayoutParams()).leftMargin = RegForm
				.getLayoutParams().width - signUpBtn.getLayoutParams().width
				- leftMargin;
		((MarginLayoutParams) signUpBtn.getLayoutParams()).topMargin = topMargin;
		((MarginLayoutParams) signUpBtn.getLayoutParams()).rightMargin = rightMargin;

		((MarginLayoutParams) CancelBtn.getLayoutParams()).leftMargin = leftMargin;
		((MarginLayoutParams) CancelBtn.getLayoutParams()).topMargin = topMargin;
		((MarginLayoutParams) CancelBtn.getLayoutParams()).rightMargin = RegForm
				.getLayoutParams().width
				- signUpBtn.getLayoutParams().width - leftMargin;

		((MarginLayoutParams) RegForm.getLayoutParams()).leftMargin = RegForm_leftMargin;

		((MarginLayoutParams) editUsername.getLayoutParams()).topMargin = edit_topMargin;
		((MarginLayoutParams) editUsername.getLayoutParams()).leftMargin = leftMargin;
		((MarginLayoutParams) editUsername.getLayoutParams()).rightMargin = edit_rightMargin;

		((MarginLayoutParams) editPassword.getLayoutParams()).topMargin = pass_topMargin;
		((MarginLayoutParams) editPassword.getLayoutParams()).leftMargin = leftMargin;
		((MarginLayoutParams) editPassword.getLayoutParams()).rightMargin = edit_rightMargin;

		((MarginLayoutParams) imageTxwy.getLayoutParams()).bottomMargin = bottomMargin;
		
	}

	@SuppressWarnings("unused")
	private void resetView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Only a strictly wider screen counts as landscape, so a square screen gets the portrait
		// layout.
		if (dm.widthPixels > dm.heightPixels)
		{
			landView();
		} else
		{
			portView();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// GoogleHelper sees the result only when FacebookHelper's call returns false.
		if (!FacebookHelper.model().onActivityResult(this, requestCode,
				resultCode, data)) {
			GoogleHelper.onActivityResult(this, requestCode,
					resultCode, data);
		}
	}

	public void onCloseClick(View view)
	{
		// With no notice screen registered, the bind screen just closes. Otherwise both screens
		// close and loginCallback runs.
		if (CometOptions.GuestNoticeActivity == null)
		{
			this.finish();
		} else
		{
			CometOptions.GuestNoticeActivity.finish();
			this.finish();
			CometPassport.model().loginCallback(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getIdentifier("activity_txwy_passport_guestbind","layout"));
		
		FrameLayout layout = (FrameLayout) findView("mainLayout", "id");
		// Tapping outside the inputs hides the soft keyboard
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
				
			}
		});
		
		// resetView runs after setContentView, because it looks up views from the inflated layout.
		resetView();
		FacebookHelper.model().onCreate(this, savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	public void onGuestBindClick(View view)
	{
		// The throttle is checked before validation, so even a submit rejected for an empty field
		// uses up the three-second window.
		if (!checkLastClickTime())
		{
			return;
		}

		EditText editUsername = (EditText) findView("RegeditUsername", "id");
		EditText editPassword = (EditText) findView("RegeditPassword", "id");

		if (editUsername.getText().length() == 0)
		{
			// Focus moves to the empty field so the user can type into it directly after the
			// message.
			editUsername.setFocusable(true);
			editUsername.requestFocus();
			NotifyWnd
					.show(getString(getIdentifier("MSG_INPUT_USERNAME", "string")));
			return;
		}

		if (editPassword.getText().length() == 0)
		{
			editPassword.setFocusable(true);
			editPassword.requestFocus();
			NotifyWnd
					.show(getString(getIdentifier("MSG_INPUT_PASSWORD", "string")));
			return;
		}

		// The tag is "inside" when the notice screen is registered, and that screen is closed
		// before the request goes out.
		String source = "guestupgrade";
		if(CometOptions.GuestNoticeActivity != null)
		{
			source = "inside";
			CometOptions.GuestNoticeActivity.finish();
		}
		
		CometPassport.model().guestBind(editUsername.getText().toString(),
				editPassword.getText().toString(), source);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookHelper.model().onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		// This instance is registered before super.onStart, so code reached during start sees this
		// activity.
		CometOptions.appActivity = this;
		super.onStart();
		// For apps that GameInfo.isOldGame reports, except the four listed ids, the stored
		// username is filled in and the field is locked. Only the password can then be entered.
		if (GameInfo.isOldGame(PassportHelper.model(this).m_appid)
				&& !PassportHelper.model(this).m_appid.equals("130014")
				&& !PassportHelper.model(this).m_appid.equals("130016")
				&& !PassportHelper.model(this).m_appid.equals("130017")
				&& !PassportHelper.model(this).m_appid.equals("130018")
				)
		{
			((EditText) findView("RegeditUsername", "id")).setText(CometPreferences
					.getUsername());
			((EditText) findView("RegeditUsername", "id")).setEnabled(false);
		}
		// A positive logoSrcId replaces the layout's own logo image.
		if (CometOptions.logoSrcId > 0)
		{
			((ImageView) findView("imageLogo", "id"))
					.setImageDrawable(getResources().getDrawable(CometOptions.logoSrcId));
		}
		FacebookHelper.model().onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
		// FacebookHelper is kept in step with this activity's stop.
		FacebookHelper.model().onStop();
	}

}
