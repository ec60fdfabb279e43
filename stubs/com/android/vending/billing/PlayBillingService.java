/*
 * Stand-in for the Play Store's in-app billing service (the service behind
 * "com.android.vending.billing.InAppBillingService.BIND") and its purchase screen, which can't be
 * had here. Plain: it owns no purchases, knows no prices (every SKU is unknown to it), and its
 * purchase screen closes at once as cancelled, so every purchase ends unpaid. The host hands this
 * binder to the app's bind request.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PlayBillingService extends IInAppBillingService.Stub {
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_ITEM_NOT_OWNED = 8;

    private final Context context;

    public PlayBillingService(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = response(RESPONSE_OK);
        result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent().setClassName("com.android.vending", PurchaseScreen.class.getName());
        Bundle result = response(RESPONSE_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, 0));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = response(RESPONSE_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESPONSE_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /** The purchase screen: it closes at once, cancelled, with nothing paid. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED));
            finish();
        }
    }
}
