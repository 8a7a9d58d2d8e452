package com.soldevel.passport.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class WebViewActivity extends Activity {
	private View findView(String name, String defType)
    {
        int id = this.getIdentifier(name, defType);

        return findViewById(id);
    }

	private int getIdentifier(String name, String defType)
    {
        return this.getApplicationContext().getResources().getIdentifier(name, defType, this.getPackageName());
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Only resultCode is checked, so any OK result is read as content to decode as an image.
		if(resultCode == RESULT_OK){
			Uri uri = intent.getData();
			Log.e("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			try{
				InputStream in = cr.openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
		        byte[] data = stream.toByteArray();
		        // NO_WRAP keeps the base64 text on one line. Base64 has no quote characters, so
		        // the text fits inside the single-quoted string in the javascript: URL.
		        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
		        WebView webView = (WebView) this.findView("webView", "id");
		        webView.loadUrl(String.format("javascript:sdk_snapshot('%s');", base64));
			}
			catch (Exception e) {
				// On a failure the exception is only logged, and the page is not called.
				Log.e("Exception", e.getMessage(), e);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	public void onCloseClick(View view){
		Bundle bundle = this.getIntent().getExtras();
		// "pay" defaults to false, so a close without that extra only finishes. With it, each
		// delegate that exists is told the payment was cancelled.
		boolean pay = bundle.getBoolean("pay", false);
		if(pay){
			Log.e("close", "sdk txwyPayCancelled start");	
			if(PassportHelper.model(CometOptions.appActivity).m_pay_delegete != null){
				CometPassport.model().payCancelled();
			}
			if(PassportHelper.model(CometOptions.appActivity).m_passport_delegete != null){
				CometPassport.model().passportPayCancelled("");
			}
			Log.e("close", "sdk txwyPayCancelled end");
		}
		this.finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  
		super.onConfigurationChanged(newConfig);

		// Hides any loading notice when the configuration changes.
		NotifyWnd.hideWait();
		  
		}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(this.getIdentifier("activity_txwy_passport_web", "layout"));
        Bundle bundle = this.getIntent().getExtras();
        
        WebView webView = (WebView) this.findView("webView", "id");
        // The page runs script, keeps DOM storage and database use, and loads with no cache, so
        // each load fetches fresh content.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // From here, the shared current activity is this one, so the later calls that take
        // CometOptions.appActivity get this activity unless other code reassigns it.
        CometOptions.appActivity = this;
        NotifyWnd.showWait(CometOptions.appActivity.getString(this.getIdentifier("MSG_LOADING", "string")));
        final WebViewActivity activity = this;
        webView.setWebViewClient(new WebViewClient() {
        	@Override
            public void onPageFinished(WebView view, String url){
            	super.onPageFinished(view, url);
            	
            	NotifyWnd.hideWait();
            }
        	
        	@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
            	super.onPageStarted(view, url, favicon);
            	Log.e("notice", "show");
            }
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Uri uri = Uri.parse(url);
            	
            	// The sign-in case needs an exact host match and the text "api_third_signin"
            	// anywhere in the path. Its "sid" query parameter goes to signWithSid after this
            	// activity finishes.
            	if(CometOptions.getHost().equals(uri.getHost()) && uri.getPath().toLowerCase(Locale.CHINESE).indexOf("api_third_signin") != -1){
            		Intent lintent = new Intent();
	            	// setResult comes before finish so the result reaches the caller.
	            	activity.setResult(Activity.RESULT_OK, lintent);
	            	activity.finish();
	            	CometPassport.model().signWithSid(uri.getQueryParameter("sid"), CometOptions.appActivity);
            	}else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_payment_callback") == 0){
            		Intent rintent = new Intent();
	            	activity.setResult(Activity.RESULT_OK, rintent);
	            	activity.finish();
	            	Activity appActivity = CometOptions.appActivity;
	            	Log.e("WebView", "sdk txwyDidPay start");	
	            	if(PassportHelper.model(appActivity).m_pay_delegete != null){
	    				PassportHelper.model(appActivity).m_pay_delegete.txwyDidPay("", 0, "", 0);
	    			}
	            	if(PassportHelper.model(appActivity).m_passport_delegete != null){
		        		PassportHelper.model(appActivity).m_passport_delegete.txwyDidPay("", 0, "", 0, "");
		        	}
	            	Log.e("WebView", "sdk txwyDidPay end");	
            	}
            	else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_question_callback") == 0){
            		Intent rintent = new Intent();
	            	activity.setResult(Activity.RESULT_OK, rintent);
	            	activity.finish();
            	}
            	else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_googleplay_payment") == 0){
            		Intent rintent = new Intent(CometOptions.appActivity, InventoryActivity.class);
            		rintent.putExtra("svrId", PassportHelper.model(CometOptions.appActivity).m_serverId);
            		rintent.putExtra("mark", PassportHelper.model(CometOptions.appActivity).m_mark);
            		rintent.putExtra("level", PassportHelper.model(CometOptions.appActivity).m_incoming_pay_level);
            		CometOptions.appActivity.startActivityForResult(rintent, 1);
					activity.finish();
            	}
            	else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0){
            		activity.finish();
            	}
            	else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("sdk_target_outside") >= 0){
            		CometPassport.startBrowser(CometOptions.appActivity, uri);
            	}
            	else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_photos") == 0){
            		// Replies to the page by calling its script with "ok".
            		view.loadUrl(String.format("javascript:sdk_should_take_snapshot('%s');", "ok"));
            	}
            	else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_photos") == 0){
            		Intent photo = new Intent();
            		photo.setType("image/*");
                	photo.setAction(Intent.ACTION_GET_CONTENT);
                	// Opens a content picker for images with request code 1. The chosen item
                	// returns through onActivityResult.
                	activity.startActivityForResult(photo, 1);
            	}
            	else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://") == 0){
            		// other comet:// links are ignored
            	}
            	else{
            		view.loadUrl(url);
            	}
            	return true;
            }
            
        });
        
        String url = bundle.getString("url");
        webView.loadUrl(url);
    }
	
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	boolean canBack = false;
        WebView webView = (WebView) this.findView("webView", "id");
    	// While the WebView has history, back goes to the previous page and the key is consumed.
    	// Otherwise the default handling applies.
    	if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
    		webView.goBack();
    		canBack = true;
        }
       return canBack ? true : super.onKeyDown(keyCode, event);
    }
}
