/*
 * Shows a login screen whose views are looked up by resource name at runtime, sizes them with a
 * scale factor chosen by screen orientation, and routes clicks to password, guest, registration
 * and third-party sign-in paths. onCreate inflates the layout, scales it through resetView, and
 * fills a drop-down with usernames kept comma-separated in a private preferences file;
 * onLoginClick adds the typed name to that list through onSaveContent. onStart chooses which
 * third-party buttons are visible from CometOptions.lang, may run autoLogin when the launch intent
 * asks for it, and may open a terms screen. The constructor, onCreate and onResume store this
 * activity in static CometOptions fields so other code can reach the current activity. Most click
 * handlers share a three-second throttle kept in lastClick.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Listens for the drop-down button's click and for item selection in the username popup.
 */
public class MainActivity extends Activity implements View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener{
    private View mRootView;
    private TextView mTView;
    private ImageButton mBtnDropDown;
    /**
     * Popup that lists the saved usernames; it is filled and wired in setupViews.
     */
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Filled from preferences in setupViews, so the position passed to onItemClick indexes this
     * list.
     */
    private List<String> nameList = new ArrayList<String>();
    private EditText username;
    /**
     * Static, so it is shared by every instance; onCreate and onStart read it before doing
     * anything autologin-related.
     */
    private static boolean isAutoLogin = true;
    /**
     * Holds whole seconds, not milliseconds, because checkLastClickTime divides the clock by 1000;
     * starting at 0 lets the first click through.
     */
    public long lastClick = 0;
    /**
     * Name of the private SharedPreferences file whose "username" key holds the comma-separated
     * login names.
     */
    private static final String FILE_NAME = "saveUserName";

    /**
     * Registers the instance in CometOptions before onCreate runs, so static access works from the
     * moment the activity exists.
     */
    public MainActivity() {
        CometOptions.appActivity = this;
        CometOptions.mainActivity = this;
    }


    /**
     * Resolves views by resource name string instead of generated ids; getIdentifier returns 0 for
     * a name that does not exist.
     */
    private View findView(String id,String type){
        return findViewById(getIdentifier(id, type));
    }

    /**
     * The lookup uses this activity's package name, so every named layout, id and string must
     * exist in the app package.
     */
    private int getIdentifier(String id,String type) {
        return getApplicationContext().getResources().getIdentifier (id,type, this.getPackageName());
    }

    /**
     * Returns false when under three whole seconds have passed since the last accepted click.
     * Example: lastClick 100 and a click at 102.9 s gives time 102, difference 2, so it is
     * rejected and lastClick stays 100; a click at 103 s passes and sets lastClick to 103.
     * Rejected clicks never move the window forward.
     */
    private boolean checkLastClickTime() {
        long time = System.currentTimeMillis() / 1000;
        if (time - lastClick < 3) {
            return false;
        }
        lastClick = time;
        return true;
    }

    /**
     * Sizes the login views for landscape by multiplying fixed reference pixel sizes by the factor
     * from getLandViewScale; every product is truncated by the int cast, so with percent 1.5
     * signBtn becomes 462 by 138.
     */
    private void landView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int maxWidth = dm.widthPixels;
        int maxHeight = dm.heightPixels;
        double percent = CometUtility.getLandViewScale(maxWidth,maxHeight);
        Button signBtn = (Button) findView("signBtn", "id");
        Button signUpBtn = (Button) findView("signUpBtn", "id");
        Button btnQQLogin = (Button) findView("btnQQLogin", "id");
        Button btnSinaLogin = (Button) findView("btnSinaLogin", "id");
        Button btnFacebook = (Button) findView("btnFacebook", "id");
        Button btnGoogle = (Button) findView("btnGoogle", "id");

