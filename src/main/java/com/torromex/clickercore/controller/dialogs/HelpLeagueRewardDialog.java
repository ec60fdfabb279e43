/*
 * Builds one of two help screens about league rewards, chosen by the boolean stored under
 * "aboutGold" in the alert's info map. prepareDialog must run after setAlert and before show: it
 * inflates the chosen layout, gives the animated panel and hide button to the base class, and
 * finds an optional background view. show and onStartHiding run the base panel animations together
 * with a separate fade on that background, and the base class dismisses the dialog when the
 * panel's hide animation ends.
 */
package com.torromex.clickercore.controller.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.alerts.Alert;

import java.util.Map;

/**
 * Dialog helps to know where player got crystals and how can he get them.
 */
public class HelpLeagueRewardDialog extends GameAlertDialog {

    // <editor-fold desc="Properties">
//    ---------------------------------------------------------------------------
//    region Properties

    private Animation bgShowAnim, bgHideAnim;
    /**
     * Optional dimming view from the inflated layout; null before prepareDialog or when the layout
     * lacks the id, and then the background animations are skipped.
     */
    private View background;

//    endregion
//    ---------------------------------------------------------------------------
    // </editor-fold>

// <editor-fold desc="Methods">
//    ---------------------------------------------------------------------------
//    region Methods

    /**
     * Constructs a new dialog. You have to set alert object and prepare the dialog after costruction.
     */
    public HelpLeagueRewardDialog(Context context) {
        super(context);

        // setHideAnimation also attaches the base listener that dismisses the dialog once the hide
        // animation ends.
        setShowAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_show));
        setHideAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_hide));
    }

    @Override
    public boolean prepareDialog() {
        Alert alert = getAlert();
        if (alert == null) {
            return false;
        }

        Map<String, Object> userValue = alert.getInfo();
        // A missing map or key fails preparation, so the caller can skip showing the dialog.
        if (userValue == null || !userValue.containsKey("aboutGold")) {
            return false;
        }

        boolean aboutGold;
        try {
            // A stored value of another type throws ClassCastException here and fails preparation.
            aboutGold = (boolean) userValue.get("aboutGold");
        } catch (ClassCastException ex) {
            return false;
        }

        // true shows the league place reward layout; false shows the crystal reward layout with
        // its description filled in.
        if (aboutGold) {
            View dialogRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_help_dialog_league_place_reward, null);
            setContentView(dialogRoot);

            setAnimatedView(dialogRoot.findViewById(R.id.league_place_reward_animated));
            setHideButton(dialogRoot.findViewById(R.id.league_place_reward_hide_button));

            background = dialogRoot.findViewById(R.id.league_place_reward_bg);
            if (background != null) {
                bgShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_show);
                bgHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_hide);
            }
        } else {
            // The base setters detach the dismiss listener from the previous hide animation and
            // attach it to the new one.
            setShowAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_show));
            setHideAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_hide));

            View dialogRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_help_dialog_league_reward, null);
            setContentView(dialogRoot);

            setAnimatedView(dialogRoot.findViewById(R.id.help_dialog_animated));
            setHideButton(dialogRoot.findViewById(R.id.help_dialog_hide_button));

            TextView title = (TextView) dialogRoot.findViewById(R.id.help_dialog_league_reward_desc_text_view);
            Resources res = dialogRoot.getResources();
            // The text is formatted with the first entry of the league crystal rewards array, so
            // that array needs at least one element.
            title.setText(res.getString(
                    R.string.stats_tournament_reward_help_alert_crystal_desc,
                    Manager.getGameDefaults().getCrystalRewardForLeagues()[0]));

            background = dialogRoot.findViewById(R.id.help_dialog_pps_bg);
            if (background != null) {
                bgShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_show);
                bgHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_hide);
            }
        }

        return true;
    }

    @Override
    public void show() {
        super.show();

        // Runs after super.show so the background fade starts together with the panel's show
        // animation.
        if (background != null && bgShowAnim != null) {
            background.clearAnimation();
            background.startAnimation(bgShowAnim);
        }
    }

    /**
     * Call when need to start hiding dialog
     */
    @Override
    protected void onStartHiding() {
        super.onStartHiding();

        if (background != null && bgHideAnim != null) {
            // Keeps the background in its faded end state until the base listener dismisses the
            // dialog.
            bgHideAnim.setFillAfter(true);

            background.clearAnimation();
            background.setAnimation(bgHideAnim);
        }
    }

    // endregion
//    ---------------------------------------------------------------------------
// </editor-fold>
}
