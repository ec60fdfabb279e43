/*
 * Binds a league-change news entry into a list row: a title background, a description string, a
 * crystal reward badge and a timestamp. Assigning the news through setNews redraws the row at
 * once, and updateView does nothing while no news is set. Every visual choice depends on one
 * derived value, the old league minus the new league: a positive value is drawn as a rise, and
 * zero or less as a drop.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.news.LeagueNews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsStatsLeagueViewHolder extends RecyclerView.ViewHolder {
    /**
     * The pattern gives day, abbreviated month and 24-hour time. The formatter built from it is
     * static, so one instance serves every row of this type.
     */
    private static final String DATE_FORMAT_STRING = "dd MMM HH:mm";

    /*
     * Fields
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING);

    /*
     * Members
     */
    private LeagueNews news;

    /*
     * Views
     */
    private TextView titleTextView;
    private TextView titleDescriptionTextView;
    private View crystalContainer;
    private TextView crystalDifferenceTextView;
    private TextView dateText;


    // public methods
    public LeagueNews getNews() {
        return news;
    }

    public void setNews(LeagueNews news) {
        this.news = news;
        updateView();
    }

    public NewsStatsLeagueViewHolder(View itemView) {
        super(itemView);

        titleTextView = (TextView) itemView.findViewById(R.id.news_league_title_text);
        titleDescriptionTextView = (TextView) itemView.findViewById(R.id.news_league_title_desc_text);
        crystalContainer = itemView.findViewById(R.id.news_league_crystal_container);
        crystalDifferenceTextView = (TextView) itemView.findViewById(R.id.news_league_crystal_difference_text);
        dateText = (TextView) itemView.findViewById(R.id.news_league_date_text);
    }

    /**
     * Re-reads every part from the current news, so calling it again after the news object changes
     * refreshes the row.
     */
    public void updateView() {
        if (news != null) {
            updateTitle();
            updateTitleDescription();
            updateCrystals();
            updateDate();
        }
    }

    private void updateTitle() {
        if (getMoving() > 0) {
            titleTextView.setBackgroundResource(R.drawable.news_good_new_bg);
        } else {
            titleTextView.setBackgroundResource(R.drawable.news_bad_new_bg);
        }
    }

    private void updateTitleDescription() {
        String titleDescription;

        if (getMoving() > 0) {
            titleDescription = itemView.getResources().getString(R.string.stats_news_league_moveup_detailed, news.getNewLeague() , news.getOldLeague() , news.getNewLeague());
            titleDescriptionTextView.setText(titleDescription);
        } else {
            titleDescription = itemView.getResources().getString(R.string.stats_news_league_movedown_detailed, news.getNewLeague(), news.getOldLeague(), news.getNewLeague());
            titleDescriptionTextView.setText(titleDescription);
        }
    }

    private void updateCrystals() {

        // Only a rise shows the reward. The amount comes from the game defaults, not from the
        // news, so a reward of 25 is shown as "+25" on every rise.
        if (getMoving() > 0) {
            crystalContainer.setVisibility(View.VISIBLE);
            crystalDifferenceTextView.setTextColor(itemView.getResources().getColor(R.color.text_battle_positive_cup));
            crystalDifferenceTextView.setText(String.format("+%d", Manager.getGameDefaults().getLeagueUpReward()));
        } else {
            crystalContainer.setVisibility(View.GONE);
        }


    }

    private void updateDate() {
        Date date = new Date(news.getDate());
        dateText.setText(DATE_FORMAT.format(date));
    }

    /**
     * Old league minus new league, so a lower league number counts as moving up. Old 5 and new 3
     * give 2 and draw the good background, while equal leagues give 0 and fall into the drop
     * branch.
     */
    private int getMoving() {
        return news.getOldLeague() - news.getNewLeague();
    }
}
