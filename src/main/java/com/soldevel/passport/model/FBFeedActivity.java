/*
 * Runs one Facebook action in a fullscreen activity, picked by the type extra: a share with tags,
 * a share with an image, a plain feed post, a reply dialog, or a login. Shared content comes from
 * PassportHelper's m_url, m_image and m_tags. The Facebook session is kept in step by forwarding
 * activity results and lifecycle calls to FacebookHelper.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

public class FBFeedActivity extends Activity 
{
	WebDialog requestsDialog = null;
	public static long lastClick = 0;
	
	private View findView(String strId, String strType) {
        return findViewById(getIdentifier(strId, strType));
    }

	/**
	 * Looks up resources by name in the app's own package, so no generated resource constants are
	 * needed; the lookup returns 0 when a name is missing.
	 */
	private int getIdentifier(String strId, String strType) {
        return getApplicationContext().getResources().getIdentifier(strId, strType, getPackageName());
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the active Facebook session finish a login or permission flow started from this
		// activity.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);	    
	}

	@Override
	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		// Registers itself as appActivity so CometOptions and CometPreferences work through this
		// activity while it is shown.
		CometOptions.appActivity = this;
		CometOptions.InviteActivity = this;
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);								
		setContentView(this.getIdentifier("activity_txwy_passport_fbdialog", "layout"));
						
		Bundle bundles = this.getIntent().getExtras();
		// The intent must carry extras with a non-null type; an unrecognised type leaves only the
		// layout on screen.
		String type = bundles.getString("type");
		String tip = bundles.getString("message");
		
		FacebookHelper.model().onCreate(this, icicle);		
		if(type.equals("tags"))		
			FacebookHelper.model().feedWithImageAndTags(this,
					PassportHelper.model(this).m_url,
					tip,
					PassportHelper.model(this).m_image, 
					PassportHelper.model(this).m_tags);
		else if(type.equals("image"))
		{
			FacebookHelper.model().doLogin(this);
			FacebookHelper.model().feedWithImage(this,
					PassportHelper.model(this).m_url,
					tip,
					PassportHelper.model(this).m_image);
		}
		else if(type.equals("feed"))
			FacebookHelper.model().feed(this, PassportHelper.model(this).m_url, tip);
		else if(type.equals("Reply"))
		{
			Intent intent = getIntent();
			// The Reply case reads its text from the tip and url extras, not from message.
			String fb_tip = intent.getStringExtra("tip");
			String fb_url = intent.getStringExtra("url");

			CometPassport.model().showReply(this, fb_tip, fb_url);
		}
		else if(type.equals("login"))
		{
			CometOptions.FBFeedActivity = this;
			FacebookHelper.model().doLogin(this);
		}
			
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		FacebookHelper.model().onSaveInstanceState(outState);
	}	

	@Override
	protected void onStart()
	{
		super.onStart();
		FacebookHelper.model().onStart();	
	}
	
	@Override
    public void onStop() 
    {	    								
        super.onStop();
        FacebookHelper.model().onStop();
    }
}
