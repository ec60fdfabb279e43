package com.torromex.clickercore.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.AchievementsRecyclerAdapter;

/**
 * Achievements page of the stats panel, opened by MainActivity's stats tab bar: active
 * achievements first, then completed ones. The list reloads on "get_achievements", received only
 * between onResume and onPause.
 */
public class AchievementsFragment extends BaseFragment {
    private AchievementsRecyclerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_achievements, container, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.fragment_achievements_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter attaches itself to the list and loads at once.
        adapter = new AchievementsRecyclerAdapter(recyclerView, v.findViewById(R.id.fragment_achievements_empty_view));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completions made while paused are picked up here.
        reload();
        Common.subscribeToIntent("get_achievements", broadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    private void reload() {
        adapter.loadData();
        adapter.notifyDataSetChanged();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };
}
