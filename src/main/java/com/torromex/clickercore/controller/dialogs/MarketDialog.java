/*
 * Presents the premium shop as a dialog over the given activity. prepareDialog reads the alert's
 * info map: with no map it opens the plain shop, otherwise it needs a star count and an
 * "onSuccess" callback, which seed the shop adapter and run after a purchase succeeds. prepareView
 * builds a grid of shop items, adds a city info panel, subscribes to tick and price-update
 * broadcasts and asks the shop manager to refresh prices; dismiss removes the subscription and
 * stops the panel's updates. Purchases go through the shop manager, and only success runs the
 * callback and closes the dialog.
 */
package com.torromex.clickercore.controller.dialogs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.ShopMarketRecyclerAdapter;
import com.torromex.clickercore.controller.viewControllers.CityInfoViewController;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.CancelableBlock;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.alerts.Alert;
import com.torromex.clickercore.model.shop.ShopItem;

import java.util.Map;

/**
 * Shows premium market dialog
 */
public class MarketDialog extends GameAlertDialog {

    // <editor-fold desc="Properties">
//    ---------------------------------------------------------------------------
//    region Properties
    private Activity activity;

    /**
     * Created in prepareView before the broadcast receiver is subscribed, so the receiver finds it
     * set.
     */
    private ShopMarketRecyclerAdapter shopAdapter;
    private RecyclerView recyclerView;

    private CityInfoViewController cityInfoViewController;

    /**
     * Block from the "onSuccess" key; stays null for the plain shop, where a purchase only closes
     * the dialog.
     */
    private Block<Void> callback;

    private boolean isIapBought = false;

// endregion
//    ---------------------------------------------------------------------------
    // </editor-fold>

// <editor-fold desc="Life cycle">
//    ---------------------------------------------------------------------------
//    region Life cycle

    /**
     * Constructs a new dialog. You have to set alert object and prepare the dialog after costruction.
     */
    protected MarketDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public boolean prepareDialog() {
        Alert alert = getAlert();
        // Without an alert there is nothing to configure, so the dialog reports that it is not
        // prepared.
        if (alert == null) {
            return false;
        }

        Map<String, Object> userValue = alert.getInfo();
        // A null map means the plain shop, with a star count of 0 and no callback.
        if (userValue == null) {
            return prepareBaseShop();
        } else {
            return prepareBuyShop(userValue);
        }
    }

    // endregion
//    ---------------------------------------------------------------------------
// </editor-fold>

// <editor-fold desc="Methods">
//    ---------------------------------------------------------------------------
//    region Methods

    private boolean prepareBaseShop() {
        prepareView(0);
        return true;
    }

    /**
     * Prepares dialog with data contained in passed userValue
     *
     * @param userValue Map which contains "stars" count and "onSuccess" callback
     * @return true if dialog was initialized and false otherwise
     */
    private boolean prepareBuyShop(Map<String, Object> userValue) {
        int stars = 0;

        // Both keys are required; a map missing either one fails preparation.
        if (userValue.containsKey("stars") && userValue.containsKey("onSuccess")) {
            try {
                // A value that is not an Integer or not a Block throws ClassCastException, caught
                // below.
                stars = (Integer) userValue.get("stars");
                Block<Void> onSuccess = (Block<Void>) userValue.get("onSuccess");
                // A key present with a null value also fails preparation.
                if (onSuccess == null) {
                    return false;
                }

                callback = onSuccess;
            } catch (ClassCastException ex) {
                return false;
            }

            prepareView(stars);
            return true;
        }

        return false;
    }

