/*
 * Shows buildings in a pager with previous and next buttons, and each button is hidden on the page
 * where it would have no effect. Each second tick goes on to the adapter, and a finished building
 * goes on with the id from its intent extra. When the adapter asks to share a building, the
 * hosting activity posts it to VK; on success, stars are added the first time only, and a toast
 * reports the outcome. onStart builds a new adapter on every start and subscribes the receiver;
 * onStop unsubscribes it.
 */
package com.torromex.clickercore.controller.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.BuildingShopViewPagerAdapter;
import com.torromex.clickercore.controller.core.SocialActivity;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.socialCore.Callback;
import com.torromex.clickercore.view.toasts.MicroAlertSocialShare;
import com.torromex.sound.SoundPlayer;

public class ShopBuildingFragment extends BaseShopFragment {

    private final static String LOG_TAG = ShopBuildingFragment.class.getSimpleName();

    private BuildingShopViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    private View nextPageButton;
    private View previousPageButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation happens here; the views are looked up in onStart through getView().
        return inflater.inflate(R.layout.fragment_shop_building, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        SoundPlayer.getPlayer().loadSounds(
                R.raw.effect_tap
        );

        viewPager = (ViewPager) getView().findViewById(R.id.fragment_shop_building_view_pager);
        // A new adapter is built on each start from the pager and the activity, and the tick and
        // building-done handlers call this instance.
        viewPagerAdapter = new BuildingShopViewPagerAdapter(viewPager, getActivity());
        viewPagerAdapter.setListener(adapterListener);

        nextPageButton = getView().findViewById(R.id.fragment_shop_building_next_page);
        previousPageButton = getView().findViewById(R.id.fragment_shop_building_prev_page);

        nextPageButton.setOnClickListener(mPageButtonListener);
        previousPageButton.setOnClickListener(mPageButtonListener);

        // Removing the listener before adding it keeps repeated starts from stacking copies on the
        // same pager.
        viewPager.removeOnPageChangeListener(mViewPagerChangeListener);
        viewPager.addOnPageChangeListener(mViewPagerChangeListener);

        // The listener fires only when the page changes, so it is called by hand once to set the
        // initial arrows. On page 0, for example, previous is hidden.
        mViewPagerChangeListener.onPageSelected(viewPager.getCurrentItem());

        Common.subscribeToIntent("ui_second_tick", mBroadcastReciever);
        Common.subscribeToIntent("building_done", mBroadcastReciever);
    }

    @Override
    public void onStop() {
        super.onStop();
        Common.unsubcribeFromIntent(mBroadcastReciever);
    }

    /**
     * One listener serves both buttons and tells them apart by identity; the tap sound plays
     * before the check.
     */
    private View.OnClickListener mPageButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

            if (v == nextPageButton){
                viewPagerAdapter.toNextPage();
            }else if (v == previousPageButton){
                viewPagerAdapter.toPreviousPage();
            }
        }
    };

    private BuildingShopViewPagerAdapter.BuildingsShopAdapterListener adapterListener = new BuildingShopViewPagerAdapter.BuildingsShopAdapterListener() {
        @Override
        public void onShareBuildingByVK(final Building building) {
            // A null building is ignored. If the hosting activity is not a SocialActivity, nothing
            // is posted and nothing is shown.
            if (null == building) {
                return;
            }
            Activity activity = getActivity();
            if (activity instanceof SocialActivity) {
                SocialActivity socialActivity = (SocialActivity) activity;

                socialActivity.postBuildingToVk(building, null, new Callback() {
                    @Override
                    public void onSuccess() {
                        int addStarsCount = 0;
                        // Bit 1 of the shared kind marks an earlier VK share. With kind 0, 0 & 1
                        // == 0, so the bonus is added and the kind becomes 1; on a later success,
                        // 1 & 1 == 1, so no stars are added and the toast reports 0.
                        if ((building.getSharedKind() & 1) == 0) {
                            addStarsCount = Manager.getGameDefaults().getShopBuildingShareVkBonus();
                            Manager.getGameManager().addStars(addStarsCount);
                            building.setSharedKind(1);
                        }
                        // The callback may arrive after the fragment has detached. In that case
                        // getContext() is null and the toast is skipped, but the stars have
                        // already been added.
                        if (getContext() != null) {
                            Toast toast = new MicroAlertSocialShare(getContext(), true, addStarsCount).generateMicroAlert();
                            toast.show();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // The failure toast depends on attachment, but the exception is logged
                        // every time.
                        if (getContext() != null) {
                            Toast toast = new MicroAlertSocialShare(getContext(), false, 0).generateMicroAlert();
                            toast.show();
                        }
                        Log.e(LOG_TAG, "Something wrong", e);
                    }
                });

            }
        }
    };

    private ViewPager.OnPageChangeListener mViewPagerChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            previousPageButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            // With 4 pages, position 3 hides the next button and position 0 hides the previous
            // one; when there is a single page, both are hidden.
            nextPageButton.setVisibility(position == viewPagerAdapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    BroadcastReceiver mBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ui_second_tick":
                    viewPagerAdapter.onSecondTick();
                    break;

                case "building_done":
                    // If the intent has no building extra, the id 0 is passed on.
                    viewPagerAdapter.onBuildingDone(intent.getIntExtra(Building.INTENT_KEY, 0));
                    break;

            }
        }
    };

    /**
     * The fixed shop kind for this fragment.
     */
    @Override
    public int getShopKind() {
        return 1;
    }
}
