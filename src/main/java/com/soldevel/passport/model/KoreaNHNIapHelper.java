/*
 * Runs one purchase through the NHN store payment activity and confirms it with a game pay server.
 * onCreate starts the store SDK with a key chosen by account name and reads server, product and
 * mark from the intent extras. It then either resubmits a saved, unconfirmed payment sequence or
 * asks the store for product info. onReceivedProductInfos takes the store price, getOrder gets an
 * order id from the pay server on a worker thread and calls requestPayment, and onPaymentCompleted
 * saves the payment sequence and passes it to submit. submit, then submit2, confirm the payment,
 * report it to the delegate and trackers on the UI thread, clear the saved record and close the
 * activity. Failures go through showFails and PayCancelled, and all steps share state through
 * PassportHelper.model(CometOptions.appActivity), which onCreate points at this activity.
 */
package com.soldevel.passport.model;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.metaps.analytics.Analytics;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import it.partytrack.sdk.Track;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store activity for a single purchase; its public fields are filled from the intent extras in
 * onCreate before any request is made.
 */
public class KoreaNHNIapHelper extends NIAPActivity {
    final static String TAG = "KoreaNHNIapHelper";
    /**
     * Server id, product id and mark from the launching intent; submit uses m_productId rather
     * than a product id returned by the server.
     */
    public String m_svrId;
    public String m_productId;
    public String m_mark;

    /**
     * Asks the pay server for an order id and then starts the store payment; called from
     * onReceivedProductInfos with the price the store reported, so price is in the store's units.
     */
    private void getOrder(final String svrId, final String productID, final String mark, final int price) {
        Log.d(TAG, "getOrder svrId :" + svrId);
        Log.d(TAG, "getOrder productID :" + productID);
        Log.d(TAG, "getOrder mark :" + mark);
        Log.d(TAG, "getOrder price :" + price);

        // An empty product id stops here with error code 10, before any network call or thread is
        // started.
        if (productID == null || productID.length() == 0) {
            showFails("10");
            PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
            return;
        }
        new Thread() {
            public void run() {

                // With price 1100 the body starts "amount=1100&currency=&cur=7&gameId=..."; the
                // currency field is left empty and uid is formatted as an integer, so m_uid must
                // be a decimal string.
                String body = String.format(Locale.CHINESE, "amount=%s&currency=%s&cur=7&gameId=%s&serverId=%s&passportid=%d&username=%s&paytype=74&mark=%s&level=%d",
                        price + "", "", PassportHelper.model(CometOptions.appActivity).m_appid, svrId, Integer.parseInt(PassportHelper.model(CometOptions.appActivity).m_uid), CometPassport.urlencode(PassportHelper.model(CometOptions.appActivity).m_uname), CometPassport.urlencode(mark), PassportHelper.model(CometOptions.appActivity).m_incoming_pay_level);
                String action = String.format(Locale.CHINESE, "http://%s/srv/getorder.ashx", CometOptions.getPayHost());
                Log.d(TAG, action + "?" + body);
                JSONObject result = HttpHelper.post(action, body);
                String retStr = "";
                int ret = 0;
                String orderID = "";
                String paidOrderStr = "";
                try {
                    // Status comes from "ret", or else "code"; if neither key is present retStr
                    // stays empty and ret stays 0, which is treated as success.
                    if (result.has("ret")) {
                        retStr = result.get("ret").toString();
                    } else if (result.has("code")) {
                        retStr = result.get("code").toString();
                    }
                    if (retStr.length() != 0)
                        ret = Integer.parseInt(retStr);

                    // Any non-zero status shows the server message, reports a cancel and ends the
                    // thread without requesting payment.
                    if (ret != 0) {
                        String msg = "";
                        if (result.has("msg"))
                            msg = result.get("msg").toString();
                        else if (result.has("code"))
                            msg = result.get("Msg").toString();

                        showFails(msg);
                        PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
                        Log.d(TAG, msg);
                        return;
                    }

                    // On success the order id is read from the "Msg" key, e.g.
                    // {"ret":0,"Msg":"A123"} gives "A123"; if the key is missing, get throws
                    // JSONException and the flow ends with code 05.
                    orderID = result.get("Msg").toString();

                    // paidOrderStr is only logged; the order id passed on is the plain orderID
                    // string.
                    JSONObject paidOrder = new JSONObject();
                    paidOrder.put("orderid", orderID);
                    paidOrderStr = paidOrder.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                    showFails("05");
                    PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
                    return;
                }

                Log.d(TAG, "Order ID :" + paidOrderStr);

                {   // single sdk will pay.
                    Log.d(TAG, "sdk txwyWillPay start");
                    // The delegate is told a payment is about to start, in KRW with quantity 1,
                    // before the store screen opens.
                    PassportHelper.model(CometOptions.appActivity).m_passport_delegete.txwyWillPay(productID, price, "KRW", 1);
                    Log.d(TAG, "sdk txwyWillPay end");
                }

                final String orderId2 = orderID;
                // The TalkingData charge request is sent only when an id is configured for this
                // app.
                String appid = GameInfo.getTalkingDataID(PassportHelper.model(CometOptions.appActivity).m_appid);
                if (appid != "" && appid.length() != 0) {
                            Log.d(TAG, "ordid:" + orderId2);
                            Log.d(TAG, "Title:" + productID);
                            Log.d(TAG, "Amount:" + price);
                            Log.d(TAG, "TalkingDataAppID:" + appid);
                            TDGAVirtualCurrency.onChargeRequest(orderId2, productID, price, "KRW", price, "NHN play");
                }

                    Log.d(TAG, "requestPayment:");
                    Log.d(TAG, "productID:" + productID);
                    Log.d(TAG, "price:" + price);
                    Log.d(TAG, "orderId2:" + orderId2);
                    // Hands product, price and server order id to the store SDK; the outcome
                    // arrives through the callback overrides below, not as a return value.
                    requestPayment(productID, price, orderId2);

            }
        }.start();
    }

