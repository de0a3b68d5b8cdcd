// Stands in for Play billing's SkuDetails; Play billing cannot run here.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as named in a details request. It carries only the product id and type: there is
 * no store here to give a title or a price.
 */
public class SkuDetails {

    private final JSONObject parsedJson;

    SkuDetails(String jsonSkuDetails) throws JSONException {
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }
}
