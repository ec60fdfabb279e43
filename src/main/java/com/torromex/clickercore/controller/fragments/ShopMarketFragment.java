/*
 * Lists shop items in a RecyclerView grid whose span count and per-item span sizes come from the
 * adapter. When an item is selected, its IAP name decides the action: "shop.item.mopub" shows an
 * ad through the ads manager, and any other name starts a purchase through the shop manager.
 * Second ticks and price updates reach the adapter through a receiver that is subscribed in
 * onStart and unsubscribed in onStop. After subscribing, onStart asks the shop manager to update
 * prices.
 */
package com.torromex.clickercore.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.ShopMarketRecyclerAdapter;
import com.torromex.clickercore.controller.core.ClickerCoreActivity;
import com.torromex.clickercore.model.CancelableBlock;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.shop.ShopItem;

public class ShopMarketFragment extends BaseShopFragment {

    private RecyclerView recyclerView;
    private ShopMarketRecyclerAdapter shopAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_market, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_shop_recycler_view);

        // A new adapter is created on each start and handed to the recycler view.
        shopAdapter = new ShopMarketRecyclerAdapter();
        shopAdapter.setListener(adapterListener);

        // The span count and the span-size lookup both come from the same adapter, so the widths
        // of its cells match its grid.
        GridLayoutManager lm = new GridLayoutManager(getActivity(), shopAdapter.getSpanCount());
        lm.setSpanSizeLookup(shopAdapter.getSpanSizeLookup());

        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(shopAdapter);

        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("prices_updated", broadcastReceiver);

        // Prices are requested after subscribing, so if the request leads to a prices_updated
        // broadcast, the receiver is already registered for it.
        Manager.getShopManager().updatePrices();
    }


    @Override
    public void onStop() {
        super.onStop();
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    private ShopMarketRecyclerAdapter.ShopMarketRecyclerAdapterListener adapterListener = new ShopMarketRecyclerAdapter.ShopMarketRecyclerAdapterListener() {
        @Override
        public void onShopItemSelected(ShopItem item) {
            // An item with no IAP name is ignored.
            if ( item != null && item.getIapName() != null ) {
                if ("shop.item.mopub".equals(item.getIapName()))
                    showMopubRequest(item);
                else
                    buyRequest(item);
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "ui_second_tick":
                        shopAdapter.onSecondTick();
                        break;

                    case "prices_updated":
                        // A price change redraws every item, not just the ones whose price
                        // changed.
                        shopAdapter.notifyDataSetChanged();
                        break;

                }
            }
        }
    };

    @Override
    public int getShopKind() {
        return 4;
    }

    private int REWARDED_VIDEO_REQUEST_CODE = 20001;
    private boolean isIapBought = false;

    private void showMopubRequest(ShopItem item) {
        // The ad is shown only when the hosting activity is a ClickerCoreActivity; the item itself
        // is not passed on.
        if (getActivity() instanceof ClickerCoreActivity) {
            Manager.getAdsManager().showAd(getActivity(), null);

        }
    }

    private void buyRequest(ShopItem item) {
        // Only success changes state here; a cancelled or failed purchase leaves the fragment
        // unchanged.
        Manager.getShopManager().buyShopItem(getActivity(), item, new CancelableBlock<Void>() {
            @Override
            public void onSuccess(Void success) {
                isIapBought = true;
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }
}
