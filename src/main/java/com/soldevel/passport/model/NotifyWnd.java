/*
 * Shows short toast messages and one modal wait dialog on the activity held in
 * CometOptions.appActivity. show inflates a toast layout looked up by resource name. When
 * GameInfo.getNotifyText returns true for the model's app id, show sizes the toast from a screen
 * scale; otherwise, or if that scaling throws, it shows an unscaled toast. showWait and hideWait
 * share one static ProgressDialog, so only the latest wait dialog is tracked and hideWait closes
 * it.
 */
package com.soldevel.passport.model;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class NotifyWnd
{
    //Toast相关
    
	
	
	private static ProgressDialog m_wait_dialog = null;
    /**
     * Does nothing when no dialog is tracked, and ignores any exception from dismiss.
     */
    static public void hideWait()
    {
    	if(m_wait_dialog!=null)
    	{
    		if(m_wait_dialog.isShowing())
    		{
    			try {
    				m_wait_dialog.dismiss();
    			} catch (Exception e) {
    			}
    			
    		}		
    		// The field is cleared whether or not the dialog was still showing, so a second
    		// hideWait call does nothing.
    		m_wait_dialog = null;
    	}
    }
    static public void show(String text)
    {
    	LayoutInflater inflater = CometOptions.appActivity.getLayoutInflater();
    	// The layout and view ids are resolved by name at run time, so these resources must exist
    	// in the activity's package.
    	View layout = inflater.inflate(CometOptions.appActivity.getApplicationContext().getResources().getIdentifier("txwy_passport_toast_layout", "layout", CometOptions.appActivity.getPackageName()),
    			(ViewGroup) CometOptions.appActivity.findViewById(CometOptions.appActivity.getApplicationContext().getResources().getIdentifier("toast_layout_root", "id", CometOptions.appActivity.getPackageName())));

    	TextView toastText = (TextView) layout.findViewById((CometOptions.appActivity.getApplicationContext().getResources().getIdentifier("toast_text", "id", CometOptions.appActivity.getPackageName())));
    	if(GameInfo.getNotifyText(PassportHelper.model(CometOptions.appActivity).m_appid))
    	{
        	toastText.setTextColor(Color.argb(200, 0, 0, 0));
        	try
        	{
        		DisplayMetrics dm = new DisplayMetrics();
        		CometOptions.appActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        		double ratio = 1.0;
        		// Width greater than height takes the landscape scale; a square screen takes the
        		// portrait branch.
        		if(dm.widthPixels > dm.heightPixels)
        			ratio = CometUtility.getLandViewScale(dm.widthPixels, dm.heightPixels);
        		else
        			ratio = CometUtility.getPortViewScale(dm.widthPixels, dm.heightPixels);
        		
        		LinearLayout linear = (LinearLayout) layout.findViewById((CometOptions.appActivity.getApplicationContext().getResources().getIdentifier("toast_linear", "id", CometOptions.appActivity.getPackageName())));

        		// Base box is 580 by 98 scaled, e.g. ratio 1.5 gives 870 by 147 pixels.
        		linear.getLayoutParams().width = (int)(580*ratio);
        		linear.getLayoutParams().height = (int)(98*ratio);
        		
        		toastText.setGravity(Gravity.CENTER_HORIZONTAL);
        		((MarginLayoutParams)toastText.getLayoutParams()).leftMargin = (int)(15*ratio);
        		((MarginLayoutParams)toastText.getLayoutParams()).topMargin = (int)(22*ratio);
        		
        		toastText.setText(text);
        		// Scaled text size is capped at 20: ratio 1.0 gives 16, while ratio 1.5 gives 24,
        		// so 20 is used.
        		toastText.setTextSize(Math.min((int)(16*ratio),20));
        		
        		Toast toast = Toast.makeText(CometOptions.appActivity, text, Toast.LENGTH_SHORT);

        		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, (int)(ratio*24));
        		toast .setView(layout);		
        		toast .show();
        		
        		// An exception anywhere above skips this return, so the fallback below reuses a
        		// layout that may already be partly resized.
        		return;
        	}catch(Exception e)
        	{
        		// fall back to the unscaled toast below
        	}
    	}
    		
		// Fallback uses a fixed size 15 and a 24 pixel top offset, with no scaling.
		toastText.setText(text);
		toastText.setTextSize(15);
		Toast toast = Toast.makeText(CometOptions.appActivity, text, Toast.LENGTH_SHORT);

		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 24);
		toast .setView(layout);		
		toast .show();
    }
    

    static public void showWait(final String text)
    {
    	// An earlier dialog still showing is dismissed first, so hideWait can close the one shown.
    	hideWait();
    	// The text becomes the dialog title, and the message is left empty.
    	m_wait_dialog = ProgressDialog.show(CometOptions.appActivity, text, "");
    }
    
}
