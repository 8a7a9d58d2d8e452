/*
 * Runs a Google Play in-app purchase from billing setup to delivery and reports each outcome to
 * the SDK's delegates and analytics trackers. One shared instance holds the billing helper, the
 * server id, the SKU and mark being bought, and the last queried inventory, so init must run
 * before pay, missOrderPay or queryInventory. pay sets up billing and queries inventory. If an
 * owned purchase is found it is resubmitted; otherwise the pay server is asked for an order id on
 * a worker thread and the purchase flow is launched with it. A finished purchase is posted to the
 * server's receipt endpoint and consumed only after the server accepts it; the consume callback
 * then fires the pay delegate and trackers. Most failures show a coded error message and call
 * payCancelled when m_isclose_m_ctx is false.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.metaps.analytics.Analytics;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.soldevel.passport.model.billing.IabException;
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

public class CometIabHelper {
    /**
     * Tag for every log line in this class, including those written by the static listeners.
     */
    static final String TAG = "CometIabHelper";

    /**
     * Created lazily by model(). The static listeners reach instance state such as m_Inventory,
     * m_sku and submit through it.
     */
    private static CometIabHelper m_obj = null;

    /**
     * Set by init and static so that showFails and the static listeners can use it. It is used for
     * UI-thread posts, resource lookups, launching the purchase flow and finishing the activity
     * after a consume when m_isclose_m_ctx is set.
     */
    public static Activity m_ctx;
    public String m_svrId;//分配的服务器id
    /**
     * Replaced on each init and set to null by dispose. The setup callbacks and the purchase
     * listener check it for null because dispose can run while an asynchronous step is pending.
     */
    public IabHelper m_IabHelper = null;
    /**
     * Holds the inventory from the last pay or missOrderPay query. The consume listener reads the
     * price and currency of the purchased SKU from it.
     */
    public Inventory m_Inventory = null;

    /**
     * The SKU and mark of the purchase in progress. They are written on the calling thread and
     * read later by getOrder's worker thread and the inventory listener, so a second pay before
     * the first finishes overwrites them.
     */
    public String m_sku;
    public String m_mark;


    // Returns the configured Google Play public key, or an empty string if none is set
    public static String getIABPubKey(String appId) {
        Activity ctx= CometOptions.appActivity;
        if ((PassportHelper.model(ctx).m_pubkey != "" && PassportHelper.model(ctx).m_pubkey.length() != 0)) {
            return PassportHelper.model(ctx).m_pubkey;
        } else {
            return "";
        }
    }


    /**
     * Returns the shared instance without initialising it; its fields stay null until init is
     * called.
     */
    public static CometIabHelper model() {
        if (CometIabHelper.m_obj != null) {
            return CometIabHelper.m_obj;
        } else {
            CometIabHelper.m_obj = new CometIabHelper();
            return CometIabHelper.m_obj;
        }
    }

    /**
     * Posted to the UI thread because it is called from worker threads and billing callbacks. The
     * code is inserted into the localized ERROR_PAY_FAILED text: "01" for setup failure, "04" for
     * inventory query, "10" for missing SKU details, "05" to "07" for JSON errors, or a server
     * message. It needs m_ctx, so init must have run.
     */
    public static void showFails(final String code) {
        m_ctx.runOnUiThread(new Runnable() {
            public void run() {
                // The resource string is used as a format pattern, so it is expected to contain
                // one placeholder that receives the code.
                String str = CometOptions.appActivity.getString(CometIabHelper.model().getIdentifier("ERROR_PAY_FAILED", "string"));
                NotifyWnd.show(String.format(CometOptions.lang, str, code));
                //恢复按钮操作
                InventoryActivity.lastClick = 0;
            }
        });
    }


    /**
     * Disposes any earlier helper first, so each instance keeps at most one billing connection.
     * Setup is not started here; pay, missOrderPay and queryInventory each call startSetup on the
     * helper built below.
     */
    public void init(Activity context, String svrId) {
        if (m_IabHelper != null) {
            m_IabHelper.dispose();
            m_IabHelper = null;
        }
        m_svrId = svrId;
        m_ctx = context;
        PassportHelper.model(m_ctx);
        m_IabHelper = new IabHelper(m_ctx.getApplicationContext(), this.getIABPubKey(PassportHelper.model(m_ctx).m_appid));
        Log.d("pubkey", this.getIABPubKey(PassportHelper.model(m_ctx).m_appid));
        m_IabHelper.enableDebugLogging(true);
    }

    /**
     * After this call, pay, missOrderPay and queryInventory dereference m_IabHelper directly, so
     * init must run again before using them.
     */
    public void dispose() {
        if (m_IabHelper != null) {
            m_IabHelper.dispose();
            m_IabHelper = null;
        }
    }

    /**
     * Looks up a resource by name and type in the host app's package; Resources.getIdentifier
     * returns 0 when no match exists.
     */
    public int getIdentifier(String name, String type) {
        return m_ctx.getApplicationContext().getResources().getIdentifier(name, type, m_ctx.getPackageName());
    }

    /**
     * Must be forwarded from the host activity's onActivityResult so that the purchase flow can
     * finish and mPurchaseFinishedListener can run. It returns false, meaning not handled, when
     * there is no helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_IabHelper == null)
            return false;
        return m_IabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the chain setup → queryInventoryAsync → mGotInventoryListener → getOrder or submit.
     * The SKU and mark are stored first because those later steps read them from fields, not
     * parameters.
     */
    public void pay(String sku, String mark) {

        m_sku = sku;
        m_mark = mark;

        m_IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // Setup failure ends the purchase here with code "01". The cancel callback is
                // skipped when m_isclose_m_ctx is set.
                if (!result.isSuccess()) {
                    //初始失败
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    showFails("01");
                    if (!PassportHelper.model(CometOptions.appActivity).m_isclose_m_ctx){
                        Log.d(TAG, "sdk txwyPayCancelled start");
                        CometPassport.model().payCancelled();
                        Log.d(TAG, "sdk txwyPayCancelled end");
                    }
                    return;
                }

                // The helper may have been disposed while setup was running.
                if (m_IabHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");

                List<String> skuList = new ArrayList<String>();
                // Requests details for this single SKU so that getOrder can later read its amount
                // and currency from the resulting inventory.
                skuList.add(sku);
                try {
                    m_IabHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
                } catch (Exception e) {
                }
            }
        });
    }


    //补单
    public void missOrderPay(String sku, String mark) {
        // Takes the same setup and query steps as pay but hands the result to
        // mMissOrderGotInventoryListener. That listener only redelivers an owned purchase and does
        // not request a new order.
        m_sku = sku;
        m_mark = mark;

        m_IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    //初始失败
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    showFails("01");
                    if (!PassportHelper.model(CometOptions.appActivity).m_isclose_m_ctx){
                        Log.d(TAG, "sdk txwyPayCancelled start");
                        CometPassport.model().payCancelled();
                        Log.d(TAG, "sdk txwyPayCancelled end");
                    }
                    return;
                }

                if (m_IabHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");

                List<String> skuList = new ArrayList<String>();
                skuList.add(sku);
                try {
                    m_IabHelper.queryInventoryAsync(true, skuList, mMissOrderGotInventoryListener);
                } catch (Exception e) {
                }
            }
        });
    }
    /**
     * Listener that's called when we finish querying the items and subscriptions
     * we own
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Static, so all instance state is reached through model(). A failed query ends with code
        // "04".
        public void onQueryInventoryFinished(IabResult result, Inventory	inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                showFails("04");
                if (!PassportHelper.model(CometOptions.appActivity).m_isclose_m_ctx){
                    Log.d(TAG, "sdk txwyPayCancelled start");
                    CometPassport.model().payCancelled();
                    Log.d(TAG, "sdk txwyPayCancelled end");
                }
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Saved before any branch so that the consume listener, which runs after submit, can
            // find the SKU's price and currency.
            CometIabHelper.model().m_Inventory = inventory;

            List<String> skuList = inventory.getAllOwnedSkus();

            // Only the first owned purchase found is submitted. Any others stay owned until a
            // later query picks them up.
            for (int i = 0; i < skuList.size(); i++) {
                String sku = skuList.get(i);
                Purchase purchase = inventory.getPurchase(sku);

                if (purchase != null) {
                    Log.d(TAG, "We have " + sku + ". Consuming it.");
                    NotifyWnd.show(CometOptions.appActivity.getString(CometIabHelper.model().getIdentifier("ERROR_PAY_RETRY", "string")));
                    CometIabHelper.model().submit(purchase); //消耗
                    // Returning here means the SKU just requested is not bought in this call; only
                    // the pending purchase is resubmitted.
                    return;
                }
            }

            Log.d(TAG, "Initial inventory query finished.");
            // Reached only when nothing is owned. getOrder treats null details or an empty
            // currency as failure "10".
            CometIabHelper.model().getOrder(inventory.getSkuDetails(CometIabHelper.model().m_sku));
        }
    };
    static IabHelper.QueryInventoryFinishedListener mMissOrderGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Matches mGotInventoryListener except at the end: when nothing is owned it only logs,
        // with no order request and no delegate callback.
        public void onQueryInventoryFinished(IabResult result, Inventory    inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                showFails("04");
                if (!PassportHelper.model(CometOptions.appActivity).m_isclose_m_ctx){
                    Log.d(TAG, "sdk txwyPayCancelled start");
                    CometPassport.model().payCancelled();
                    Log.d(TAG, "sdk txwyPayCancelled end");
                }
                return;
            }
            Log.d(TAG, "Query inventory was successful.");
            CometIabHelper.model().m_Inventory = inventory;

            List<String> skuList = inventory.getAllOwnedSkus();

            for (int i = 0; i < skuList.size(); i++) {
                String sku = skuList.get(i);
                Purchase purchase = inventory.getPurchase(sku);

                if (purchase != null) {
                    Log.d(TAG, "We have " + sku + ". Consuming it.");
                    NotifyWnd.show(CometOptions.appActivity.getString(CometIabHelper.model().getIdentifier("ERROR_PAY_RETRY", "string")));
                    CometIabHelper.model().submit(purchase); //消耗
                    return;
                }
            }
            Log.d(TAG, "Initial inventory query finished.");
        }
    };

    //查询当前服务器商品信息
    public void queryInventory(final List<String> skuList) {
        // Reports store details for the given SKUs to the inventory delegate. On success the list
        // arrives on the UI thread. Each failure path instead calls txwyDidInventory() with no
        // arguments directly from the callback thread.
        m_IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                Log.d(TAG, "Setup finished.");
                final Context ctx = CometOptions.appActivity;
                if (!result.isSuccess()) {
                    //初始失败
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    Log.d(TAG, "sdk txwyDidInventory start");
                    PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory();
                    Log.d(TAG, "sdk txwyDidInventory end");
                    return;
                }

                if (m_IabHelper == null) {
                    Log.d(TAG, "sdk txwyDidInventory start");
                    PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory();
                    Log.d(TAG, "sdk txwyDidInventory end");
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");

                final List<SkuDetails> skus = new ArrayList<SkuDetails>();
                try {
                    // Blocking query run inside the setup callback. Only IabException is handled
                    // below.
                    Inventory inventory = m_IabHelper.queryInventory(true, skuList);
                    // One entry is added per requested SKU in request order, so positions in skus
                    // match positions in skuList. For example, ["a","b"] gives [details of a,
                    // details of b].
                    for (String sku : skuList) {
                        SkuDetails skuDetails =  inventory.getSkuDetails(sku);
                        Log.d(TAG, "Get sku details: " + skuDetails);
                        skus.add(skuDetails);
                    }

                    // Delivered on the UI thread through m_ctx, while ctx here is
                    // CometOptions.appActivity.
                    m_ctx.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d(TAG, "sdk txwyDidInventory start");
                            PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory(skus);
                            Log.d(TAG, "sdk txwyDidInventory end");
                        }
                    });
                } catch (IabException e) {
                    Log.d(TAG, "sdk txwyDidInventory start");
                    PassportHelper.model(ctx).m_inventory_delegete.txwyDidInventory();
                    Log.d(TAG, "sdk txwyDidInventory end");
                    e.printStackTrace();
                }
            }
        });
    }

    //获取订单
    private void getOrder(final SkuDetails skuDetails) {
        // Validates the SKU details on the calling thread, then requests an order id from the pay
        // server on a new thread because the HTTP post blocks.
        final Context ctx = CometOptions.appActivity;
        if (skuDetails == null || skuDetails.getCur().length() == 0) {
            showFails("10");
            if (!PassportHelper.model(CometOptions.appActivity).m_isclose_m_ctx){
                Log.d(TAG, "sdk txwyPayCancelled start");
                CometPassport.model().payCancelled();
                Log.d(TAG, "sdk txwyPayCancelled end");
            }
            return;
        }

        new Thread() {
            public void run() {
                JSONObject json_obj = null;
                String req_url = "";
                String req_data = "";
                // When the app id equals "10000000", fixed game, passport and user values are sent
                // instead of the logged-in user's app id, uid and name. Both branches send cur=3
                // and paytype=47.
                if(PassportHelper.model(ctx).m_appid.equals("10000000")){
                    req_data = String.format(Locale.CHINESE, "amount=%s&currency=%s&cur=3&gameId=%s&serverId=%s&passportid=%d&username=%s&paytype=47&mark=%s&level=%d",
                            skuDetails.getAmount(),
                            skuDetails.getCur(),
                            "14051",
                            m_svrId,
                            123456,
                            CometPassport.urlencode("idio"),
                            CometPassport.urlencode(m_mark),
                            PassportHelper.model(ctx).m_incoming_pay_level);

                    req_url = String.format(Locale.CHINESE, "http://%s/srv/getorder.ashx", CometOptions.getPayHost());
                }else{
                    req_data = String.format(Locale.CHINESE, "amount=%s&currency=%s&cur=3&gameId=%s&serverId=%s&passportid=%d&username=%s&paytype=47&mark=%s&level=%d",
                            skuDetails.getAmount(),
                            skuDetails.getCur(),
                            PassportHelper.model(ctx).m_appid,
                            m_svrId,
                            Integer.parseInt(PassportHelper.model(ctx).m_uid),
                            CometPassport.urlencode(PassportHelper.model(ctx).m_uname),
                            CometPassport.urlencode(m_mark),
                            PassportHelper.model(ctx).m_incoming_pay_level);

                    req_url = String.format(Locale.CHINESE, "http://%s/srv/getorder.ashx", CometOptions.getPayHost());
                }
                Log.d(TAG, req_url);
                Log.d(TAG, req_data);

                // The response body is handled as JSON. The status and message keys differ by
                // response shape, as read below.
                json_obj = HttpHelper.post(req_url, req_data);
                String ret = "";
                String ordid = "";

                try
                {
                    // Status comes from "ret", or else from "code"; if neither exists the empty
                    // string maps to 0, which counts as success. For example,
                    // {"code":"2","Msg":"x"} gives status 2 and, since "msg" is absent but "code"
                    // is present, message "x" is shown.
                    if (json_obj.has("ret"))
                    {
                        ret = json_obj.get("ret").toString();
                    }
                    else if (json_obj.has("code"))
                    {
                        ret = json_obj.get("code").toString();
                    }

                    int ret_int = ret.length() == 0? 0 :Integer.parseInt(ret);
                    if (ret_int != 0)
                    {
                        String msg = "";
                        if (json_obj.has("msg"))
                        {
                            msg = json_obj.get("msg").toString();
                        }
                        else if (json_obj.has("code"))
                        {
                            msg = json_obj.get("Msg").toString();
                        }
                        showFails(msg);
                        if (!PassportHelper.model(CometOptions.appActivity).m_isclose_m_ctx){
                            Log.d(TAG, "sdk txwyPayCancelled start");
                            CometPassport.model().payCancelled();
                            Log.d(TAG, "sdk txwyPayCancelled end");
                        }
                        Log.d(TAG, msg);
                        return;
                    }

                    // On success the order id is read from "Msg" and wrapped as JSON, so an id of
                    // 123 is passed as {"orderid":"123"} in the last argument of
                    // launchPurchaseFlow.
                    String orderid = json_obj.get("Msg").toString();
                    ordid = json_obj.get("Msg").toString();
                    JSONObject jsonOrder = new JSONObject();
                    jsonOrder.put("orderid", orderid);
                    orderid = jsonOrder.toString();
                    Log.d(TAG, "Order ID :" + orderid);

                    // Launched from this worker thread. The app id parsed as an int is passed in
                    // the request-code position.
                    m_IabHelper.launchPurchaseFlow(
                            m_ctx, m_sku, Integer.parseInt(PassportHelper.model(ctx).m_appid),
                            mPurchaseFinishedListener, orderid);

                    //talkingdata
                    String talkingDataId = GameInfo.getTalkingDataID(PassportHelper.model(ctx).m_appid);
                    // The charge request is reported only when a TalkingData id is configured for
                    // this app. The skuDetails amount fills both the money and virtual-currency
                    // amounts, with the channel set to "google play".
                    if (talkingDataId != "" && talkingDataId.length() != 0) {
                        Log.d(TAG, "ordid:" + ordid);
                        Log.d(TAG, "Title:" + skuDetails.getTitle());
                        Log.d(TAG, "Amount:" + skuDetails.getAmount());
                        Log.d(TAG, "Cur:" + skuDetails.getCur());
                        Log.d(TAG, "TalkingDataAppID:" + talkingDataId);
                        TDGAVirtualCurrency.onChargeRequest(ordid, skuDetails.getTitle(), skuDetails.getAmount(), skuDetails.getCur(), skuDetails.getAmount(), "google play");
                    }
                }
                catch (JSONException e)
                {
                    // JSON errors while reading the order response end the purchase with code
                    // "05".
                    e.printStackTrace();
                    showFails("05");
                    if (!PassportHelper.model(CometOptions.appActivity).m_isclose_m_ctx){
                        Log.d(TAG, "sdk txwyPayCancelled start");
                        CometPassport.model().payCancelled();
                        Log.d(TAG, "sdk txwyPayCancelled end");
                    }
                    return;
                }
            };
        }.start();
    }

    /**
     * Posts the purchase's original JSON and signature as a URL-encoded "receipt" form field. The
     * purchase is consumed only when the server returns status 0. On any other status it stays
     * owned, so the next pay or missOrderPay inventory query finds it and submits it again.
     */
    private void submit(final Purchase purchase) {
        new Thread() {
            public void run() {
                JSONObject req_data = new JSONObject();
                String curReceipt = "";
                try {
                    // Failure to build the receipt JSON ends with code "06" before any network
                    // call.
                    req_data.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                    req_data.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                    curReceipt = req_data.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showFails("06");
                    if (!PassportHelper.model(CometOptions.appActivity).m_isclose_m_ctx){
                        Log.d(TAG, "sdk txwyPayCancelled start");
                        CometPassport.model().payCancelled();
                        Log.d(TAG, "sdk txwyPayCancelled end");
                    }
                    return;
                }

                String param = String.format(Locale.CHINESE, "receipt=%s", CometPassport.urlencode(curReceipt));
                Log.d(TAG, param);
                String url = String.format(Locale.CHINESE, "http://%s/pay/googleplay/callback.ashx?format=json", CometOptions.getPayHost());
                Log.d(TAG, url);

                JSONObject json_obj = HttpHelper.post(url, param);

                String ret = "";

                String msg = "";
                String ordid = "";
                try {
                    if (json_obj.has("ret")) {
                        ret = json_obj.get("ret").toString();
                    } else if (json_obj.has("code")) {
                        ret = json_obj.get("code").toString();
                    }
                    // The status rules match getOrder's. The message is read before branching so
                    // that it is logged for both outcomes.
                    int ret_int = ret.length() == 0? 0 :Integer.parseInt(ret);

                    if (json_obj.has("msg")) {
                        msg = json_obj.get("msg").toString();
                    } else if (json_obj.has("code")) {
                        msg = json_obj.get("Msg").toString();
                    }

                    Log.d(TAG, "Payment Submit:" + msg);
                    if (ret_int != 0) {
                        showFails(msg);
                        if (!PassportHelper.model(CometOptions.appActivity).m_isclose_m_ctx){
                            Log.d(TAG, "sdk txwyPayCancelled start");
                            CometPassport.model().payCancelled();
                            Log.d(TAG, "sdk txwyPayCancelled end");
                        }
                    } else {
                        //成功
                        if (json_obj.has("orderid")) {
                            // The success report uses the order id from this response, which is
                            // empty when the response has no "orderid" key.
                            ordid = json_obj.get("orderid").toString();
                        }

                        //TalkingData
                        String talkingDataId = GameInfo.getTalkingDataID(PassportHelper.model(CometOptions.appActivity).m_appid);
                        if (talkingDataId != "" && talkingDataId.length() != 0) {
                            Log.d(TAG, "submit orderId:" + ordid);
                            TDGAVirtualCurrency.onChargeSuccess(ordid);
                            Log.d(TAG, "onChargeSuccess ok");
                        }
                        // Consumption is started on the UI thread; mConsumeFinishedListener runs
                        // when it completes.
                        m_ctx.runOnUiThread(new Runnable() {
                            public void run() {
                                m_IabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                            }
                        });
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors while reading the receipt response end with code "07", and the
                    // purchase stays unconsumed.
                    showFails("07");
                    if (!PassportHelper.model(CometOptions.appActivity).m_isclose_m_ctx){
                        Log.d(TAG, "sdk txwyPayCancelled start");
                        CometPassport.model().payCancelled();
                        Log.d(TAG, "sdk txwyPayCancelled end");
                    }
                }

            };
        }.start();
    }


    //Tapjoy获取订单
    public void getAdOrder(final String amount, final String currency, final int cur, final String mark, final Integer incomingPayLevel) {
        // Requests an order the same way getOrder does, but with paytype=54 and caller-supplied
        // amount, currency, cur, mark and level. On success it spends that many Tapjoy points
        // against the returned order id. The amount must be integer text, e.g. "100" spends 100
        // points, because Integer.parseInt reads it. A JSON error here only prints the stack
        // trace, with no message or cancel callback.
        final Context ctx= CometOptions.appActivity;
        new Thread() {
            public void run() {
                JSONObject json_obj = null;
                String req_url = "";
                String req_data = "";
                if(PassportHelper.model(ctx).m_appid.equals("10000000")){
                    req_data = String.format(Locale.CHINESE, "amount=%s&currency=%s&cur=%d&gameId=%s&serverId=%s&passportid=%d&username=%s&paytype=54&mark=%s&level=%d",
                            amount,
                            currency,
                            cur,
                            "14051",
                            m_svrId,
                            123456,
                            CometPassport.urlencode("idio"),
                            CometPassport.urlencode(mark),
                            incomingPayLevel);

                    req_url = String.format(Locale.CHINESE, "http://%s/srv/getorder.ashx", CometOptions.getPayHost());
                }else{
                    req_data = String.format(Locale.CHINESE, "amount=%s&currency=%s&cur=%d&gameId=%s&serverId=%s&passportid=%d&username=%s&paytype=54&mark=%s&level=%d",
                            amount,
                            currency,
                            cur,
                            PassportHelper.model(ctx).m_appid,
                            m_svrId,
                            Integer.parseInt(PassportHelper.model(ctx).m_uid),
                            CometPassport.urlencode(PassportHelper.model(ctx).m_uname),
                            CometPassport.urlencode(mark),
                            incomingPayLevel);

                    req_url = String.format(Locale.CHINESE, "http://%s/srv/getorder.ashx", CometOptions.getPayHost());
                }
                Log.d(TAG, req_data);

                json_obj = HttpHelper.post(req_url, req_data);
                String ret = "";
                try
                {
                    if (json_obj.has("ret"))
                    {
                        ret = json_obj.get("ret").toString();
                    }
                    else if (json_obj.has("code"))
                    {
                        ret = json_obj.get("code").toString();
                    }

                    int ret_int = ret.length() == 0? 0 :Integer.parseInt(ret);
                    if (ret_int != 0)
                    {
                        String msg = "";
                        if (json_obj.has("msg"))
                        {
                            msg = json_obj.get("msg").toString();
                        }
                        else if (json_obj.has("code"))
                        {
                            msg = json_obj.get("Msg").toString();
                        }
                        showFails(msg);
                        if (!PassportHelper.model(CometOptions.appActivity).m_isclose_m_ctx){
                            Log.d(TAG, "sdk txwyPayCancelled start");
                            CometPassport.model().payCancelled();
                            Log.d(TAG, "sdk txwyPayCancelled end");
                        }
                        Log.d(TAG, msg);
                        return;
                    }

                    // The order id is read from "Msg", as in getOrder.
                    String orderid = json_obj.get("Msg").toString();

                    Advertise.model().spendTapjoyPoints(Integer.parseInt(amount), orderid);
                    Log.d(TAG, "Order ID :" + orderid);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    return;
                }
            };
        }.start();
    }


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Instance field, unlike the other listeners, because it is passed to launchPurchaseFlow
        // from getOrder's worker thread through the instance.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            Log.d(TAG, "code is: "+result.getResponse());
            // if we were disposed of in the meantime, quit.
            if (m_IabHelper == null) return;

            if (result.isFailure()) {

                Log.d(TAG, "Error purchasing: " + result);
                // A user cancel shows no error; every other failure shows code "02".
                if(result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED){
                    //-1005的时候，点取消了，没有弹出错误提示框
                    showFails("02");
                }
                // Both click guards are reset so that either purchase screen can start a new
                // payment.
                try{
                    InventoryActivity.lastClick = 0;
                }catch (Exception ex){}

                try{
                    SDKTxwyPassport.lastClick = 0;
                }catch (Exception ex){}

                // Unlike the other failure paths, this cancel callback is not gated on
                // m_isclose_m_ctx.
                Log.d(TAG, "sdk txwyPayCancelled start");
                CometPassport.model().payCancelled();
                Log.d(TAG, "sdk txwyPayCancelled end");

                return;

            }
            else {

                Log.d(TAG, "Purchase successful.");

                // Consume the purchase.
                Log.d(TAG, "Purchase is " + purchase.getSku() + ". Starting consumption.");
                // The receipt goes to the server before consumption; submit consumes only after
                // the server accepts it.
                CometIabHelper.model().submit(purchase);
            }
        }
    };

    // Called when consumption is complete
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Static and reached via m_ctx and model(). On success it may finish the host activity
        // first, then reports the pay delegate and each tracker. A consume failure shows code
        // "03".
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {

                Log.d(TAG, "Consumption successful. Provisioning.");

                // When m_isclose_m_ctx is set, the host activity returns RESULT_OK and closes
                // before the delegate and trackers run.
                if(PassportHelper.model(m_ctx).m_isclose_m_ctx){
                    // sdk交易完成回调
                    Intent it = new Intent();
                    m_ctx.setResult(Activity.RESULT_OK, it);
                    m_ctx.finish();
                }

                try {
                    // 交易完成回调
                    Log.d(TAG, "sdk txwyDidPay start");
                    // Price and currency come from m_Inventory, so it must hold details for the
                    // purchased SKU. Any exception in this block is caught at the end, and
                    // trackers after the failing call are skipped.
                    SkuDetails skuDetails = CometIabHelper.model().m_Inventory.getSkuDetails(purchase.getSku());
                    // Reports a quantity of 1 with the SKU, amount and currency.
                    PassportHelper.model(m_ctx).m_pay_delegete.txwyDidPay(
                            skuDetails.getSku(),
                            skuDetails.getAmount(),
                            skuDetails.getCur(),
                            1);
                    //party
                    if (GameInfo.getParty(PassportHelper.model(m_ctx).m_appid) != null) {
                        Track.payment(
                                skuDetails.getSku(),
                                skuDetails.getAmount(),
                                skuDetails.getCur(),
                                1
                        );
                    }

                    //tyrant
                    String tyrantDbAppKey = GameInfo.getTyrant(PassportHelper.model(m_ctx).m_appid);
                    // The amount is multiplied by 100 for this tracker, so an amount of 5 is sent
                    // as 500.
                    if (tyrantDbAppKey.length() > 0) {
                        TyrantdbGameTracker.onChargeOnlySuccess("", skuDetails.getSku(), skuDetails.getAmount() * 100, skuDetails.getCur(), 0, "");
                    }

                    //Metaps
                    String metapsAppKey = GameInfo.getMetaps(PassportHelper.model(m_ctx).m_appid);
                    if (metapsAppKey.length() > 0) {
                        // Purchase Completion
                        Analytics.trackPurchase(
                                skuDetails.getSku(),
                                skuDetails.getAmount(),
                                skuDetails.getCur() //curreny_code
                        );
                    }

                    //Facebook
                    FacebookHelper.model().onChargeSuccess(m_ctx,
                            skuDetails.getAmount(),
                            skuDetails.getCur() //curreny_code
                    );

                    //AppsFlyer
                    String appsFlyerDevKey = GameInfo.getAFId(PassportHelper.model(m_ctx).m_appid);
                    if (appsFlyerDevKey.length() > 0) {
                        // The key is set before the tracking calls that use it, and the currency
                        // code is set before the purchase event, which sends the amount as text.
                        AppsFlyerLib.setAppsFlyerKey(appsFlyerDevKey);
                        AppsFlyerLib.sendTracking(m_ctx);
                        AppsFlyerLib.setCurrencyCode(skuDetails.getCur());
                        AppsFlyerLib.sendTrackingWithEvent(m_ctx, "purchase", skuDetails.getAmount() + "");
                    }
                    Log.d(TAG, "sdk txwyDidPay end");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                Log.d(TAG, "Error while consuming: " + result);
                showFails("03");
                if (!PassportHelper.model(CometOptions.appActivity).m_isclose_m_ctx){
                    Log.d(TAG, "sdk txwyPayCancelled start");
                    CometPassport.model().payCancelled();
                    Log.d(TAG, "sdk txwyPayCancelled end");
                }
            }

            Log.d(TAG, "End consumption flow.");
        }
    };
}
