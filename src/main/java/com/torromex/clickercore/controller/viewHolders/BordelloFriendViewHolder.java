/*
 * Binds one ranked friend entry to a list row and reports row taps to an optional Listener.
 * setFriend updates three parts in order. The nickname and people-per-second price change only
 * when a different Friend object is given. The current-user highlight and the place badge and
 * label are refreshed on every call. The place is zero-based: places 0 to 2 get their own badge
 * image and the champion text colour, and the label shows place + 1.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.misc.PriceView;

public class BordelloFriendViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatarView;
    private ImageView placeBackgroundView;
    private TextView placeTextView;
    private TextView nicknameTextView;
    private PriceView priceView;
    private View toUserCityView;
    private View configUserView;

    private int place;
    private boolean user;
    private Friend player;

    private Listener listener;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The holder itself is passed, so the listener can read getPlayer, isUser and getPlace to
     * learn which row was tapped. With no listener set, a tap does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onStatsViewHolderClick(BordelloFriendViewHolder.this);
            }
        }
    };

    public Friend getPlayer() {
        return player;
    }

    public boolean isUser() {
        return user;
    }

    public int getPlace() {
        return place;
    }

    public BordelloFriendViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(onClickListener);

        avatarView = (ImageView)itemView.findViewById(R.id.bordello_friend_item_avatar);
        placeBackgroundView = (ImageView) itemView.findViewById(R.id.bordello_friend_place_bg_image);
        placeTextView = (TextView) itemView.findViewById(R.id.bordello_friend_place_text);
        nicknameTextView = (TextView) itemView.findViewById(R.id.bordello_friend_item_name);
        priceView = (PriceView) itemView.findViewById(R.id.bordello_friend_item_price_view);
        toUserCityView = itemView.findViewById(R.id.bordello_friend_item_go_to_user_ico);
        configUserView = itemView.findViewById(R.id.bordello_friend_item_config_user_ico);
    }

    public void setFriend(Friend player, boolean isUser, int place) {
        // This is a reference comparison, so binding the same Friend object again skips the name
        // and price refresh even if its data changed since the last bind.
        if(this.player != player) {
            this.player = player;
            updatePlayer();
        }

        this.user = isUser;
        updateUser();

        this.place = place;
        updatePlace();
    }

    private void updatePlayer() {
        // A null nick is shown as an empty name rather than being passed to the text view.
        String name = "";
        if(player != null && player.getNick() != null) {
            name = player.getNick();
        }

        nicknameTextView.setText(name);

        // The city's people-per-second value is parsed, with the false flag, into the structure
        // that the price view displays.
        Common.PeopleStructure baseCps = Common.parsePeople(player.getCity().getPeoplePerSecond(), false);
        priceView.setPeopleStructure(baseCps);
    }

    private void updateUser() {
        if(user) {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.tournament_stats_item_player_bg));
        } else {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.tournament_stats_item_enemy_bg));
        }

        // The two icons swap: the current user's row shows the config icon and every other row
        // shows the go-to-city icon. INVISIBLE keeps both slots laid out.
        toUserCityView.setVisibility(user?View.INVISIBLE:View.VISIBLE);
        configUserView.setVisibility(user?View.VISIBLE:View.INVISIBLE);
    }

    private void updatePlace() {
        // Worked example: place 1 gets place_2_bg, the champion colour and the label built from 2,
        // while place 5 gets place_bg, the non-champion colour and the label built from 6.
        switch (place) {
            case 0: placeBackgroundView.setImageResource(R.drawable.place_1_bg); break;
            case 1: placeBackgroundView.setImageResource(R.drawable.place_2_bg); break;
            case 2: placeBackgroundView.setImageResource(R.drawable.place_3_bg); break;
            default: placeBackgroundView.setImageResource(R.drawable.place_bg); break;
        }

        placeTextView.setTextColor(place <= 2 ?
                itemView.getContext().getResources().getColor(R.color.text_tournament_stats_place_champs) :
                itemView.getContext().getResources().getColor(R.color.text_tournament_stats_place_non_champs));

        placeTextView.setText(itemView.getResources().getString(R.string.stats_tournament_place, place + 1));
    }

    public interface Listener {

        /**
         * Called by the row's click listener with the tapped holder.
         */
        void onStatsViewHolderClick(BordelloFriendViewHolder item);
    }
}
