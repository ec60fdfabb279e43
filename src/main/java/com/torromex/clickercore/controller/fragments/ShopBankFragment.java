/*
 * Shows the bank screen: how much has been collected, the capacity, a bullions display and a take
 * button that is enabled only while the collected value is above zero. onCreateView binds the
 * views, and onStart sets them up, refreshes everything and subscribes a receiver whose two
 * actions trigger partial refreshes. A tap on the take button plays two sounds, calls collectBank
 * on the game manager and then redraws the whole screen. onStop unsubscribes the receiver, so
 * broadcasts reach the views only while the fragment is started.
 */
package com.torromex.clickercore.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.BankHelpPagerAdapter;
import com.torromex.clickercore.controller.viewControllers.BullionsViewController;
import com.torromex.clickercore.controller.viewControllers.ViewPagerIndicator;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

/**
 * Фрагмент Банка
 */
public class ShopBankFragment extends BaseShopFragment {

    private TextView titleTextView;
    private ViewPager helpViewPager;
    private PriceView currentPriceView;
    private PriceView capacityPriceView;
    private ViewGroup takeButton;
    private BullionsViewController bullionsViewController;
    private ViewPagerIndicator viewPagerIndicator;
    private ScrollView scrollView;

    /**
     * A bank update refreshes the collected value, the bullions and the button, because the
     * button's enabled state depends on the collected value. A capacity update refreshes only the
     * capacity and the bullions. Any other action does nothing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {

                case "ui_bank_pdated":
                    updateCurrent();
                    updateBullions();
                    updateButton();
                    break;

                case "ui_bank_capacity_updated":
                    updateCapacity();
                    updateBullions();
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (false), because the fragment returns it to its container
        // itself. Every field below stays null until this runs, and onStart depends on that order.
        View v = inflater.inflate(R.layout.fragment_bank, container, false);
        titleTextView = (TextView) v.findViewById(R.id.layout_shop_header_text);
        helpViewPager = (ViewPager) v.findViewById(R.id.fragment_bank_help_pager);
        currentPriceView = (PriceView) v.findViewById(R.id.fragment_bank_collected_people);
        capacityPriceView = (PriceView) v.findViewById(R.id.fragment_bank_max_people);
        takeButton = (ViewGroup) v.findViewById(R.id.fragment_bank_take_button);
        bullionsViewController = (BullionsViewController) v.findViewById(R.id.fragment_bank_bullions_container);
        viewPagerIndicator = (ViewPagerIndicator) v.findViewById(R.id.fragment_bank_help_pager_indicator);
        scrollView = (ScrollView) v.findViewById(R.id.fragment_bank_scroll_view);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The sounds are loaded on every start, before the take button can play them.
        SoundPlayer.getPlayer().loadSounds(
                R.raw.effect_tap,
                R.raw.effect_bank_collect
        );

        titleTextView.setText(R.string.shop_bank);
        helpViewPager.setAdapter(new BankHelpPagerAdapter());
        takeButton.setOnClickListener(takeButtonClickListener);
        // The scroll is posted rather than run at once, so fullScroll runs after layout, when the
        // content height is known, and lands at the bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        // The indicator is bound after the pager has received its adapter.
        viewPagerIndicator.setViewPager(helpViewPager);
        // The screen is drawn from the current game state before subscribing, so it is correct
        // even if no broadcast ever arrives.
        updateAll();

        Common.subscribeToIntent("ui_bank_capacity_updated", broadcastReceiver);
        Common.subscribeToIntent("ui_bank_pdated", broadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    public void updateAll() {
        updateCurrent();
        updateCapacity();
        updateBullions();
        updateButton();
    }

    public void updateCurrent() {
        currentPriceView.setPeopleStructure(Common.parsePeople(
                Manager.getGameState().getBankCurrent(), false));
    }

    public void updateCapacity() {
        capacityPriceView.setPeopleStructure(Common.parsePeople(
                Manager.getGameState().getBankCapacity(), false));
    }

    public void updateBullions() {
        bullionsViewController.updateBullions();
    }

    /**
     * For example, a collected value of 0 disables the button and a value of 5 enables it.
     */
    public void updateButton() {
        boolean isEnabled = Manager.getGameState().getBankCurrent().getValue() > 0;

        takeButton.setEnabled(isEnabled);

        // Each direct child is disabled too, so that it draws its disabled state; deeper
        // descendants are left unchanged.
        for (int i = 0; i < takeButton.getChildCount(); i++) {
            takeButton.getChildAt(i).setEnabled(isEnabled);
        }
    }

    private View.OnClickListener takeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            SoundPlayer.getPlayer().playSound(R.raw.effect_bank_collect);
            Manager.getGameManager().collectBank();
            // The refresh runs right after collecting, so the screen shows the new state without
            // waiting for a broadcast.
            updateAll();
        }
    };

    /**
     * The fixed shop kind for this fragment; the building and market fragments return 1 and 4.
     */
    @Override
    public int getShopKind() {
        return 3;
    }
}
