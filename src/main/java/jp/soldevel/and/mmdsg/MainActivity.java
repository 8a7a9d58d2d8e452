/*
 * Runs the Unity player and offers public Api* methods that report back through
 * UnityPlayer.UnitySendMessage to the object "callbackgo". Each callback name is built as "On" +
 * name + "Callback". The methods wrap the passport SDK (sign-in, sign-out, guest bind, store
 * inventory, purchase, bug report, praise) and a Google Play Games client. For Games requests,
 * ApiCheckConnected stores the wanted action in fields. If the client is not connected it connects
 * first, and onConnected later runs the stored action through CheckShowType. Activity results
 * first trigger a reconnect for the connection-resolution flow and then go to the SDK.
 */
package jp.soldevel.and.mmdsg;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends UnityPlayerActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	
	private static int RC_SIGN_IN = 9001;
	GoogleApiClient mGoogleApiClient;
	private boolean mResolvingConnectionFailure = false;
	private boolean mSignInClicked = false;
	private boolean mAutoStartSignInflow = true;

	/**
	 * These three values are passed to SDKTxwyPassport.setAppInfo by init during onCreate.
	 */
	String appid = "YOUR_APP_ID";
	String appkey = "YOUR_APP_KEY";
	String fuid = "android_jp_mmdsg";
	/**
	 * These are the notification names given to MsgToUnity. "Login" is delivered as
	 * OnLoginCallback.
	 */
	private String LoginNotify = "Login";	
	private String QueryShopListNotify = "QueryShopList";	
	private String NullShopListNotify = "NullShopList";	
	private String TxwyDidPayNotify = "TxwyDidPay";
	
	/**
	 * Pending Games request state, set by ApiCheckConnected and read by CheckShowType. showStr
	 * selects the action.
	 */
	public String showStr = "";
	public String ach_id = "";
	public int ach_request = 0;
	public String rank_id = "";
	public long rank_power = 0;
	public int rank_request = 0;
	
	private String StrTest = "TestGat";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The client is only built here. It connects later through ApiConnectGoogle,
		// onConnectionSuspended or the resolution result, and onStop disconnects it.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.build();
		
		init();
	}
	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A failure with a resolution starts it under request code 9988, and onActivityResult
		// reconnects if that returns RESULT_OK. If the intent cannot be sent, it reconnects at
		// once. A failure without a resolution is ignored.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 9988);
			} catch (IntentSender.SendIntentException e) {
				mGoogleApiClient.connect();
			}
		}

	}

	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	private void init()
	{
		SDKTxwyPassport.setAppInfo(MainActivity.this, appid, appkey, fuid);
	}
	
	public void ApiLogin()
	{
		// After a successful sign-in, the passport info is read back. Null info means Unity gets
		// no login callback.
		SDKTxwyPassport.signIn(this, new SDKTxwyPassport.SignInDelegete() {
			
			@Override
			public void txwyDidPassport() {
				SDKTxwyPassportInfo info = SDKTxwyPassport.getPassportInfo(MainActivity.this);
				if(info != null)
					OnLogin(info);
			}
		});
	}
	
	public void ApiSignOut()
	{
		// The SDK call is made on the UI thread of Unity's current activity, which must be this
		// MainActivity class or the cast throws.
		final MainActivity currentActivity = (MainActivity) UnityPlayer.currentActivity;
		currentActivity.runOnUiThread(new Runnable() {
			public void run(){
				SDKTxwyPassport.signOut(currentActivity);
			}
		});
	}
	
	public void ApiGuestBind()
	{
		final MainActivity currentActivity = (MainActivity) UnityPlayer.currentActivity;
		currentActivity.runOnUiThread(new Runnable() {
			public void run(){
				SDKTxwyPassport.guestBind(currentActivity);
			}
		});
	}
	
	/**
	 * new URL can throw MalformedURLException, hence the throws clause.
	 */
	public void ApiTextShare() throws Exception
	{
		String content = "这是测试分享";
		URL urls = new URL("http://www.baidu.com");
		SDKTxwyPassport.shareToLine(this, content, urls);
	}
	
	public void ApiQueryShopList(String sid, String str, String mark)
	{
		// Takes a comma-separated SKU list, so "a,b" becomes ["a","b"]. An empty string becomes
		// one empty SKU, not an empty list.
		String[] skus = str.split(",");
		List<String> strlist = new ArrayList<String>();
		for(String s : skus)
			strlist.add(s);
		
		SDKTxwyPassportEx.googleInventory(this, sid, strlist, mark, new SDKTxwyPassportEx.InventoryDelegete(){
			public void txwyDidInventory( final List inventory )
			{
				String tempStr = "";
				Object[] objs = inventory.toArray();
				// Each non-null item becomes sku:type:price:amount:cur:title:description, and
				// items are joined by "_", e.g. "s1:...:d1_s2:...:d2". If every item is null or
				// the list is empty, no message at all is sent.
				for(int i = 1; i <= objs.length; i++){
					SkuDetails d = (SkuDetails) inventory.toArray()[i-1];
					if(d != null){			
						if(tempStr == ""){
							tempStr = tempStr + d.getSku() + ":" + d.getType() + ":" + d.getPrice() + ":" + d.getAmount() + ":" + d.getCur() + ":" + d.getTitle() + ":" + d.getDescription();
						}else{
							tempStr = tempStr + "_" + d.getSku() + ":" + d.getType() + ":" + d.getPrice()+ ":" + d.getAmount() + ":"+ d.getCur() + ":" + d.getTitle() + ":" + d.getDescription();
						}
					}					
				}	
				if(tempStr != ""){
					MsgToUnity(QueryShopListNotify, tempStr);
				}				
			}
			// The SDK calls this no-argument overload when there is no inventory, and Unity then
			// gets OnNullShopListCallback with an empty message.
			public void txwyDidInventory()
			{
				MsgToUnity(NullShopListNotify, "");
			}
		});
	}
	
	public void ApiBuyShop(final String product_id, final String sid, final String mark, final int exceptionKeepGoods)
	{
		final MainActivity currentActivity = (MainActivity) UnityPlayer.currentActivity;
		currentActivity.runOnUiThread(new Runnable() {
			public void run(){
				SDKTxwyPassport.payWithProductIDv2(currentActivity, product_id, sid, mark, exceptionKeepGoods, new SDKTxwyPassport.PassportPayDelegete() {
					
					@Override
					public void txwyWillPay(String productID, Number price, String productName, Number point) {
						
					}
					
					@Override
					public void txwyDidPay(String productID, Number price, String productName, Number point, String reserved) {
						MsgToUnity(TxwyDidPayNotify, "");
					}
					
					@Override
					public void txwyDidBindAdExchange(String productID, Number price, String productName, Number point) {
					}

					@Override
					public void txwyPayCancelled(String reserved) {
					}
				});
			}
		});
		
	}
	
    private void OnLogin(SDKTxwyPassportInfo info)
    {
    	PassportClass pc = new PassportClass();
    	pc.uid = info.uid;
    	pc.uname = info.uname;
    	pc.sid = info.sid;
    	// isGuest is sent as 1 or 0 in the JSON rather than true/false. The fastjson string built
    	// from PassportClass's public fields goes to OnLoginCallback.
    	pc.isGuest = info.isGuest ? 1 : 0;
    	String ret = JSON.toJSONString(pc);
    	MsgToUnity(LoginNotify, ret);
    }	
    
    /**
     * The int rank_power is widened into the long field passed later to submitScore.
     */
    public void ApiCheckConnected(String str, String ach_id, int ach_request, String rank_id, int rank_power, int rank_request)
    {
    	showStr = str;
    	this.ach_id = ach_id;
    	this.ach_request = ach_request;
    	this.rank_id = rank_id;
    	this.rank_power = rank_power;
    	this.rank_request = rank_request;
    	
    	Log.i("unity", "ApiCheckConnected");
    	Log.i("unity", showStr);
    	
    	// When already connected, the request runs now. Otherwise it waits for onConnected, which
    	// calls CheckShowType with the stored fields.
    	if(mGoogleApiClient.isConnected())
    	{
    		CheckShowType();
    	}
    	else
    	{
    		ApiConnectGoogle();
    	}
    }
    
    public void ApiConnectGoogle()
    {
    	mGoogleApiClient.connect();
    }
    
	@Override
	public void onConnected(Bundle connectionHint) 
	{
		CheckShowType();
    }
	
	public void CheckShowType()
	{
    	// An unknown showStr does nothing. A request is handled once: showStr is cleared, so a
    	// later onConnected does not replay it.
    	if(showStr.equals("GatShowAchievement"))
    	{
    		ApiShowAchievement(ach_request);
    	}
    	else if(showStr.equals("GatUpdateAchievement")) 
    	{
    		ApiUpdateAchievement(ach_id);
    	}
    	else if(showStr.equals("GatShowRanking"))
    	{
    		ApiShowRanking(rank_id, rank_request);
    	}
    	else if(showStr.equals("GatUpdateRanking"))
    	{
    		ApiUpdateRanking(rank_id, rank_power);
    	}
    	showStr = "";
	}
	
	public void ApiUpdateAchievement(String my_achievement_id)
	{
		Games.Achievements.unlock(mGoogleApiClient, my_achievement_id);
	}
	
	public void ApiShowAchievement(int request_code)
	{		
		// The request code comes from the caller, and the result ends up in onActivityResult,
		// where the SDK sees it before super.
		startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), request_code);
	}

	public void ApiUpdateRanking(String rank_id, long rank_power)
	{
		// submitScore uses the connected client, so it is reached only through CheckShowType after
		// a connection.
		Games.Leaderboards.submitScore(mGoogleApiClient, rank_id, rank_power);
	}
	
	public void ApiShowRanking(String rank_id, int request_code)
	{
		startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, rank_id), request_code);
	}
	
	public void ApiBugReport(String sid, String uid, String uname)
	{
		SDKTxwyPassport.bugReport(this, sid, uid, uname);
    }
    
    public void ApiPraise(String sid, String uid)
    {
    	SDKTxwyPassport.iLikeWithSvrID(this,sid,uid, new SDKTxwyPassport.ILikeDelegete() {
			
			@Override
			public void islogin(boolean iflogin) {
			}
		});
    }
    
	
	public void TestFun()
	{
		// Sends the fixed StrTest text to Fun1 on "callbackgo".
		UnityPlayer.UnitySendMessage("callbackgo", "Fun1", StrTest );
	}
	
	public void TestFun2(SDKTxwyPassportInfo info)
	{
		UnityPlayer.UnitySendMessage("callbackgo", "Fun2", info.sid );
	}
	
	/**
	 * For example, "TxwyDidPay" calls OnTxwyDidPayCallback on the Unity object "callbackgo".
	 */
	public static void MsgToUnity(String funString, String msg)
	{
		String unityFunction = "On" + funString + "Callback"; 
		UnityPlayer.UnitySendMessage("callbackgo", unityFunction, msg);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // The SDK gets every result first, and super runs only if the
	    // SDK did not handle it.
	    if (requestCode == 9988 && resultCode == RESULT_OK) {
	    	// 9988 is the resolution started in onConnectionFailed. Reconnecting here does not
	    	// stop the same result from going on to the SDK check.
	    	mGoogleApiClient.connect();
	    }
	    
	    if(!SDKTxwyPassportEx.handleActivityResult(requestCode, resultCode, intent))
	    {
	    	super.onActivityResult(requestCode, resultCode, intent);
	    }
	}
	
	/**
	 * Sets the sign-in flag and starts a Games connection. signOutclicked clears the flag and
	 * signs out of Games.
	 */
	private void  signInClicked() {
		mSignInClicked = true;
		mGoogleApiClient.connect();
	}

	private void signOutclicked() {
		mSignInClicked = false;
		Games.signOut(mGoogleApiClient);
	}
    
	/**
	 * Defines the JSON shape sent in OnLoginCallback. Field names become the JSON keys, so
	 * renaming one changes what Unity receives.
	 */
	public class PassportClass
	{
		public int uid;
		public String uname;
		public String sid;
		public int isGuest;
	}
}
