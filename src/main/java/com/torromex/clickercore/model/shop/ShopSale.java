/*
 * Holds a timed shop sale: an item id, a power value and a start/end window, built from a server
 * JSON object by entityFromDictionary, which marks the result as a prototype. Both dates are
 * parsed with one shared formatter. A date that fails to parse stays null, and isActive then
 * reports false. copy builds a fresh instance with the same id, item, power and dates, with its
 * prototype flag left false.
 */
package com.torromex.clickercore.model.shop;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopSale {
    private int identifier;
    private int shopItemId;

    private Date startDate;
    private Date endDate;
    private double power;

    private boolean prototype;

    private static String LOG_TAG = ShopSale.class.getSimpleName();
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Returns null instead of throwing when the text doesn't match the pattern, so a bad date is
     * only logged and the sale is still built.
     */
    private static Date generateDateFromString(String dateString){
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            Log.e(LOG_TAG,"Shop sales from JSON fail", e);
        }
        return date;
    }

    /**
     * getInt, getDouble and getString throw JSONException for a missing key, so a sale lacking any
     * of the five fields is never returned.
     */
    public static ShopSale entityFromDictionary(JSONObject dictionary) throws JSONException {
        ShopSale sale = new ShopSale();

        sale.identifier = dictionary.getInt("sale_id");
        sale.shopItemId = dictionary.getInt("shop_item");
        sale.power = dictionary.getDouble("power");

        sale.startDate = generateDateFromString(dictionary.getString("date_start"));
        sale.endDate = generateDateFromString(dictionary.getString("date_end"));

        sale.prototype = true;

        return sale;
    }


    public ShopSale() {

    }

    public ShopSale copy(){
        ShopSale sale = new ShopSale();
        sale.identifier = this.identifier;
        sale.shopItemId = this.shopItemId;
        sale.power = this.power;
        sale.startDate = this.startDate;
        sale.endDate = this.endDate;
        return sale;
    }

    public int getIdentifier() {
        return identifier;
    }

    public boolean isPrototype() {
        return prototype;
    }

    public int getShopItemId() {
        return shopItemId;
    }

    public Date getStartDate() {
        // Returns a clone, so changing the returned Date does not move this sale's window.
        return startDate == null ? null : (Date) startDate.clone();
    }

    public Date getEndDate() {
        return endDate == null ? null : (Date) endDate.clone();
    }

    public double getPower() {
        return power;
    }

    public boolean isActive(){
        if (startDate == null || endDate == null){
            return false;
        }
        // Active means start is at or before now and end is strictly after now; e.g. a sale ending
        // at exactly the current millisecond is inactive.
        return ( (startDate.getTime() - Calendar.getInstance().getTimeInMillis()) <= 0 )
                && ((endDate.getTime() - Calendar.getInstance().getTimeInMillis()) > 0);
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setPower(double power) {
        this.power = power;
    }
}
