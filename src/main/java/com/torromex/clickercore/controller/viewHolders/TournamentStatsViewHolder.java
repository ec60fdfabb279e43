/*
 * Binds one ranking row of the tournament stats list: a friend's nickname and score, a badge for
 * the zero-based place, and styling that marks the current user's own row. setFriend is the single
 * binding entry; it redraws name and score only when a different Friend object is passed, while
 * user styling and place are redrawn on each call. A tap anywhere on the row passes the holder
 * itself to the listener, which can read the bound player, user flag and place through the
 * getters.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.social.Friend;

public class TournamentStatsViewHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void onStatsViewHolderClick(TournamentStatsViewHolder viewHolder);
    }

    private Friend player;
    private boolean user;
    /**
     * Zero-based; shown to the player as place + 1.
     */
    private int place;

    private ImageView avatarView;

    private ImageView placeBackgroundView;

    private TextView placeTextView;
    private TextView nicknameTextView;

    private TextView cupsTextView;

    private View toUserCityView;
    private View configUserView;

    private Listener listener;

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

    public TournamentStatsViewHolder(View itemView) {
        super(itemView);

        // onClickListener is a field initializer, so it is already set when this constructor body
        // runs.
        itemView.setOnClickListener(onClickListener);

        avatarView = (ImageView)itemView.findViewById(R.id.tournament_stats_item_avatar);

        placeBackgroundView = (ImageView)itemView.findViewById(R.id.tournament_stats_place_bg_image);

        placeTextView = (TextView)itemView.findViewById(R.id.tournament_stats_place_text);
        nicknameTextView = (TextView)itemView.findViewById(R.id.tournament_stats_item_name);

        cupsTextView = (TextView)itemView.findViewById(R.id.tournament_stats_item_cups_count_text);

        toUserCityView = itemView.findViewById(R.id.tournament_stats_item_go_to_user_ico);
        configUserView = itemView.findViewById(R.id.tournament_stats_item_config_user_ico);
    }

    public void setFriend(Friend player, boolean isUser, int place) {
         // Compared by reference, so a changed Friend passed again as the same object keeps its
         // old name and score on screen.
         if (this.player != player) {
             this.player = player;
             updatePlayer();
         }

        user = isUser;
        updateUser();

        this.place = place;
        updatePlace();
    }

    private void updatePlayer() {
        // A null player or nickname shows an empty name, and a null player shows 0 cups.
        String name = player != null && player.getNick() != null ? player.getNick() : "";
        String cups = player == null ? "0" : Integer.toString(player.getScore());

        nicknameTextView.setText(name);
        cupsTextView.setText(cups);
    }

    private void updateUser() {
        itemView.setBackgroundColor(isUser() ? itemView.getContext().getResources().getColor(R.color.tournament_stats_item_player_bg)
                : itemView.getContext().getResources().getColor(R.color.tournament_stats_item_enemy_bg));
        // INVISIBLE keeps each icon's space, so the row layout is the same for the user and for
        // others.
        toUserCityView.setVisibility(isUser() ? View.INVISIBLE : View.VISIBLE);
        configUserView.setVisibility(isUser() ? View.VISIBLE : View.INVISIBLE);
    }

    private void updatePlace() {
        // Places 0 to 2 get their own backgrounds, e.g. place 0 uses place_1_bg; any other value,
        // negative included, uses the plain one.
        switch (place) {
            case 0: {
                placeBackgroundView.setImageResource(R.drawable.place_1_bg);
                break;
            }
            case 1: {
                placeBackgroundView.setImageResource(R.drawable.place_2_bg);
                break;
            }
            case 2: {
                placeBackgroundView.setImageResource(R.drawable.place_3_bg);
                break;
            }
            default: {
                placeBackgroundView.setImageResource(R.drawable.place_bg);
                break;
            }
        }

        // The champion text color covers place values up to 2, and place + 1 turns the index into
        // the shown number, e.g. 0 shows as 1.
        placeTextView.setTextColor(place <= 2 ? itemView.getContext().getResources().getColor(R.color.text_tournament_stats_place_champs)
                : itemView.getContext().getResources().getColor(R.color.text_tournament_stats_place_non_champs));
        placeTextView.setText(itemView.getResources().getString(R.string.stats_tournament_place, place + 1));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are dropped while no listener is set.
            if (listener != null)
                listener.onStatsViewHolderClick(TournamentStatsViewHolder.this);
        }
    };
}
