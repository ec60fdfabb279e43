/*
 * Shows the game state's available artifacts in a shop list, reading the list again on every count
 * and bind, and swaps in an empty view when there are none. Holders join attachedHolders when
 * attached to the window and leave it when detached, so peopleTotalUpdated refreshes only rows on
 * screen. The constructor does not attach the adapter to the RecyclerView, so callers must do
 * that.
 */
package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.ShopArtifactViewHolder;
import com.torromex.clickercore.model.Manager;

import java.util.ArrayList;
import java.util.List;

public class ShopArtifactsRecyclerAdapter extends RecyclerView.Adapter {

    private RecyclerView recyclerView;
    private List<ShopArtifactViewHolder> attachedHolders = new ArrayList<>();
    private View emptyView;

    public ShopArtifactsRecyclerAdapter(RecyclerView recyclerView, View emptyView){
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        // Sets the first visibility state from the current artifact count.
        checkEmptyView();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int lvl) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_shop_artifact_item, viewGroup, false);
        RecyclerView.ViewHolder vh = new ShopArtifactViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ShopArtifactViewHolder vh = (ShopArtifactViewHolder) viewHolder;
        // Indexes the live list, so an item's position must match its place in
        // getAvailableArtifacts.
        vh.setArtifact(Manager.getGameState().getAvailableArtifacts().get(position));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Joins the broadcast set only while on screen.
        attachedHolders.add((ShopArtifactViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ShopArtifactViewHolder vh = (ShopArtifactViewHolder) holder;
        // Reset before removal, so a recycled holder keeps no old artifact state.
        vh.reset();
        attachedHolders.remove(vh);
    }

    public int getRealCount() {
        return Manager.getGameState().getAvailableArtifacts().size();
    }

    @Override
    public int getItemCount() {
        return getRealCount();
    }

    public void peopleTotalUpdated(){
        for (ShopArtifactViewHolder vh: attachedHolders) {
            vh.updateView();
        }
    }

    /**
     * Rows refresh first, then the empty view follows the new count.
     */
    public void updateList(){
        this.notifyDataSetChanged();
        checkEmptyView();
    }

    private void checkEmptyView(){
        if (getRealCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
