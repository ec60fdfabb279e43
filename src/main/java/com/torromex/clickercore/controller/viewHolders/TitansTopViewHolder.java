/*
 * Shows one entry of a ranking list: the player's nickname, a place badge, sacrifice and amulet
 * counts, and icons that depend on whether the row is the current user. Tapping the row passes the
 * holder to the listener, which can read the player, the user flag and the place back from it.
 * setFriend is the single binding call. It redraws the nickname only when a different player
 * object is passed, while the user state and place are redrawn on every call.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;

public class TitansTopViewHolder extends RecyclerView.ViewHolder {
    /*
     * Interface
     */
    public static interface Listener {
        public void onTitansTopItemClick(TitansTopViewHolder item);
    }

    /*
     * Services
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (listener != null) {
                listener.onTitansTopItemClick(TitansTopViewHolder.this);
            }
        }
    };

    /*
     * Views
     */
    private ImageView avatarView;
    private ImageView placeBackgroundView;
    private TextView placeTextView;
    private TextView nicknameTextView;
    private TextView sacrificeCountTextView;
    private TextView amuletsCountTextView;
    private View toUserCityView;
    private View configUserView;

    /*
     * Members
     */
    private Listener listener;
    private Friend player;
    private boolean user;
    private int place;

    // public methods
    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Friend getPlayer() {
        return player;
    }

    public boolean isUser() {
        return user;
    }

    public int getPlace() {
        return place;
    }

    public TitansTopViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(onClickListener);

        avatarView = (ImageView) itemView.findViewById(R.id.tournament_stats_item_avatar);
        placeBackgroundView = (ImageView)itemView.findViewById(R.id.titan_top_item_place_bg);
        placeTextView = (TextView) itemView.findViewById(R.id.titan_top_item_place_text);
        nicknameTextView = (TextView) itemView.findViewById(R.id.titan_top_item_friend_name);
        sacrificeCountTextView = (TextView) itemView.findViewById(R.id.titan_top_item_sacrifice_count);
        amuletsCountTextView = (TextView) itemView.findViewById(R.id.titan_top_item_amulets_count);
        toUserCityView = itemView.findViewById(R.id.titan_top_item_go_to_user_ico);
        configUserView = itemView.findViewById(R.id.titan_top_item_config_user_ico);
    }

    public void setFriend(Friend player, boolean user, int place) {
        // The check compares references, so passing the same object again skips the nickname
        // refresh even if its nick has changed since.
        if (this.player != player) {
            this.player = player;
            updatePlayer();
        }

        // updateUser must run after the player assignment above, because a non-user row reads its
        // counts from player.
        this.user = user;
        updateUser();

        this.place = place;
        updatePlace();
    }

    // private methods
    private void updatePlayer() {
        // Falls back to an empty name, so a null player or nick never reaches setText.
        String nickname = player != null && player.getNick() != null ? player.getNick() : "";
        nicknameTextView.setText(nickname);
    }

    private void updateUser() {
        itemView.setBackgroundColor(user ? itemView.getContext().getResources().getColor(R.color.tournament_stats_item_player_bg) : itemView.getContext().getResources().getColor(R.color.tournament_stats_item_enemy_bg));

        toUserCityView.setVisibility(user ? View.INVISIBLE : View.VISIBLE);
        configUserView.setVisibility(user ? View.VISIBLE : View.INVISIBLE);

        // For the current user the counts come from the global sacrifice state rather than the
        // Friend object. Other rows read them from player, which must be non-null here.
        if (isUser()) {
            sacrificeCountTextView.setText(Integer.toString(Manager.getSacrificeState().getTotalSacrifices()));
            amuletsCountTextView.setText(Integer.toString(Manager.getSacrificeState().getAmuletsOverall()));
        } else {
            sacrificeCountTextView.setText(Integer.toString(player.getTotalSacrifices()));
            amuletsCountTextView.setText(Integer.toString(player.getAmuletsOverall()));
        }
    }

    private void updatePlace() {
        // place is zero-based: 0, 1 and 2 get the first, second and third place badges, and any
        // other value gets the plain badge.
        switch (place) {
            case 0:
                placeBackgroundView.setImageResource(R.drawable.place_1_bg);
                break;
            case 1:
                placeBackgroundView.setImageResource(R.drawable.place_2_bg);
                break;
            case 2:
                placeBackgroundView.setImageResource(R.drawable.place_3_bg);
                break;
            default:
                placeBackgroundView.setImageResource(R.drawable.place_bg);
                break;
        }

        // The champion text colour covers the same first three places. For example, place 2 is
        // drawn in champion colour and labelled 3, while place 3 gets the normal colour and is
        // labelled 4.
        placeTextView.setTextColor(place <= 2 ? itemView.getContext().getResources().getColor(R.color.text_tournament_stats_place_champs) : itemView.getContext().getResources().getColor(R.color.text_tournament_stats_place_non_champs));
        placeTextView.setText(itemView.getResources().getString(R.string.stats_tournament_place, place + 1));
    }
}
