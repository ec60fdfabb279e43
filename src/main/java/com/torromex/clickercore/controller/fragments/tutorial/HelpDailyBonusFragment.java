/*
 * Shows the tutorial hint for the collect-daily-reward quest and is offered only while that quest
 * is current. It fills both lines from one string resource split at the newline. It closes on a
 * help_daily_reward_collected broadcast, which it listens for from onCreate until onDestroy.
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
import com.torromex.clickercore.model.alerts.HelpAlert;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.help.HelpState;

public class HelpDailyBonusFragment extends HelpFragment {

    private TextView goalTextView;

    private TextView goalDescTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver field is initialized during construction, so it is already set when
        // onCreate subscribes it.
        Common.subscribeToIntent("help_daily_reward_collected", broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_common, container, false);

        goalDescTextView = (TextView) v.findViewById(R.id.help_common_goal_desc_text_view);
        goalTextView = (TextView) v.findViewById(R.id.help_common_goal_text_view);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first line is the description and the second the goal; both are upper-cased with
        // nothing substituted. Fewer than two lines leaves the layout's own text.
        String[] separated = getString(R.string.help_daily_bonus).split("\n");

        if (separated != null && separated.length >= 2) {
            goalDescTextView.setText(separated[0].toUpperCase());
            goalTextView.setText(separated[1].toUpperCase());
        }
    }

    @Override
    public boolean prepare(HelpAlert alert) {
        return Manager.getHelpState().getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_DAILY;
    }

    @Override
    public int getFragmentContainer() {
        return R.id.tutorial_help_container;
    }

    //region intent receiver

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Collecting the daily reward closes the hint.
            hideHelp();
        }
    };

    //endregion
}
