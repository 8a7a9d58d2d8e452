/*
 * Shows a full-screen terms screen with two scrolling terms texts, two checkboxes and an agree
 * button. The views and the layout are found by resource name at runtime, and their sizes and
 * margins are scaled from the display size for the current orientation. onTermsClick enables the
 * agree button, and onAgreeClick records the agreement through CometPreferences and closes the
 * screen. The activity also stores itself in the static CometOptions.appActivity when it starts
 * and resumes, so other code can use it as the current activity.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class TermsActivity extends Activity {
	/**
	 * Returns the view whose id resource has this name in the app package. Resources.getIdentifier
	 * gives 0 when no resource matches, so a wrong name yields no view here.
	 */
	private View findView(String name, String defType)
    {
        int id = this.getIdentifier(name, defType);

        return findViewById(id);
    }

	private int getIdentifier(String name, String defType)
    {
        // Uses the application context's resources with this activity's package name, so names
        // resolve against the app's own R values instead of constants compiled into this class.
        return this.getApplicationContext().getResources().getIdentifier(name, defType, this.getPackageName());
    }
	
	/**
	 * Sizes the views for a landscape screen, using a reference design of 1008 by 756. Every width
	 * is widthPixels * n / 1008 and every height is heightPixels * n / 756, truncated by integer
	 * division. The layout params are changed in place before the first layout pass, because
	 * resetView runs from onCreate.
	 */
	private void landView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		TextView tvTitle1 = (TextView)findView("tvTitle1","id");
		TextView tvTitle2 = (TextView)findView("tvTitle2","id");
		TextView tvTerms1 = (TextView)findView("tvTerms1","id");
		TextView tvTerms2 = (TextView)findView("tvTerms2","id");
		CheckBox cbTerms1 = (CheckBox)findView("cbTerms1","id");
		CheckBox cbTerms2 = (CheckBox)findView("cbTerms2","id");
		Button btnAgree = (Button)findView("btnAgree","id");
		Button btnTopTitle = (Button)findView("btnTopTitle","id");
		View vLine = findView("vLine","id");
		View vLine1 = findView("vLine1","id");

		// Example on a 1920 by 1080 display: top margin 1080*6/756 = 8, outer side margins
		// 1920*45/1008 = 85, checkbox side margins 1920*75/1008 = 142. The second checkbox gets
		// twice the left margin, 284, which indents it further than the first.
		int nTopMargin = dm.heightPixels * 6 / 756;
		int nBgLeftMargin = dm.widthPixels * 45 / 1008;
		int nBgRightMargin = dm.widthPixels * 45 / 1008;
		int nMarginLeft = dm.widthPixels * 75 / 1008;
		int nMarginRight = dm.widthPixels * 75 / 1008;
		
		// Example on the same display: title width 1920*420/1008 = 800 and height 1080*55/756 =
		// 78.
		tvTitle1.getLayoutParams().width = dm.widthPixels * 420 / 1008;
		tvTitle1.getLayoutParams().height = dm.heightPixels * 55 / 756;
		
		tvTitle2.getLayoutParams().width = dm.widthPixels * 420 / 1008;
		tvTitle2.getLayoutParams().height = dm.heightPixels * 55 / 756;
		
		tvTerms1.getLayoutParams().width = dm.widthPixels * 420 / 1008;
		tvTerms1.getLayoutParams().height = dm.heightPixels * 370 / 756;
		
		tvTerms2.getLayoutParams().width = dm.widthPixels * 420 / 1008;
		tvTerms2.getLayoutParams().height = dm.heightPixels * 370 / 756;
		
		cbTerms1.getLayoutParams().width = dm.widthPixels * 300 / 1008;
		cbTerms1.getLayoutParams().height = dm.heightPixels * 66 / 756;
		
		cbTerms2.getLayoutParams().width = dm.widthPixels * 300 / 1008;
		cbTerms2.getLayoutParams().height = dm.heightPixels * 66 / 756;
		
		btnAgree.getLayoutParams().width = dm.widthPixels * 200 / 1008;
		btnAgree.getLayoutParams().height = dm.heightPixels * 78 / 756;
		
		btnTopTitle.getLayoutParams().width = dm.widthPixels * 180 / 1008;
		btnTopTitle.getLayoutParams().height = dm.heightPixels * 65 / 756;
		
		vLine1.getLayoutParams().height = dm.heightPixels * 55 / 756;
		
		// The margin casts below need every one of these views to sit in a parent whose layout
		// params extend MarginLayoutParams; any other type throws ClassCastException.
		vLine.getLayoutParams().height = dm.heightPixels * 425 / 756;
		
		((ViewGroup.MarginLayoutParams) tvTitle1.getLayoutParams()).topMargin = nTopMargin;
        ((ViewGroup.MarginLayoutParams) tvTitle1.getLayoutParams()).leftMargin = nBgLeftMargin;
        ((ViewGroup.MarginLayoutParams) tvTitle1.getLayoutParams()).rightMargin = nBgRightMargin;
        
        ((ViewGroup.MarginLayoutParams) tvTitle2.getLayoutParams()).topMargin = nTopMargin;
        ((ViewGroup.MarginLayoutParams) tvTitle2.getLayoutParams()).leftMargin = nBgLeftMargin;
        ((ViewGroup.MarginLayoutParams) tvTitle2.getLayoutParams()).rightMargin = nBgRightMargin;
        
        ((ViewGroup.MarginLayoutParams) tvTerms1.getLayoutParams()).topMargin = nTopMargin;
        ((ViewGroup.MarginLayoutParams) tvTerms1.getLayoutParams()).leftMargin = nBgLeftMargin;
        ((ViewGroup.MarginLayoutParams) tvTerms1.getLayoutParams()).rightMargin = nBgRightMargin;
        
        ((ViewGroup.MarginLayoutParams) tvTerms2.getLayoutParams()).topMargin = nTopMargin;
        ((ViewGroup.MarginLayoutParams) tvTerms2.getLayoutParams()).leftMargin = nBgLeftMargin;
        ((ViewGroup.MarginLayoutParams) tvTerms2.getLayoutParams()).rightMargin = nBgRightMargin;
        
        ((ViewGroup.MarginLayoutParams) cbTerms1.getLayoutParams()).topMargin = nTopMargin;
        ((ViewGroup.MarginLayoutParams) cbTerms1.getLayoutParams()).leftMargin = nMarginLeft;
        ((ViewGroup.MarginLayoutParams) cbTerms1.getLayoutParams()).rightMargin = nMarginRight;
        
        ((ViewGroup.MarginLayoutParams) cbTerms2.getLayoutParams()).topMargin = nTopMargin;
        ((ViewGroup.MarginLayoutParams) cbTerms2.getLayoutParams()).leftMargin = nMarginLeft*2;
        ((ViewGroup.MarginLayoutParams) cbTerms2.getLayoutParams()).rightMargin = nMarginRight;
	
	}
	
	/**
	 * Sizes the same views for a portrait screen, using a reference design of 720 by 1184 and the
	 * same truncating arithmetic as landView.
	 */
	private void portView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		TextView tvTitle1 = (TextView)findView("tvTitle1","id");
		TextView tvTitle2 = (TextView)findView("tvTitle2","id");
		TextView tvTerms1 = (TextView)findView("tvTerms1","id");
		TextView tvTerms2 = (TextView)findView("tvTerms2","id");
		CheckBox cbTerms1 = (CheckBox)findView("cbTerms1","id");
		CheckBox cbTerms2 = (CheckBox)findView("cbTerms2","id");
		Button btnAgree = (Button)findView("btnAgree","id");
		Button btnTopTitle = (Button)findView("btnTopTitle","id");
		View vLine = findView("vLine","id");
		View vLine1 = findView("vLine1","id");

		// Example on a 1080 by 1920 display: top margin 1920*10/1184 = 16, outer side margins
		// 1080*18/720 = 27, checkbox side margins 105. The checkboxes use half the top margin (8),
		// and the agree button uses a third of it (5).
		int nTopMargin = dm.heightPixels *10 / 1184;
		int nBgLeftMargin = dm.widthPixels * 18 / 720;
		int nBgRightMargin = dm.widthPixels * 18 / 720;
		int nMarginLeft = dm.widthPixels * 70 / 720;
		int nMarginRight = dm.widthPixels * 70 / 720;
		
		// Example: title width 1080*325/720 = 487 and height 1920*65/1184 = 105. Each terms text
		// is 1920*680/1184 = 1102 pixels tall.
		tvTitle1.getLayoutParams().width = dm.widthPixels * 325 / 720;
		tvTitle1.getLayoutParams().height = dm.heightPixels * 65 / 1184;
		
		tvTitle2.getLayoutParams().width = dm.widthPixels * 325 / 720;
		tvTitle2.getLayoutParams().height = dm.heightPixels * 65 / 1184;
		
		tvTerms1.getLayoutParams().width = dm.widthPixels * 325 / 720;
		tvTerms1.getLayoutParams().height = dm.heightPixels * 680 / 1184;
		
		tvTerms2.getLayoutParams().width = dm.widthPixels * 325 / 720;
		tvTerms2.getLayoutParams().height = dm.heightPixels * 680 / 1184;
		
		cbTerms1.getLayoutParams().width = dm.widthPixels * 230 / 720;
		cbTerms1.getLayoutParams().height = dm.heightPixels * 85 / 1184;
		
		cbTerms2.getLayoutParams().width = dm.widthPixels * 230 / 720;
		cbTerms2.getLayoutParams().height = dm.heightPixels * 85 / 1184;
		
		btnAgree.getLayoutParams().width = dm.widthPixels * 400 / 720;
		btnAgree.getLayoutParams().height = dm.heightPixels * 80 / 1184;
		
		btnTopTitle.getLayoutParams().width = dm.widthPixels * 350 / 720;
		btnTopTitle.getLayoutParams().height = dm.heightPixels * 80 / 1184;
		
		vLine1.getLayoutParams().height = dm.heightPixels * 50 / 1184;
		
		vLine.getLayoutParams().height = dm.heightPixels * 630 / 1184;
		
		((ViewGroup.MarginLayoutParams) tvTitle1.getLayoutParams()).topMargin = nTopMargin;
        ((ViewGroup.MarginLayoutParams) tvTitle1.getLayoutParams()).leftMargin = nBgLeftMargin;
        ((ViewGroup.MarginLayoutParams) tvTitle1.getLayoutParams()).rightMargin = nBgRightMargin;
        
        ((ViewGroup.MarginLayoutParams) tvTitle2.getLayoutParams()).topMargin = nTopMargin;
        ((ViewGroup.MarginLayoutParams) tvTitle2.getLayoutParams()).leftMargin = nBgLeftMargin;
        ((ViewGroup.MarginLayoutParams) tvTitle2.getLayoutParams()).rightMargin = nBgRightMargin;
        
        ((ViewGroup.MarginLayoutParams) tvTerms1.getLayoutParams()).topMargin = nTopMargin;
        ((ViewGroup.MarginLayoutParams) tvTerms1.getLayoutParams()).leftMargin = nBgLeftMargin;
        ((ViewGroup.MarginLayoutParams) tvTerms1.getLayoutParams()).rightMargin = nBgRightMargin;
        
        ((ViewGroup.MarginLayoutParams) tvTerms2.getLayoutParams()).topMargin = nTopMargin;
        ((ViewGroup.MarginLayoutParams) tvTerms2.getLayoutParams()).leftMargin = nBgLeftMargin;
        ((ViewGroup.MarginLayoutParams) tvTerms2.getLayoutParams()).rightMargin = nBgRightMargin;
        
        ((ViewGroup.MarginLayoutParams) cbTerms1.getLayoutParams()).topMargin = nTopMargin/2;
        ((ViewGroup.MarginLayoutParams) cbTerms1.getLayoutParams()).leftMargin = nMarginLeft;
        ((ViewGroup.MarginLayoutParams) cbTerms1.getLayoutParams()).rightMargin = nMarginRight;
        
        ((ViewGroup.MarginLayoutParams) cbTerms2.getLayoutParams()).topMargin = nTopMargin/2;
        ((ViewGroup.MarginLayoutParams) cbTerms2.getLayoutParams()).leftMargin = nMarginLeft;
        ((ViewGroup.MarginLayoutParams) cbTerms2.getLayoutParams()).rightMargin = nMarginRight;
        
        ((ViewGroup.MarginLayoutParams) btnAgree.getLayoutParams()).topMargin = nTopMargin/3;

	}
	
	private void resetView(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The orientation comes from the current display size and not from the configuration. A
		// square display takes the portrait branch.
		if(dm.widthPixels>dm.heightPixels){
			landView();
		}else{
			portView();
		}
	}
	
	@Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Takes one View and is public, which is the form a layout onClick handler needs. The
	 * agreement is saved before finish, so it is stored even though the screen closes right after.
	 */
	public void onAgreeClick(View view)
	{
		CometPreferences.saveAgree();
		this.finish();
	}
	   
    @Override
    protected void onCreate(
            final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout is looked up by name, so a layout with this name must exist in the app
        // resources.
        this.setContentView(this.getIdentifier("activity_txwy_passport_terms", "layout"));

        // Runs once, after setContentView, because the views must exist before their layout params
        // can be changed.
        this.resetView();
    }

	@Override
	public boolean onCreateOptionsMenu(
	        Menu menu)
	{
		// Nothing is added to the menu, so returning true shows an empty menu.
		return true;
	}

    @Override
    public boolean onKeyDown(
            final int keyCode,
            final KeyEvent event) 
    {
    	// Returning false for the first back press skips the Activity default handling, so back
    	// does not close this screen. Repeats and other keys still go to super.
    	if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
    	{
    		return false;
    	}
    	
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

        // Sets the shared current activity again on resume, in case other code changed it while
        // this screen was covered.
        CometOptions.appActivity = this;
    }
    
    @Override
    protected void onSaveInstanceState(
            final Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	
    	// Passes the saved state to the FacebookHelper model after the platform has written its
    	// own.
    	FacebookHelper.model().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
    	// Set before super.onStart, so code that runs during start already sees this activity as
    	// current.
    	CometOptions.appActivity = this;
    	
        super.onStart();

        
		// Only a positive drawable id replaces the logo. With 0 or less, the image defined in the
		// layout stays.
		if (CometOptions.logoSrcId > 0)
		{
		    final ImageView imageView = (ImageView) this.findView("imageLogo", "id");
			 
		    final Drawable myDrawable = getResources().getDrawable(
					CometOptions.logoSrcId);
			imageView.setImageDrawable(myDrawable);
			}
		
		TextView textTerms1 = (TextView) this.findView("tvTerms1", "id");
		TextView textTerms2 = (TextView) this.findView("tvTerms2", "id");
		// The terms texts have fixed heights set by landView or portView, so a scrolling movement
		// method lets longer text scroll inside them. This runs on every start, and setting it
		// again does no harm.
		textTerms1.setMovementMethod(ScrollingMovementMethod.getInstance()); 
		textTerms2.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onStop()
    {
        super.onStop();

    }
    
    public void onTermsClick(View view)
    {
    	// Agree is enabled only when both boxes are checked
		boolean checked1 = ((CheckBox) this.findView("cbTerms1", "id")).isChecked();
		// Both boxes are read again on each click, so a click on either box re-evaluates the
		// button state.
		boolean checked2 = ((CheckBox) this.findView("cbTerms2", "id")).isChecked();
		Button btn = (Button) this.findView("btnAgree", "id");
		if (checked1 && checked2) {
			btn.setEnabled(true);
		} else if(!checked1 || !checked2) {
			btn.setEnabled(false);
		}
    }
    
}
