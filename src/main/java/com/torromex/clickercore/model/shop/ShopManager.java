/*
 * Sells in-app items through the Play billing service and turns confirmed purchases into stars.
 * bindService connects; once connected, owned purchases are rechecked and item prices fetched.
 * buyShopItem launches the purchase screen, and the activity's onActivityResult carries the result
 * back here, where the signature is checked with pblckKey, then the purchase is checked by the
 * game server, consumed, and rewarded. Prices load on a worker thread and are applied on the main
 * thread. The service reference, the price flags and the stored callback are shared by these
 * paths.
 */
package com.torromex.clickercore.model.shop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.torromex.clickercore.Common;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.helpers.SecureHelper;
import com.torromex.clickercore.helpers.billing.BillingHelper;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.CancelableBlock;
import com.torromex.clickercore.model.Manager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to control user's shops
 */
public class ShopManager {
    //region Keys
    private static final String LOG_TAG = ShopManager.class.getSimpleName();

    public static final String SHOP_ITEM_MOPUB = "shop.item.mopub";
    /**
     * A purchase with this SKU grants no stars in processBuyShopItem, though it is still consumed
     * and the state is saved.
     */
    private static final String SHOP_ITEM_MEGAPACK = "com.5craft.pplClickerDC.iap.megaPack";

    //region InApp Billing Keys
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    /**
     * Bundle key of the PendingIntent returned by getBuyIntent.
     */
    private static final String KEY_BUY_INTENT = "BUY_INTENT";

    private static final String ENUM_BILLING_TYPE_INAPP = "inapp";
    private static final String ENUM_BILLING_TYPE_SUBS = "subs";
    //endregion

    private static final int BILLING_API_VERSION = 3;
    /**
     * onActivityResult ignores results with any other code. This must match the code passed to
     * startIntentSenderForResult, and fit in the lower 16 bits, as FragmentActivity requires.
     */
    private static final int REQUEST_CODE = 38532;
    private static final int APPSTORE_MULTIPLIER = 65;

    /**
     * Keys of the extras in billing responses and in the purchase result intent.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    //endregion

    private ShopState shopState;
    /**
     * Assembled once in init and passed to BillingHelper.verifyPurchase for every purchase
     * checked.
     */
    private String pblckKey = null;
    /**
     * Volatile because the price worker thread reads it while the connection callbacks set it.
     */
    private volatile IInAppBillingService service;
    private CancelableBlock<Void> shopCallback;
    /**
     * Guards against overlapping price requests; cleared on every failure so a later updatePrices
     * can retry.
     */
    private volatile boolean priceInUpdate = false;
    /**
     * Once true, updatePrices does nothing more for the life of this manager.
     */
    private volatile boolean pricesUpdated = false;

    private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // Assigned before the two calls below, since both use the service.
            service = IInAppBillingService.Stub.asInterface(serviceBinder);

            // Runs its remote calls directly on the connection callback, unlike the price fetch,
            // which moves to a worker thread.
            checkPurchasedItems();
            updatePrices();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * The instance to maintain a state of the shop
     */
    public IShopState getShopState() {
        return shopState;
    }

    //region Initialization
    private ShopManager(ShopState shopState) {
        // A null state is replaced by a fresh ShopState.
        this.shopState = shopState == null ? new ShopState() : shopState;
        // Builds the verification key before any purchase result can arrive.
        init();
    }

    public static ShopManager newWithState(ShopState shopState) {
        return new ShopManager(shopState);
    }

    /**
     * Initialize class
     */
    private void init() {
        // Joins three pieces: the first with each char lowered by one, the fixed middle, and the
        // last reversed and then raised by one.
        pblckKey = decrementEachLetter("NJJCJkBOChlriljH:x1CBRFGBBPDBR9BN") +
                getMiddleBit() +
                incrementEachLetter(reverseString("A@P@CHv8ayFXYTYYBN6*BLvLV4gE84fIre1rMWhx"));
    }

    private String incrementEachLetter(@NonNull String s) {
        char[] chars = s.toCharArray();
        // Char arithmetic, e.g. 'A' becomes 'B'.
        for (int i = 0; i < chars.length; ++i) chars[i]++;

        return new String(chars);
    }

    private String decrementEachLetter(@NonNull String s) {
        char[] chars = s.toCharArray();
        // E.g. 'B' becomes 'A'.
        for (int i = 0; i < chars.length; ++i) chars[i]--;

        return new String(chars);
    }

