/*
 * Shows league standings as a title row followed by one row per player, and swaps between the list
 * and an empty placeholder depending on whether any players were loaded. The constructor attaches
 * the adapter to the RecyclerView and calls loadData. loadData updates the local player's league
 * entry through the meta manager, reads the players and the local player id, sets visibility and
 * rebinds. Clicks and help requests from the row and title holders are forwarded to the public
 * Listener, and deactivate passes through to the single title holder the adapter keeps.
 */
package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.TournamentStatsTitleViewHolder;
import com.torromex.clickercore.controller.viewHolders.TournamentStatsViewHolder;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;

public class TournamentStatsRecyclerAdapter extends RecyclerView.Adapter {

    public interface Listener{
        void onFriendSelected(Friend friend);
        void onPlaceHelpTakeRequest();
        void onLeagueHelpTakeRequest();
    }

    /**
     * Number of header rows before the first player; it is subtracted from positions to index
     * players.
     */
    private static final int TITLE_ITEMS_COUNT = 1;

    private static final int ENUM_ITEM_TYPE_TITLE = 0;
    private static final int ENUM_ITEM_TYPE_ELEMENT = 1;

    private RecyclerView recyclerView;
    private View emptyView;
    private Friend[] players;
    private String playerId;
    private TournamentStatsTitleViewHolder titleViewHolder;

    private Listener listener;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts with the placeholder shown and the list hidden; loadData then sets the final
     * visibility.
     */
    public TournamentStatsRecyclerAdapter(RecyclerView recyclerView, View emptyView){
        this.recyclerView = recyclerView;
        this.recyclerView.setAdapter(this);
        this.emptyView = emptyView;
        this.emptyView.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        loadData();
    }

    /**
     * Can be called again to refresh; each call re-reads the league from Manager and calls
     * notifyDataSetChanged.
     */
    public void loadData(){
        Manager.getMetaManager().updateLocalPlayerInLeague();
        players = Manager.getMetaState().getPlayersInLeague();
        playerId = Manager.getGeneralState().getPlayerId();
        if(players.length == 0){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else{
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    private TournamentStatsViewHolder.Listener tournamentStatsListener = new TournamentStatsViewHolder.Listener(){

        @Override
        public void onStatsViewHolderClick(TournamentStatsViewHolder viewHolder) {
            if (listener != null && viewHolder != null) {
                listener.onFriendSelected(viewHolder.getPlayer());
            }
        }
    };

    private TournamentStatsTitleViewHolder.TournamentStatsTitleViewHolderListener titleListener = new TournamentStatsTitleViewHolder.TournamentStatsTitleViewHolderListener(){

        @Override
        public void onLeagueHelpTakeRequest() {
            if(listener != null){
                listener.onLeagueHelpTakeRequest();
            }
        }

        @Override
        public void onPlaceHelpTakeRequest() {
            if(listener != null){
                listener.onPlaceHelpTakeRequest();
            }
        }
    };

    /**
     * Only one title holder is tracked: creating a new one deactivates the previous one, so that
     * deactivate() later reaches the current instance. Unknown view types return null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case ENUM_ITEM_TYPE_ELEMENT:{
                TournamentStatsViewHolder holder = new TournamentStatsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tournament_stats_item, parent, false));
                return holder;
            }
            case ENUM_ITEM_TYPE_TITLE:{
                if(titleViewHolder != null){
                    titleViewHolder.deactivate();
                }
                titleViewHolder = new TournamentStatsTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tournament_stats_title_item, parent, false));
                titleViewHolder.setListener(titleListener);
                return titleViewHolder;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case ENUM_ITEM_TYPE_TITLE:{
                TournamentStatsTitleViewHolder tstvh = (TournamentStatsTitleViewHolder)holder;
                tstvh.setLeague(Manager.getMetaState().getPlayerLeague());
                break;
            }
            case ENUM_ITEM_TYPE_ELEMENT:{
                TournamentStatsViewHolder tsvh = (TournamentStatsViewHolder)holder;
                // The listener is set on every bind because element holders are created without
                // one.
                tsvh.setListener(tournamentStatsListener);
                // The player index is the position minus one: position 3 binds players[2], flags
                // it when its game id equals the local playerId, and passes 2 as its index.
                tsvh.setFriend(players[position - TITLE_ITEMS_COUNT], players[position - TITLE_ITEMS_COUNT].getGameId().equals(playerId), position - TITLE_ITEMS_COUNT);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null array gives no rows at all, not even the title; an empty array still gives the
        // single title row.
        return players == null ? 0 : players.length + TITLE_ITEMS_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the title.
        return position < TITLE_ITEMS_COUNT ? ENUM_ITEM_TYPE_TITLE: ENUM_ITEM_TYPE_ELEMENT;
    }

    /**
     * Deactivates only the most recently created title holder.
     */
    public void deactivate() {
        if(titleViewHolder != null){
            titleViewHolder.deactivate();
        }
    }
}
