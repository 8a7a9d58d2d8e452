/*
 * Runs a one-store purchase through the SK planet IapPlugin, from product lookup through server
 * verification to analytics reporting. pay either resubmits a saved receipt or calls
 * requestProductInfo, whose plugin callback finds the product's name and price and hands them to
 * getOrder. getOrder asks the pay host for an order id on a background thread, then requestPayment
 * sends the payment to the plugin; on success the receipt and txid are saved to CometPreferences
 * and passed to submit, which verifies them with the server and calls submit2 to notify the
 * delegate and trackers. init must run before pay, because only init sets mPlugin; the singleton's
 * fields and the static m_ctx carry one purchase's context across these threads and callbacks. The
 * failure paths report through CometPassport.model().passportPayCancelled with the current mark.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.metaps.analytics.Analytics;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import it.partytrack.sdk.Track;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KoreaSKIapHelper {
    static final String TAG = "KoreaSKIapHelper";
    /**
     * Created on the first call to model() and reused afterwards; it is never reset.
     */
    private static KoreaSKIapHelper m_obj = null;
    /**
     * Set only by init, in development or release mode; requestProductInfo and requestPayment both
     * send through it.
     */
    private IapPlugin mPlugin;
    /**
     * Holds the "req.id" of the most recent plugin request; the product-info request and the
     * payment request each overwrite it.
     */
    private String mRequestId;
    /**
     * Static so that the static showFails can reach it; init and pay both replace it, and every
     * UI-thread hop and PassportHelper lookup in the callbacks uses whichever activity was stored
     * last.
     */
    public static Activity m_ctx;
    /**
     * Read by getOrder's query string in place of its own svrId argument, so it must hold the
     * server of the current pay call.
     */
    public String m_svrId;
    /**
     * Sent as bpinfo in the payment request and handed to txwyDidPay after a successful submit.
     */
    public String m_mark;
    public String m_productId;

    /**
     * Resolves a resource by name within the app's package; Android returns 0 when no such
     * resource exists. It depends on m_ctx, so init or pay must have run first.
     */
    public int getIdentifier(String name, String type) {
        return m_ctx.getApplicationContext().getResources().getIdentifier(name, type, m_ctx.getPackageName());
    }

    public static KoreaSKIapHelper model() {
        if (m_obj != null) {
            return m_obj;
        }

        m_obj = new KoreaSKIapHelper();
        return m_obj;
    }

    /**
     * Builds the plugin's payment request as key=value pairs joined by "&", with no URL encoding.
     * ConcurrentHashMap does not keep insertion order, so the order of the pairs is not fixed, and
     * it rejects null values, so every argument must be non-null. For example, tid "T1" and bpinfo
     * "M1" yield a string containing "tid=T1" and "bpinfo=M1" in some order. The product-not-found
     * path passes an empty name, which gives "product_name=".
     */
    private String makeRequest(String tid, String bpinfo, String pid, String pName) {
        ConcurrentHashMap<String, String> payload = new ConcurrentHashMap<String, String>();
        payload.put("appid", GameInfo.getKoreaSKAppid(PassportHelper.model(m_ctx).m_appid));
        payload.put("product_id", pid);
        payload.put("product_name", pName);
        payload.put("tid", tid);
        payload.put("bpinfo", bpinfo);

        StringBuffer buf = new StringBuffer();
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            // Adds a separator only before the second and later pairs, so the result has no
            // leading or trailing "&".
            if (buf.length() > 0) {
                buf.append("&");
            }
            buf.append(entry.getKey());
            buf.append("=");
            buf.append(entry.getValue());
        }
        return buf.toString();
    }

    /**
     * Builds the request_product_info command with an empty product_id array and the SK appid
     * inserted without escaping. The callback in requestProductInfo then searches whatever product
     * list comes back for the wanted id.
     */
    private String makeRequestProductInfo() {
        return "{\"method\":\"request_product_info\",\"param\":{\"appid\":\"" + GameInfo.getKoreaSKAppid(PassportHelper.model(m_ctx).m_appid) + "\",\"product_id\":[]}}";
    }

    /**
     * Chooses the plugin mode from the logged-in user name, so PassportHelper must already hold a
     * non-null m_uname. The names listed get "development" and all others get "release". The appID
     * argument is not read.
     */
    public void init(Activity ctx, String appID) {
        // Test accounts use the development billing environment
        if (PassportHelper.model(ctx).m_uname.equals("devtest13") || PassportHelper.model(ctx).m_uname.equals("devtest14") || PassportHelper.model(ctx).m_uname.equals("devtest15") || PassportHelper.model(ctx).m_uname.equals("devtest16") || PassportHelper.model(ctx).m_uname.equals("devtest17") || PassportHelper.model(ctx).m_uname.equals("devtest18") || PassportHelper.model(ctx).m_uname.equals("devtest99")) {
            Log.d(TAG, "this is development");
            mPlugin = IapPlugin.getPlugin(ctx, "development");
        } else {
            mPlugin = IapPlugin.getPlugin(ctx, "release");
        }

        Log.d(TAG, "SK id:" + GameInfo.getKoreaSKAppid(PassportHelper.model(ctx).m_appid));
        // Stored only after the plugin is created; the later steps read m_ctx, not ctx.
        m_ctx = ctx;
        PassportHelper.model(m_ctx);
    }

    /**
     * Records the order context in fields and in PassportHelper's mark before any request is sent,
     * so that the callbacks and failure paths report this order.
     */
    public void pay(Activity ctx, String svrId, String productID, String cpOrderid, SDKTxwyPassport.PassportPayDelegete delegete) {
        m_ctx = ctx;
        m_svrId = svrId;
        m_mark = cpOrderid;
        m_productId = productID;
        PassportHelper.model(m_ctx).m_mark = cpOrderid;

        // A saved, unsubmitted receipt is submitted again before starting a new purchase
        String[] sk = CometPreferences.getPayforSK();
        // All four saved values must be non-empty to count as a pending receipt; otherwise a new
        // purchase starts. In the retry branch the current svrId is sent with the saved product,
        // receipt and txid, and the productID requested in this call is not bought.
        if (sk[0].length() > 0 && sk[1].length() > 0 && sk[2].length() > 0 && sk[3].length() > 0) {
            Log.d(TAG, "skSvrId:" + sk[0]);
            Log.d(TAG, "skProductID:" + sk[1]);
            Log.d(TAG, "skReceipt:" + sk[2]);
            Log.d(TAG, "skTxid:" + sk[3]);
            // NotifyWnd is shown on the UI thread because pay may be called from elsewhere.
            m_ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NotifyWnd.show(m_ctx.getString(getIdentifier("ERROR_PAY_RETRY", "string")));
                }
            });
            model().submit(svrId, sk[1], sk[2], sk[3], delegete);
        } else {
            requestProductInfo(ctx, svrId, productID, cpOrderid, delegete);
        }
    }

    /**
     * Returns only whether the plugin accepted the command; the product data arrives later in the
     * callback, which continues the flow to getOrder.
     */
    private boolean requestProductInfo(final Activity ctx, final String svrId, final String productID, final String orderid, final SDKTxwyPassport.PassportPayDelegete delegete) {
        String serialized = makeRequestProductInfo();
        Log.d(TAG, serialized);
        Bundle req = mPlugin.sendCommandRequest(
                serialized,
                new IapPlugin.RequestCallback() {
                    @Override
                    public void onError(String identifier, String code, String message) {
                        Log.d(TAG, "onError() identifier:" + identifier + " code:" + code + " msg:" + message);
                        CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
                    }

                    @Override
                    public void onResponse(IapResponse res) {
                        // An empty or missing body is treated like a plugin error and cancels the
                        // payment.
                        if (res != null && res.getContentLength() > 0) {
                            try {
                                Log.d(TAG, "data:" + res.getContentToString());
                                JSONObject content = new JSONObject(res.getContentToString());
                                JSONObject resultJson = content.getJSONObject("result");
                                String rescode = resultJson.getString("code");
                                // Only result code "0000" counts as success; any other code
                                // cancels the payment.
                                if (rescode.equals("0000")) {
                                    Log.d(TAG, "result:" + resultJson.toString());
                                    JSONArray payList = resultJson.getJSONArray("product");
                                    for (int i = 0; i < payList.length(); i++) {
                                        Log.d(TAG, "product:" + resultJson.toString());
                                        JSONObject json = payList.getJSONObject(i);
                                        // The first product whose id matches supplies the name and
                                        // integer price used for the order, for example a price of
                                        // 1100 becomes amount=1100 in getOrder.
                                        if (json.getString("id").equals(productID)) {
                                            Log.d(TAG, "productID:" + resultJson.toString());
                                            getOrder(ctx, svrId, productID, orderid, json.getString("name"), json.getInt("price"), delegete);
                                            return;
                                        }
                                    }

                                    Log.d(TAG, "product not find");
                                    // When no product matches, the flow still continues, with an
                                    // empty name and price 0, so the order is requested for amount
                                    // 0.
                                    getOrder(ctx, svrId, productID, orderid, "", 0, delegete);
                                } else {
                                    Log.d(TAG, "code is fail");
                                    CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
                            }
                        } else {
                            Log.d(TAG, "onResponse() response data is null");
                            CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
                        }
                    }
                }
        );

        // A null Bundle means the plugin did not take the command, so the payment is cancelled at
        // once and false is returned.
        if (req == null) {
            Log.d(TAG, "req is null");
            CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
            return false;
        } else {
            Log.d(TAG, req.toString());
            mRequestId = req.getString("req.id");
        }

        if (mRequestId == null || mRequestId.length() == 0) {
            Log.d(TAG, "mRequestId is null");
            CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
            return false;
        }

        return true;
    }

    /**
     * Rejects an empty product id with error code "10" before starting any network work. The order
     * request runs on a new thread, and everything after it, including requestPayment, runs on
     * that same thread.
     */
    private void getOrder(final Activity ctx, final String svrId, final String productID, final String orderId, final String productName, final int price, final SDKTxwyPassport.PassportPayDelegete delegete) {
        if (productID == null || productID.length() == 0) {
            showFails("10");
            CometPassport.model().passportPayCancelled(PassportHelper.model(ctx).m_mark);
            return;
        }

        new Thread() {
            public void run() {
                // Sends an empty currency with the fixed values cur=7 and paytype=73. m_uid must
                // parse as an int, because Integer.parseInt throws otherwise, and only the user
                // name and mark are URL-encoded.
                String param = String.format(Locale.CHINESE, "amount=%s&currency=%s&cur=7&gameId=%s&serverId=%s&passportid=%d&username=%s&paytype=73&mark=%s&level=%d", "" + price, "", PassportHelper.model(ctx).m_appid, m_svrId, Integer.parseInt(PassportHelper.model(ctx).m_uid), CometPassport.urlencode(PassportHelper.model(ctx).m_uname), CometPassport.urlencode(m_mark), PassportHelper.model(ctx).m_incoming_pay_level);
                String url = String.format(Locale.CHINESE, "http://%s/srv/getorder.ashx", CometOptions.getPayHost());

                Log.d(TAG, url + "?" + param);
                JSONObject ret = HttpHelper.post(url, param);
                // retcode comes from "ret", or from "code" if "ret" is absent, and stays 0 when
                // neither field exists, which counts as success.
                int retcode = 0;
                String desc = "";
                String order = "";
                try {
                    String r = "";
                    if (ret.has("ret")) {
                        r = ret.get("ret").toString();
                    } else if (ret.has("code")) {
                        r = ret.get("code").toString();
                    }
                    if (r.length() != 0) {
                        retcode = Integer.parseInt(r);
                    }

                    if (retcode != 0) {
                        // The error text is "msg" if present, otherwise "Msg" when the reply has
                        // "code"; in any other case desc stays empty and the notice shows an empty
                        // code.
                        if (ret.has("msg")) {
                            desc = ret.get("msg").toString();
                        } else if (ret.has("code")) {
                            desc = ret.get("Msg").toString();
                        }
                        showFails(desc);
                        CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
                        Log.d(TAG, desc);
                        return;
                    }

                    // On success the order id is read from "Msg". If that field is missing, get
                    // throws JSONException, which is caught below and reported as "05".
                    order = ret.get("Msg").toString();
                    desc = ret.get("Msg").toString();
                    // This JSON object is built only for the log line below.
                    JSONObject data = new JSONObject();
                    data.put("orderid", order);
                    String d = data.toString();

                    Log.d(TAG, "Order ID :" + d);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showFails("05");
                    CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
                    return;
                }

                Log.d(TAG, "sdk txwyWillPay start");
                // Notifies the delegate that the payment is about to start, in KRW with quantity
                // 1. The delegate is looked up through CometOptions.appActivity, not ctx.
                PassportHelper.model(CometOptions.appActivity).m_passport_delegete.txwyWillPay(productID, price, "KRW", 1);
                Log.d(TAG, "sdk txwyWillPay end");
                String TalkingDataAppID = GameInfo.getTalkingDataID(PassportHelper.model(ctx).m_appid);
                // TalkingData gets a charge request only when the app has a TalkingData id
                // configured.
                if (TalkingDataAppID != "" && TalkingDataAppID.length() != 0) {
                    Log.d(TAG, "ordid:" + order);
                    Log.d(TAG, "Title:" + productID);
                    Log.d(TAG, "Amount:" + price);
                    Log.d(TAG, "TalkingDataAppID:" + TalkingDataAppID);
                    TDGAVirtualCurrency.onChargeRequest(order, productID, price, "KRW", price, "SK play");
                }

                Log.d(TAG, "requestPayment:");
                Log.d(TAG, "svrId:" + svrId);
                Log.d(TAG, "productID:" + productID);
                Log.d(TAG, "orderId2:" + order);
                requestPayment(svrId, productID, order, productName, delegete);
            }
        }.start();
    }

    /**
     * Sends the payment with the server order id as tid and m_mark as bpinfo. As in
     * requestProductInfo, the result arrives later in the callback.
     */
    private boolean requestPayment(final String svrId, final String productID, String orderid, String productName, final SDKTxwyPassport.PassportPayDelegete delegete) {
        String serialized = makeRequest(orderid, m_mark, productID, productName);
        Log.d(TAG, serialized);
        Bundle req = mPlugin.sendPaymentRequest(
                serialized,
                new IapPlugin.RequestCallback() {
                    @Override
                    public void onError(String identifier, String code, String message) {
                        Log.d(TAG, "onError() identifier:" + identifier + " code:" + code + " msg:" + message);
                        CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
                    }

                    @Override
                    public void onResponse(IapResponse res) {
                        if (res != null && res.getContentLength() > 0) {
                            try {
                                Log.d(TAG, "data:" + res.getContentToString());
                                JSONObject content = new JSONObject(res.getContentToString());
                                JSONObject resultJson = content.getJSONObject("result");
                                String rescode = resultJson.getString("code");
                                if (rescode.equals("0000")) {
                                    // A missing receipt or txid throws JSONException and cancels
                                    // the payment.
                                    String receipt = resultJson.getString("receipt");
                                    String txid = resultJson.getString("txid");
                                    // The receipt is saved before submit so that, if verification
                                    // never completes, the next pay call finds it and submits it
                                    // again. submit2 clears it only after a successful submit.
                                    CometPreferences.savePayforSK(svrId, productID, receipt, txid);
                                    model().submit(svrId, productID, receipt, txid, delegete);
                                } else {
                                    Log.d(TAG, "code is fail");
                                    CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
                            }
                        } else {
                            Log.d(TAG, "onResponse() response data is null");
                            CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
                        }
                    }
                }
        );

        if (req == null) {
            Log.d(TAG, "req is null");
            CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
            return false;
        } else {
            Log.d(TAG, req.toString());
            // The request id is read from the same "req.id" key as in requestProductInfo and
            // replaces that value.
            mRequestId = req.getString("req.id");
        }

        if (mRequestId == null || mRequestId.length() == 0) {
            Log.d(TAG, "mRequestId is null");
            CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
            return false;
        }

        return true;
    }

    /**
     * Static so that any thread can call it. It formats the ERROR_PAY_FAILED string with the given
     * code in CometOptions.lang and shows it on m_ctx's UI thread. Codes used here are "10" for an
     * empty product, "05" for an unreadable order reply, "07" for an unreadable submit reply, or
     * the server's own message.
     */
    public static void showFails(final String errorCode) {
        m_ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errorFormat = CometOptions.appActivity.getString(model().getIdentifier("ERROR_PAY_FAILED", "string"));
                NotifyWnd.show(String.format(CometOptions.lang, errorFormat, errorCode));
            }
        });
    }

    /**
     * Posts the URL-encoded receipt, txid and SK appid to the pay host for verification on a new
     * thread. A nonzero retcode cancels the payment; otherwise submit2 continues on this same
     * thread.
     */
    private void submit(final String svrId, final String productID, final String receipt, final String txid, final SDKTxwyPassport.PassportPayDelegete delegete) {
        new Thread() {
            public void run() {
                String url;

                String param = String.format(Locale.CHINESE, "signdata=%s&txid=%s&appid=%s", CometPassport.urlencode(receipt), CometPassport.urlencode(txid), CometPassport.urlencode(GameInfo.getKoreaSKAppid(PassportHelper.model(m_ctx).m_appid)));
                url = String.format(Locale.CHINESE, "http://%s/pay/tstore/callback.ashx", CometOptions.getPayHost());

                Log.d(TAG, url + "?" + param);
                JSONObject ret = HttpHelper.post(url, param);
                int retcode = 0;
                String desc = "";
                String orderid = "";
                String price = "";
                String r = "";
                try {
                    if (ret.has("ret")) {
                        r = ret.get("ret").toString();
                    } else if (ret.has("code")) {
                        r = ret.get("code").toString();
                    }
                    if (r.length() != 0) {
                        retcode = Integer.parseInt(r);
                    }
                    // Unlike getOrder, the message is read before the retcode check so that it is
                    // logged in both cases.
                    if (ret.has("msg")) {
                        desc = ret.get("msg").toString();
                    } else if (ret.has("code")) {
                        desc = ret.get("Msg").toString();
                    }
                    Log.d(TAG, "Payment Submit:" + desc);
                    if (retcode != 0) {
                        showFails(desc);
                        CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
                        return;
                    }
                    // orderid and price stay empty when the reply lacks them, and submit2 receives
                    // them as they are.
                    if (ret.has("orderid")) {
                        orderid = ret.get("orderid").toString();
                    }
                    if (ret.has("price")) {
                        price = ret.get("price").toString();
                    }
                    Log.d(TAG, "price:" + price);
                    if (ret.has("mark")) {
                        // The server's mark replaces PassportHelper's mark, which the cancel paths
                        // use; txwyDidPay still receives the m_mark field set in pay.
                        PassportHelper.model(m_ctx).m_mark = ret.get("mark").toString();
                        Log.d(TAG, "mark1:" + PassportHelper.model(m_ctx).m_mark);
                    }
                    submit2(productID, orderid, price);

                } catch (JSONException e) {
                    e.printStackTrace();
                    showFails("07");
                    CometPassport.model().passportPayCancelled(PassportHelper.model(m_ctx).m_mark);
                    return;
                }
            }
        }.start();
    }

    /**
     * Posts the SUBMIT log on the caller's thread and ignores the reply, then moves to the UI
     * thread for the delegate and the trackers.
     */
    private void submit2(final String productID, final String orderid, final String price) {
        String param = String.format(Locale.CHINESE, "deviceid=%s&orderid=%s&action=SUBMIT&productid=%s&os=android&appid=%s&sdkver=%s", CometPassport.urlencode(PassportHelper.model(m_ctx).m_advertising_id), CometPassport.urlencode(orderid), CometPassport.urlencode(productID), PassportHelper.model(m_ctx).m_appid, CometPassport.urlencode(CometPassport.SDK_Ver));
        String url = String.format(Locale.CHINESE, "http://%s/srv/logs.ashx", CometOptions.getPayHost());
        Log.d(TAG, url + "?" + param);
        HttpHelper.post(url, param);

        m_ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sdk txwyDidPay start");
                // price arrives as a string and is parsed separately for each consumer, so it must
                // be a decimal integer string at this point.
                PassportHelper.model(m_ctx).m_passport_delegete.txwyDidPay(productID, Integer.valueOf(price), "KRW", 1, m_mark);
                if (GameInfo.getParty(PassportHelper.model(m_ctx).m_appid) != null) {
                    Track.payment(productID, Integer.valueOf(price), "KRW", 1);
                }
                if (GameInfo.getTyrant(PassportHelper.model(m_ctx).m_appid).length() > 0) {
                    // Tyrant and Metaps receive the price multiplied by 100, so 1100 becomes
                    // 110000; the other trackers receive it unscaled.
                    TyrantdbGameTracker.onChargeOnlySuccess(orderid, productID, Integer.valueOf(price) * 100, "KRW", 0L, "");
                }
                if(GameInfo.getMetaps(PassportHelper.model(m_ctx).m_appid).length() > 0){
                    Analytics.trackPurchase(productID,Integer.valueOf(price) * 100,"KRW");
                }
                String AFId = GameInfo.getAFId(PassportHelper.model(m_ctx).m_appid);
                if (AFId.length() > 0) {
                    // The AppsFlyer key is set from the app's configuration before tracking. The
                    // purchase event sends the literal text "price" rather than the amount.
                    AppsFlyerLib.setAppsFlyerKey(AFId);
                    AppsFlyerLib.sendTracking(m_ctx);
                    AppsFlyerLib.setCurrencyCode("KRW");
                    AppsFlyerLib.sendTrackingWithEvent(m_ctx, "purchase", "price");
                }
                String TalkingDataAppID = GameInfo.getTalkingDataID(PassportHelper.model(m_ctx).m_appid);
                if (TalkingDataAppID != "" && TalkingDataAppID.length() != 0) {
                    Log.d(TAG, "ordid:" + orderid);
                    Log.d(TAG, "Title:" + productID);
                    Log.d(TAG, "Amount:" + price);
                    Log.d(TAG, "TalkingDataAppID:" + TalkingDataAppID);
                    TDGAVirtualCurrency.onChargeSuccess(orderid);
                }
                // Google conversion receives the price as the raw string.
                GameInfo.getGoogleConversion(m_ctx, PassportHelper.model(m_ctx).m_appid, price);
                // The saved receipt is cleared only after the delegate and the trackers have been
                // called, so an earlier failure leaves it to be submitted again by the next pay
                // call.
                CometPreferences.clearPayforSK();
                Log.d(TAG, "sdk txwyDidPay end");
                // The CONSUME log is posted from a new thread so that the HTTP call does not run
                // on the UI thread.
                new Thread() {
                    public void run() {
                        String param = String.format(Locale.CHINESE, "deviceid=%s&orderid=%s&action=CONSUME&productid=%s&os=android&appid=%s&sdkver=%s", CometPassport.urlencode(PassportHelper.model(m_ctx).m_advertising_id), CometPassport.urlencode(orderid), CometPassport.urlencode(productID), PassportHelper.model(m_ctx).m_appid, CometPassport.urlencode(CometPassport.SDK_Ver));
                        String url = String.format(Locale.CHINESE, "http://%s/srv/logs.ashx", CometOptions.getPayHost());
                        Log.d(TAG, url + "?" + param);
                        HttpHelper.post(url, param);
                    }
                }.start();
            }
        });
    }
}
