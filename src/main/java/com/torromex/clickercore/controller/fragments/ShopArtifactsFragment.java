/*
 * Shows the artifact shop page as a recycler list with a header and an empty-state view. onStart
 * rebuilds the adapter and subscribes one receiver to two app broadcast actions, and onStop
 * unsubscribes it. The receiver sends each action to the matching adapter refresh.
 */
package com.torromex.clickercore.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.ShopArtifactsRecyclerAdapter;

public class ShopArtifactsFragment extends BaseShopFragment {
    private TextView headerText;
    private RecyclerView recyclerView;
    private ShopArtifactsRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the lookups happen in onStart through getView.
        return inflater.inflate(R.layout.fragment_shop_artifact, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views and a new adapter are created on every start, so the list is rebuilt after each
        // stop and start.
        headerText = (TextView) getView().findViewById(R.id.layout_shop_header_text);
        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_shop_artifact_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the empty view, which it can show when there is nothing to list.
        adapter = new ShopArtifactsRecyclerAdapter(recyclerView, getView().findViewById(R.id.fragment_shop_artifact_empty_view));
        recyclerView.setAdapter(adapter);

        headerText.setText(R.string.shop_powerups);

        // Subscribed after the adapter is assigned, because the receiver calls the adapter
        // directly.
        Common.subscribeToIntent("ui_available_artifacts_changed", broadcastReceiver);
        Common.subscribeToIntent("ui_people_total_updated", broadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the two subscriptions made in onStart, so the receiver is not left subscribed
        // while the fragment is stopped.
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A change in the people total and a change in the artifact list call different
            // adapter methods; any other action is ignored.
            switch (intent.getAction()) {
                case "ui_people_total_updated":
                    adapter.peopleTotalUpdated();
                    break;
                case "ui_available_artifacts_changed":
                    adapter.updateList();
                    break;
            }
        }
    };

    @Override
    public int getShopKind() {
        return 2;
    }
}
