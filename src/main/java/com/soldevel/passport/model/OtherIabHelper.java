/*
 * Runs an in-app purchase through one shared IabHelper. otherPay stores the SKU and caller mark,
 * starts billing setup and queries inventory for that SKU. If an owned purchase is found it is
 * submitted again; otherwise an order id is fetched from the pay server and used as the purchase
 * payload. A finished purchase is posted to the pay server for verification, and then submit2
 * notifies the game delegate and analytics once per order id, logs a consume event and consumes
 * the purchase. Every failure branch shows a coded notice via showFails and calls txwyPayCancelled
 * with the stored mark, so init must run first and the host activity must forward results to
 * handleActivityResult.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.metaps.analytics.Analytics;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.soldevel.passport.model.billing.IabHelper;
import com.soldevel.passport.model.billing.IabResult;
import com.soldevel.passport.model.billing.Inventory;
import com.soldevel.passport.model.billing.Purchase;
import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import it.partytrack.sdk.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherIabHelper {
    /**
     * The single billing helper that all listeners use. init replaces it and dispose sets it to
     * null, and listeners test for null so they stop after disposal.
     */
    private static IabHelper m_OIabHelper = null;
    static final String TAG = "OtherIabHelper";
    /**
     * Activity used for UI-thread posts, resource lookups and launching the purchase flow. Only
     * init sets it, so showFails, getIdentifier and every payment step need init to have run
     * first.
     */
    private static Activity m_octx;
    /**
     * Lazily created instance returned by model(). The static listeners reach the SKU, mark and
     * inventory through it.
     */
    private static OtherIabHelper m_obj = null;
    /**
     * Inventory from the last successful query. submit2 reads SKU details from it, so it must be
     * set before a purchase reaches that step.
     */
    private Inventory m_Inventory = null;
    private String m_sku;
    private String m_mark;
    private String m_svrId;

    /**
     * Returns the model's configured m_pubkey when it is non-empty. Otherwise it picks one of the
     * built-in keys by the model's m_appid, and returns an empty string for any other id.
     */
    public static String getIABPubKey(String appid){
        Activity activity = CometOptions.appActivity;

        // A configured key takes precedence over every built-in key below.
        if (PassportHelper.model(activity).m_pubkey != "" && PassportHelper.model(activity).m_pubkey.length() != 0){
            return PassportHelper.model(activity).m_pubkey;
        }

        if (PassportHelper.model(activity).m_appid.equals("10000000")){
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAouAefRuo6u42wNjV0kbP64u3i6P5wkJoLknmooa/hpekIJdGuFaWDKjyFMMc6hSpJ2qCLCeW1YeB/53dF5a6ICkl5uRKs8QzZo2ddDOgabIJdV3ohd8VrCE9AXzTVvLKLjheYgBYlZYur5IwcBh6Ig7IW6V6IyphEPv/FHwyYwZh0s/0L262WGC//wJmAOUW/4QpYdYRkHe1lUBmiNPjUuhADpPJtbflZ/FbrWSsc5KoN4yC+YnBpZl5Sp7J14xmBwsWKla0wOrSvJPQvUTfis/1N5LDnPdcUaPHzI5BvJLkq7EM6nHCGE7HKR11DuuqpU91j8f2vj4KtFtqw0FgEwIDAQAB";
        }

        if (PassportHelper.model(activity).m_appid.equals("351514")){
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAu/a/lyclJn+GNVqtkg35X5U2I4TfTJJATnd/Lm4MSiO25uT5+PrsOU5K4UeBnyTxVECp5uQfOChReMPEAo49APvkbM0neKG/9zOuApvHylqoa5GdhsQN7T3vypOW6MfQYKu2YhtD86V/tKksDRLblxxKG0hkMOMQ4L5dn6wkrHqW1n7tmLADFEvKm00TlQlBuIpmapWdiXQB90l0h5Megbm4Zp4+Neb6lSwy/CzwjcotKh1e6vEbO1TvCHmysROcH+ycFT9YTi1NOwp20DCva/RYP0YD4vs1YbNvJM4qGmOkDXs4ae0y6LhgKHo4nrqAdAYg4KIRv9yWpip/lfvOnwIDAQAB";
        }

        if (PassportHelper.model(activity).m_appid.equals("151514")){
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAu/a/lyclJn+GNVqtkg35X5U2I4TfTJJATnd/Lm4MSiO25uT5+PrsOU5K4UeBnyTxVECp5uQfOChReMPEAo49APvkbM0neKG/9zOuApvHylqoa5GdhsQN7T3vypOW6MfQYKu2YhtD86V/tKksDRLblxxKG0hkMOMQ4L5dn6wkrHqW1n7tmLADFEvKm00TlQlBuIpmapWdiXQB90l0h5Megbm4Zp4+Neb6lSwy/CzwjcotKh1e6vEbO1TvCHmysROcH+ycFT9YTi1NOwp20DCva/RYP0YD4vs1YbNvJM4qGmOkDXs4ae0y6LhgKHo4nrqAdAYg4KIRv9yWpip/lfvOnwIDAQAB";
        }

        if (PassportHelper.model(activity).m_appid.equals("152314")){
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3LRY94v5+aD6AFHLXWv/F/QDfqH2T+DCTfsAqUKzIfWIK8gvZhuzm5c5prvUXuHwQ4UyURxEJdZNL7YusvbtiIQLWkfvfNHDzMm6KR1B0zAYzoxfpArcMN/HZACOXXaeuA+6W6OvhF/45/h4jV47z+vxx6t9NB1cqJXmyeDbLKyl4N/v/wuLpKQ8YrCPl/90abVJhvvYQWb1WZr3qTLVx6CfdboyZfKjFPNcqvK+ypz+fol3oiNbVmy6vE2pv2vcRmN4ab5KkEFSStCVXIyROD6ytcAAzmrI4qMfLG5M+girnBZ+x46bX0IxcuGLzd/7eHw30mcNonqr+wV1dhaF8QIDAQAB";
        }

        // An unmatched app id yields an empty string, which init passes unchanged to the IabHelper
        // constructor.
        return "";
    }

    /**
     * On success this only logs, because the delegate was already notified in submit2 before
     * consuming. On failure it shows code "03" and cancels with the singleton's mark.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.e(TAG, "Consumption finished. Purchase: " + purchase
                    + ", result: " + result);

            if (!result.isSuccess()) {
                Log.d(TAG, "Error while consuming: " + result);
                showFails("03");
                Log.e(TAG, "sdk txwyPayCancelled start");
                PassportHelper.model(CometOptions.appActivity).m_otherpay_delegete.txwyPayCancelled(model().m_mark);
                Log.e(TAG, "sdk txwyPayCancelled end");
            }


            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * A failed query shows code "04" and cancels. A successful query stores the inventory and then
     * either finishes one pending purchase or starts a new order.
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.e(TAG, "Query inventory finished.");
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                showFails("04");
                Log.e(TAG, "sdk txwyPayCancelled start");
                PassportHelper.model(CometOptions.appActivity).m_otherpay_delegete.txwyPayCancelled(model().m_mark);
                Log.e(TAG, "sdk txwyPayCancelled end");
            }else {
                Log.e(TAG, "Query inventory was successful.");

                // Stored before either branch below, so that submit2 can look up SKU details for a
                // purchase that is being re-submitted.
                model().m_Inventory = inventory;

                /*
                 *
                 * 检查是否有需要消费的订单，只取一个
                 */

                List<String> skuList = inventory.getAllOwnedSkus();

                // Walks the owned SKUs and submits the first one that has a Purchase, then stops.
                // Reaching the end of the list starts the order flow for m_sku instead. With an
                // empty list this happens at i = 0. With owned list [A] and a purchase for A, only
                // A is submitted and no new purchase starts in this pass.
                int i = 0;
                while(true) {
                    if (skuList.size() > i) {
                        String sku = skuList.get(i);

                        Purchase purchase = inventory.getPurchase(sku);
                        if (purchase != null) {
                            Log.d(TAG, "We have " + sku + ". Consuming it.");
                            // Tells the user that an earlier pending purchase is being completed,
                            // using the ERROR_PAY_RETRY string resource.
                            NotifyWnd.show(CometOptions.appActivity.getString( model().getIdentifier("ERROR_PAY_RETRY", "string") ));
                            model().submit(purchase);
                            break;
                        }

                    } else {
                        Log.e(TAG, "Initial inventory query finished.");
                        // getSkuDetails can return null when m_sku is absent from the inventory;
                        // getOrder reports that case as code "10".
                        model().getOrder(inventory.getSkuDetails(model().m_sku));
                        break;
                    }
                    i++;
                }
            }
        }
    };

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static OtherIabHelper model() {
        if (m_obj != null) {
            return m_obj;
        } else {
            m_obj = new OtherIabHelper();
            return m_obj;
        }
    }

    /**
     * Instance listener passed to launchPurchaseFlow by getOrder. A failure resets the click
     * guards and cancels, and a success hands the purchase to submit.
     */
    IabHelper.OnIabPurchaseFinishedListener mOPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,Purchase purchase)
        {
            Log.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            Log.e(TAG, "code is: "+result.getResponse());
            // After dispose this returns without showing a notice or calling the cancel callback.
            if (m_OIabHelper == null) {return;}

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);

                // A user cancellation skips the error notice, but the click reset and
                // txwyPayCancelled below still run.
                if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
                    showFails("02");
                }

                // Re-enable the buttons.
                try {
                    // Resets the click guards of both UI classes so that purchase buttons respond
                    // again. Exceptions from either reset are ignored independently.
                    InventoryActivity.lastClick =0;
                } catch (Exception e) {

                }
                try {
                    SDKTxwyPassport.lastClick =0;
                } catch (Exception e) {

                }

                Log.e(TAG, "sdk txwyPayCancelled start");
                PassportHelper.model(CometOptions.appActivity).m_otherpay_delegete.txwyPayCancelled(m_mark);
                Log.e(TAG, "sdk txwyPayCancelled end");
                return;
            }
            Log.d(TAG, "Purchase successful.");
            Log.d(TAG, "Purchase is " + purchase.getSku() + ". Starting consumption.");
            model().submit(purchase);
        }
    };

    /**
     * Can be called from background threads because it posts to the UI thread. The
     * ERROR_PAY_FAILED string is used as a format with the code as its argument, formatted in
     * CometOptions.lang; for example, code "02" fills the placeholder with 02. It also resets the
     * inventory click guard.
     */
    public static void showFails(final String code){
        Log.e("showFails",code);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                String tips = CometOptions.appActivity.getString(model().getIdentifier("ERROR_PAY_FAILED", "string"));
                NotifyWnd.show(String.format(CometOptions.lang, tips, code));
                InventoryActivity.lastClick =0;
            }
        };
        m_octx.runOnUiThread(run);
    }

    /**
     * On a background thread, wraps the purchase JSON and signature in one JSON object and posts
     * it as a URL-encoded receipt field to the pay host callback. A zero result code continues to
     * submit2; a non-zero code or JSON error shows a notice and cancels.
     */
    private void submit(final Purchase purchase)
    {
        new Thread() {
            public void run() {
                JSONObject param = new JSONObject();
                try {
                    param.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                    param.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                } catch (JSONException e) {
                    e.printStackTrace();

                    showFails("06");
                    Log.e(TAG, "sdk txwyPayCancelled start");
                    PassportHelper.model(CometOptions.appActivity).m_otherpay_delegete.txwyPayCancelled(m_mark);
                    Log.e(TAG, "sdk txwyPayCancelled end");
                    return;
                }
                // The form body is receipt= followed by the URL-encoded text of the JSON object
                // built above.
                String input = String.format(Locale.CHINESE, "receipt=%s", CometPassport.urlencode(param.toString()));
                Log.d(TAG, input);
                String url = String.format(Locale.CHINESE, "http://%s/pay/googleplay/callback.ashx?format=json", CometOptions.getPayHost());
                Log.e(TAG, url);
                JSONObject jsonObject = HttpHelper.post(url, input);
                String ret = "";
                String msg = "";
                try {
                    if (jsonObject.has("ret")) {
                        ret = jsonObject.get("ret").toString();
                    } else if (jsonObject.has("code")) {
                        ret = jsonObject.get("code").toString();
                    }
                    // If the response has neither ret nor code, r stays 0 and the purchase counts
                    // as accepted. For example, {"msg":"ok"} continues to submit2.
                    int r = 0;
                    if (ret.length() != 0) {
                        r = Integer.parseInt(ret);
                    }

                    if (jsonObject.has("msg")) {
                        msg = jsonObject.get("msg").toString();
                    } else if (jsonObject.has("code")) {
                        msg = jsonObject.get("Msg").toString();
                    }

                    Log.d(TAG, "Payment Submit:" + msg);

                    // The server message stands in for the code in the notice. For example,
                    // {"ret":1,"msg":"x"} shows the failure text with x.
                    if (r != 0) {
                        showFails(msg);
                        Log.e(TAG, "sdk txwyPayCancelled start");
                        PassportHelper.model(CometOptions.appActivity).m_otherpay_delegete.txwyPayCancelled(m_mark);
                        Log.e(TAG, "sdk txwyPayCancelled end");
                        return;
                    } else {
                        submit2(purchase);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showFails("07");
                    Log.e(TAG, "sdk txwyPayCancelled start");
                    PassportHelper.model(CometOptions.appActivity).m_otherpay_delegete.txwyPayCancelled(m_mark);
                    Log.e(TAG, "sdk txwyPayCancelled end");
                    return;
                }

            }
        }.start();
    }


    /**
     * Rejects null SKU details or an empty currency with code "10". Otherwise, on a background
     * thread it requests an order id from the pay server and launches the purchase flow with it.
     * It must run on the model() instance, because it reads m_sku and m_mark and passes this
     * instance's purchase listener.
     */
    private void getOrder(final SkuDetails sku)
    {
        Log.e("m_sku",m_sku);
        if (sku == null || sku.getCur().length() == 0){
            showFails("10");
            Log.e(TAG, "sdk txwyPayCancelled start");
            PassportHelper.model(CometOptions.appActivity).m_otherpay_delegete.txwyPayCancelled(m_mark);
            Log.e(TAG, "sdk txwyPayCancelled end");
            return;
        }

        new Thread() {
            public void run() {

                // In order, the fields are amount and currency from the SKU details, then gameId
                // from m_appid, then serverId "0", then passportid from m_appid. After those come
                // username from the URL-encoded device id, an empty mark and level 0.
                String input = String.format(Locale.CHINESE,
                        "amount=%s&currency=%s&cur=3&gameId=%s&serverId=%s&passportid=%s&username=%s&paytype=47&mark=%s&level=%d",
                        sku.getAmount(),sku.getCur(),PassportHelper.model(m_octx).m_appid, "0", PassportHelper.model(m_octx).m_appid,
                        CometPassport.urlencode(DeviceHelper.getDeviceID()),
                        CometPassport.urlencode(""),
                        0
                );

                String url = String.format(Locale.CHINESE, "http://%s/srv/getorder.ashx", CometOptions.getPayHost());
                Log.e(TAG,url+"?"+input);
                JSONObject jsonObject = HttpHelper.post(url, input);
                String strRet = "";
                int ret = 0;

                String strMsg = "";
                String strOrderId = "";

                try {
                    if (jsonObject.has("ret")) {
                        strRet = jsonObject.get("ret").toString();
                    } else if (jsonObject.has("code")) {
                        strRet = jsonObject.get("code").toString();
                    }
                    if (strRet.length() != 0) {
                        ret = Integer.parseInt(strRet);
                    }

                    // A non-zero code shows the server's message as the notice code and cancels
                    // before any purchase flow starts.
                    if (ret != 0) {
                        String strErr = "";
                        if (jsonObject.has("msg")) {
                            strErr = jsonObject.get("msg").toString();
                        } else if (jsonObject.has("code")) {
                            strErr = jsonObject.get("Msg").toString();
                        }
                        showFails(strErr);
                        PassportHelper.model(CometOptions.appActivity).m_otherpay_delegete.txwyPayCancelled(m_mark);
                        Log.e(TAG,strErr);
                        return;
                    }

                    // On success the order id is read from Msg; a missing Msg throws and leads to
                    // code "05". strMsg is then replaced by {"orderid":<id>}, which becomes the
                    // purchase payload.
                    strMsg = jsonObject.get("Msg").toString();
                    strOrderId  = jsonObject.get("Msg").toString();

                    JSONObject jobj = new JSONObject();
                    jobj.put("orderid",strMsg);
                    strMsg = jobj.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                    showFails("05");
                    PassportHelper.model(CometOptions.appActivity).m_otherpay_delegete.txwyPayCancelled(m_mark);
                    return;
                }

                Log.d(TAG,"Order ID :"+strMsg);
                // Uses the app id parsed as an integer as the request code. The result comes back
                // through handleActivityResult into mOPurchaseFinishedListener.
                m_OIabHelper.launchPurchaseFlow(
                        m_octx,
                        m_sku,
                        Integer.parseInt(PassportHelper.model(m_octx).m_appid),
                        mOPurchaseFinishedListener,
                        strMsg
                );
                // Sends a charge request only when an analytics id is configured for this app id.
                // The order id and SKU details are reported with the source "google play".
                String strTalkingDataID = GameInfo.getTalkingDataID(PassportHelper.model(m_octx).m_appid);
                if (strTalkingDataID != "" && strTalkingDataID.length() != 0){
                    Log.e(TAG,"ordid:" + strOrderId);
                    Log.e(TAG,"Title:" + sku.getTitle());
                    Log.e(TAG,"Amount:" + sku.getAmount());
                    Log.e(TAG,"Cur:" + sku.getCur());
                    Log.e(TAG,"TalkingDataAppID:" + strTalkingDataID);

                    TDGAVirtualCurrency.onChargeRequest(strOrderId, sku.getTitle(), sku.getAmount(), sku.getCur(), sku.getAmount(), "google play");
                }
            }
        }.start();
    }

    /**
     * Disposes any earlier helper before building a new one, so only one helper is live. It stores
     * the activity, makes sure the PassportHelper model exists, and builds the helper from the
     * application context and the public key chosen for the app id.
     */
    public void init(Activity activity) {
        if (m_OIabHelper != null) {
            m_OIabHelper.dispose();
            m_OIabHelper = null;
        }
        m_octx = activity;
        PassportHelper.model(activity);//初始化
        m_OIabHelper = new IabHelper(activity.getApplicationContext(), getIABPubKey(PassportHelper.model(activity).m_appid));

        Log.d("pubkey","pubkey" + getIABPubKey(PassportHelper.model(activity).m_appid));
        m_OIabHelper.enableDebugLogging(true);
    }

    /**
     * Stores the SKU and mark for the listeners. Because the static listeners read them through
     * model(), this must be called on that instance. Setup and the inventory query run
     * asynchronously, and their outcomes arrive in the listeners above.
     */
    public void otherPay(final String sku,final String mark) {
        m_sku = sku;
        m_mark = mark;

        Log.e(TAG, "go other");
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        m_OIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.e(TAG, "Setup finished.");

                // Setup failure shows code "01" and cancels with the mark argument directly.
                if (!result.isSuccess()) {
                    // There was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    showFails("01");
                    Log.e(TAG, "sdk txwyPayCancelled start");
                    PassportHelper.model(CometOptions.appActivity).m_otherpay_delegete.txwyPayCancelled(mark);
                    Log.e(TAG, "sdk txwyPayCancelled end");
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (m_OIabHelper == null){ return; }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Queries details for just the requested SKU so that getOrder can find its price
                // and currency in the inventory. Exceptions from starting the query are ignored,
                // and then nothing further runs from this point.
                List<String> skuList = new ArrayList<String>();
                skuList.add(sku);
                try {
                    m_OIabHelper.queryInventoryAsync(true,skuList,mGotInventoryListener);
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * Releases the helper. Afterwards the purchase listener and setup callback stop at their null
     * checks, and handleActivityResult returns false.
     */
    public void dispose(){
        if (m_OIabHelper != null){
            m_OIabHelper.dispose();
            m_OIabHelper = null;
        }
    }

    /**
     * Resolves a resource id by name and type in the activity's package; Android returns 0 when no
     * such resource exists.
     */
    public int getIdentifier(String name, String defType){
        return  m_octx.getApplicationContext().getResources().getIdentifier(name, defType, m_octx.getPackageName());
    }

    /**
     * Returns false when no helper exists, so that the host activity can handle the result itself.
     */
    public boolean handleActivityResult(int requestCode,
                                        int resultCode, Intent data) {
        if(m_OIabHelper == null)
            return false;
        return m_OIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * On the UI thread, looks up the purchased SKU's details in the stored inventory. If the order
     * id differs from the last saved one, it logs a SUBMIT event, notifies the delegate and
     * analytics, and saves the id. Either way it then logs a CONSUME event and consumes the
     * purchase. For example, if order A is saved and its consume fails, a later inventory pass
     * re-submits A: the notifications are skipped, but the consume is tried again.
     */
    private void submit2(final Purchase purchase) {
        new Thread() {
            public void run() {
                m_octx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final SkuDetails detail = model().m_Inventory.getSkuDetails(purchase.getSku());
                        final String orderid = purchase.getOrderId();
                        Log.e("getOrderId","sdk" + orderid);
                        if (!orderid.equals(CometPreferences.getOtherPayId()))
                        {
                            new Thread() {
                                //1st Submit
                                public void run() {
                                    String input = String.format(Locale.CHINESE,
                                            "deviceid=%s&orderid=%s&action=SUBMIT&productid=%s&os=android&appid=%s&sdkver=%s",
                                            CometPassport.urlencode(PassportHelper.model(m_octx).m_advertising_id),
                                            CometPassport.urlencode(orderid),
                                            CometPassport.urlencode(detail.getSku()),
                                            PassportHelper.model(m_octx).m_appid,
                                            CometPassport.urlencode(CometPassport.SDK_Ver)
                                            );
                                    String url = String.format(Locale.CHINESE, "http://%s/srv/logs.ashx", CometOptions.getPayHost());
                                    Log.e(TAG,url+"?"+input);
                                    HttpHelper.post(url, input);
                                }
                            }.start();

                            Log.e(TAG, "sdk txwyDidPay start");
                            // The delegate receives the SKU, amount, currency, a quantity of 1 and
                            // the mark from otherPay.
                            PassportHelper.model(m_octx).m_otherpay_delegete.txwyDidPay(detail.getSku(), detail.getAmount(), detail.getCur(), 1, m_mark);

                            if (GameInfo.getParty(PassportHelper.model(m_octx).m_appid) != null)
                            {
                                Track.payment(detail.getSku(), detail.getAmount(), detail.getCur(), 1);
                            }

                            if (GameInfo.getTyrant(PassportHelper.model(m_octx).m_appid).length() > 0)
                            {
                                // This tracker and the one below get the amount multiplied by 100,
                                // for example 5 becomes 500, while the other calls use the amount
                                // unchanged.
                                TyrantdbGameTracker.onChargeOnlySuccess(orderid,detail.getSku(),detail.getAmount()*100,detail.getCur(),0,"");
                            }

                            if (GameInfo.getMetaps(PassportHelper.model(m_octx).m_appid).length() > 0)
                            {
                                Analytics.trackPurchase(detail.getSku(), detail.getAmount()*100, detail.getCur());
                            }

                            String aFid = GameInfo.getAFId(PassportHelper.model(m_octx).m_appid);
                            if (aFid.length()>0) {
                                // Sets the key before sending tracking, and sets the currency code
                                // before the purchase event that carries the amount as text.
                                AppsFlyerLib.setAppsFlyerKey(aFid);
                                AppsFlyerLib.sendTracking(m_octx);

                                AppsFlyerLib.setCurrencyCode(detail.getCur());
                                AppsFlyerLib.sendTrackingWithEvent(m_octx, "purchase",
                                        "" + detail.getAmount());
                            }

                            String strTalkingDataID = GameInfo.getTalkingDataID(PassportHelper.model(m_octx).m_appid);
                            if (strTalkingDataID != "" && strTalkingDataID.length() != 0){
                                Log.d(TAG,"ordid:" + orderid);
                                Log.d(TAG,"Title:" + detail.getTitle());
                                Log.d(TAG,"Amount:" + detail.getAmount());
                                Log.d(TAG,"Cur:" + detail.getCur());
                                Log.d(TAG,"TalkingDataAppID:" + strTalkingDataID);
                                TDGAVirtualCurrency.onChargeRequest(orderid, detail.getTitle(), detail.getAmount(), detail.getCur(), detail.getAmount(), "google play");
                                TDGAVirtualCurrency.onChargeSuccess(orderid);
                            }

                            Log.e(TAG, "sdk txwyDidPay end");
                            // Saved last, so the comparison above skips this whole block when the
                            // same order id arrives again.
                            CometPreferences.saveOtherPayId(orderid);
                        }


                        // Runs for every submitted purchase, including repeats of an order that
                        // was already reported.
                        new Thread() {
                            //2nd Submit
                            public void run() {
                                String input = String.format(Locale.CHINESE,
                                        "deviceid=%s&orderid=%s&action=CONSUME&productid=%s&os=android&appid=%s&sdkver=%s",
                                        CometPassport.urlencode(PassportHelper.model(m_octx).m_advertising_id),
                                        CometPassport.urlencode(orderid),
                                        CometPassport.urlencode(detail.getSku()),
                                        PassportHelper.model(m_octx).m_appid,
                                        CometPassport.urlencode(CometPassport.SDK_Ver)
                                        );
                                String url = String.format(Locale.CHINESE, "http://%s/srv/logs.ashx", CometOptions.getPayHost());
                                Log.e(TAG,url);
                                Log.e(TAG,input);
                                HttpHelper.post(url, input);
                            }
                        }.start();
                        // Consumes after starting the log thread; the outcome arrives in
                        // mConsumeFinishedListener.
                        m_OIabHelper.consumeAsync(purchase, mConsumeFinishedListener);

                    }
                });
            }
        }.start();
    }
}
