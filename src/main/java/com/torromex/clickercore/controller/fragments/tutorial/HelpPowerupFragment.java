/*
 * Tutorial panel for the powerup-upgrade quest, shown while that quest is current and removed on a
 * "help_powerup_bought" broadcast. onStart builds its text from a two-line string resource and the
 * name of the quest artifact, found by the id in the game defaults.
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

public class HelpPowerupFragment extends HelpFragment {
    //Text views
    private TextView goalDescTextView;
    private TextView goalTextView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Subscribe to intents
        Common.subscribeToIntent("help_powerup_bought", broadcastReceiver);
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
        View v = inflater.inflate(R.layout.fragment_help_common, container, false);
        goalDescTextView = (TextView) v.findViewById(R.id.help_common_goal_desc_text_view);
        goalTextView = (TextView) v.findViewById(R.id.help_common_goal_text_view);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first line of help_powerup is the description and the second is a format pattern
        // that takes the artifact name. With fewer than two lines, or no artifact for the id, both
        // views keep their layout text.
        String[] separated = getString(R.string.help_powerup).split("\n");
        if (separated != null && separated.length >= 2) {
            Artifact questArtifact = Manager.getEntityManager().artifactWithId(Manager.getGameDefaults().getHelpPowerupId());

            if (questArtifact != null) {
                // The name is read from a copy rather than from the instance held by the entity
                // manager.
                questArtifact = questArtifact.copy();

                goalDescTextView.setText(separated[0]);

                int resource = questArtifact.getNameId(getActivity());
                // A zero id means there is no name resource, so the goal view keeps its inflated
                // text while the description is already set. Only the name is uppercased: with the
                // pattern "Buy %s" and the name "Drill", the goal reads "Buy DRILL".
                if (resource != 0) {
                    goalTextView.setText(String.format(separated[1], getString(resource).toUpperCase()));
                }
            }
        }
    }

    @Override
    public boolean prepare(HelpAlert alert) {
        // Matches the upgrade-pickaxe quest kind from HelpState.
        return Manager.getHelpState().getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_UPGRADE_PICKAXE;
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
            hideHelp();
        }
    };
}
