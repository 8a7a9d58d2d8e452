/*
 * Parses one product-details JSON string into fields that the getters return, and keeps the raw
 * text so that toString can print it.
 */
package com.soldevel.passport.model.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mItemType;

    String mSku;

    String mType;

    String mPrice;

    String mTitle;

    String mDescription;

    String mJson;

    int mAmount;

    String mCur;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // The one-argument form records the item type as "inapp".
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // Malformed JSON throws JSONException from here, while absent keys instead give empty
        // strings through optString.
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        // price is given in micro-units; keep whole currency units
        mAmount = (int)(Long.valueOf(o.optLong("price_amount_micros")).doubleValue()/1000000);
        mCur = o.optString("price_currency_code");
    }

    public int getAmount() {
        return mAmount;
    }

    public String getCur() {
        return mCur;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