    /**
     * Confirms a store payment sequence with the pay server on a worker thread; called for a fresh
     * payment from onPaymentCompleted and for a saved one from onCreate.
     */
    private void submit(final String paymentSeq) {
        new Thread() {
            public void run() {

                String body = String.format(Locale.CHINESE, "paymentseq=%s&gid=%s", CometPassport.urlencode(paymentSeq), PassportHelper.model(CometOptions.appActivity).m_appid);
                String action = String.format(Locale.CHINESE, "http://%s/pay/naver/callback.ashx", CometOptions.getPayHost());
                Log.d(TAG, action + "?" + body);
                JSONObject result = HttpHelper.post(action, body);

                String retStr = "";
                int ret = 0;
                String price2 = "";
                String orderID = "";
                try {
                    if (result.has("ret")) {
                        retStr = result.get("ret").toString();
                    } else if (result.has("code")) {
                        retStr = result.get("code").toString();
                    }

                    if (retStr.length() != 0)
                        ret = Integer.parseInt(retStr);

                    String msg = "";
                    if (result.has("msg"))
                        msg = result.get("msg").toString();
                    else if (result.has("code"))
                        msg = result.get("Msg").toString();

                    Log.d(TAG, "Payment Submit:" + msg);


                    // On a non-zero status the saved sequence is not cleared, because only submit2
                    // clears it, so the next onCreate retries the same sequence.
                    if (ret != 0) {
                        showFails(msg);
                        PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
                        return;
                    }

                    if (result.has("orderid"))
                        orderID = result.get("orderid").toString();
                    if (result.has("price"))
                        price2 = result.get("price").toString();

                    Log.d(TAG, "price:" + price2);

                    // A mark returned by the server replaces the shared model's mark, which
                    // PayCancelled reports later.
                    if (result.has("mark")) {
                        PassportHelper.model(CometOptions.appActivity).m_mark = result.get("mark").toString();
                        Log.d(TAG, "mark1:" + PassportHelper.model(CometOptions.appActivity).m_mark);
                    }
                    // submit2 runs on this worker thread, so its first post blocks here rather
                    // than on the UI thread.
                    submit2(m_productId, orderID, price2);

                } catch (JSONException e) {
                    e.printStackTrace();
                    showFails("07");
                    PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
                }

            }
        }.start();
    }

