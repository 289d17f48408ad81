/*
 * Wraps one product-details JSON string: the constructor parses it, keeps only the "productId"
 * field and the raw text, and toString echoes the raw text.
 */
package com.lantalia.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String productId;

    private final String rawJson;

    public SkuDetails(String mItemType, String mSkuDetailsJson) throws JSONException {
        rawJson = mSkuDetailsJson;

        // Malformed JSON throws JSONException here; a missing "productId" does not throw, as
        // optString falls back to a default.
        JSONObject o = new JSONObject(rawJson);
        productId = o.optString("productId");
        o.optString("type");
        o.optString("price");
        o.optLong("price_amount_micros");
        o.optString("price_currency_code");
        o.optString("title");
        o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + rawJson;
    }


}
