/*
 * Tutorial panel for the collect-more-coins quest. It applies only while that quest is current and
 * fills a shared goal layout with the coin target from the game defaults. It removes itself when a
 * "help_more_coins_collected" broadcast arrives; the receiver is registered from onCreate to
 * onDestroy, so it outlives the view.
 */
package com.torromex.clickercore.controller.fragments.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.alerts.HelpAlert;
import com.torromex.clickercore.model.game.help.HelpState;

public class HelpMoreCoinsFragment extends HelpFragment {

    //Text views
    private TextView goalDescTextView;
    private TextView goalTextView;

    /**
     * Always true
     */
    @Override
    public boolean prepare(HelpAlert alert) {
        // Compares the current tutorial quest from HelpState with the collect-more-coins kind, so
        // the result depends on game progress.
        return Manager.getHelpState().getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_MORE_COINS;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The subscription to the completion broadcast follows this call and is released in
        // onDestroy, so the receiver's lifetime matches the fragment's.
        super.onCreate(savedInstanceState);
        //Subscribe to intents
        Common.subscribeToIntent("help_more_coins_collected", broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Unsubscribe from intents
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.fragment_help_common, container, false);
        goalDescTextView = (TextView) v.findViewById(R.id.help_common_goal_desc_text_view);
        goalTextView = (TextView) v.findViewById(R.id.help_common_goal_text_view);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        goalDescTextView.setText(R.string.help_mountain_goal_desc);
        // The target comes from getHelpMoreCoins and goes through parsePeople with true; its value
        // fills the goal text pattern.
        goalTextView.setText(getString(R.string.help_mountain_goal_text, Common.parsePeople(Manager.getGameDefaults().getHelpMoreCoins(), true).getValue()));
    }

    @Override
    public int getFragmentContainer() {
        return R.id.tutorial_help_container;
    }

    /**
     * Intents listener
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // hideHelp does nothing if the broadcast arrives while detached or after state was
            // saved.
            hideHelp();
        }
    };

}
