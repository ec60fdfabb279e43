package com.torromex.clickercore.model.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play in-app purchase, read from the INAPP_PURCHASE_DATA JSON.
 */
public class Purchase {
    private final String sku;
    private final String token;

    /**
     * @param itemType          billing item type, "inapp" here
     * @param jsonPurchaseInfo  INAPP_PURCHASE_DATA as sent by Google Play
     * @param signature         INAPP_DATA_SIGNATURE for that data; checked by BillingHelper
     * @throws JSONException    when the purchase data is not a JSON object
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        sku = json.optString("productId");
        // Older answers name the token "token" instead of "purchaseToken".
        token = json.optString("purchaseToken", json.optString("token"));
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