        EditText editUsername = (EditText) findView("editUsername", "id");
        EditText editPassword = (EditText) findView("editPassword", "id");
        RelativeLayout loginForm = (RelativeLayout) findView("loginForm", "id");
        // Margins are set after all sizes because several are derived from sizes. With percent 1:
        // signUpBtn right margin is 554 - 206 - 24 = 324, signBtn left margin is 554 - 308 - 14 =
        // 232, btnGoogle sits at 267 + 520 + 14 = 801 and btnSinaLogin at 267 + 520 + 24 = 811
        // from the left.
        int form_margin_left = (int) (520*percent);
        int signBtn_margin_top = (int) (245*percent);
        int signBtn_margin_right = (int) (24*percent);
        int signUpBtn_margin_left = (int) (14*percent);
        int editUsername_margin_right = (int) (20*percent);
        int editUsername_margin_top = (int) (24*percent);
        int editPassword_margin_top = (int) (130*percent);
        // Every third-party button in landscape shares this top margin, which places them on one
        // row below the form.
        int buttonFacebook_margin_top = (int) (370*percent);
        int buttonQQ_margin_left = (int) (80*percent);

        signBtn.getLayoutParams().width = (int) (308*percent);
        signBtn.getLayoutParams().height = (int) (92*percent);
        signUpBtn.getLayoutParams().width = (int) (206*percent);
        signUpBtn.getLayoutParams().height = (int) (92*percent);
        btnQQLogin.getLayoutParams().width = (int) (420*percent);
        btnQQLogin.getLayoutParams().height = (int) (76*percent);
        btnSinaLogin.getLayoutParams().width = (int) (267*percent);
        btnSinaLogin.getLayoutParams().height = (int) (81*percent);
        btnFacebook.getLayoutParams().width = (int) (267*percent);
        btnFacebook.getLayoutParams().height = (int) (81*percent);
        btnGoogle.getLayoutParams().width = (int) (267*percent);
        btnGoogle.getLayoutParams().height = (int) (81*percent);

        loginForm.getLayoutParams().width = (int) (554*percent);
        loginForm.getLayoutParams().height = (int) (350*percent);

        editUsername.getLayoutParams().width = (int) (514*percent);
        editUsername.getLayoutParams().height = (int) (88*percent);
        // The size is truncated before it is applied, so percent 0.9 gives 13 rather than 13.5.
        editUsername.setTextSize((int) (15*percent));

        editPassword.getLayoutParams().width = (int) (514*percent);
        editPassword.getLayoutParams().height = (int) (88*percent);
        editPassword.setTextSize((int) (15*percent));

        ((ViewGroup.MarginLayoutParams) signUpBtn.getLayoutParams()).leftMargin = signUpBtn_margin_left;
        ((ViewGroup.MarginLayoutParams) signUpBtn.getLayoutParams()).topMargin = signBtn_margin_top;
        ((ViewGroup.MarginLayoutParams) signUpBtn.getLayoutParams()).rightMargin = loginForm.getLayoutParams().width - signUpBtn.getLayoutParams().width - signBtn_margin_right;

        ((ViewGroup.MarginLayoutParams) signBtn.getLayoutParams()).leftMargin = loginForm.getLayoutParams().width - signBtn.getLayoutParams().width - signUpBtn_margin_left;
        ((ViewGroup.MarginLayoutParams) signBtn.getLayoutParams()).topMargin = signBtn_margin_top;
        ((ViewGroup.MarginLayoutParams) signBtn.getLayoutParams()).rightMargin = signBtn_margin_right;

        ((ViewGroup.MarginLayoutParams) loginForm.getLayoutParams()).leftMargin = form_margin_left;
        ((ViewGroup.MarginLayoutParams) editUsername.getLayoutParams()).topMargin = editUsername_margin_top;
        ((ViewGroup.MarginLayoutParams) editUsername.getLayoutParams()).leftMargin = signUpBtn_margin_left;
        ((ViewGroup.MarginLayoutParams) editUsername.getLayoutParams()).rightMargin = editUsername_margin_right;

        ((ViewGroup.MarginLayoutParams) editPassword.getLayoutParams()).topMargin = editPassword_margin_top;
        ((ViewGroup.MarginLayoutParams) editPassword.getLayoutParams()).leftMargin = signUpBtn_margin_left;
        ((ViewGroup.MarginLayoutParams) editPassword.getLayoutParams()).rightMargin = editUsername_margin_right;

