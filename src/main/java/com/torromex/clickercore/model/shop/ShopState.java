/*
 * Stores whether the in-app purchase was made and round-trips that single flag through a
 * JSONObject under the iap_purchased key: initWithCoder reads it and encodeWithCoder writes it.
 */
package com.torromex.clickercore.model.shop;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopState implements IShopState {
    private static final String CDR_IAP_PURCHASED  = "iap_purchased";
    private boolean purchased;

    @Override
    public boolean isIapPurchased() {
        return purchased;
    }

    public void setIapPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public ShopState() {}

    public static ShopState initWithCoder(JSONObject decoder) {
        ShopState self = new ShopState();
        // optBoolean yields false when the key is missing, so an empty decoder gives an
        // unpurchased state.
        self.setIapPurchased(decoder.optBoolean(CDR_IAP_PURCHASED));
        return self;
    }

    public void encodeWithCoder(JSONObject coder) {
        try {
            coder.put(CDR_IAP_PURCHASED, purchased);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
