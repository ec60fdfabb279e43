/*
 * Tutorial panel for the second-building quest, active while that quest is current and removed on
 * a "help_second_building_built" broadcast. onStart looks up the quest building by the id from the
 * game defaults. It then fills the goal text from a two-line string resource and the building's
 * name.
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
import com.torromex.clickercore.model.game.entities.city.Building;

public class HelpSecondBuildingFragment extends HelpFragment {
    //Text views
    private TextView goalDescTextView;
    private TextView goalTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Subscribe to intents
        Common.subscribeToIntent("help_second_building_built", broadcastReceiver);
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

        Building questBuilding = Manager.getEntityManager().buildingWithId(Manager.getGameDefaults().getHelpSecondBuildingId());

        // With no building for that id, both text views keep their layout text.
        if(questBuilding != null) {
            String[] separated = getString(R.string.help_building).split("\n");
            if(separated != null && separated.length >= 2) {
                goalDescTextView.setText(separated[0]);

                Resources r = getActivity().getResources();
                // The name string is resolved by lookup: the lowercase visual name is used as a
                // string resource identifier in the app package, so a visual name of "Farm" needs
                // a resource named farm.
                int resource = r.getIdentifier(questBuilding.getVisualName().toLowerCase(), "string", getActivity().getPackageName());

                // The whole formatted line is uppercased, pattern included: "Build %s" with "Farm"
                // gives "BUILD FARM". The powerup panel, by contrast, uppercases only the name.
                goalTextView.setText(String.format(separated[1], getString(resource)).toUpperCase());
            }
        }
    }

    @Override
    public boolean prepare(HelpAlert alert) {
        // Applies only while the second-building quest kind is current in HelpState.
        return Manager.getHelpState().getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_SECOND_BUILDING;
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
            // Subscribed in onCreate and released in onDestroy; hideHelp ignores the broadcast
            // while detached or after state is saved.
            hideHelp();
        }
    };
}