    private String getMiddleBit() {
        return "IIBCgKCAQEA7vBfYw68+as1T9AuhWoI8CXGVlXUzdZ5cMrx" +
                "2H1X/11PDzoPav+KIxctjhgMK0y2SclkL8PA0x52mmYjQ3u" +
                "Z44iazdlYOsesyu+01/6o27RxT7wKJsBLZ2zoZ9s8vGoP+k" +
                "Bv1hUITHpA6CJEQ2WX4/eiM/O39NCeUcurc+mutnFdb7cDu" +
                "UN09MnhuJsO8P54CAZZdX+j+//r97RycqaEOxgpDZhjt5Jf" +
                "9Aiqnonn1DrgqpSY/kX1HT/d27Ztr2Ee0VdWYVGo8nl8aev" +
                "SrfDbUF/wiDtfbKNWMQImgcfm+qA4iHIAP+aG";
    }

    private String reverseString(@NonNull String s) {
        // E.g. "abc" becomes "cba".
        return new StringBuilder(s).reverse().toString();
    }
    //endregion

    //region Sales
    /**
     * Initialize entity sales
     */
    public void initializeSales() {
        // Each item gets the result of sale.copy(); sales whose item id is not found are skipped.
        for (ShopSale sale : Manager.getEntityManager().getAllShopSales()) {
            ShopItem item = Manager.getEntityManager().shopItemWithId(sale.getShopItemId());
            if (item != null) item.setSale(sale.copy());
        }
    }

    /**
     * Activate or discontinue the sale
     *
     * @param sale the sale to set on every shop item
     */
    public void setSale(ShopSale sale) {
        // The same sale is set on every item; a null sale makes isSaleActive false for all of
        // them.
        for (ShopItem shopItem : Manager.getEntityManager().getAllShopItems()) {
            shopItem.setSale(sale);
        }
    }