    private void prepareView(int stars) {
        View dialogRoot = getLayoutInflater().inflate(R.layout.fragment_shop_market, null);
        setContentView(dialogRoot);

        recyclerView = (RecyclerView) dialogRoot.findViewById(R.id.fragment_shop_recycler_view);

        // The plain shop passes 0 here.
        shopAdapter = new ShopMarketRecyclerAdapter(stars);
        shopAdapter.setListener(adapterListener);

        // Column count and per-item span both come from the adapter, so the grid follows the
        // adapter's own layout.
        GridLayoutManager lm = new GridLayoutManager(activity, shopAdapter.getSpanCount());
        lm.setSpanSizeLookup(shopAdapter.getSpanSizeLookup());

        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(shopAdapter);

        // The city info panel is placed with RelativeLayout rules, so it is added only when the
        // inflated root is a RelativeLayout.
        if (dialogRoot instanceof RelativeLayout) {
            addInfoViewController((RelativeLayout) dialogRoot);
        }

        // Both subscriptions share one receiver, which dismiss unregisters in a single call.
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("prices_updated", broadcastReceiver);

        // When a "prices_updated" broadcast arrives, the receiver rebinds the whole grid.
        Manager.getShopManager().updatePrices();
    }


    /**
     * Adds and configures CityInfoViewController to root view
     *
     * @param root Root view of this activity
     */
    private void addInfoViewController(RelativeLayout root) {
        // Inflated with the root only for layout params, not attached; it is added below with its
        // own params.
        cityInfoViewController = (CityInfoViewController) getLayoutInflater().inflate(R.layout.layout_city_info_panel, root, false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        Resources resources = getContext().getResources();
        params.topMargin = resources.getDimensionPixelSize(R.dimen.city_info_margin_top);
        params.bottomMargin = resources.getDimensionPixelSize(R.dimen.city_info_margin_bottom);

        cityInfoViewController.setPadding(
                resources.getDimensionPixelSize(R.dimen.city_info_padding_left),
                resources.getDimensionPixelSize(R.dimen.city_info_padding_top),
                resources.getDimensionPixelSize(R.dimen.city_info_padding_right),
                resources.getDimensionPixelSize(R.dimen.city_info_padding_bottom)
        );

        root.addView(cityInfoViewController, params);

        // The panel shows the local city with help, menu and market buttons off; its close button
        // calls dismiss directly, skipping the base hide animation.
        cityInfoViewController.setCity(Manager.getGameState().getLocalCity());
        cityInfoViewController.setHelpEnabled(false);
        cityInfoViewController.setMenuButtonVisibility(View.INVISIBLE);
        cityInfoViewController.setMarketButtonVisibility(View.GONE);
        cityInfoViewController.getCloseButton().setVisibility(View.VISIBLE);
        cityInfoViewController.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Receives intents
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A second tick is passed to the adapter; a price update rebinds every item.
                switch (intent.getAction()) {
                    case "ui_second_tick":
                        shopAdapter.onSecondTick();
                        break;
                    case "prices_updated":
                        shopAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    };

    @Override
    public void show() {
        // Runs on every show, pairing with the stop in dismiss.
        super.show();

        if (cityInfoViewController != null) {
            cityInfoViewController.resumeUpdates();
        }
    }

    @Override
    public void dismiss() {
        // Updates stop and the receiver is unregistered before the base dismissal, whether the
        // dialog closes from the panel's close button, a finished hide animation or a completed
        // purchase.
        if (cityInfoViewController != null) {
            cityInfoViewController.stopUpdates();
        }

        Common.unsubcribeFromIntent(broadcastReceiver);

        super.dismiss();
    }

    /**
     * Listen shop actions
     */
    ShopMarketRecyclerAdapter.ShopMarketRecyclerAdapterListener adapterListener = new ShopMarketRecyclerAdapter.ShopMarketRecyclerAdapterListener() {
        @Override
        public void onShopItemSelected(ShopItem shopItem) {
            if (shopItem == null) {
                return;
            }

            Manager.getShopManager().buyShopItem(activity, shopItem, new CancelableBlock<Void>() {
                        @Override
                        public void onSuccess(Void success) {
                            // Only success reaches the caller's callback and closes the dialog;
                            // cancel and failure leave the shop open.
                            isIapBought = true;
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            dismiss();
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onFail(Exception error) {
                        }
                    }
            );
        }
    };

    // endregion
//    ---------------------------------------------------------------------------
// </editor-fold>
}
