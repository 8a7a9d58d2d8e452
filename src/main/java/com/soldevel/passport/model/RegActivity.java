/*
 * Runs the passport registration screen: a username/password form with sign-up and sign-in
 * buttons, plus Facebook, Google, QQ and Sina login buttons. onCreate sets the language, inflates
 * the layout by resource name and calls resetView. resetView sizes and places each widget from
 * fixed design numbers times a screen scale, using a landscape or a portrait set of numbers.
 * onStart then picks which social buttons are visible from that language. Every click handler
 * shares one static 3-second throttle, and account work is handed to CometPassport and the
 * Facebook, Google and QQ helpers. The constructor, onStart and onResume each store this instance
 * in the static CometOptions fields.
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

import java.util.Locale;

public class RegActivity extends Activity
{
	/**
	 * Both static CometOptions fields point at this instance from construction on, before onCreate
	 * runs; onStart and onResume set appActivity again whenever the screen returns to the front.
	 */
	public RegActivity()
	{
		CometOptions.appActivity = this;
		CometOptions.regActivity = this;
	}
	
	/**
	 * 判断是否点击过快
	 * @return 返回true表示点击正常，可以继续，返回false表示点击过快，应该忽略
	 */
	public static long lastClick = 0;
	/**
	 * Time is in whole seconds and lastClick is static, so one window is shared by every button
	 * and every instance. Only accepted clicks move lastClick, so rapid taps do not extend the
	 * wait. With lastClick 100, a click at second 102 gives 2 < 3 and is rejected, while second
	 * 103 is accepted. Because of the truncation, the real gap can be just over 2 s: 100.9 s
	 * counts as 100 and 103.0 s counts as 103. The initial 0 lets the first click through.
	 */
	private boolean checkLastClickTime()
	{
		long current = System.currentTimeMillis() / 1000;
		if (current - lastClick < 3)
		{
			return false;
		}
		lastClick = current;
		return true;
	}

	/**
	 * Views are looked up by resource name at runtime rather than through generated R ids, so
	 * every name passed here must exist in the inflated layout.
	 */
	private View findView(String name, String type)
	{
		return findViewById(getIdentifier(name, type));
	}

	/**
	 * Resources are resolved in this app's own package; Android returns 0 when no resource matches
	 * the name and type.
	 */
	private int getIdentifier(String name, String type)
	{
		return getApplicationContext().getResources().getIdentifier(name, type, getPackageName());
	}
	
	private void landView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		double scale = CometUtility.getLandViewScale(dm.widthPixels, dm.heightPixels);

		Button btnRegUp = (Button) findView("RegsignUpBtn", "id");
		Button btnRegIn = (Button) findView("RegsignInBtn", "id");
		EditText editName = (EditText) findView("RegeditUsername", "id");
		EditText editPass = (EditText) findView("RegeditPassword", "id");
		RelativeLayout layoutForm = (RelativeLayout) findView("RegForm", "id");
		Button btnQQLogin = (Button) findView("RegbtnQQLogin", "id");
		Button btnSinaLogin = (Button) findView("RegbtnSinaLogin", "id");
		Button btnFb = (Button) findView("btnFacebook", "id");
		Button btnGg = (Button) findView("btnGoogle", "id");
		
		// Each design number is multiplied by scale and truncated. At scale 0.5, formLeft is 260
		// and the sign-up button is 154 by 46. The margins below are derived from these values: at
		// scale 1 the sign-in rightMargin is 554-206-24 = 324 and the sign-up leftMargin is
		// 554-308-14 = 232. Google starts at 520+14+267 = 801, so it sits 14 px to the right of
		// Facebook, which spans 520 to 787.
		int formLeft = (int) (520 * scale);
		int formUpTop = (int) (245 * scale);
		int regBtnRightMargin = (int) (24 * scale);
		int regBtnLeftMargin = (int) (14 * scale);
		int editRightMargin = (int) (20 * scale);
		int editUserTop = (int) (24 * scale);
		int editPassTop = (int) (130 * scale);
		int fbLeftMargin = (int) (80 * scale);
		int btnSocialTop = (int) (370 * scale);
		
		// The existing LayoutParams objects are changed in place with no requestLayout call. This
		// works because the method runs from onCreate, before the first layout pass.
		btnRegUp.getLayoutParams().width = (int)(308 * scale);
		btnRegUp.getLayoutParams().height = (int)(92 * scale);
		btnRegIn.getLayoutParams().width = (int)(206 * scale);
		btnRegIn.getLayoutParams().height = (int)(92 * scale);
		layoutForm.getLayoutParams().width = (int)(554 * scale);
		layoutForm.getLayoutParams().height = (int)(350 * scale);
		editName.getLayoutParams().width = (int)(514 * scale);
		editName.getLayoutParams().height = (int)(88 * scale);
		// setTextSize(float) takes scaled pixels, and the cast truncates the size. At scale 0.8
		// the size becomes 12, not 12.0 rounded up.
		editName.setTextSize((int)(15 * scale));
		editPass.getLayoutParams().width = (int)(514 * scale);
		editPass.getLayoutParams().height = (int)(88 * scale);
		editPass.setTextSize((int)(15 * scale));
		
		btnQQLogin.getLayoutParams().width = (int)(420 * scale);
		btnQQLogin.getLayoutParams().height = (int)(76 * scale);
		btnSinaLogin.getLayoutParams().width = (int)(267 * scale);
		btnSinaLogin.getLayoutParams().height = (int)(81 * scale);
		btnFb.getLayoutParams().width = (int)(267 * scale);
		btnFb.getLayoutParams().height = (int)(81 * scale);
		btnGg.getLayoutParams().width = (int)(267 * scale);
		btnGg.getLayoutParams().height = (int)(81 * scale);
		
		((MarginLayoutParams)btnRegIn.getLayoutParams()).leftMargin = regBtnLeftMargin;
		((MarginLayoutParams)btnRegIn.getLayoutParams()).topMargin = formUpTop;
		((MarginLayoutParams)btnRegIn.getLayoutParams()).rightMargin = layoutForm.getLayoutParams().width - btnRegIn.getLayoutParams().width - regBtnRightMargin;
		
		((MarginLayoutParams)btnRegUp.getLayoutParams()).leftMargin = layoutForm.getLayoutParams().width - btnRegUp.getLayoutParams().width - regBtnLeftMargin;
		((MarginLayoutParams)btnRegUp.getLayoutParams()).topMargin = formUpTop;
		((MarginLayoutParams)btnRegUp.getLayoutParams()).rightMargin = regBtnRightMargin;
		
		((MarginLayoutParams)layoutForm.getLayoutParams()).leftMargin = formLeft;
		((MarginLayoutParams)editName.getLayoutParams()).topMargin = editUserTop;
		((MarginLayoutParams)editName.getLayoutParams()).leftMargin = regBtnLeftMargin;
		((MarginLayoutParams)editName.getLayoutParams()).rightMargin = editRightMargin;
		((MarginLayoutParams)editPass.getLayoutParams()).topMargin = editPassTop;
		((MarginLayoutParams)editPass.getLayoutParams()).leftMargin = regBtnLeftMargin;
		((MarginLayoutParams)editPass.getLayoutParams()).rightMargin = editRightMargin;

		((MarginLayoutParams)btnFb.getLayoutParams()).leftMargin = formLeft;
		((MarginLayoutParams)btnFb.getLayoutParams()).topMargin = btnSocialTop;
		
		((MarginLayoutParams)btnGg.getLayoutParams()).leftMargin = formLeft + regBtnLeftMargin + btnGg.getLayoutParams().width;
		((MarginLayoutParams)btnGg.getLayoutParams()).topMargin = btnSocialTop;
		
		((MarginLayoutParams)btnQQLogin.getLayoutParams()).leftMargin = formLeft + fbLeftMargin;
		((MarginLayoutParams)btnQQLogin.getLayoutParams()).topMargin = btnSocialTop;
		
		((MarginLayoutParams)btnSinaLogin.getLayoutParams()).leftMargin = formLeft + regBtnRightMargin + btnSinaLogin.getLayoutParams().width;
		((MarginLayoutParams)btnSinaLogin.getLayoutParams()).topMargin = btnSocialTop;
	}
	
	private void portView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		double scale = CometUtility.getPortViewScale(dm.widthPixels, dm.heightPixels);
		
		Button btnRegUp = (Button) findView("RegsignUpBtn", "id");
		Button btnRegIn = (Button) findView("RegsignInBtn", "id");
		EditText editName = (EditText) findView("RegeditUsername", "id");
		EditText editPass = (EditText) findView("RegeditPassword", "id");
		RelativeLayout layoutForm = (RelativeLayout) findView("RegForm", "id");
		Button btnQQLogin = (Button) findView("RegbtnQQLogin", "id");
		Button btnSinaLogin = (Button) findView("RegbtnSinaLogin", "id");
		Button btnFb = (Button) findView("btnFacebook", "id");
		Button btnGg = (Button) findView("btnGoogle", "id");
		ImageView imgTxwy = (ImageView) findView("ImageViewRegTxwy", "id");
		
		// The portrait numbers place the form 14 px from the left and the social row 20 px down.
		// In this branch the sign-in rightMargin subtracts regBtnLeftMargin, so at scale 1 it is
		// 554-206-14 = 334. The image's bottomMargin is fbLeftMargin - formLeft, which is 40-14 =
		// 26 at scale 1.
		int formLeft = (int) (14 * scale);
		int formUpTop = (int) (245 * scale);
		int regBtnRightMargin = (int) (24 * scale);
		int regBtnLeftMargin = (int) (14 * scale);
		int editRightMargin = (int) (20 * scale);
		int editUserTop = (int) (22 * scale);
		int editPassTop = (int) (124 * scale);
		int smallGap = (int) (6 * scale);
		int fbLeftMargin = (int) (40 * scale);
		int btnSocialTop = (int) (20 * scale);
		
		btnRegUp.getLayoutParams().width = (int)(308 * scale);
		btnRegUp.getLayoutParams().height = (int)(92 * scale);
		btnRegIn.getLayoutParams().width = (int)(206 * scale);
		btnRegIn.getLayoutParams().height = (int)(92 * scale);
		layoutForm.getLayoutParams().width = (int)(554 * scale);
		layoutForm.getLayoutParams().height = (int)(350 * scale);
		editName.getLayoutParams().width = (int)(514 * scale);
		editName.getLayoutParams().height = (int)(88 * scale);
		editName.setTextSize((int)(17 * scale));
		editPass.getLayoutParams().width = (int)(514 * scale);
		editPass.getLayoutParams().height = (int)(88 * scale);
		editPass.setTextSize((int)(17 * scale));
		
		btnQQLogin.getLayoutParams().width = (int)(460 * scale);
		btnQQLogin.getLayoutParams().height = (int)(76 * scale);
		btnSinaLogin.getLayoutParams().width = (int)(267 * scale);
		btnSinaLogin.getLayoutParams().height = (int)(81 * scale);
		btnFb.getLayoutParams().width = (int)(267 * scale);
		btnFb.getLayoutParams().height = (int)(81 * scale);
		btnGg.getLayoutParams().width = (int)(267 * scale);
		btnGg.getLayoutParams().height = (int)(81 * scale);
		
		((MarginLayoutParams)btnRegIn.getLayoutParams()).leftMargin = regBtnLeftMargin;
		((MarginLayoutParams)btnRegIn.getLayoutParams()).topMargin = formUpTop;
		((MarginLayoutParams)btnRegIn.getLayoutParams()).rightMargin = layoutForm.getLayoutParams().width - btnRegIn.getLayoutParams().width - regBtnLeftMargin;
		
		((MarginLayoutParams)btnRegUp.getLayoutParams()).leftMargin = layoutForm.getLayoutParams().width - btnRegUp.getLayoutParams().width - regBtnLeftMargin;
		((MarginLayoutParams)btnRegUp.getLayoutParams()).topMargin = formUpTop;
		((MarginLayoutParams)btnRegUp.getLayoutParams()).rightMargin = regBtnRightMargin;
		
		((MarginLayoutParams)layoutForm.getLayoutParams()).leftMargin = formLeft;
		((MarginLayoutParams)editName.getLayoutParams()).topMargin = editUserTop;
		((MarginLayoutParams)editName.getLayoutParams()).leftMargin = regBtnLeftMargin;
		((MarginLayoutParams)editName.getLayoutParams()).rightMargin = editRightMargin;
		((MarginLayoutParams)editPass.getLayoutParams()).topMargin = editPassTop;
		((MarginLayoutParams)editPass.getLayoutParams()).leftMargin = regBtnLeftMargin;
		((MarginLayoutParams)editPass.getLayoutParams()).rightMargin = editRightMargin;

		((MarginLayoutParams)btnFb.getLayoutParams()).leftMargin = formLeft;
		((MarginLayoutParams)btnFb.getLayoutParams()).topMargin = btnSocialTop;
		
		((MarginLayoutParams)btnGg.getLayoutParams()).leftMargin = formLeft + regBtnLeftMargin + btnGg.getLayoutParams().width;
		((MarginLayoutParams)btnGg.getLayoutParams()).topMargin = btnSocialTop;
		
		((MarginLayoutParams)btnQQLogin.getLayoutParams()).leftMargin = formLeft + fbLeftMargin;
		((MarginLayoutParams)btnQQLogin.getLayoutParams()).topMargin = btnSocialTop;
		
		((MarginLayoutParams)btnSinaLogin.getLayoutParams()).leftMargin = formLeft + regBtnLeftMargin + btnSinaLogin.getLayoutParams().width;
		((MarginLayoutParams)btnSinaLogin.getLayoutParams()).topMargin = btnSocialTop;
		
		((MarginLayoutParams)imgTxwy.getLayoutParams()).bottomMargin = fbLeftMargin-formLeft;
	}

	/**
	 * Picks the layout by comparing the current display's width and height. A square display, with
	 * equal sides, takes the portrait branch. In this class it is called only from onCreate.
	 */
	private void resetView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(dm.widthPixels > dm.heightPixels)landView();
		else portView();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The Facebook helper gets the result first. Only when it returns false is the result
		// passed to GoogleHelper. Results from the Sina web view, request code 1, also arrive
		// through this chain.
		if( !FacebookHelper.model().onActivityResult(this, requestCode, resultCode, intent) ) {
			GoogleHelper.onActivityResult(this, requestCode, resultCode, intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before the layout is built because onStart reads CometOptions.lang to choose which
		// social buttons to show.
		CometOptions.lang = PassportHelper.GetLang( PassportHelper.model(this).m_appid );
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getIdentifier("activity_txwy_passport_reg", "layout"));

		final FrameLayout mainLayout = (FrameLayout) findView("mainLayout", "id");
		// Tapping empty background hides the soft keyboard, using the root layout's window token.
		mainLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
            }
        });
		
		// Must follow setContentView, because resetView looks up and resizes the views of the
		// inflated layout.
		resetView();
		// Receives the same bundle that onSaveInstanceState fills through FacebookHelper below.
		FacebookHelper.model().onCreate(this, savedInstanceState);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FacebookHelper.model().onSaveInstanceState(outState);
	}
	
    @Override
    protected void onStart()
    {
    	CometOptions.appActivity = this;
	    super.onStart();
	    // A logoSrcId of 0 or less keeps the logo defined in the layout.
	    if( CometOptions.logoSrcId > 0 ) {
	    	ImageView logo = (ImageView) findView("imageLogo", "id");
	    	logo.setImageDrawable( getResources().getDrawable(CometOptions.logoSrcId) );
	    }
	    // The test compares by reference, so it matches only when lang is the Locale.CHINA object
	    // itself; an equal but separate Locale falls through to the else branch. Chinese shows
	    // only QQ, any other language shows Facebook and Google, and Sina stays invisible in both
	    // cases.
	    if(CometOptions.lang == Locale.CHINA){
			((Button) findView("btnFacebook", "id")).setVisibility(View.INVISIBLE);
			((Button) findView("btnGoogle", "id")).setVisibility(View.INVISIBLE);
			((Button) findView("RegbtnQQLogin", "id")).setVisibility(View.VISIBLE);
			((Button) findView("RegbtnSinaLogin", "id")).setVisibility(View.INVISIBLE);
		}
		else{
			((Button) findView("btnFacebook", "id")).setVisibility(View.VISIBLE);
			((Button) findView("btnGoogle", "id")).setVisibility(View.VISIBLE);
			((Button) findView("RegbtnQQLogin", "id")).setVisibility(View.INVISIBLE);
			((Button) findView("RegbtnSinaLogin", "id")).setVisibility(View.INVISIBLE);
		}
	    FacebookHelper.model().onStart();
    }
    
    @Override
    public void onResume()
    {
		super.onResume();
		CometOptions.appActivity = this;
    }
    
	@Override
	public void onStop() {
		super.onStop();
		FacebookHelper.model().onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding any items.
		return true;
	}
	
	public void onRegClick(View v)
	{
	    // The throttle is used up before validation, so a rejected empty form still blocks the
	    // next tap for about 3 seconds.
	    if(checkLastClickTime())
	    {
			final EditText editUserName = (EditText) findView("RegeditUsername", "id");
			final EditText editPassEdit = (EditText) findView("RegeditPassword", "id");
			// The username is checked before the password, so only one message shows at a time.
			// Focus moves to the first empty field.
			if (editUserName.getText().length() == 0)
			{
			    editUserName.setFocusable(true);
	            editUserName.requestFocus();
	            NotifyWnd.show( getString( getIdentifier("MSG_INPUT_USERNAME","string") ) );
			}
			else if( editPassEdit.getText().length()== 0 )
			{
			    editPassEdit.setFocusable(true);
			    editPassEdit.requestFocus();
			    NotifyWnd.show( getString( getIdentifier("MSG_INPUT_PASSWORD","string") ) );
			}
			else
			{
			    // signUp takes the strings first and the activity last, which is the reverse of
			    // signIn below.
			    CometPassport.model().signUp(editUserName.getText().toString(),editPassEdit.getText().toString(),this);
			}
	    }
	}
	
	public void onSinaLoginClick(View v)
	{
		if(checkLastClickTime())
		{
			Intent intent = new Intent();
			// Opens the Sina login URL from CometPassport in WebViewActivity with request code 1,
			// and the outcome comes back through onActivityResult.
			intent.putExtra("url", CometPassport.model().getThirdURL("sina"));
			intent.setClass(this, WebViewActivity.class);
			startActivityForResult(intent, 1);
		}
	}
	
	public void onQQLoginClick(View v)
	{
		if(checkLastClickTime())
		{
			QqHelper.login( this );
		}
	}
	
	public void onFBLoginClick( View v )
	{
		if( checkLastClickTime() ) {
			Button btnFb = (Button) findView("btnFacebook", "id");
			// Disabling the button blocks taps beyond the 3-second window until something calls
			// setEnabled(true) on it again.
			btnFb.setEnabled(false);
			FacebookHelper.model().doLogin( this );
		}
	}
	
	public void onGoogleLoginClick( View v )
	{
		if( checkLastClickTime() ) {
			Button btnGg = (Button) findView("btnGoogle", "id");
			// Same disabling as for Facebook. The Google result then returns through
			// onActivityResult once Facebook declines it.
			btnGg.setEnabled(false);
			GoogleHelper.getUsername(this);
		}
	}
	
	public void onLoginClick(View v)
	{
	    if(checkLastClickTime())
	    {
			final EditText editUserName = (EditText) findView("RegeditUsername", "id");
			final EditText editPassEdit = (EditText) findView("RegeditPassword", "id");
		    // When both fields are empty, the activity closes with RESULT_OK and an empty Intent,
		    // without contacting CometPassport. If only one field is empty, the matching message
		    // is shown instead.
		    if( editUserName.getText().length()== 0 && editPassEdit.getText().length()== 0)
			{
				setResult(RESULT_OK,new Intent());
				finish();
			}
			else if (editUserName.getText().length() == 0)
			{
			    editUserName.setFocusable(true);
	            editUserName.requestFocus();
	            NotifyWnd.show( getString( getIdentifier("MSG_INPUT_USERNAME","string") ) );
			}
			else if( editPassEdit.getText().length()== 0 )
			{
			    editPassEdit.setFocusable(true);
			    editPassEdit.requestFocus();
			    NotifyWnd.show( getString( getIdentifier("MSG_INPUT_PASSWORD","string") ) );
			}
			else
			{
			    // Reached only when both fields are non-empty. The raw text is passed unchanged,
			    // with no trimming.
			    CometPassport.model().signIn(this,editUserName.getText().toString(),editPassEdit.getText().toString());
			}
		}
	}
}
