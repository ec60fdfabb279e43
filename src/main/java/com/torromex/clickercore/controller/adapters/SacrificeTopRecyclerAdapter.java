/*
 * Shows a ranked list of top titan players. The constructor attaches the adapter and asks the meta
 * manager for the top list; on success it updates the local player's entry, reads the list from
 * the meta state and refreshes the rows. Until then titans is null and the list shows zero rows,
 * and a failed request in the constructor leaves it that way. Each row is marked when it is the
 * local player, and tapping a row passes its player to Listener.
 */
package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.TitansTopViewHolder;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;

import java.util.List;

public class SacrificeTopRecyclerAdapter extends RecyclerView.Adapter {
    private RecyclerView recyclerView;
    private List<Friend> titans;
    private Listener listener;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SacrificeTopRecyclerAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setAdapter(this);

        reloadTitansTop(new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                loadTitansTopData();
            }

            @Override
            public void onFail(Exception fail) {

            }
        });
    }

    /**
     * Only sends the request and relays the outcome; unlike the constructor's callback it does not
     * call loadTitansTopData, so the rows change only if the callback refreshes them. A null
     * callback is allowed.
     */
    public void reloadTitansTop(final Block<Void> callback) {
        Manager.getMetaManager().requestTopTitansPlayers(new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    private void loadTitansTopData() {
        // The local player's entry is updated before the list is read, so the rows include the
        // current local data.
        Manager.getMetaManager().updateLocalPlayerInTitansTop();
        this.titans = Manager.getMetaState().getTitansTopPlayers();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_titan_top_item, parent, false);
        TitansTopViewHolder titansTopViewHolder = new TitansTopViewHolder(view);
        titansTopViewHolder.setListener(titansTopHoldersListener);

        return titansTopViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TitansTopViewHolder titansTopViewHolder = (TitansTopViewHolder) holder;
        Friend friend = titans.get(position);
        // The flag is true when the row's game id equals the local player id; the zero-based
        // position is passed along as well.
        titansTopViewHolder.setFriend(friend, friend.getGameId().equals(Manager.getGeneralState().getPlayerId()), position);
    }

    @Override
    public int getItemCount() {
        // Zero rows until the first successful load assigns the list.
        return titans == null ? 0 : titans.size();
    }

    private TitansTopViewHolder.Listener titansTopHoldersListener = new TitansTopViewHolder.Listener() {
        @Override
        public void onTitansTopItemClick(TitansTopViewHolder viewHolder) {
            // Null holders and holders without a player are filtered, so Listener always receives
            // a player.
            if (listener != null && viewHolder != null && viewHolder.getPlayer() != null) {
                listener.onPlayerSelected(viewHolder.getPlayer());
            }
        }
    };

    public interface Listener {
        void onPlayerSelected(Friend player);
    }
}
