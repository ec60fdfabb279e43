/*
 * Shows the tutorial hint for the collect-collector quest and is offered only while that quest is
 * current. The goal line inserts the localized name of the building found by the help building id,
 * the same id the build-well hint uses. It closes itself on a help_collector_collected broadcast.
 * The receiver is subscribed from onCreate until onDestroy.
 */
package com.torromex.clickercore.controller.fragments.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.torromex.clickercore.model.core.GameDefaults;
import com.torromex.clickercore.model.game.entities.city.Building;

public class HelpCollectorFragment extends HelpFragment {

    private TextView goalTextView;

    private TextView goalDescTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver field is set during construction, before onCreate, so it exists when it is
        // subscribed.
        Common.subscribeToIntent("help_collector_collected", broadcastReceiver);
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

        GameDefaults gameDefaults = Manager.getGameDefaults();
        Building questBuilding = Manager.getEntityManager().buildingWithId(gameDefaults.getHelpBuildingId());

        // If the help building is not found, neither text view is set here.
        if (questBuilding != null) {
            String[] separated = getString(R.string.help_collector).split("\n");

            if (separated != null && separated.length >= 2) {
                goalDescTextView.setText(separated[0].toUpperCase());

                Resources r = getActivity().getResources();
                // The string resource is looked up by the lower-cased visual name of the building.
                // A result of 0 means no resource by that name, and then the goal is left empty.
                int id = r.getIdentifier(questBuilding.getVisualName().toLowerCase(), "string", getActivity().getPackageName());

                if (id != 0) {
                    // The whole formatted goal is upper-cased, like the description above it.
                    goalTextView.setText(String.format(separated[1], this.getString(id)).toUpperCase());
                }
                else {
                    goalTextView.setText("");
                }
            }
        }
    }

    @Override
    public boolean prepare(HelpAlert alert) {
        return Manager.getHelpState().getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_COLLECTOR;
    }

    @Override
    public int getFragmentContainer() {
        return R.id.tutorial_help_container;
    }

    //region intent receiver

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Collecting from the collector closes the hint.
            hideHelp();
        }
    };

    //endregion
}
