/*
 * Prompt that offers a guest player the choice to bind the account now or later. The later button
 * runs CometPassport's loginCallback and closes this screen. The bind button calls guestUpgrade
 * with PassportHelper's sign-in delegate. onResume stores this instance in CometOptions' static
 * fields, which GuestBindActivity reads to close this screen and to tag its bind request as
 * "inside". The layout is sized from the screen shape, and results go first to FacebookHelper,
 * then to GoogleHelper, as on the bind screen.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

public class GuestNoticeActivity extends Activity
{
	/**
	 * This is separate from GuestBindActivity's field of the same name, so clicks here do not
	 * throttle that screen.
	 */
	public static long lastClick = 0;

	// Accepts a click only if at least three seconds passed since the last accepted one
	private boolean checkLastClickTime()
	{
		// The time is truncated to seconds, so clicks at 10.2 s and 12.9 s differ by 2 and the
		// second is ignored.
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
		
		Button btnBind = (Button) findView("btnBind", "id");
		Button btnLater = (Button) findView("btnLater", "id");
		ImageView imageNotice = (ImageView) findView("imageNotice", "id");

		int leftMargin = (int) (520 * scale);
		int topMargin = (int) (40 * scale);

		// btnBind's top margin stacks it below btnLater: at scale 1 it is 79 + 40 = 119.
		btnBind.getLayoutParams().width = (int) (332 * scale);
		btnBind.getLayoutParams().height = (int) (79 * scale);
		btnLater.getLayoutParams().width = (int) (332 * scale);
		btnLater.getLayoutParams().height = (int) (79 * scale);
		imageNotice.getLayoutParams().width = (int) (553 * scale);
		imageNotice.getLayoutParams().height = (int) (220 * scale);

		((MarginLayoutParams) btnBind.getLayoutParams()).leftMargin = leftMargin;
		((MarginLayoutParams) btnBind.getLayoutParams()).topMargin = btnLater
				.getLayoutParams().height + topMargin;

		((MarginLayoutParams) btnLater.getLayoutParams()).leftMargin = leftMargin;
		((MarginLayoutParams) btnLater.getLayoutParams()).topMargin = topMargin;

		((MarginLayoutParams) imageNotice.getLayoutParams()).leftMargin = (int) (135 * scale);
		((MarginLayoutParams) imageNotice.getLayoutParams()).topMargin = topMargin;

	}

	@SuppressWarnings("unused")
	private void portView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		double scale = CometUtility.getPortViewScale(dm.widthPixels,dm.heightPixels);
		
		Button btnBind = (Button) findView("btnBind", "id");
		Button btnLater = (Button) findView("btnLater", "id");
		ImageView imageNotice = (ImageView) findView("imageNotice", "id");
		ImageView imageTxwy = (ImageView) findView("ImageViewTxwy","id");

		// In portrait, btnBind's top margin is 220 + 420 − 40 = 600 at scale 1, which places it
		// relative to imageNotice's height.
		int leftMargin = (int) (65 * scale);
		int topMargin = (int) (420 * scale);
		int BtnMargin = (int) (40 * scale);

		btnBind.getLayoutParams().width = (int) (332 * scale);
		btnBind.getLayoutParams().height = (int) (79 * scale);
		btnLater.getLayoutParams().width = (int) (332 * scale);
		btnLater.getLayoutParams().height = (int) (79 * scale);
		imageNotice.getLayoutParams().width = (int) (553 * scale);
		imageNotice.getLayoutParams().height = (int) (220 * scale);

		((MarginLayoutParams) imageNotice.getLayoutParams()).topMargin = topMargin;

		((MarginLayoutParams) btnBind.getLayoutParams()).leftMargin = leftMargin;
		((MarginLayoutParams) btnBind.getLayoutParams()).topMargin = imageNotice
				.getLayoutParams().height + topMargin - BtnMargin;

		((MarginLayoutParams) btnLater.getLayoutParams()).leftMargin = leftMargin;
		((MarginLayoutParams) btnLater.getLayoutParams()).topMargin = BtnMargin;

		((MarginLayoutParams) imageTxwy.getLayoutParams()).bottomMargin = (int) (26 * scale);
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


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// resetView runs after setContentView, because it looks up views from the inflated layout.
		setContentView(getIdentifier("activity_txwy_passport_guestnotice","layout"));
		resetView();
		FacebookHelper.model().onCreate(this, savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	public void onLaterClick(View view)
	{
		if (!checkLastClickTime())
		{
			return;
		}
		// The login callback runs first, then the screen closes through the static reference that
		// onResume set to this instance.
		CometPassport.model().loginCallback(this);
		CometOptions.GuestNoticeActivity.finish();
	}

	public void onBindClick(View view)
	{
		if (!checkLastClickTime())
		{
			return;
		}
		// This screen stays open here, and GuestBindActivity finishes it later through
		// CometOptions.GuestNoticeActivity.
		CometPassport.model().guestUpgrade(this, PassportHelper.model(this).m_signin_delegete);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registering on every resume points the static fields back at this screen whenever it
		// returns to the front, for example after another activity closes.
		CometOptions.appActivity = this;
		CometOptions.regActivity = this;
		CometOptions.GuestNoticeActivity = this;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookHelper.model().onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart()
	{
		// This instance is registered before super.onStart, as on the bind screen.
		CometOptions.appActivity = this;
		super.onStart();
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
