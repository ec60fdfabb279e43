/*
 * Lists the in-game friends for the current network beneath one title row, loading them
 * asynchronously through the meta manager. updateInGameFriends starts a refresh; on success it
 * takes the list from the meta state, rewrites the title and notifies the adapter, while the
 * onUpdate flag rejects overlapping refreshes. Clicks on a friend row are forwarded to the
 * optional Listener.
 */
package com.torromex.clickercore.controller.adapters;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.BordelloFriendViewHolder;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;

import java.util.List;

public class BordelloRecyclerAdapter extends RecyclerView.Adapter {
    private static final int ENUM_ITEM_TYPE_TITLE = 0;
    private static final int ENUM_ITEM_TYPE_ELEMENT = 1;
    /**
     * Number of rows before the friends; every friend position is offset by this count.
     */
    private static final int TITLE_ITEMS_COUNT = 1;


    private List<Friend> ingameFriends;
    private RecyclerView recyclerView;
    private Listener listener;

    /**
     * True while a refresh is in flight.
     */
    private boolean onUpdate = false;
    /**
     * The last bound title holder, kept so a finished refresh can rewrite the header without
     * rebinding it.
     */
    private TitleViewHolder titleViewHolder;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public BordelloRecyclerAdapter(RecyclerView recyclerView) {
        super();

        this.recyclerView = recyclerView;
        this.recyclerView.setAdapter(this);

        // ingameFriends stays null until this first refresh succeeds, so the list shows no rows,
        // not even the title, before then.
        updateInGameFriends(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two types from getItemViewType reach here; any other value would return null.
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView;

        switch (viewType) {
            case ENUM_ITEM_TYPE_TITLE:
                itemView = inflater.inflate(R.layout.layout_bordello_title_item, parent, false);
                viewHolder = new TitleViewHolder(itemView);
                break;
            case ENUM_ITEM_TYPE_ELEMENT:
                itemView = inflater.inflate(R.layout.layout_bordello_friend_item, parent, false);
                BordelloFriendViewHolder bordelloViewHolder = new BordelloFriendViewHolder(itemView);
                bordelloViewHolder.setListener(bordelloItemsListener);
                viewHolder = bordelloViewHolder;
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ENUM_ITEM_TYPE_TITLE:
                titleViewHolder = (TitleViewHolder) holder;
                updateTitle(titleViewHolder);
                break;
            case ENUM_ITEM_TYPE_ELEMENT:
                BordelloFriendViewHolder itemViewHolder = (BordelloFriendViewHolder) holder;
                // Example: position 1 is friend index 1 - 1 = 0.
                Friend friend = ingameFriends.get(position - TITLE_ITEMS_COUNT);

                // Flags the row whose game id equals the local player's id.
                boolean myFriend = friend.getGameId().equals(Manager.getGeneralState().getPlayerId());

                itemViewHolder.setFriend(friend, myFriend, (position - TITLE_ITEMS_COUNT));

                break;
        }
    }

    @Override
    public int getItemCount() {
        // Null only before the first successful refresh; afterwards the title row is always
        // present, even with an empty list.
        if (ingameFriends == null) {
            return 0;
        } else {
            return ingameFriends.size() + TITLE_ITEMS_COUNT;
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (position < TITLE_ITEMS_COUNT) {
            return ENUM_ITEM_TYPE_TITLE;
        }

        return ENUM_ITEM_TYPE_ELEMENT;
    }

    /**
     * A call made while another refresh runs fails its callback at once with a plain Exception and
     * is not queued. A failed refresh leaves the previous list in place.
     */
    public void updateInGameFriends(@Nullable final Block<Void> callback) {

        if (onUpdate) {
            if (callback != null) {
                callback.onFail(new Exception());
            }
            return;
        }

        onUpdate = true;

        String network = Manager.getGeneralState().getCurrentNetwork();

        Manager.getMetaManager().updateIngamePlayers(network, new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                ingameFriends = Manager.getMetaState().getIngameBordelloFriends();

                // Cleared before notifying and calling back, so the callback may start another
                // refresh.
                onUpdate = false;

                // titleViewHolder is null if the title was never bound; updateTitle ignores null.
                updateTitle(titleViewHolder);
                notifyDataSetChanged();

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {

                // The flag is reset on failure too; otherwise every later refresh would be
                // rejected.
                onUpdate = false;

                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    private BordelloFriendViewHolder.Listener bordelloItemsListener = new BordelloFriendViewHolder.Listener() {
        @Override
        public void onStatsViewHolderClick(BordelloFriendViewHolder holder) {
            if (listener != null && holder != null) {
                listener.onFriendSelected(holder.getPlayer());
            }
        }
    };


    private void updateTitle(TitleViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }

        String mainText;

        // The displayed count is one less than the list size: with 3 entries the title names 2
        // friends, and with 0 or 1 entries the no-ingame title is used.
        if (ingameFriends != null && ingameFriends.size() >= 2) {
            String friendsWord = recyclerView.getResources().getQuantityString(R.plurals.counted_title_friends, ingameFriends.size() - 1);
            mainText = recyclerView.getContext().getString(R.string.friends_title, ingameFriends.size() - 1, friendsWord);
        } else {
            mainText = recyclerView.getContext().getString(R.string.friends_no_ingame_title);
        }

        viewHolder.headerTextView.setText(mainText);
        // The message line gets the same text in both cases.
        viewHolder.messageTextView.setText(R.string.friends_no_ingame_desc);
    }


    /**
     * Receives the friend behind a clicked row.
     */
    public interface Listener {
        void onFriendSelected(Friend friend);
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView headerTextView;
        TextView messageTextView;

        TitleViewHolder(View itemView) {
            super(itemView);

            headerTextView = (TextView) itemView.findViewById(R.id.bordello_title_item_header);
            messageTextView = (TextView) itemView.findViewById(R.id.bordello_title_item_message);
        }

    }
}
