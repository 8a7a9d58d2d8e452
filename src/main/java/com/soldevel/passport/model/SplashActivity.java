/*
 * Login chooser screen: it lets the user pick Facebook, Google, QQ, account or guest sign-in, and
 * a hidden ten-tap gesture opens an app-check web page. The constructor and the onStart and
 * onResume hooks register the activity in CometOptions static fields, which other code reads.
 * onCreate sizes the views once for the current orientation, and onStart then shows or hides
 * buttons from the language and per-app GameInfo flags. Facebook lifecycle calls and activity
 * results are forwarded to FacebookHelper. Results that helper does not consume go to
 * GoogleHelper, and the login buttons it disabled are re-enabled there.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Locale;

public class SplashActivity extends Activity {
	/**
	 * Time of the last accepted login tap, in whole seconds since the epoch; static, so the
	 * throttle is shared by every instance of this screen.
	 */
	public static long lastClick = 0;
	/**
	 * Taps on the splash line since the last time the gesture fired; static, so the count survives
	 * the activity being recreated.
	 */
	public static long splashLineClick = 0;
	
	public SplashActivity()
	{
		// Registration happens at construction, before onCreate, so code running during startup
		// already sees this activity in CometOptions.
		CometOptions.appActivity = this;
		CometOptions.splashActivity = this;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is resolved before any view work because onStart later reads
        // CometOptions.lang to choose which login buttons to show.
        CometOptions.lang = PassportHelper.GetLang(PassportHelper.model(this).m_appid);              
        // requestWindowFeature must run before setContentView, or Android throws, so the title-bar
        // and fullscreen setup stays ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);          
		setContentView(getIdentifier("activity_txwy_passport_splash", "layout"));
       		
		final FrameLayout layout = (FrameLayout) findView("splashLayout", "id");

		// Runs after setContentView because it resizes views looked up from the inflated layout.
		resetView();
		
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the background dismisses the soft keyboard if one is open.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
			}
		});
		
		FacebookHelper.model().onCreate(this, savedInstanceState);

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything gives the activity no menu items.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; repeated events from a held key go straight
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			
			if(GameInfo.getIsClose(PassportHelper.model(this).m_appid))
			{
				// Closing is allowed: this screen and any registered main or register activity are
				// finished, then the event still falls through to the default back handling.
				finish();
				if(CometOptions.mainActivity != null)
				{
					CometOptions.mainActivity.finish();
				}
				
				if(CometOptions.regActivity != null)
				{
					CometOptions.regActivity.finish();	
				}
			}
			else
			{
				// Closing is not allowed, so the back press is consumed and the screen stays.
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	public void onTxwyCloseClick(View view)
	{
		// Finishes this screen plus any main and register activities registered in CometOptions,
		// closing the whole login flow.
		finish();
		if(CometOptions.mainActivity != null)
		{
			CometOptions.mainActivity.finish();
		}
		
		if(CometOptions.regActivity != null)
		{
			CometOptions.regActivity.finish();	
		}
	}
	
	public void onSplashLineClick(View view)
	{
		// Nine taps just count up and return; the tenth resets the counter and opens the page, so
		// every tenth tap triggers it.
		splashLineClick ++;
		
		if(splashLineClick >= 10)
		{
			splashLineClick = 0;
		}
		else
		{
			return;
		}
		
		String appid = PassportHelper.model(this).m_appid;
		String fuid = PassportHelper.model(this).m_fuid;
		String facebookappid = PassportHelper.model(this).m_facebook_app_id;
		int ver = CometOptions.version;
		String deviceid = DeviceHelper.getDeviceID();
		String talkingdataid = GameInfo.getTalkingDataID(appid);
		String tapjoyid = "";
		// Tapjoy and party values are optional arrays: only the first element is used, and a null
		// or empty result leaves an empty string.
		String data[] = Advertise.getTapjoy(appid);
		if(data != null && data.length > 0)
		{
			tapjoyid = data[0];
		}
		String partyid = "";
		data = GameInfo.getParty(appid);
		if(data != null && data.length > 0)
		{
			partyid = data[0];
		}
		
		String trackerid = CometPassport.getGaTrackingId(appid);
		String imei = CometPassport.getIMEI(this);
		String mac = CometPassport.getLocalMacAddress(this);
		
		String cbxid = "";
        try {
            // Reads the string through CometOptions.appActivity; if the resource name is missing,
            // the exception is swallowed and cbxid stays empty.
            cbxid = CometOptions.appActivity.getString(SplashActivity.this.getIdentifier("Chartboost_id", "string"));
        } catch (Exception ex) {
        	
        }
        
        String afid = GameInfo.getAFId(appid);
        String tyrant = GameInfo.getTyrant(appid);
        String metaps = GameInfo.getMetaps(appid);
		
		// Most string values are URL-encoded before going into the query, but appid, facebookappid
		// and fuid are inserted as they are, and ver goes in as a decimal integer.
		String post = String.format(Locale.CHINESE, "appid=%s&facebookappid=%s&ver=%d&talkingdata=%s&fuid=%s&packagename=%s&gatrackerid=%s&sdkver=%s&device_id=%s&tapjoy=%s&imei=%s&mac=%s&InternalAD=Support&party=%s&ChartboostID=%s&appsflyerid=%s&ShortCut=Support&tyrant=%s&metaps=%s",
				appid, facebookappid, ver, CometPassport.urlencode(talkingdataid), fuid, CometPassport.urlencode(this.getPackageName()), CometPassport.urlencode(trackerid), CometPassport.urlencode(CometPassport.SDK_Ver), CometPassport.urlencode(deviceid), CometPassport.urlencode(tapjoyid), CometPassport.urlencode(imei), CometPassport.urlencode(mac), CometPassport.urlencode(partyid),CometPassport.urlencode(cbxid), CometPassport.urlencode(afid), CometPassport.urlencode(tyrant), CometPassport.urlencode(metaps));
		// setPost may rewrite the query, and its return value, not the original string, is what
		// goes into the URL.
		post = CometPassport.model().setPost(post, this);
		
		String targetUrl = String.format(Locale.CHINESE, "https://%s/internal/appcheck?%s", CometOptions.getHost(),post);
		
		// Logs the full URL, including device id, IMEI and MAC, at error level under the tag
		// "url".
		Log.e("url", targetUrl);
		
		Intent intent = new Intent();
	
		intent.putExtra("url", targetUrl);
		intent.setClass(this, WebViewActivity.class);		
		// Request code 1; the result comes back through onActivityResult, which hands it first to
		// the Facebook helper.
		this.startActivityForResult(intent, 1);
	}

	public void onTxwyLoginClick(View view)
	{
		if(checkLastClickTime())
		{
			Intent intent = new Intent();
			// Returns RESULT_OK with an empty intent, so the caller is what goes on to show the
			// account login.
			this.setResult(RESULT_OK, intent);		
			finish();
		}
	}
	
	public void onTxwyGuestClick(View view)
	{
		if(checkLastClickTime())
		{
			// The guest marker is saved before sign-in starts.
			CometPreferences.saveGuest("login");
			CometPassport.model().signWithGuest(this);		
		}
	}
	
	public void onFBLoginClick(View view)
	{
		if(checkLastClickTime())
		{
			Button button = (Button)findView("btnFBLogin", "id");
			// Disabled to block repeat taps while Facebook login runs; onActivityResult re-enables
			// it.
			button.setEnabled(false);
			FacebookHelper.model().doLogin(this);
		}
	}
	
	public void onGoogleLoginClick(View view)
	{
		if(checkLastClickTime())
		{
			Button button = (Button)findView("btnGoogleLogin", "id");
			// Disabled while the Google account lookup runs; onActivityResult re-enables it only
			// when the Facebook helper returns false for that result.
			button.setEnabled(false);
			GoogleHelper.getUsername(this);
		}
	}
	
	public void onQQLoginClick(View view)
	{
		if(checkLastClickTime())
		{
			QqHelper.login(this);
		}
	}

	/**
	 * Throttles login taps to one per three seconds at one-second resolution. With lastClick 100,
	 * a tap at second 102 is rejected (gap 2) and one at 103 is accepted and stored. Because
	 * milliseconds are truncated, the real gap can be just over two seconds. The first tap always
	 * passes because lastClick starts at 0.
	 */
	private boolean checkLastClickTime()
	{
		long currentClick = System.currentTimeMillis()/1000;
		if(currentClick - lastClick < 3)
		{
			return false;
		}
		else
		{
			lastClick = currentClick;
		}
		
		return true;
	}
	

	@Override
	protected void onStart() {
	    // Set again on every start, so when the user comes back from another screen that took over
	    // appActivity, this screen is registered again.
	    CometOptions.appActivity = this;
		super.onStart();
		// A logo id of zero or less keeps the logo from the layout.
		if(CometOptions.logoSrcId > 0)
		{
			ImageView imageViewLogo = (ImageView)findView("imageLogo", "id");
			imageViewLogo.setImageDrawable(getResources().getDrawable(CometOptions.logoSrcId));
		}
		
		// INVISIBLE keeps a button's space in the layout, so views placed after it do not move;
		// Google uses GONE in the Chinese layout and gives up its space.
		if(CometOptions.lang == Locale.CHINA)
		{
			((Button)findView("btnFBLogin", "id")).setVisibility(Button.INVISIBLE);
			((Button)findView("btnGoogleLogin", "id")).setVisibility(Button.GONE);
			((Button)findView("btnQQLogin", "id")).setVisibility(Button.VISIBLE);
		}
		else {
			((Button)findView("btnFBLogin", "id")).setVisibility(Button.VISIBLE);
			((Button)findView("btnGoogleLogin", "id")).setVisibility(Button.VISIBLE);
			((Button)findView("btnQQLogin", "id")).setVisibility(Button.INVISIBLE);
		}
		
		if(!GameInfo.guestOpen(PassportHelper.model(this).m_appid))
		{
			((Button)findView("btnTxwyGuest", "id")).setVisibility(Button.INVISIBLE);
		}
		
		if(!GameInfo.getIsClose(PassportHelper.model(this).m_appid))
		{
			// Without close permission, the close button is hidden; the null check allows layouts
			// that lack it.
			ImageView topBtn = (ImageView)findView("top_btn", "id");
			if (topBtn != null) {
				topBtn.setVisibility(Button.INVISIBLE);
			}
		}
		
		if(GameInfo.getRatingKo(PassportHelper.model(this).m_appid))
		{
			ImageView ratingIv = (ImageView)findView("rating_iv", "id");
			if (ratingIv != null) {
				ratingIv.setVisibility(Button.VISIBLE);
			}
		}
		
		FacebookHelper.model().onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		FacebookHelper.model().onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		FacebookHelper.model().onSaveInstanceState(bundle);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	    ((Button)findView("btnFBLogin", "id")).setEnabled(true);
		// The Facebook button is re-enabled for every result, before anything else. When the
		// Facebook helper returns false, the Google button is re-enabled and the same result goes
		// to GoogleHelper.
		if(!FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data))
		{
		    ((Button)findView("btnGoogleLogin", "id")).setEnabled(true);
			GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	
    private View findView(String viewName, String type) {
        // Views and resources are looked up by name at runtime in the app package, not through
        // generated R constants.
        return findViewById(getIdentifier(viewName, type));
    }
    
    private int getIdentifier(String viewName, String type) {
        return getApplicationContext().getResources().getIdentifier(viewName, type, getPackageName());
    }
	
	/**
	 * Portrait layout: sizes and margins are fixed design values multiplied by one scale factor.
	 * With scale 0.5, each social login button becomes 275 by 60 (121 × 0.5 = 60.5, truncated).
	 */
	private void portView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		double scale = CometUtility.getPortViewScale(dm.widthPixels, dm.heightPixels);
	
		//get view and resize
		Button btnFBLogin = (Button)findView("btnFBLogin", "id");
		Button btnQQLogin = (Button)findView("btnQQLogin", "id");
		Button btnGoogleLogin = (Button)findView("btnGoogleLogin", "id");
		Button btnTxwyLogin = (Button)findView("btnTxwyLogin", "id");
		Button btnTxwyGuest = (Button)findView("btnTxwyGuest", "id");
		ImageView imageViewSplashLine = (ImageView)findView("SplashLine", "id");
		ImageView imageViewLogo = (ImageView)findView("imageLogo", "id");
		ImageView imageViewTxwy     = (ImageView)findView("ImageViewTxwy", "id");
		
		int fbLeftMargin = (int) (200 * scale);
		int txwyLeftMargin = (int) (234 * scale);
		int splashLineLeftMargin = (int) (202 * scale);
		int loginBottomMargin = (int) (6 * scale);
		int bottomMargin = (int) (25 * scale);
		int txwyBottom = (int) (26 * scale);
		
		imageViewLogo.getLayoutParams().width = (int) (240 * scale);
		imageViewLogo.getLayoutParams().height = (int) (240 * scale);
		
		// The Facebook, QQ and Google buttons get the same size and left margin, because at most
		// two of them are visible at once and they share slots.
		btnFBLogin.getLayoutParams().width = (int) (550 * scale);
		btnFBLogin.getLayoutParams().height = (int) (121 * scale);
		btnQQLogin.getLayoutParams().width = (int) (550 * scale);
		btnQQLogin.getLayoutParams().height = (int) (121 * scale);
		btnGoogleLogin.getLayoutParams().width = (int) (550 * scale);
		btnGoogleLogin.getLayoutParams().height = (int) (121 * scale);
		
		btnTxwyLogin.getLayoutParams().width = (int) (449 * scale);
		btnTxwyLogin.getLayoutParams().height = (int) (76 * scale);
		btnTxwyGuest.getLayoutParams().width = (int) (449 * scale);
		btnTxwyGuest.getLayoutParams().height = (int) (76 * scale);
		// The splash-line height must be set before the account login margin below reads it.
		imageViewSplashLine.getLayoutParams().width = (int) (546 * scale);
		imageViewSplashLine.getLayoutParams().height = (int) (16 * scale);
		
		((ViewGroup.MarginLayoutParams) imageViewLogo.getLayoutParams()).topMargin = loginBottomMargin;
		((ViewGroup.MarginLayoutParams) btnFBLogin.getLayoutParams()).leftMargin = fbLeftMargin;
		((ViewGroup.MarginLayoutParams) btnFBLogin.getLayoutParams()).topMargin = bottomMargin;
		((ViewGroup.MarginLayoutParams) btnQQLogin.getLayoutParams()).leftMargin = fbLeftMargin;
		((ViewGroup.MarginLayoutParams) btnQQLogin.getLayoutParams()).topMargin = bottomMargin;
		((ViewGroup.MarginLayoutParams) btnGoogleLogin.getLayoutParams()).leftMargin = fbLeftMargin;
		((ViewGroup.MarginLayoutParams) btnGoogleLogin.getLayoutParams()).topMargin = loginBottomMargin+bottomMargin;
		
		((ViewGroup.MarginLayoutParams) imageViewSplashLine.getLayoutParams()).leftMargin = splashLineLeftMargin;
		((ViewGroup.MarginLayoutParams) imageViewSplashLine.getLayoutParams()).topMargin = loginBottomMargin+2*bottomMargin;
		
		((ViewGroup.MarginLayoutParams) btnTxwyLogin.getLayoutParams()).leftMargin = txwyLeftMargin;
		((ViewGroup.MarginLayoutParams) btnTxwyLogin.getLayoutParams()).topMargin = loginBottomMargin+4*bottomMargin+imageViewSplashLine.getLayoutParams().height;

		((ViewGroup.MarginLayoutParams) btnTxwyGuest.getLayoutParams()).leftMargin = txwyLeftMargin;
		((ViewGroup.MarginLayoutParams) btnTxwyGuest.getLayoutParams()).topMargin = loginBottomMargin+bottomMargin;
		
		((ViewGroup.MarginLayoutParams) imageViewTxwy.getLayoutParams()).bottomMargin = txwyBottom;

		if(GameInfo.getIsClose(PassportHelper.model(this).m_appid))
		{
			// Unlike onStart, this lookup has no null check, so the layout must contain top_btn
			// whenever close is allowed.
			ImageView topBtn = (ImageView)findView("top_btn", "id");
			topBtn.getLayoutParams().width = (int) (71 * scale);
			topBtn.getLayoutParams().height = (int) (71 * scale);
		}
		
		if(GameInfo.getRatingKo(PassportHelper.model(this).m_appid))
		{
			ImageView ratingIv = (ImageView)findView("rating_iv", "id");
			if (ratingIv != null) {
				ratingIv.getLayoutParams().width = (int) (128 * scale);
				ratingIv.getLayoutParams().height = (int) (128 * scale);
			}
		}
		
	}
	
	/**
	 * Landscape layout: the background image is scaled to cover the screen, then the buttons are
	 * sized and placed from the landscape scale factor.
	 */
	private void landView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		double scale = CometUtility.getLandViewScale(dm.widthPixels, dm.heightPixels);
	
		//get view and resize
		Button btnFBLogin = (Button)findView("btnFBLogin", "id");
		Button btnGoogleLogin = (Button)findView("btnGoogleLogin", "id");
		Button btnTxwyLogin = (Button)findView("btnTxwyLogin", "id");
		Button btnTxwyGuest = (Button)findView("btnTxwyGuest", "id");
		Button btnQQLogin = (Button)findView("btnQQLogin", "id");
		ImageView imageViewSplashLine = (ImageView)findView("SplashLine", "id");
		ImageView imageViewBack = (ImageView)findView("imageViewBack", "id");
		
		float scaleBack;
		float width = (float)dm.widthPixels/3408;
		float height = (float)dm.heightPixels/2556;
		
		// The larger ratio is used, so the image covers the whole screen and the excess runs off
		// one edge. On a 1920x1080 screen, width is about 0.563 and height about 0.423, which
		// gives a 1920x1440 image.
		if(height > width)
			scaleBack = height;
		else
			scaleBack = width;
		
		if(height > width)
		{
			imageViewBack.getLayoutParams().width = (int) (3408 * scaleBack);
			imageViewBack.getLayoutParams().height = (int) (2556 * scaleBack);
		}
		else
		{
			// Here width is the larger ratio, so this equals using scaleBack; both branches scale
			// by the larger ratio.
			imageViewBack.getLayoutParams().width = (int) (3408 * width);
			imageViewBack.getLayoutParams().height = (int) (2556 * width);
		}
		

		
		
		// The left margins are shifted by the txwyBottom value, so the account and guest buttons
		// sit 25 design units further right than their base margin.
		int fbLeftMargin = (int) (520 * scale);
		int txwyLeftMargin = (int) (535 * scale);
		int splashLineLeftMargin = (int) (520 * scale);
		int loginBottomMargin = (int) (30 * scale);
		int bottomMargin = (int) (10 * scale);
		int txwyBottom = (int) (25 * scale);
		
		btnFBLogin.getLayoutParams().width = (int) (550 * scale);
		btnFBLogin.getLayoutParams().height = (int) (121 * scale);
		
		btnGoogleLogin.getLayoutParams().width = (int) (550 * scale);
		btnGoogleLogin.getLayoutParams().height = (int) (121 * scale);
		
		btnQQLogin.getLayoutParams().width = (int) (550 * scale);
		btnQQLogin.getLayoutParams().height = (int) (121 * scale);
		
		btnTxwyLogin.getLayoutParams().width = (int) (449 * scale);
		btnTxwyLogin.getLayoutParams().height = (int) (76 * scale);
		
		btnTxwyGuest.getLayoutParams().width = (int) (449 * scale);
		btnTxwyGuest.getLayoutParams().height = (int) (76 * scale);
		imageViewSplashLine.getLayoutParams().width = (int) (546 * scale);
		imageViewSplashLine.getLayoutParams().height = (int) (16 * scale);
		
		((ViewGroup.MarginLayoutParams) btnFBLogin.getLayoutParams()).leftMargin = fbLeftMargin;
		((ViewGroup.MarginLayoutParams) btnFBLogin.getLayoutParams()).topMargin = loginBottomMargin;
		
		((ViewGroup.MarginLayoutParams) btnQQLogin.getLayoutParams()).leftMargin = fbLeftMargin;
		((ViewGroup.MarginLayoutParams) btnQQLogin.getLayoutParams()).topMargin = loginBottomMargin;
		
		((ViewGroup.MarginLayoutParams) btnGoogleLogin.getLayoutParams()).leftMargin = fbLeftMargin;
		((ViewGroup.MarginLayoutParams) btnGoogleLogin.getLayoutParams()).topMargin = loginBottomMargin+bottomMargin;
		
		((ViewGroup.MarginLayoutParams) imageViewSplashLine.getLayoutParams()).leftMargin = splashLineLeftMargin;
		((ViewGroup.MarginLayoutParams) imageViewSplashLine.getLayoutParams()).topMargin = loginBottomMargin+bottomMargin;
		
		((ViewGroup.MarginLayoutParams) btnTxwyLogin.getLayoutParams()).leftMargin = txwyLeftMargin+txwyBottom;
		((ViewGroup.MarginLayoutParams) btnTxwyLogin.getLayoutParams()).topMargin = btnFBLogin.getLayoutParams().height*2+loginBottomMargin+5*bottomMargin+imageViewSplashLine.getLayoutParams().height+2*txwyBottom+bottomMargin;
		
		((ViewGroup.MarginLayoutParams) btnTxwyGuest.getLayoutParams()).leftMargin = txwyLeftMargin+txwyBottom;
		((ViewGroup.MarginLayoutParams) btnTxwyGuest.getLayoutParams()).topMargin = loginBottomMargin+bottomMargin;		

		if(GameInfo.getIsClose(PassportHelper.model(this).m_appid))
		{
			ImageView topBtn = (ImageView)findView("top_btn", "id");
			topBtn.getLayoutParams().width = (int) (70 * scale);
			topBtn.getLayoutParams().height = (int) (70 * scale);
		}
	}
	
	private void resetView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The orientation comes from the display size at creation; a square display counts as
		// portrait. The view is not resized again later.
		if(dm.widthPixels > dm.heightPixels)
		{
			landView();
		}
		else
		{
			portView();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-registers on resume as well as on start, so appActivity points here whenever this
		// screen is in the foreground.
		CometOptions.appActivity = this;
	}
	
}