    /**
     * Logs the SUBMIT step, then reports success on the UI thread; price must be a decimal integer
     * string, since Integer.valueOf is applied to it there.
     */
    private void submit2(final String productID, final String orderid, final String price) {
        String body = String.format(Locale.CHINESE, "deviceid=%s&orderid=%s&action=SUBMIT&productid=%s&os=android&appid=%s&sdkver=%s",
                CometPassport.urlencode(PassportHelper.model(CometOptions.appActivity).m_advertising_id),
                CometPassport.urlencode(orderid),
                CometPassport.urlencode(productID),
                PassportHelper.model(CometOptions.appActivity).m_appid,
                CometPassport.urlencode(CometPassport.SDK_Ver));
        String action = String.format(Locale.CHINESE, "http://%s/srv/logs.ashx", CometOptions.getPayHost());
        Log.d(TAG, action + "?" + body);
        // The response of the log post is ignored; the flow continues whatever it returns.
        HttpHelper.post(action, body);


        // CometOptions.appActivity is this activity after onCreate, so the reporting and the
        // finish call below run on its UI thread.
        CometOptions.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                {   // single sdk
                    Log.d(TAG, "sdk txwyDidPay start");
                    // Passes the m_mark field taken from the intent extras, not the model mark
                    // that submit may have replaced.
                    PassportHelper.model(CometOptions.appActivity).m_passport_delegete.txwyDidPay(productID, Integer.valueOf(price), "KRW", 1, m_mark);
                    {   /* START partytrack */
                        String[] appid = GameInfo.getParty(PassportHelper.model(CometOptions.appActivity).m_appid);
                        if (appid != null) {
                            Track.payment(productID, Integer.valueOf(price).intValue(), "KRW", 1);
                        }
                    } /* END partytrack */
                    {   /* START tyrantdb */
                        String appid = GameInfo.getTyrant(PassportHelper.model(CometOptions.appActivity).m_appid);
                        if (appid.length() > 0) {
                            // The amount is multiplied by 100 for this tracker, so a price of 1100
                            // is sent as 110000; the metaps call below does the same.
                            TyrantdbGameTracker.onChargeOnlySuccess(orderid, productID, Integer.valueOf(price).intValue() * 100, "KRW", 0, "");
                        }
                    }   /* END tyrantdb */
                    {   /* START metaps */
                        String appid = GameInfo.getMetaps(PassportHelper.model(CometOptions.appActivity).m_appid);
                        if (appid.length() > 0) {
                            Analytics.trackPurchase(productID, Integer.valueOf(price).intValue() * 100, "KRW");
                        }
                    }   /* END metaps */
                    {   /* START Appsflyer */
                        String appid = GameInfo.getAFId(PassportHelper.model(CometOptions.appActivity).m_appid);
                        if (appid.length() > 0) {
                            // The key is set and base tracking sent before the purchase event, so
                            // the event goes out under this app's key.
                            AppsFlyerLib.setAppsFlyerKey(appid);
                            AppsFlyerLib.sendTracking(CometOptions.appActivity);
                            AppsFlyerLib.setCurrencyCode("KRW");
                            AppsFlyerLib.sendTrackingWithEvent(CometOptions.appActivity, "purchase", "price");
                        }


                    }   /* END Appsflyer */

                    String talkingDataId = GameInfo.getTalkingDataID(PassportHelper.model(CometOptions.appActivity).m_appid);
                    if (talkingDataId != "" && talkingDataId.length() != 0) {
                                Log.d(TAG, "ordid:" + orderid);
                                Log.d(TAG, "Title:" + productID);
                                Log.d(TAG, "Amount:" + price);
                                Log.d(TAG, "TalkingDataAppID:" + talkingDataId);
                                TDGAVirtualCurrency.onChargeSuccess(orderid);
                    }

                    // google conversion.
                    GameInfo.getGoogleConversion(CometOptions.appActivity, PassportHelper.model(CometOptions.appActivity).m_appid, price);
                    {   // clear the pending payment record.
                        // This is the only place the saved sequence is removed, so a failure at
                        // any earlier step leaves it for the retry in onCreate.
                        CometPreferences.clearPayforNHN();
                    }
                    Log.d(TAG, "sdk txwyDidPay end");
                }

                // The CONSUME log post runs on its own thread rather than the UI thread this
                // Runnable is on.
                new Thread() {
                    public void run() {
                        String body2 = String.format(Locale.CHINESE, "deviceid=%s&orderid=%s&action=CONSUME&productid=%s&os=android&appid=%s&sdkver=%s",
                                CometPassport.urlencode(PassportHelper.model(CometOptions.appActivity).m_advertising_id),
                                CometPassport.urlencode(orderid),
                                CometPassport.urlencode(productID),
                                PassportHelper.model(CometOptions.appActivity).m_appid,
                                CometPassport.urlencode(CometPassport.SDK_Ver));
                        String action2 = String.format(Locale.CHINESE, "http://%s/srv/logs.ashx", CometOptions.getPayHost());
                        Log.d(TAG, action2 + "?" + body2);
                        HttpHelper.post(action2, body2);
                    }
                }.start();

                // The activity closes without waiting for the CONSUME post to finish.
                finish();
            }
        });
    }

    /**
     * Reports a cancel with the shared model's m_mark, whatever mark is passed in, and closes the
     * activity; used by every failure path here.
     */
    public void PayCancelled(String mark) {

        CometPassport.model().passportPayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
        finish();
    }

    /**
     * Looks up a resource id by name in the app package at runtime; Resources.getIdentifier
     * returns 0 when the name is not found.
     */
    public int getIdentifier(String name, String type) {
        return getApplicationContext().getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These assignments must come first, since every later model lookup, showFails and submit2
        // go through CometOptions.appActivity.
        CometOptions.appActivity = this;
        CometOptions.InviteActivity = this;
        setContentView(getIdentifier("activity_txwy_passport_fbdialog", "layout"));

        // From the branch below, res holds the store app id at index 0, the test key at 1 and the
        // live key at 2.
        final String[] res = GameInfo.getKoreaNHNAppid(PassportHelper.model(this).m_appid);


        // test accounts use the test key
        if (PassportHelper.model(CometOptions.appActivity).m_uname.equals("testuser13") || PassportHelper.model(CometOptions.appActivity).m_uname.equals("testuser14")
                || PassportHelper.model(CometOptions.appActivity).m_uname.equals("testuser15") || PassportHelper.model(CometOptions.appActivity).m_uname.equals("testuser16")
                || PassportHelper.model(CometOptions.appActivity).m_uname.equals("testuser17") || PassportHelper.model(CometOptions.appActivity).m_uname.equals("testuser18") || PassportHelper.model(CometOptions.appActivity).m_uname.equals("testuser99")) {
            Log.d(TAG, "NHN id test:" + res[0]);
            Log.d(TAG, "NHN key test:" + res[1]);
            initialize(res[0], res[1]);
        } else {
            initialize(res[0], res[2]);
            Log.d(TAG, "NHN id res:" + res[0]);
            Log.d(TAG, "NHN key res:" + res[2]);
        }
        Bundle options = getIntent().getExtras();
        m_svrId = options.getString("svrId");
        m_mark = options.getString("mark");
        m_productId = options.getString("productID");
        // The mark is copied into the shared model so PayCancelled reports it even before the
        // server sends one.
        PassportHelper.model(this).m_mark = m_mark;

        // A non-empty saved sequence means an earlier payment finished in the store but was never
        // confirmed; a retry notice is shown and that sequence is resubmitted instead of starting
        // a new purchase.
        String paymentSeq = CometPreferences.getPayforNHN();
        if (paymentSeq.length() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NotifyWnd.show(KoreaNHNIapHelper.this.getString(getIdentifier("ERROR_PAY_RETRY", "string")));
                }
            });
            submit(paymentSeq);
        } else {
            pay(m_svrId, m_productId, m_mark);
        }
    }

    // --------------------------------------
    // Callback calls
    // --------------------------------------

    @Override
    public void onError(NIAPResult niapresult) {
        // onError only shows a toast; it neither reports a cancel nor closes the activity.
        if (niapresult == null) {
            Toast.makeText(this, "결과값이 비었습니다. [Result=NULL]", Toast.LENGTH_LONG).show();
            return;
        }
        String message = "알 수 없는 오류가 발생하였습니다.";
        String code = "ERS999";

        // If either key is missing or the result is not JSON, code is reset to ERS999; when only
        // "message" is missing, the default message stays and the parsed code is overwritten.
        try {
            JSONObject obj = new JSONObject(niapresult.getResult());
            code = obj.getString("code");
            message = obj.getString("message");
        } catch (Exception e) {
            code = "ERS999";
        }

        Toast.makeText(this, message + "[" + code + "]", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPaymentCanceled(NIAPResult result) {

        Log.d(TAG, "onPaymentCompleted:" +result.getResult().toString());
        // A cancel in the store screen reports the cancel and closes the activity.
        PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
    }

    @Override
    public void onPaymentCompleted(NIAPResult result) {

        try {
            JSONObject obj = new JSONObject(result.getResult());
            JSONObject receipt = obj.getJSONObject("receipt");

            // The sequence is saved before submit so that, if confirmation fails or the app exits,
            // onCreate can resubmit it; a parse error here is only printed and the activity stays
            // open.
            String paymentSeq = receipt.getString("paymentSeq");
            CometPreferences.savePayforNHN(paymentSeq);

            submit(paymentSeq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "onPaymentCompleted:" +result.getResult().toString());

    }

    @Override
    public void onReceivedLicenses(NIAPResult result) {
        // Licence and receipt callbacks just close the activity.
        finish();
    }

    @Override
    public void onReceivedPaymentSeq(NIAPResult result) {

    }

    @Override
    public void onReceivedProductInfos(NIAPResult result) {

        Log.d(TAG, "onReceivedProductInfos:" +result.getResult());

        if (result == null) {
            PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
            return;
        }
        String message = "";

        try {

            JSONObject obj = new JSONObject(result.getResult());
            // "valid" is read as a string and parsed again as an array below; a non-null first
            // entry in "invalid" means the product was rejected.
            String validInfos = obj.getString("valid");
            JSONArray invalidInfos = obj.getJSONArray("invalid");
            if (!invalidInfos.isNull(0)) {
                // The store's errorMessage for the first rejected product is shown before
                // cancelling.
                message = invalidInfos.getJSONObject(0).getString("errorMessage");
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
                return;
            }
            if (!validInfos.isEmpty()) {
                Log.d("a",validInfos);
                JSONArray payrst = new JSONArray(validInfos);
                // The first valid product's price is used, e.g. "1100" becomes 1100 for getOrder;
                // a non-numeric price throws and lands in the catch, which shows an empty message
                // and cancels.
                String price=payrst.getJSONObject(0).getString("productPrice");
                int pay = Integer.parseInt(price);
                getOrder(m_svrId, m_productId, m_mark, pay);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
            return;
        }
        // Reached when "valid" is an empty string, which ends as a cancel.
        PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
    }

    @Override
    public void onReceivedReceipt(NIAPResult result) {
        finish();
    }

    // --------------------------------------
    // Requests product info for the product to pay
    // --------------------------------------
    public void pay(String svrId, String productid, String mark) {
        // svrId and mark are not read here; the request covers one product, and the flow resumes
        // in onReceivedProductInfos.
        Log.d(TAG, "productID:" + productid);
        ArrayList<String> list = new ArrayList<String>();
        list.add(productid);
        requestProductInfos(list);
    }

    /**
     * Shows the localized ERROR_PAY_FAILED text with the code filled in, formatted with
     * CometOptions.lang; it posts to the UI thread, so worker threads may call it. Local codes are
     * 10 for an empty product, 05 for an order reply that could not be read and 07 for a
     * confirmation reply that could not be read; otherwise the server message is passed.
     */
    public void showFails(final String code) {
        CometOptions.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String error = CometOptions.appActivity.getString(getIdentifier("ERROR_PAY_FAILED", "string"));
                error = String.format(CometOptions.lang, error, code);
                NotifyWnd.show(error);
            }
        });
    }
}
