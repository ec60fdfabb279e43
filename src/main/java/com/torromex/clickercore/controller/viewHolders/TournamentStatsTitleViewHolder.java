/*
 * Binds the header row of a tournament stats list: the league title, a crystal reward and a gold
 * place reward, each with a take button, and a countdown to the next daily league update. The
 * constructor caches the views and the buttons' layout labels, computes the next update instant
 * from the game defaults and subscribes to the "ui_second_tick" broadcast; each broadcast received
 * refreshes the countdown. setLeague rebinds everything from Manager's meta state. Take buttons
 * call the meta manager directly, while help buttons are forwarded to the listener. deactivate
 * ends the tick subscription made during construction.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.view.misc.PriceView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TournamentStatsTitleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Below this many minutes, with no whole hour left, the countdown shows "< 5" and the plural
     * minutes word instead of HH:MM:SS.
     */
    private static final int LESS_THEN_MINUTES = 5;

    private View leagueTakeContainer;
    private View placeTakeContainer;

    private TextView leagueLabelTextView;

    private View leagueTakeHelpButton;

    private Button leagueTakeButton;
    private TextView leagueTakeGiftTextView;
    private TextView leagueTakeGiftDisabledText;

    private View leaguePlaceTakeHelpButton;

    private Button leaguePlaceTakeButton;
    private PriceView leaguePlaceTakeGiftPriceView;
    private TextView leaguePlaceTakeGiftDisabledText;

    /**
     * Layout texts of the two take buttons, read in the constructor before any setText, so an
     * enabled button can get its label back after showing the countdown.
     */
    private CharSequence leagueTakeLabel;
    private CharSequence leaguePlaceTakeLabel;

    /**
     * Next league update instant; it is only ever moved forward by whole days so it stays ahead of
     * now.
     */
    private Calendar updateCalendar;
    /**
     * League number given to setLeague; 0 shows the undefined-league title instead of the numbered
     * one.
     */
    private int league;

    /**
     * Receives clicks on the two help buttons only; take buttons are handled inside the holder.
     */
    public interface TournamentStatsTitleViewHolderListener {
        void onLeagueHelpTakeRequest();
        void onPlaceHelpTakeRequest();
    }

    private TournamentStatsTitleViewHolderListener listener;

    public TournamentStatsTitleViewHolderListener getListener() {
        return listener;
    }

    public void setListener(TournamentStatsTitleViewHolderListener listener) {
        this.listener = listener;
    }

    public TournamentStatsTitleViewHolder(View itemView) {
        super(itemView);

        leagueTakeContainer = itemView.findViewById(R.id.tournament_stats_bonus_league_take_container);
        placeTakeContainer = itemView.findViewById(R.id.tournament_stats_bonus_place_take_container);

        leagueLabelTextView = (TextView)itemView.findViewById(R.id.tournament_stats_bonus_league_place_label_text_view);

        leagueTakeHelpButton = itemView.findViewById(R.id.tournament_stats_bonus_league_take_help_button);

        leagueTakeButton = (Button)itemView.findViewById(R.id.layout_tournament_stats_bonus_take_league_button);
        leagueTakeGiftTextView = (TextView)itemView.findViewById(R.id.layout_tournament_stats_bonus_take_league_gift_text);
        leagueTakeGiftDisabledText = (TextView)itemView.findViewById(R.id.layout_tournament_stats_bonus_take_league_gift_disabled_text);

        leaguePlaceTakeHelpButton = itemView.findViewById(R.id.tournament_stats_bonus_place_take_help_button);

        leaguePlaceTakeButton = (Button)itemView.findViewById(R.id.layout_tournament_stats_bonus_take_place_button);
        leaguePlaceTakeGiftPriceView = (PriceView)itemView.findViewById(R.id.layout_tournament_stats_bonus_take_place_gift_price);
        leaguePlaceTakeGiftDisabledText = (TextView)itemView.findViewById(R.id.layout_tournament_stats_bonus_take_place_gift_disabled_text);

        leagueTakeLabel = leagueTakeButton.getText();
        leaguePlaceTakeLabel = leaguePlaceTakeButton.getText();

        // onClickListener and broadcastReceiver are field initializers, which run before this
        // constructor body, so they are already non-null here.
        leagueTakeHelpButton.setOnClickListener(onClickListener);
        leaguePlaceTakeHelpButton.setOnClickListener(onClickListener);

        leagueTakeButton.setOnClickListener(onClickListener);
        leaguePlaceTakeButton.setOnClickListener(onClickListener);

        prepare();
    }

    private void prepare() {
        // The update time is expected as "HH:MM"; a missing part throws
        // ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException, both
        // out of the constructor.
        String[] updateHourseAndMinutes = Manager.getGameDefaults().getLeagueUpdateTime().split(":");
        int hours = Integer.parseInt(updateHourseAndMinutes[0]);
        int minutes = Integer.parseInt(updateHourseAndMinutes[1]);

        TimeZone timeZone = TimeZone.getTimeZone("GMT");

        // Only current is in the default zone; next is created in GMT so its hour and minute mean
        // GMT time. The millisecond comparison below does not depend on either zone.
        Calendar current = new GregorianCalendar();
        Calendar next = new GregorianCalendar(timeZone);

        // Keeps today's GMT date and replaces the time, e.g. "03:30" gives 03:30:00.000 GMT today;
        // if that is already past, one day is added below so the target is the coming update.
        next.set(Calendar.HOUR_OF_DAY, hours);
        next.set(Calendar.MINUTE, minutes);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        updateCalendar = next;

        if (updateCalendar.getTimeInMillis() - current.getTimeInMillis() < 0)
            updateCalendar.add(Calendar.DAY_OF_YEAR, 1);

        // From here on each tick refreshes the countdown until deactivate unsubscribes.
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);

        leagueTakeGiftDisabledText.setText(R.string.stats_tournament_reward_crystal_low_league);
        // The gold message is formatted with the minimum league number from the game defaults.
        leaguePlaceTakeGiftDisabledText.setText(itemView.getResources().getString(R.string.stats_tournament_reward_gold_low_league,
                Manager.getGameDefaults().getGoldRewardMinimumLeague()));
    }

    /**
     * Recomputes the countdown, which also rolls updateCalendar to the next day once the update
     * time has passed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLeagueTimeLeft();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Take buttons are handled even with no listener set; only the help buttons need one.
            if (view == leagueTakeButton) {
                collectLeagueReward();
            } else if (view == leaguePlaceTakeButton) {
                collectPlaceReward();
            } else {
                 if (listener == null)
                     return;

                if (view == leagueTakeHelpButton) {
                    listener.onLeagueHelpTakeRequest();
                } else if (view == leaguePlaceTakeHelpButton) {
                    listener.onPlaceHelpTakeRequest();
                }
            }
        }
    };

    /**
     * Call after binding to redraw the title, both rewards and the countdown.
     */
    public void setLeague(int league) {
        this.league = league;
        update();
    }

    private void update() {
        // The title gets the league number and the player's position from meta state.
        if (league != 0)
            leagueLabelTextView.setText(itemView.getResources().getString(R.string.stats_tournament_title, league, Manager.getMetaState().getPlayerPosition()));
        else
            leagueLabelTextView.setText(R.string.stats_tournament_undefined_league);
        // The reward methods set the buttons' enabled state first; updateLeagueTimeLeft reads it
        // to choose between countdown and label, so this order matters.
        updateGoldReward();
        updateCrystalsReward();
        updateLeagueTimeLeft();
    }

    private void updateGoldReward() {
        // Decided by the meta state's player league, not the league field: the place reward is
        // offered only while that league is below the gold minimum, otherwise the low-league
        // message replaces the row.
        if (Manager.getMetaState().getPlayerLeague() < Manager.getGameDefaults().getGoldRewardMinimumLeague()) {
            leaguePlaceTakeGiftDisabledText.setVisibility(View.GONE);
            placeTakeContainer.setVisibility(View.VISIBLE);

            People reward = Manager.getMetaState().getLeagueGoldReward();
            // With no positive reward the price view keeps whatever it showed before.
            if (reward != null && reward.getValue() > 0)
                leaguePlaceTakeGiftPriceView.setPeopleStructure(Common.parsePeople(reward, false));

            leaguePlaceTakeButton.setEnabled(Manager.getMetaState().isCanTakeGoldReward());
        } else {
            leaguePlaceTakeGiftDisabledText.setVisibility(View.VISIBLE);
            placeTakeContainer.setVisibility(View.GONE);
        }
    }

    private void updateCrystalsReward() {
        // Any positive crystal amount shows the take row with that amount; zero or less shows the
        // disabled message instead.
        if (Manager.getMetaState().getLeagueCrystalsReward() > 0) {
            leagueTakeGiftDisabledText.setVisibility(View.GONE);
            leagueTakeContainer.setVisibility(View.VISIBLE);
            leagueTakeGiftTextView.setText(Integer.toString(Manager.getMetaState().getLeagueCrystalsReward()));
            leagueTakeButton.setEnabled(Manager.getMetaState().isCanTakeCrystalReward());
        } else {
            leagueTakeGiftDisabledText.setVisibility(View.VISIBLE);
            leagueTakeContainer.setVisibility(View.GONE);
        }
    }

    private void updateLeagueTimeLeft() {
        Calendar current = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

        // A loop rather than one add, since the holder can stay alive across several daily update
        // times.
        while (updateCalendar.getTimeInMillis() - current.getTimeInMillis() < 0)
            updateCalendar.add(Calendar.DAY_OF_YEAR, 1);

        long timeLeft = updateCalendar.getTimeInMillis() - current.getTimeInMillis();

        // The cast applies to timeLeft before dividing; a gap under one day fits in an int.
        // Example: 3,723,000 ms gives 3723 s, so 1 h, 2 min, 3 s and "01:02:03"; 240,000 ms gives
        // 0 h 4 min, which falls under the threshold below.
        int seconds = (int) timeLeft / 1000;

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        String defaultText = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        if (hours < 1 && minutes < LESS_THEN_MINUTES) {
            defaultText = String.format("< %d %s", LESS_THEN_MINUTES, itemView.getResources().getQuantityString(R.plurals.counted_minutes, LESS_THEN_MINUTES));
        }

        // A disabled button shows the time until the update; an enabled one shows its original
        // label.
        if (!leaguePlaceTakeButton.isEnabled()) {
            leaguePlaceTakeButton.setText(defaultText);
        } else {
            leaguePlaceTakeButton.setText(leaguePlaceTakeLabel);
        }

        if (!leagueTakeButton.isEnabled()) {
            leagueTakeButton.setText(defaultText);
        } else {
            leagueTakeButton.setText(leagueTakeLabel);
        }
    }

    /**
     * Disabling and refreshing at once switches the button to the countdown without waiting for
     * the next tick; the enabled state is recomputed from meta state on the next update.
     */
    private void collectPlaceReward() {
        Manager.getMetaManager().takeLeagueGoldReward();
        leaguePlaceTakeButton.setEnabled(false);
        updateLeagueTimeLeft();
    }

    /**
     * Same steps as collectPlaceReward, for the crystal button.
     */
    private void collectLeagueReward() {
        Manager.getMetaManager().takeLeagueCrystalsReward();
        leagueTakeButton.setEnabled(false);
        updateLeagueTimeLeft();
    }

    /**
     * Must be called when the holder is no longer used, or the tick subscription made in prepare
     * stays in place.
     */
    public void deactivate() {
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

}