        ((ViewGroup.MarginLayoutParams) btnFacebook.getLayoutParams()).leftMargin = form_margin_left;
        ((ViewGroup.MarginLayoutParams) btnFacebook.getLayoutParams()).topMargin = buttonFacebook_margin_top;

        ((ViewGroup.MarginLayoutParams) btnGoogle.getLayoutParams()).leftMargin = btnGoogle.getLayoutParams().width +
                form_margin_left + signUpBtn_margin_left;
        ((ViewGroup.MarginLayoutParams) btnGoogle.getLayoutParams()).topMargin = buttonFacebook_margin_top;

        ((ViewGroup.MarginLayoutParams) btnQQLogin.getLayoutParams()).leftMargin = buttonQQ_margin_left +
                form_margin_left;
        ((ViewGroup.MarginLayoutParams) btnQQLogin.getLayoutParams()).topMargin = buttonFacebook_margin_top;

        ((ViewGroup.MarginLayoutParams) btnSinaLogin.getLayoutParams()).leftMargin = btnSinaLogin.getLayoutParams().width +
                form_margin_left + signBtn_margin_right;
        ((ViewGroup.MarginLayoutParams) btnSinaLogin.getLayoutParams()).topMargin = buttonFacebook_margin_top;

        // The back button is optional in the layout, so its size is applied only when the view is
        // found.
        ImageView llBack = (ImageView) findView("back_btn", "id");
        if (llBack != null) {
            llBack.getLayoutParams().width = (int) (70*percent);
            llBack.getLayoutParams().height = (int) (70*percent);
        }
    }
    /**
     * Same sizing as landView but with the factor from getPortViewScale and portrait reference
     * values; the third-party buttons take image_margin_bottom as their top margin, and the
     * ImageViewTxwy image gets a bottom margin.
     */
    private void portView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int maxWidth = dm.widthPixels;
        int maxHeight = dm.heightPixels;
        double percent = CometUtility.getPortViewScale(maxWidth,maxHeight);
        Button signBtn = (Button) findView("signBtn", "id");
        Button signUpBtn = (Button) findView("signUpBtn", "id");
        Button btnQQLogin = (Button) findView("btnQQLogin", "id");
        Button btnSinaLogin = (Button) findView("btnSinaLogin", "id");
        Button btnFacebook = (Button) findView("btnFacebook", "id");
        Button btnGoogle = (Button) findView("btnGoogle", "id");

        EditText editUsername = (EditText) findView("editUsername", "id");
        EditText editPassword = (EditText) findView("editPassword", "id");
        RelativeLayout loginForm = (RelativeLayout) findView("loginForm", "id");
        ImageView ImageViewTxwy = (ImageView) findView("ImageViewTxwy", "id");
        int form_margin_left = (int) (14*percent);
        int signBtn_margin_top = (int) (245*percent);
        int signBtn_margin_right = (int) (24*percent);
        int signUpBtn_margin_left = (int) (14*percent);
        int editUsername_margin_right = (int) (20*percent);
        int editUsername_margin_top = (int) (22*percent);
        int editPassword_margin_top = (int) (124*percent);
        int buttonFacebook_margin_top = (int) (6*percent);
        int buttonQQ_margin_left = (int) (40*percent);

        // With percent 1 this is 20; the image's bottom margin later becomes 40 - 14 = 26, each
        // term having been truncated separately.
        int image_margin_bottom = (int) (20*percent);

        // With percent 1 signUpBtn's right margin becomes 554 - 206 - 14 = 334, because portrait
        // subtracts signUpBtn_margin_left where landscape subtracts signBtn_margin_right.
        signBtn.getLayoutParams().width = (int) (308*percent);
        signBtn.getLayoutParams().height = (int) (92*percent);
        signUpBtn.getLayoutParams().width = (int) (206*percent);
        signUpBtn.getLayoutParams().height = (int) (92*percent);
        btnQQLogin.getLayoutParams().width = (int) (460*percent);
        btnQQLogin.getLayoutParams().height = (int) (76*percent);
        btnSinaLogin.getLayoutParams().width = (int) (267*percent);
        btnSinaLogin.getLayoutParams().height = (int) (81*percent);
        btnFacebook.getLayoutParams().width = (int) (267*percent);
        btnFacebook.getLayoutParams().height = (int) (81*percent);
        btnGoogle.getLayoutParams().width = (int) (267*percent);
        btnGoogle.getLayoutParams().height = (int) (81*percent);

        loginForm.getLayoutParams().width = (int) (554*percent);
        loginForm.getLayoutParams().height = (int) (350*percent);

        editUsername.getLayoutParams().width = (int) (514*percent);
        editUsername.getLayoutParams().height = (int) (88*percent);
        editUsername.setTextSize((int) (17*percent));

        editPassword.getLayoutParams().width = (int) (514*percent);
        editPassword.getLayoutParams().height = (int) (88*percent);
        editPassword.setTextSize((int) (17*percent));

        ((ViewGroup.MarginLayoutParams) signUpBtn.getLayoutParams()).leftMargin = signUpBtn_margin_left;
        ((ViewGroup.MarginLayoutParams) signUpBtn.getLayoutParams()).topMargin = signBtn_margin_top;
        ((ViewGroup.MarginLayoutParams) signUpBtn.getLayoutParams()).rightMargin = loginForm.getLayoutParams().width - signUpBtn.getLayoutParams().width - signUpBtn_margin_left;

        ((ViewGroup.MarginLayoutParams) signBtn.getLayoutParams()).leftMargin = loginForm.getLayoutParams().width - signBtn.getLayoutParams().width - signUpBtn_margin_left;
        ((ViewGroup.MarginLayoutParams) signBtn.getLayoutParams()).topMargin = signBtn_margin_top;
        ((ViewGroup.MarginLayoutParams) signBtn.getLayoutParams()).rightMargin = signBtn_margin_right;

        ((ViewGroup.MarginLayoutParams) loginForm.getLayoutParams()).leftMargin = form_margin_left;
        ((ViewGroup.MarginLayoutParams) editUsername.getLayoutParams()).topMargin = editUsername_margin_top;
        ((ViewGroup.MarginLayoutParams) editUsername.getLayoutParams()).leftMargin = signUpBtn_margin_left;
        ((ViewGroup.MarginLayoutParams) editUsername.getLayoutParams()).rightMargin = editUsername_margin_right;

        ((ViewGroup.MarginLayoutParams) editPassword.getLayoutParams()).topMargin = editPassword_margin_top;
        ((ViewGroup.MarginLayoutParams) editPassword.getLayoutParams()).leftMargin = signUpBtn_margin_left;
        ((ViewGroup.MarginLayoutParams) editPassword.getLayoutParams()).rightMargin = editUsername_margin_right;

        ((ViewGroup.MarginLayoutParams) btnFacebook.getLayoutParams()).leftMargin = form_margin_left;
        ((ViewGroup.MarginLayoutParams) btnFacebook.getLayoutParams()).topMargin = image_margin_bottom;

        ((ViewGroup.MarginLayoutParams) btnGoogle.getLayoutParams()).leftMargin = btnGoogle.getLayoutParams().width +
                form_margin_left + signUpBtn_margin_left;
        ((ViewGroup.MarginLayoutParams) btnGoogle.getLayoutParams()).topMargin = image_margin_bottom;

        ((ViewGroup.MarginLayoutParams) btnQQLogin.getLayoutParams()).leftMargin = buttonQQ_margin_left +
                form_margin_left;
        ((ViewGroup.MarginLayoutParams) btnQQLogin.getLayoutParams()).topMargin = image_margin_bottom;

        ((ViewGroup.MarginLayoutParams) btnSinaLogin.getLayoutParams()).leftMargin = btnSinaLogin.getLayoutParams().width +
                form_margin_left + signUpBtn_margin_left;
        ((ViewGroup.MarginLayoutParams) btnSinaLogin.getLayoutParams()).topMargin = image_margin_bottom;

        ((ViewGroup.MarginLayoutParams) ImageViewTxwy.getLayoutParams()).bottomMargin = buttonQQ_margin_left - signUpBtn_margin_left;

        ImageView llBack = (ImageView) findView("back_btn", "id");
        if (llBack != null) {
            llBack.getLayoutParams().width = (int) (71*percent);
            llBack.getLayoutParams().height = (int) (71*percent);
        }
    }

    /**
     * Picks the layout from raw pixel dimensions; a square screen, with width equal to height,
     * takes the portrait path.
     */
    private void resetView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int maxWidth = dm.widthPixels;
        int maxHeight = dm.heightPixels;
        if(maxWidth > maxHeight) {
            landView();
        } else {
            portView();
        }
    }

    /**
     * Must run after setContentView. mTView and username both refer to the editUsername field.
     * Each comma-separated piece of the stored "username" string is added to nameList in stored
     * order, and the popup is loaded with that list and position 0.
     */
    private void setupViews() {
        mRootView = findView("mainLayout","id");
        mTView = (TextView) findView("editUsername","id");
        mBtnDropDown = (ImageButton) findView("bt_dropdown","id");
        mBtnDropDown.setOnClickListener(this);
        username = (EditText) findView("editUsername","id");
        SharedPreferences sp = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        String usernameStr = sp.getString("username", "");
        String[] usernamestr = usernameStr.split(",");
        for(int i = 0;i < usernamestr.length;i++){
            nameList.add(usernamestr[i]);
        }
        mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.refreshData(nameList, 0);
        mSpinerPopWindow.setItemListener(this);
    }

    /**
     * Copies the chosen saved name into the username field when pos passes the range check.
     */
    private void setUsername(int pos) {
        if (pos >= 0 && pos <= nameList.size()) {
            String value = nameList.get(pos);
            mTView.setText(value);
        }
    }

    /**
     * Matches the popup width to the username field's current width, which is only known once the
     * layout has been measured.
     */
    private void showSpinWindow() {
        mSpinerPopWindow.setWidth(mTView.getWidth());
        mSpinerPopWindow.showAsDropDown(mTView);
    }

    @Override
    public void onItemClick(int pos) {
        setUsername(pos);
    }

    @Override
    public void onClick(View v) {
        // The dropdown id is looked up again on each click and compared with the clicked view's
        // id.
        if (v.getId() == findView("bt_dropdown","id").getId()) {
            showSpinWindow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is resolved here and again after scaling, both times from the app id
        // returned by PassportHelper.model.
        CometOptions.lang = PassportHelper.GetLang(PassportHelper.model(this).m_appid);
        // 设置为全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(getIdentifier("activity_txwy_passport_main","layout"));
        // Tapping the background hides the soft keyboard.
        final FrameLayout mainLayout = (FrameLayout) findView("mainLayout","id");
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

            }
        });
        // Toggles the keyboard only when restored state carries autologin=true and the static
        // isAutoLogin flag is set.
        if(savedInstanceState != null && savedInstanceState.getBoolean("autologin", false)) {
            if(isAutoLogin) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Needs the inflated layout, because it looks up and resizes views in it.
        resetView();
        // The Facebook helper receives the same lifecycle events from onStart,
        // onSaveInstanceState, onStop and onActivityResult.
        FacebookHelper.model().onCreate(this, savedInstanceState);
        CometOptions.appActivity = this;
        CometOptions.lang = PassportHelper.GetLang(PassportHelper.model(this).m_appid);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @SuppressWarnings("unused")
    public void onFBLoginClick(View v) {
        // The button is disabled after a passing click and re-enabled in onActivityResult,
        // blocking repeats while sign-in is in progress.
        if (checkLastClickTime() == false)
            return;
        ((Button)findView("btnFacebook","id")).setEnabled(false);
        FacebookHelper.model().doLogin(this);
    }

    @SuppressWarnings("unused")
    public void onGoogleLoginClick(View view) {
        if (checkLastClickTime() == false)
            return;
        ((Button)findView("btnGoogle","id")).setEnabled(false);
        // Like the Facebook path, the Google button is disabled until onActivityResult re-enables
        // it.
        GoogleHelper.getUsername(this);
    }

    @SuppressWarnings("unused")
    public void onQQLoginClick(View view) {
        if (checkLastClickTime() == false)
            return;
        // Throttled, but the button is not disabled.
        QqHelper.login(this);
    }

    @SuppressWarnings("unused")
    public void onSinaLoginClick(View view) {
        if (checkLastClickTime() == false)
            return;
        // Opens WebViewActivity with the sign-in URL in the "url" extra; like the other launches
        // here it uses request code 1.
        Intent intent = new Intent();
        intent.putExtra("url", CometPassport.model().getThirdURL("sina"));
        intent.setClass(this, WebViewActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * With either field empty it logs two keys and opens RegActivity; with both filled it signs up
     * directly using the typed values.
     */
    @SuppressWarnings("unused")
    public void onRegClick(View view) {
        if (checkLastClickTime() == false)
            return;
        EditText editUsername = (EditText) findView("editUsername","id");
        EditText editPassword = (EditText) findView("editPassword","id");
        if (editUsername.getText().length() == 0 || editPassword.getText().length() == 0) {
            Log.i("Facebook Hash Key", SDKTxwyPassportEx.getFacebookHashKey(this));
            Log.i("IABPubKey", CometIabHelper.getIABPubKey(PassportHelper.model(CometOptions.appActivity).m_appid));
            startActivityForResult(new Intent(this, RegActivity.class), 1);
        } else
            CometPassport.model().signUp(editUsername.getText().toString(), editPassword.getText().toString(), this);
    }

    /**
     * Not throttled; opens SplashActivity with request code 1.
     */
    @SuppressWarnings("unused")
    public void onTxwyBackClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, SplashActivity.class);
        startActivityForResult(intent, 1);
    }
    /**
     * Checks the username first, then the password, focusing the first empty field and showing its
     * message. If verifyPassword accepts the pair it signs in with the device; otherwise it signs
     * in with the typed credentials, and only this branch records the username through
     * onSaveContent.
     */
    @SuppressWarnings("unused")
    public void onLoginClick(View view) {
        if (checkLastClickTime() == false)
            return;
        EditText editUsername = (EditText) findView("editUsername","id");
        EditText editPassword = (EditText) findView("editPassword","id");
        if (editUsername.getText().length() == 0) {
            editUsername.setFocusable(true);
            editUsername.requestFocus();
            NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier("MSG_INPUT_USERNAME","string")));
        } else if (editPassword.getText().length() == 0) {
            editPassword.setFocusable(true);
            editPassword.requestFocus();
            NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier("MSG_INPUT_PASSWORD","string")));
        } else {
            if (CometPassport.verifyPassword(editUsername.getText().toString(), editPassword.getText().toString()))
                CometPassport.model().signWithDevice(this);
            else {
                CometPassport.model().signIn(this, editUsername.getText().toString(), editPassword.getText().toString());
                onSaveContent();
            }
        }
    }

    /**
     * Throttled guest sign-in, the same call autoLogin uses for the "guest" type.
     */
    public void onGuestLoginClick(View view) {
        if (checkLastClickTime() == false)
            return;
        CometPassport.model().signWithGuest(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        CometOptions.appActivity = this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ((Button)findView("btnFacebook","id")).setEnabled(true);
        if (FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data))
            return;

        ((Button)findView("btnGoogle","id")).setEnabled(true);
        GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Adds the typed username to the stored list only if it is not already there; flag holds the
     * matched index plus one, so 0 means no match. Example: stored "a,b" and typed "c" saves
     * "a,b,c", while typed "b" sets flag 2 and keeps "a,b". A name containing a comma is later
     * split into separate entries by setupViews.
     */
    protected void onSaveContent() {
        super.onStop();
        String srcUsername = username.getText().toString();
        SharedPreferences sp = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        String usernameStr = sp.getString("username", "");
        SharedPreferences.Editor editor = sp.edit();
        if(usernameStr != "") {
            int flag = 0;
            String[] usernamestr = usernameStr.split(",");
            for (int i = 0; i < usernamestr.length; i++) {
                if (usernamestr[i].equals(srcUsername)) {
                    flag = i + 1;
                    break;
                }
            }
            if (flag == 0)
                srcUsername = usernameStr + "," + srcUsername;
            else
                srcUsername = usernameStr;
        }
        editor.putString("username", srcUsername);
        // commit writes synchronously, so the list is on disk before the method returns.
        editor.commit();
    }


    /**
     * A first back press, not an auto-repeat, opens SplashActivity; the event is still passed to
     * the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.setClass(this, SplashActivity.class);
            startActivityForResult(intent, 1);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A positive CometOptions.logoSrcId replaces the logo image; 0 or below keeps the layout
        // default.
        if (CometOptions.logoSrcId > 0) {
            ImageView imageLogo = (ImageView)findView("imageLogo","id");
            Drawable drawable = getResources().getDrawable(CometOptions.logoSrcId);
            imageLogo.setImageDrawable(drawable);
        }
        // When the stored login type is empty, the saved username and password are filled into the
        // form.
        if(CometPreferences.getType().equals("")) {
            ((EditText) findView("editUsername","id")).setText(CometPreferences.getUsername());
            ((EditText) findView("editPassword","id")).setText(CometPreferences.getPassword());
        }
        // The Chinese locale shows only the QQ button; every other locale shows Facebook and
        // Google. The Sina button is hidden in both cases.
        if(CometOptions.lang == Locale.CHINA) {
            ((Button)findView("btnFacebook","id")).setVisibility(View.INVISIBLE);
            ((Button)findView("btnGoogle","id")).setVisibility(View.INVISIBLE);
            ((Button)findView("btnQQLogin","id")).setVisibility(View.VISIBLE);
            ((Button)findView("btnSinaLogin","id")).setVisibility(View.INVISIBLE);
        } else {
            ((Button)findView("btnFacebook","id")).setVisibility(View.VISIBLE);
            ((Button)findView("btnGoogle","id")).setVisibility(View.VISIBLE);
            ((Button)findView("btnQQLogin","id")).setVisibility(View.INVISIBLE);
            ((Button)findView("btnSinaLogin","id")).setVisibility(View.INVISIBLE);
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extra is removed before the attempt so a later onStart with the same intent does not
        // log in again; if autoLogin starts a sign-in, the terms check and the Facebook onStart
        // call are skipped.
        if (bundle != null && bundle.getBoolean("autologin", false) && isAutoLogin) {
            intent.removeExtra("autologin");
            if (autoLogin())
                return;
        }
        // Reuses the launch intent, extras included, and retargets it at TermsActivity when the
        // app needs terms and they have not been agreed.
        if(GameInfo.getIsTerms(PassportHelper.model(this).m_appid) && !CometPreferences.getAgree()) {
            intent.setClass(this, TermsActivity.class);
            startActivityForResult(intent, 1);
        }
        FacebookHelper.model().onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FacebookHelper.model().onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        FacebookHelper.model().onStop();
    }

    /**
     * Chooses the sign-in by the stored type: "fb" uses Facebook, "guest" clears a stored "login"
     * guest marker and then signs in as guest, and otherwise stored credentials that pass
     * verifyPassword sign in with the device. If none apply it opens SplashActivity and returns
     * false; true means a sign-in was started.
     */
    public boolean autoLogin() {
        if (CometPreferences.getType().equals("fb"))
            FacebookHelper.model().doLogin(this);
        else if(CometPreferences.getType().equals("guest")) {
            if(CometPreferences.getGuest().equals("login")) {
                CometPreferences.saveGuest("");
            }
            CometPassport.model().signWithGuest(this);
        }
        else if (CometPassport.verifyPassword(CometPreferences.getUsername(), CometPreferences.getPassword()))
            CometPassport.model().signWithDevice(this);
        else {
            Intent intent = new Intent();
            intent.setClass(this, SplashActivity.class);
            startActivityForResult(intent, 1);
            return false;
        }
        return true;
    }
}
