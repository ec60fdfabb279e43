/*
 * Supplies a two-column shop grid whose first row or two are fixed tiles, followed by shop items
 * that are loaded, sorted by identifier and optionally filtered at construction. getItemViewType
 * picks each position's tile from starsRequired, and getShift converts adapter positions back to
 * list indexes. The span lookup makes the daily bonus and offset tiles fill a whole row. The last
 * bound daily bonus holder and all attached item holders are remembered so that onSecondTick can
 * refresh them. Item taps travel from MarketItemViewHolder through an internal listener to the
 * public listener.
 */
package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.DailyBonusViewHolder;
import com.torromex.clickercore.controller.viewHolders.EmptyViewHolder;
import com.torromex.clickercore.controller.viewHolders.MarketItemViewHolder;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.shop.ShopItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopMarketRecyclerAdapter  extends RecyclerView.Adapter{

    public interface ShopMarketRecyclerAdapterListener {
        void onShopItemSelected(ShopItem shopItem);
    }

    private ShopMarketRecyclerAdapterListener listener;

    public ShopMarketRecyclerAdapterListener getListener() {
        return listener;
    }

    public void setListener(ShopMarketRecyclerAdapterListener listener) {
        this.listener = listener;
    }

    private final static int ENUM_ITEM_TYPE_DAILY_BONUS = 0;
    private final static int ENUM_ITEM_TYPE_SHOP_ITEM = 1;
    private final static int ENUM_ITEM_TYPE_OFFSET = 2;
    private final static int ENUM_ITEM_TYPE_WHEEL = 3;

    private List<ShopItem> shopItems = null;

    /**
     * Gives the daily bonus and offset tiles 2 cells, a full row of the SPAN_COUNT grid, and every
     * other tile 1 cell. With starsRequired 0, row one holds the daily bonus, and row two holds
     * the wheel beside the first shop item.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            switch (getItemViewType(position)){
                case ENUM_ITEM_TYPE_DAILY_BONUS:{
                    return 2;
                }
                case ENUM_ITEM_TYPE_OFFSET:{
                    return 2;
                }
                case ENUM_ITEM_TYPE_WHEEL: {
                    return 1;
                }
                case ENUM_ITEM_TYPE_SHOP_ITEM:{
                    return 1;
                }
                default:{
                    return 1;
                }
            }
        }
    };

    private static final int SPAN_COUNT = 2;

    private DailyBonusViewHolder dailyBonusViewHolder;
    /**
     * Zero or less selects the normal layout with daily bonus and wheel tiles; a positive value
     * selects the filtered layout with a single offset tile.
     */
    private int starsRequired;

    public ShopMarketRecyclerAdapter(){
        this(0);
    }

    public ShopMarketRecyclerAdapter(int stars) {
        super();
        shopItems = Manager.getEntityManager().getAllShopItems();
        starsRequired = stars;
        if(shopItems != null) {
            // Sorts in place the list returned by getAllShopItems, by ascending identifier.
            Collections.sort(shopItems, new Comparator<ShopItem>() {
                @Override
                public int compare(ShopItem lhs, ShopItem rhs) {
                    return lhs.getIdentifier() - rhs.getIdentifier();
                }
            });

            // With a positive threshold, only items with strictly more stars than starsRequired
            // are kept; null entries and items at or below it are removed, and i steps back so the
            // element shifted into slot i is checked next. For example, stars 3 keeps items with 4
            // or 5 stars and drops an item with 3.
            if(stars > 0) {
                for (int i = 0; i < shopItems.size(); i++) {
                    ShopItem item = shopItems.get(i);
                    if (item != null && item.getStars() > starsRequired) {
                        continue;
                    }
                    shopItems.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Each view type inflates its own layout. Item holders get the internal selection listener,
     * offset and wheel tiles use EmptyViewHolder, and the wheel tile broadcasts "ui_show_wheel"
     * when clicked; any other type throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch(viewType) {
            case ENUM_ITEM_TYPE_DAILY_BONUS:
                view = inflater.inflate(R.layout.layout_shop_market_daily, parent, false);
                return new DailyBonusViewHolder(view);
            case ENUM_ITEM_TYPE_SHOP_ITEM:
                view = inflater.inflate(R.layout.layout_shop_market_item, parent, false);
                MarketItemViewHolder marketHolder = new MarketItemViewHolder(view);
                marketHolder.setListener(shopItemViewHolderListener);
                return marketHolder;
            case ENUM_ITEM_TYPE_OFFSET:
                view = inflater.inflate(R.layout.layout_shop_market_offset, parent, false);
                return new EmptyViewHolder(view);
            case ENUM_ITEM_TYPE_WHEEL:
                view = inflater.inflate(R.layout.layout_shop_market_wheel, parent, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.sendIntent("ui_show_wheel");
                    }
                });
                return new EmptyViewHolder(view);
        }
        throw new RuntimeException("In switch we should process all type of view");
    }

    /**
     * Only daily bonus and shop item positions are bound; offset and wheel tiles show static
     * content.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type){
            case ENUM_ITEM_TYPE_DAILY_BONUS:{
                if(starsRequired <= 0) {
                    DailyBonusViewHolder dbvh = (DailyBonusViewHolder) holder;
                    // Keeps the most recently bound daily bonus holder so that onSecondTick
                    // refreshes that one.
                    if (dbvh != dailyBonusViewHolder) {
                        dailyBonusViewHolder = dbvh;
                    }
                    dailyBonusViewHolder.updateView();
                }
                break;
            }
            case ENUM_ITEM_TYPE_SHOP_ITEM:{
                MarketItemViewHolder vh = (MarketItemViewHolder)holder;
                // Position minus the shift gives the list index: with starsRequired 0, position 2
                // shows shopItems[0]; with a threshold, position 1 does.
                vh.setShopItem(shopItems.get(position - getShift()));
                break;
            }
        }
    }

    /**
     * Number of leading fixed tiles: the daily bonus plus the wheel, or the single offset tile.
     */
    private int getShift(){
        return starsRequired <= 0 ? 2 : 1;
    }

    /**
     * Holders currently attached to the window, maintained by the two callbacks below;
     * onSecondTick ticks only these.
     */
    private List<MarketItemViewHolder> marketItemViewHolders = new ArrayList<>();

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(holder instanceof MarketItemViewHolder){
            marketItemViewHolders.add((MarketItemViewHolder) holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Called for every holder type; for a non-item holder the list holds no match, so nothing
        // changes.
        marketItemViewHolders.remove(holder);
    }

    /**
     * In the normal layout, positions 0 and 1 are fixed tiles; in the filtered layout, only
     * position 0 is fixed and position 1 is already a shop item.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position){
            case 0:{
                return starsRequired <= 0 ? ENUM_ITEM_TYPE_DAILY_BONUS: ENUM_ITEM_TYPE_OFFSET;
            }
            case 1:{
                return starsRequired <= 0 ? ENUM_ITEM_TYPE_WHEEL : ENUM_ITEM_TYPE_SHOP_ITEM;
            }
            default:{
                return ENUM_ITEM_TYPE_SHOP_ITEM;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list still yields the fixed tiles, for example 2 positions (daily bonus and
        // wheel) when starsRequired is 0.
        return (shopItems == null ? 0 : shopItems.size()) + getShift();
    }

    public int getSpanCount(){
        return SPAN_COUNT;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    private MarketItemViewHolder.ShopItemViewHolderListener shopItemViewHolderListener = new MarketItemViewHolder.ShopItemViewHolderListener() {
        @Override
        public void onHolderSelected(MarketItemViewHolder holder) {
            // Ignores the tap when no listener is set or the holder has no item yet.
            if(listener == null) return;
            if(holder != null && holder.getShopItem() != null)
                listener.onShopItemSelected(holder.getShopItem());
        }
    };

    /**
     * Refreshes the remembered daily bonus holder, then forwards the tick to each attached item
     * holder.
     */
    public void onSecondTick(){
        if(dailyBonusViewHolder != null){
            dailyBonusViewHolder.updateView();
        }
        for (MarketItemViewHolder vh : marketItemViewHolders) {
            vh.onSecondTick();
        }
    }
}