    /**
     * Errors, including a null service or a non-OK response code, are only logged and the callback
     * is not called.
     */
    @SuppressWarnings("ConstantConditions")
    public void buyShopItem(@NonNull Activity activity, @NonNull ShopItem shopItem, @NonNull CancelableBlock<Void> callback) {
        try {
            // Ten random characters sent to the store as the developer payload.
            String developerPayload = SecureHelper.generateRandomString(10);
            Bundle buyIntentBundle = service.getBuyIntent(BILLING_API_VERSION, activity.getPackageName(), shopItem.getIapName(), ENUM_BILLING_TYPE_INAPP, developerPayload);

            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new Exception("Generate bundle is failed. Response code is " + buyIntentBundle.getInt(RESPONSE_CODE));
            }

            // Stored only after the bundle is OK; it replaces any earlier callback, and
            // onActivityResult reports a cancel to it.
            this.shopCallback = callback;

            PendingIntent pendingIntent = buyIntentBundle.getParcelable(KEY_BUY_INTENT);
            // The three zeros fill flagsMask, flagsValues and extraFlags.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        } catch (Exception e) {
            Log.e(LOG_TAG, "buy exception", e);
        }
    }

    public void updatePrices() {
        if (!pricesUpdated && !priceInUpdate) {
            priceInUpdate = true;

            List<ShopItem> shopItems = Manager.getEntityManager().getAllShopItems();
            ArrayList<String> skuList = new ArrayList<String>(shopItems.size());
            // One SKU per shop item, in list order.
            for (ShopItem item : shopItems) skuList.add(item.getIapName());

            final Bundle querySkus = new Bundle();
            // The billing API reads the SKUs to query from this key.
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            final Context context = ClickerCoreApplication.getContext();
            getSkuDeatils(context, querySkus);
        }
    }

    private void getSkuDeatils(final Context context, final Bundle querySkus) {
        if (service != null) {
            // The remote call runs off the main thread; its bundle goes to updateSkuDetails.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bundle skuDetails = service.getSkuDetails(BILLING_API_VERSION, context.getPackageName(), ENUM_BILLING_TYPE_INAPP, querySkus);
                        updateSkuDetails(skuDetails);
                    } catch (RemoteException e) {
                        // Clearing the flag lets a later updatePrices retry.
                        priceInUpdate = false;
                    }
                }
            }).start();
        }
    }

    private void updateSkuDetails(final Bundle skuDetails) {
        // Prices are applied and the broadcast sent on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int response = skuDetails.getInt(RESPONSE_CODE);
                if (response == 0) {
                    ArrayList<String> stringArrayList = skuDetails.getStringArrayList("DETAILS_LIST");
                    try {
                        // Each entry is JSON with productId and price; the price goes to every
                        // item whose iapName matches, and SKUs with no item are ignored.
                        for (String thisResponse : stringArrayList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            List<ShopItem> items = Manager.getEntityManager().getAllShopItems();
                            for (ShopItem shopItem : items) {
                                if (shopItem.getIapName().equals(sku)) {
                                    shopItem.setOverriddenPrice(price);
                                }
                            }
                        }
                        // Set only after every entry parses; a JSONException midway keeps prices
                        // already applied but leaves pricesUpdated false, so a retry refetches
                        // all.
                        pricesUpdated = true;
                        priceInUpdate = false;

                        Common.sendIntent("prices_updated");
                    } catch (JSONException e) {
                        priceInUpdate = false;
                    }
                } else {
                    priceInUpdate = false;
                }
            }
        });
    }

    /**
     * Stars are added in up to four parts and cast down to int. E.g. 100 stars, sale power 0.5,
     * double active: 100 + 50 + 100 + 50 = 300; with power 0.333, each sale part is 33.
     */
    private void processBuyShopItem(@NonNull ShopItem shopItem) {
        if (!shopItem.getIapName().equals(SHOP_ITEM_MEGAPACK)) {
            Manager.getGameManager().addStars(shopItem.getStars());
            if (shopItem.isSaleActive()) {
                Manager.getGameManager().addStars((int) (shopItem.getStars() * shopItem.getSale().getPower()));
            }

            if (shopItem.isDoubleActive()) {
                Manager.getGameManager().addStars(shopItem.getStars());
                if (shopItem.isSaleActive()) {
                    Manager.getGameManager().addStars((int) (shopItem.getStars() * shopItem.getSale().getPower()));
                }
            }
        }
        // Saved for every purchase, megapack included.
        Manager.saveState();
    }

    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with any other request code belong to other callers and are left alone.
        if (requestCode == REQUEST_CODE) {

            if (resultCode != Activity.RESULT_OK) {
                // Any result other than RESULT_OK is reported as a cancel.
                if (shopCallback != null) shopCallback.onCancel();
            } else {
                // A missing response code counts as OK.
                int responseCode = getResponseCodeFromIntent(data);
                final String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
                final String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

                // A non-OK billing response ends here without calling shopCallback.
                if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
                    if (purchaseData == null || dataSignature == null) {
                        // Not caught in this method, so it reaches the caller.
                        throw new NullPointerException("PurchaseData or DataSignature is null.");
                    }

                    try {
                        final Purchase purchase = new Purchase(ENUM_BILLING_TYPE_INAPP, purchaseData, dataSignature);
                        final String sku = purchase.getSku();

                        // Verify signature
                        if (!BillingHelper.verifyPurchase(pblckKey, purchaseData, dataSignature)) {
                            // A purchase that fails the signature check is consumed with no
                            // reward.
                            Log.e(LOG_TAG, "Purchase signature verification failed for SKU" + purchase.getSku());
                            service.consumePurchase(3, activity.getPackageName(), purchase.getToken());
                        } else {
                            final ShopItem shopItem = getShopItemBySku(sku);
                            // A SKU with no matching shop item is consumed with no reward.
                            if (shopItem == null) {
                                service.consumePurchase(3, activity.getPackageName(), purchase.getToken());
                            } else {
                                // The server reply decides the reward: stars only when it holds
                                // verify true, while the purchase is consumed either way. If the
                                // request fails nothing is consumed, so the purchase stays owned
                                // and checkPurchasedItems can pick it up on the next connection.
                                Manager.getNetworkManager().requestCheckBilling(Manager.getGeneralState().getPlayerId(), dataSignature, purchaseData, shopItem.getDollarEquivalent(), new Block<JSONObject>() {
                                    @Override
                                    public void onSuccess(JSONObject success) {
                                        try {
                                            if (success.optBoolean("verify", false)) {
                                                // Consumed before the reward; if consuming throws,
                                                // processBuyShopItem is skipped.
                                                service.consumePurchase(3, activity.getPackageName(), purchase.getToken());
                                                processBuyShopItem(shopItem);
                                            } else {
                                                service.consumePurchase(3, activity.getPackageName(), purchase.getToken());
                                            }
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                        Log.e(LOG_TAG, "Can't consume InApp", e);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        // Thrown by Purchase when the purchase data is not valid JSON.
                        Log.e(LOG_TAG, "Broken answer from GooglePlay", e);
                    } catch (RemoteException e) {
                        Log.e(LOG_TAG, "Can't consume InApp", e);
                    }
                }
            }
        }
    }

    /**
     * Accepts the code as Integer or Long, narrowing a Long to int; any other type throws.
     */
    private int getResponseCodeFromIntent(Intent intent) {
        Object responseCode = intent.getExtras().get(RESPONSE_CODE);
        if (responseCode == null) {
            // A missing code counts as OK.
            return BILLING_RESPONSE_RESULT_OK;
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            throw new RuntimeException("Unexpected type for intent response code: " + responseCode.getClass().getName());
        }
    }

    /**
     * Reads only the first page of owned purchases, since the continuation token passed is null,
     * and handles each as onActivityResult does. Every exception, including the non-OK response
     * thrown below, ends in the outer log.
     */
    private void checkPurchasedItems() {
        try {
            Bundle ownedItems = service.getPurchases(BILLING_API_VERSION, ClickerCoreApplication.getContext().getPackageName(), ENUM_BILLING_TYPE_INAPP, null);
            int response = ownedItems.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new Exception("Responce code is " + response);
            }

            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            ownedItems.getString("INAPP_CONTINUATION_TOKEN");


            // A null data list throws here and is logged by the outer catch.
            for (int i = 0; i < dataList.size(); ++i) {
                // Entries without a signature at the same index are skipped.
                if (signatureList != null && signatureList.size() > i) {
                    String purchaseData = dataList.get(i);
                    String dataSignature = signatureList.get(i);

                    if (purchaseData == null || dataSignature == null) {
                        // Caught by the outer catch, which ends the whole loop.
                        throw new NullPointerException("PurchaseData or DataSignature is null.");
                    }

                    try {
                        final Purchase purchase = new Purchase(ENUM_BILLING_TYPE_INAPP, purchaseData, dataSignature);
                        final String sku = purchase.getSku();

                        // Verify signature
                        if (!BillingHelper.verifyPurchase(pblckKey, purchaseData, dataSignature)) {
                            Log.e(LOG_TAG, "Purchase signature verification failed for SKU" + purchase.getSku());
                            service.consumePurchase(3, ClickerCoreApplication.getContext().getPackageName(), purchase.getToken());
                            // Each return here and below also stops the loop, so later purchases
                            // wait for the next check.
                            return;
                        }

                        final ShopItem shopItem = getShopItemBySku(sku);
                        if (shopItem == null) {
                            service.consumePurchase(3, ClickerCoreApplication.getContext().getPackageName(), purchase.getToken());
                            return;
                        } else {
                            Manager.getNetworkManager().requestCheckBilling(Manager.getGeneralState().getPlayerId(), dataSignature, purchaseData, shopItem.getDollarEquivalent(), new Block<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject success) {
                                    try {
                                        if (success.optBoolean("verify", false)) {
                                            service.consumePurchase(3, ClickerCoreApplication.getContext().getPackageName(), purchase.getToken());
                                            processBuyShopItem(shopItem);
                                        } else {
                                            service.consumePurchase(3, ClickerCoreApplication.getContext().getPackageName(), purchase.getToken());
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(Exception e) {
                                    // Unlike onActivityResult, a failed server request here still
                                    // consumes the purchase, with no reward.
                                    try {
                                        service.consumePurchase(3, ClickerCoreApplication.getContext().getPackageName(), purchase.getToken());
                                    } catch (RemoteException e2) {
                                        Log.e(LOG_TAG, "Can't consume InApp", e);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Broken answer from GooglePlay");
                        return;
                    } catch (RemoteException e) {
                        Log.e(LOG_TAG, "Can't consume InApp");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Check purchased items exception", e);
        }
    }

    /**
     * Returns the first item whose iapName equals the SKU, or null when the list is null or none
     * match.
     */
    private ShopItem getShopItemBySku(String sku) {
        List<ShopItem> shopItems = Manager.getEntityManager().getAllShopItems();
        if (shopItems != null) {
            for (ShopItem item : shopItems) {
                if (item.getIapName().equals(sku)) {
                    return item;
                }
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Binds only when no service is held; the Play Store package is set because bindService
     * requires an explicit intent on recent Android versions.
     */
    public void bindService(Context context) {
        if (service == null) {
            Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            billingServiceIntent.setPackage("com.android.vending");
            context.bindService(billingServiceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Context.unbindService throws IllegalArgumentException when the connection is not registered;
     * that case is ignored.
     */
    public void unbindService(Context context) {
        if (service != null) {
            try {
                context.unbindService(billingConnection);
            } catch (IllegalArgumentException ignored) {

            }
        }
    }
    //endregion
}
