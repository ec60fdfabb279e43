/*
 * Two-step tutorial panel for the first mountain quest. The first step shows a tap hint. Touching
 * its button broadcasts the tap, records the step through HelpManager and swaps to a goal hint,
 * whose button broadcasts a goal tap. Because onStart rereads the recorded step from HelpState, a
 * recreated fragment resumes at the right step. A "help_first_goal_achieved" broadcast, subscribed
 * for the fragment's whole life, removes the panel.
 */
package com.torromex.clickercore.controller.fragments.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.alerts.HelpAlert;
import com.torromex.clickercore.model.game.help.HelpState;

public class HelpMountainFirstFragment extends HelpFragment{
    private View firstTapHelpContainer;
    private View goalHelpContainer;
    private View firstTapButton;
    private View goalTapButton;
    private TextView helpTextView;
    private TextView goalTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_mountain_first, container, false);
        firstTapHelpContainer = v.findViewById(R.id.dialog_help_mountain_first_help_first_tap_container);
        goalHelpContainer = v.findViewById(R.id.dialog_help_mountain_first_goal_container);
        firstTapButton = v.findViewById(R.id.dialog_help_mountain_first_help_button);
        // Both buttons share one listener, which tells them apart by view identity.
        firstTapButton.setOnTouchListener(buttonsTouchListener);
        goalTapButton = v.findViewById(R.id.dialog_help_mountain_first_goal_button);
        goalTapButton.setOnTouchListener(buttonsTouchListener);
        helpTextView = (TextView) v.findViewById(R.id.dialog_help_mountain_first_help_text_view);
        goalTextView = (TextView) v.findViewById(R.id.help_mountain_first_goal_text_view);
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Subscribe to intents
        Common.subscribeToIntent("help_first_goal_achieved", broadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        helpTextView.setText(R.string.help_mountain_step1_text);
        // Uses getHelpFewCoins and passes false to parsePeople, unlike the coin quests, which pass
        // true.
        goalTextView.setText(getString(R.string.help_mountain_goal_text, Common.parsePeople(Manager.getGameDefaults().getHelpFewCoins(), false).getValue()));

        //If step showed than disabled first button
        if (Manager.getHelpState().isMountainFirstStepShowed()) {
            firstTapHelpContainer.setVisibility(View.GONE);
            goalHelpContainer.setVisibility(View.VISIBLE);
            firstTapButton.setEnabled(false);
            goalTapButton.setEnabled(true);
        } else {
            firstTapHelpContainer.setVisibility(View.VISIBLE);
            goalHelpContainer.setVisibility(View.GONE);
            firstTapButton.setEnabled(true);
            goalTapButton.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Unsubscribe from intents
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    /**
     * Handles click on help button, which asks user to click on mountain
     */
    private void onMountainTap() {
        // The order is: broadcast the tap first, then switch which button accepts touches, then
        // persist the step so onStart restores it, and finally swap the visible hint.
        Common.sendIntent("help_mountain_first_tap");
        firstTapButton.setEnabled(false);
        goalTapButton.setEnabled(true);
        // Without this, the next onStart would show the first step again.
        Manager.getHelpManager().mountainFirstStepShowed();
        firstTapHelpContainer.setVisibility(View.GONE);
        goalHelpContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Handles click on help button, which asks user to achieve first goal
     */
    private void onMountainTapFirstGoal() {
        // Only broadcasts; the panel stays until the goal-achieved broadcast triggers hideHelp.
        Common.sendIntent("help_mountain_first_goal_tap");
    }

    /**
     * Touch listener on help buttons
     */
    private View.OnTouchListener buttonsTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean effectedTouch = false;
            // Acts on ACTION_DOWN only and consumes it; other actions return false, so the view
            // handles them itself. Any view other than firstTapButton is treated as the goal
            // button.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (firstTapButton == view) {
                    onMountainTap();
                } else {
                    onMountainTapFirstGoal();
                }
                effectedTouch = true;
            }
            return effectedTouch;
        }
    };

    /**
     * Intents listener
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removal still depends on hideHelp's attached and not-saved check.
            hideHelp();
        }
    };

    @Override
    public boolean prepare(HelpAlert alert) {
        // Applies only while the first-mountain quest is current.
        return Manager.getHelpState().getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_FIRST_MOUNTAIN;
    }

    @Override
    public int getFragmentContainer() {
        return R.id.tutorial_help_container;
    }
}
