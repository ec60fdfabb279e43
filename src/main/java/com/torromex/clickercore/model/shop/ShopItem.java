package com.torromex.clickercore.model.shop;

import android.content.Context;
import android.support.annotation.NonNull;

import com.torromex.clickercore.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class representing a shop item
 */
public class ShopItem {
    private int identifier;
    private String captionInternal;
    private String priceDefault;
    private String overriddenPrice;
    private int stars;
    private boolean prototype;
    private String iapName;
    private int dollarEquivalent;
    private ShopSale sale;
    private boolean doubleActive;
    private long timeToSaleEnd;

    /**
     * You may create the instance of class using this factory method
     *
     * @param dictionary a dictionary from that method gets all values of object
     * @return an instance of the class
     */
    public static ShopItem entityFromDictionary(JSONObject dictionary) throws JSONException {
        // Every key below is required. A missing one makes getInt/getString throw JSONException,
        // so no item is returned.
        ShopItem item = new ShopItem();

        item.identifier = dictionary.getInt("item_id");
        item.captionInternal = dictionary.getString("name");
        item.priceDefault = dictionary.getString("price_default");
        item.iapName = dictionary.getString("iap");
        item.dollarEquivalent = dictionary.getInt("equivalent");
        item.stars = dictionary.getInt("stars");
        // Items parsed from data are prototypes. Copies keep prototype false.
        item.prototype = true;

        return item;
    }

    /**
     * Gets item identifier
     */
    public int getIdentifier() {
        return identifier;
    }

    /**
     * Check is it prototype or copy
     */
    public boolean isPrototype() {
        return prototype;
    }

    /**
     * Gets Stars count
     */
    public int getStars() {
        return stars;
    }

    /**
     * Get item price
     */
    public String getPrice(Context context) {
        // Order of preference: store price set after the price query, then the default price, then
        // the localized free label.
        return overriddenPrice != null ? overriddenPrice : priceDefault != null ? priceDefault : context.getResources().getString(R.string.shop_item_price_free);
    }

    /**
     * Get item name
     *
     * @param context the context from which this method called
     */
    public String getCaption(@NonNull Context context) {
        // A null caption is returned as is, without a resource lookup.
        if (captionInternal == null) return captionInternal;

        // The caption doubles as a string resource name in lower case, so "Pack" looks up "pack".
        // When no resource has that name, getIdentifier gives 0 and the raw caption is shown.
        String stringId = captionInternal.toLowerCase();
        int id = context.getResources().getIdentifier(stringId, "string", context.getPackageName());

        return id == 0 ? captionInternal : context.getString(id);
    }

    /**
     * Get item name in PlayStore
     */
    public String getIapName() {
        return iapName;
    }

    /**
     * Get item price in dollars
     */
    public int getDollarEquivalent() {
        return dollarEquivalent;
    }

    /**
     * Check is the double shop is activated
     */
    public boolean isDoubleActive() {
        return doubleActive;
    }

    /**
     * Activate or deactivate the doubled reward
     */
    public void setDoubleActive(boolean isDoubleActive) {
        doubleActive = isDoubleActive;
    }

    /**
     * Get current sale
     */
    public ShopSale getSale() {
        return sale;
    }

    void setSale(ShopSale sale) {
        this.sale = sale;
    }

    /**
     * Check is a sale is active in current moment
     */
    public boolean isSaleActive() {
        // No sale counts as inactive.
        return sale == null ? false : sale.isActive();
    }

    /**
     * Get remains time to sale end
     */
    public long getTimeToSaleEnd() {
        return timeToSaleEnd;
    }

    /**
     * Get an actual price
     */
    public String getOverriddenPrice() {
        return overriddenPrice;
    }

    void setOverriddenPrice(String overriddenPrice) {
        this.overriddenPrice = overriddenPrice;
    }

    /**
     * Make a copy of current item
     *
     * @return new instance of copy of current item
     */
    public ShopItem copy() {
        // Only identity, caption, default price, IAP name and stars carry over. Sale, store price,
        // double flag, dollar equivalent and sale time start at their defaults.
        ShopItem item = new ShopItem();
        item.identifier = identifier;
        item.captionInternal = captionInternal;
        item.priceDefault = priceDefault;
        item.iapName = iapName;
        item.stars = stars;

        return item;
    }
}
