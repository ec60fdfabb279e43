/*
 * Builds one ViewPager page per building in the game state, picking a simple or a sacrifice item
 * view from the building's kind. Pages that leave the pager are reset and queued by kind, and new
 * pages take from those queues before inflating. Pages on screen sit in the active lists, which
 * receive the tick, population and building-done broadcasts. The constructor attaches the adapter
 * to its pager, so toNextPage and toPreviousPage move that same pager. Share requests from simple
 * pages reach the outer listener through an internal relay.
 */
package com.torromex.clickercore.controller.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingSacrificeItemViewController;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingSimpleItemViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BuildingShopViewPagerAdapter extends PagerAdapter{
    private static final String TAG = BuildingShopViewPagerAdapter.class.getSimpleName();

    private Context context;
    private ViewPager viewPager;
    private BuildingsShopAdapterListener listener;

    /**
     * Detached simple views waiting for reuse: destroyItem adds to this queue and instantiateItem
     * takes from it before inflating a new one.
     */
    private Queue<ShopBuildingSimpleItemViewController> mInstantiatedSimpleViews = new LinkedList<>();
    /**
     * Simple views now shown by the pager; only these receive the broadcasts below.
     */
    private List<ShopBuildingSimpleItemViewController> mActiveSimpleViews = new ArrayList<>();
    private Queue<ShopBuildingSacrificeItemViewController> mInstantiatedSacrificeViews = new LinkedList<>();
    private List<ShopBuildingSacrificeItemViewController> mActiveSacrificeViews = new ArrayList<>();
    
    /**
     * Relay given to every simple page, so pages need not know whether an outer listener exists;
     * null buildings and a missing listener end the call here.
     */
    private ShopBuildingSimpleItemViewController.SimpleBuildingItemListener simpleBuildingListener = new ShopBuildingSimpleItemViewController.SimpleBuildingItemListener() {
        @Override
        public void onShareBuildingByVK(Building building) {
            if (building != null && listener != null) {
                listener.onShareBuildingByVK(building);
            }
        }
    };

    public BuildingsShopAdapterListener getListener() {
        return listener;
    }

    public void setListener(BuildingsShopAdapterListener listener) {
        this.listener = listener;
    }

    public BuildingShopViewPagerAdapter(@NonNull ViewPager viewPager, @NonNull Context context) {
        this.context = context;
        this.viewPager = viewPager;
        // Set last, after the fields are assigned, because the pager may at once call getCount and
        // instantiateItem, which read the game state through Manager.
        this.viewPager.setAdapter(this);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The position is valid because getCount returns the size of this same list.
        Building building = Manager.getGameState().getBuildings().get(position);

        // Page kinds: 0 - simple building, 2 - sacrifice building; others have no page
        switch(getPageType(position)) {
            case 0:
                // poll returns null when the queue is empty, which starts the inflate branch;
                // inflating with attachToRoot false keeps addView below the single place the view
                // is added.
                ShopBuildingSimpleItemViewController simpleItemViewController = mInstantiatedSimpleViews.poll();
                RelativeLayout view;

                if (simpleItemViewController == null) {
                    simpleItemViewController = (ShopBuildingSimpleItemViewController) inflater.inflate(R.layout.shop_building_simple_item, collection, false);
                }
                view = simpleItemViewController;
                // Set again on every bind, so a reused view always points to this adapter's relay.
                simpleItemViewController.setListener(simpleBuildingListener);
                mActiveSimpleViews.add(simpleItemViewController);
                simpleItemViewController.setBuilding(building);
                collection.addView(view);
                return view;
            case 2:
                ShopBuildingSacrificeItemViewController sacrificeItemViewController = mInstantiatedSacrificeViews.poll();

                if (sacrificeItemViewController == null) {
                    sacrificeItemViewController = (ShopBuildingSacrificeItemViewController) inflater.inflate(R.layout.shop_building_sacrifice_item, collection, false);
                }
                mActiveSacrificeViews.add(sacrificeItemViewController);
                sacrificeItemViewController.setBuilding(building);
                collection.addView(sacrificeItemViewController);
                return sacrificeItemViewController;
        }

        // A kind other than 0 or 2 adds no view and returns null; destroyItem later ignores that
        // null because both instanceof checks fail.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The runtime class picks the pool. Removing the view from the active list first stops
        // broadcasts, then it is queued, reset and detached.
        if (object instanceof ShopBuildingSimpleItemViewController) {
            ShopBuildingSimpleItemViewController buildingItemViewController = (ShopBuildingSimpleItemViewController) object;
            mActiveSimpleViews.remove(buildingItemViewController);
            mInstantiatedSimpleViews.add(buildingItemViewController);
            buildingItemViewController.reset();
            container.removeView(buildingItemViewController);
        } else if (object instanceof ShopBuildingSacrificeItemViewController) {
            ShopBuildingSacrificeItemViewController buildingItemViewController = (ShopBuildingSacrificeItemViewController) object;
            mActiveSacrificeViews.remove(buildingItemViewController);
            mInstantiatedSacrificeViews.add(buildingItemViewController);
            buildingItemViewController.reset();
            container.removeView(buildingItemViewController);
        }
    }

    @Override
    public int getCount() {
        return Manager.getGameState().getBuildings().size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself as the key, so plain equality matches them.
        return arg0.equals(arg1);
    }

    public void toNextPage(){
        int currentPage = viewPager.getCurrentItem();
        // Stops on the last page: with 5 buildings and page 4 current, nothing moves.
        if (currentPage != getCount() - 1)
            viewPager.setCurrentItem(currentPage + 1, true);
    }

    public void toPreviousPage(){
        int currentPage = viewPager.getCurrentItem();
        if (currentPage != 0)
            viewPager.setCurrentItem(currentPage - 1, true);
    }

    /**
     * Only on-screen pages get the tick; queued views were reset and are skipped.
     */
    public void onSecondTick(){
        for (ShopBuildingSimpleItemViewController viewController : mActiveSimpleViews) {
            viewController.onSecondTick();
        }

        for (ShopBuildingSacrificeItemViewController viewController : mActiveSacrificeViews) {
            viewController.onSecondTick();
        }
    }

    public void onPeopleTotalUpdated(){
        for (ShopBuildingSimpleItemViewController viewController : mActiveSimpleViews) {
            viewController.onPeopleTotalUpdated();
        }

        for (ShopBuildingSacrificeItemViewController viewController : mActiveSacrificeViews) {
            viewController.onPeopleTotalUpdated();
        }
    }

    public void onBuildingDone(int buildingId){
        for (ShopBuildingSimpleItemViewController viewController : mActiveSimpleViews) {
            viewController.onBuildingDone(buildingId);
        }

        for (ShopBuildingSacrificeItemViewController viewController : mActiveSacrificeViews) {
            viewController.onBuildingDone(buildingId);
        }
    }

    /**
     * Reads the same building list as instantiateItem; the kind value is used directly as the
     * switch case.
     */
    private int getPageType(int position) {
        Building building = Manager.getGameState().getBuildings().get(position);
        return building.getKind();
    }

    public interface BuildingsShopAdapterListener {
        void onShareBuildingByVK(Building building);
    }
}
