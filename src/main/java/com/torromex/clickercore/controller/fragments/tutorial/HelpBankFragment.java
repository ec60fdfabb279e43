/*
 * Shows the tutorial hint for the upgrade-bank quest and is offered only while that quest is the
 * current one. It fills a shared two-line layout from a string resource whose second line is a
 * template for the quest artifact's name. It hides itself when a help_bank_upgraded broadcast
 * arrives. The receiver is registered in onCreate and removed in onDestroy, so it stays active for
 * the fragment's whole life, not just while it is visible.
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
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;

public class HelpBankFragment extends HelpFragment {

    private TextView goalTextView;

    private TextView goalDescTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver field is initialized during construction, before onCreate runs, so it is
        // not null here.
        Common.subscribeToIntent("help_bank_upgraded", broadcastReceiver);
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

        // The resource holds the description and the goal template separated by a newline; with
        // fewer than two lines, nothing is filled.
        String[] separated = getString(R.string.help_powerup).split("\n");

        if (separated != null && separated.length >= 2) {
            Artifact questArtifact = Manager.getEntityManager().artifactWithId(Manager.getGameDefaults().getHelpBankId());

            if (questArtifact != null) {
                // Only the copy's name is read. The name alone is upper-cased and inserted into
                // the template, and the description keeps its own case.
                questArtifact = questArtifact.copy();

                goalDescTextView.setText(separated[0]);
                goalTextView.setText(String.format(separated[1], this.getString(questArtifact.getNameId(getActivity())).toUpperCase()));
            }
        }
    }

    @Override
    public boolean prepare(HelpAlert alert) {
        return Manager.getHelpState().getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_UPGRADE_BANK;
    }

    @Override
    public int getFragmentContainer() {
        return R.id.tutorial_help_container;
    }

    //region intent receiver

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Completing the upgrade closes the hint.
            hideHelp();
        }
    };

    //endregion

}
