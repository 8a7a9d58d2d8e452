/*
 * Shows a share popup that is anchored to the bottom of the screen and spans its full width. From
 * it the user can send the PassportHelper line_content text to WeChat (timeline or chat), to LINE
 * through the browser, or post a feed after a Facebook login. onCreate registers the WeChat API
 * with an id derived from PassportHelper's m_appid and hands the launching intent to handleIntent.
 * The same activity therefore also receives WeChat's replies in onResp, which closes it. Facebook
 * lifecycle and activity-result events are forwarded to the FacebookHelper singleton, and the
 * activity stores itself in static CometOptions fields.
 */
package com.soldevel.passport.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.soldevel.passport.model.CometOptions;
import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.FacebookHelper;
import com.soldevel.passport.model.GameInfo;
import com.soldevel.passport.model.PassportHelper;
import com.soldevel.passport.sdk.SDKTxwyPassport;

import java.util.Locale;

/**
 * Layouts and views are found by resource name at runtime through getIdentifier, so those names
 * must exist in the running app's package.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	public static long lastClick = 0;
    WebDialog requestsDialog = null;
    private TextView mTView;
    private View mRootView;

	/**
	 * CometOptions.appActivity is set here, before onCreate runs, and set again in onCreate.
	 */
	public WXEntryActivity() {
		CometOptions.appActivity = this;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data)) {
			return;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, because Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

		CometOptions.appActivity = this;
		CometOptions.InviteActivity = this;
		
		// 加载对应的布局xml
        setContentView(getIdentifier("activity_txwy_passport_paypopup", "layout"));
        
        // The window attributes are changed and then written back with setAttributes, so the popup
        // fills the width and sits on the bottom edge.
        LayoutParams params = getWindow().getAttributes();
        
        params.width = LayoutParams.FILL_PARENT;
        params.gravity = Gravity.BOTTOM;
        
        getWindow().setAttributes(params);
		
    	// The WeChat id is derived from m_appid in the same way in both WeChat click handlers, so
    	// all three places use the same id.
    	String wx_appid = GameInfo.getWXId(PassportHelper.model(WXEntryActivity.this).m_appid);
    	
		api = WXAPIFactory.createWXAPI(this, wx_appid);

		api.registerApp(wx_appid);
		// handleIntent lets the SDK pass any WeChat message carried by the launching intent to
		// onReq or onResp on this handler.
		api.handleIntent(getIntent(), this);
		
		FacebookHelper.model().onCreate(this, savedInstanceState);
		
        // Without the WeChat package both WeChat buttons are hidden. INVISIBLE keeps their layout
        // space, so the remaining buttons do not shift.
        if(CometPassport.isPackageInstalled(this, "com.tencent.mm") == false){
        	((Button)findView("wxButton", "id")).setVisibility(View.INVISIBLE);
        	((Button)findView("weixinButton", "id")).setVisibility(View.INVISIBLE);
        }
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        // Every result code falls through to break; whatever the result, WeChat's reply closes
        // this activity.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            break;
        case BaseResp.ErrCode.ERR_COMM:
            break;
	default:
		break;
	}		
	finish();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		FacebookHelper.model().onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FacebookHelper.model().onStop();
	}
	
	public void oncancelClick(View v) {
		finish();
	}
	
	/**
	 * Records this activity in CometOptions.WXEntryActivity and starts the Facebook login. It then
	 * immediately posts a feed with m_url and line_content; the feed result is only logged.
	 */
	public void onfbClick(View v) {
		CometOptions.WXEntryActivity = this;
		
		FacebookHelper.model().doLogin(this);
		
		SDKTxwyPassport.feed(this, PassportHelper.model(WXEntryActivity.this).m_url, PassportHelper.model(WXEntryActivity.this).line_content, new SDKTxwyPassport.feedDelegete() {
			
			@Override
			public void txwyDidFeed(String resultstr) {
				Log.e("internal feed result", resultstr.toString());
			}
		});
	}
	
	/**
	 * An empty WeChat id returns at once, without sending anything or closing the popup.
	 */
	public void onweixinClick(View v) {
		String wx_appid = GameInfo.getWXId(PassportHelper.model(WXEntryActivity.this).m_appid);
		if (wx_appid.length() == 0)
			return;
        WXTextObject textObj = new WXTextObject();
        textObj.text = PassportHelper.model(WXEntryActivity.this).line_content;
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = textObj.text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("msg");
        req.message = msg;
        // The timeline scene posts to the user's public feed. This handler calls finish right
        // after sendReq instead of waiting for onResp.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        
        api.sendReq(req);
    	
		finish();	
	}	
	
	/**
	 * Sends the same text as onweixinClick but to a chat (WXSceneSession). It does not call finish
	 * here, so the popup stays open until WeChat's reply reaches onResp.
	 */
	public void onwxClick(View v) {
		String wx_appid = GameInfo.getWXId(PassportHelper.model(WXEntryActivity.this).m_appid);
		if (wx_appid.length() == 0)
			return;
		
        WXTextObject textObj = new WXTextObject();
        textObj.text = PassportHelper.model(WXEntryActivity.this).line_content;
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = textObj.text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("msg");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        
        api.sendReq(req);
	}
	
	
	
	/**
	 * Tags each request with the type plus the millisecond clock, so "msg" at clock 1234567 gives
	 * "msg1234567". A null type gives only the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	public void onlineClick(View v) {
		// line_content is percent-encoded (RFC 3986) into the URL. Locale.CHINESE has no effect on
		// a %s argument.
		String rfc3986EncodedURL = String.format(Locale.CHINESE, "http://line.me/R/msg/text/?%s", Uri.encode(PassportHelper.model(WXEntryActivity.this).line_content));
		// The LINE message URL is opened in a browser, and the popup then closes.
		CometPassport.startBrowser(this, Uri.parse(rfc3986EncodedURL));
		finish();
	}
	
	/**
	 * Resources.getIdentifier returns 0 when no resource of that name and type exists in this
	 * package.
	 */
	private int getIdentifier(String name, String type){
		return getApplicationContext().getResources().getIdentifier(name, type, getPackageName());
	}
	
	
	

	/**
	 * Chooses the landscape sizing only when width is strictly greater than height, so a square
	 * screen gets the portrait sizing.
	 */
	private void resetView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.widthPixels > dm.heightPixels) {
			landView();
		} else {
			portView();
		}
	}
	
	private View findView(String name, String type){
		return findViewById(getIdentifier(name, type));
	}
	
	private void portView() {
		Button thirdButton = (Button)findView("thirdButton", "id");
		Button cancelButton = (Button)findView("cancelButton", "id");
		
		LayoutParams params = getWindow().getAttributes();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		ImageView imageViewBack = (ImageView)findView("imageViewBack", "id");

		// Sizes are given on a 600-unit-high design and scaled by the screen height. On a 1200 px
		// screen, rate is 2: the background is 1200 px (full height), the third button 120x120,
		// cancel 90 high, top margin 30.
		float rate = (float) dm.heightPixels/600f;//相对于背景的像素大小
		
		imageViewBack.getLayoutParams().height=(int)(600f*rate); 
		thirdButton.getLayoutParams().width=(int)(60f*rate); 
		thirdButton.getLayoutParams().height=(int)(60f*rate); 
		cancelButton.getLayoutParams().height=(int)(45f*rate); 
		((MarginLayoutParams)thirdButton.getLayoutParams()).topMargin = (int)(15f*rate);
		
		getWindow().setAttributes(params);
		
    	Log.e("tag", "width=" + params.x + params.y);
    	Log.e("tag", "width=" + dm.widthPixels);
    	Log.e("tag", "height=" + dm.heightPixels);
	}
	
	private void landView() {
		Button thirdButton = (Button)findView("thirdButton", "id");
		Button cancelButton = (Button)findView("cancelButton", "id");
		
		LayoutParams params = getWindow().getAttributes();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		ImageView imageViewBack = (ImageView)findView("imageViewBack", "id");
		// The landscape design is 400 units high and its background takes 200 of them, which is
		// half the screen height. At 800 px, rate is 2: the background is 400 px and the third
		// button 120x120.
		float rate = (float) dm.heightPixels/400f;//相对于背景的像素大小
		
		imageViewBack.getLayoutParams().height=(int)(200f*rate); 
		thirdButton.getLayoutParams().width=(int)(60f*rate); 
		thirdButton.getLayoutParams().height=(int)(60f*rate); 
		cancelButton.getLayoutParams().height=(int)(45f*rate); 
		((MarginLayoutParams)thirdButton.getLayoutParams()).topMargin = (int)(15f*rate);
		
		getWindow().setAttributes(params);
    	Log.e("tag", "width=" + params.x + params.y);
    	Log.e("tag", "width=" + dm.widthPixels);
    	Log.e("tag", "height=" + dm.heightPixels);
	}
	
	

	
}
