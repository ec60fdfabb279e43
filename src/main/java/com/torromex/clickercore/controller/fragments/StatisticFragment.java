/*
 * Shows the player's game statistics (production rates, total people and taps, time online, and
 * counts of achievements, buildings and artifacts), the player id, a sound toggle, and buttons to
 * email the developers or post via postToVk. onStart looks up the controls, labels each statistic
 * row and fills every value through updateAll. While resumed, one broadcast receiver refreshes
 * only the rows that a given action affects. Every value is read fresh from Manager's game or
 * general state on each refresh, and the fragment keeps no copy. One click listener routes the
 * three buttons by comparing the clicked view with the stored fields, so those fields must be set
 * in onStart before any click arrives.
 */
package com.torromex.clickercore.controller.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.controller.core.SocialActivity;
import com.torromex.clickercore.helpers.TreeHelperDbj;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.socialCore.Callback;
import com.torromex.clickercore.view.PriceStatisticView;
import com.torromex.clickercore.view.SoundToggleButton;
import com.torromex.clickercore.view.TextStatisticView;
import com.torromex.sound.SoundPlayer;

/**
 * Rows backed by PriceStatisticView take a PeopleStructure, while TextStatisticView rows take
 * plain text.
 */
public class StatisticFragment extends BaseFragment {
    //    ///////////////////
    //    Controls

    private PriceStatisticView statBasePPS;
    private PriceStatisticView statTotalPPS;
    private PriceStatisticView statPeople;
    private PriceStatisticView statClicks;
    private TextStatisticView statTime;
    private TextStatisticView statAchievements;
    private TextStatisticView statBuildings;
    private TextStatisticView statArtifacts;

    /**
     * Holds the player id, shown with a leading '#'.
     */
    private TextView userIdTextView;
    private View writeMailButton;
    private View vkButton;

    private SoundToggleButton soundToggleButton;

    //    ///////////////////
    //    Lifecycle

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_statistic,container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tap effect is loaded here so it is ready when switchSound or shareVk plays it.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are looked up in onStart, so getView() must already be non-null, which holds once
        // onCreateView has returned the inflated layout; the fields are rebound on every start.
        soundToggleButton = (SoundToggleButton)getView().findViewById(R.id.fragment_statistic_sound_toggle);
        soundToggleButton.setOnClickListener(buttonClickListener);
        writeMailButton = getView().findViewById(R.id.fragment_statistic_write_mail_button);
        writeMailButton.setOnClickListener(buttonClickListener);
        vkButton = getView().findViewById(R.id.fragment_statistic_vk_button);
        vkButton.setOnClickListener(buttonClickListener);
        statBasePPS = (PriceStatisticView)getView().findViewById(R.id.fragment_statistic_base_pps);
        statBasePPS.getDescriptionText().setText(R.string.statistics_base_pps);
        statTotalPPS = (PriceStatisticView)getView().findViewById(R.id.fragment_statistic_total_pps);
        statTotalPPS.getDescriptionText().setText(R.string.statistics_total_pps);
        statPeople = (PriceStatisticView)getView().findViewById(R.id.fragment_statistic_people);
        statPeople.getDescriptionText().setText(R.string.statistics_people);
        statClicks = (PriceStatisticView)getView().findViewById(R.id.fragment_statistic_clicks);
        statClicks.getDescriptionText().setText(R.string.statistics_clicks);
        statTime = (TextStatisticView)getView().findViewById(R.id.fragment_statistic_time);
        statTime.getDescriptionText().setText(R.string.statistics_time);
        statAchievements = (TextStatisticView)getView().findViewById(R.id.fragment_statistic_achievements);
        statAchievements.getDescriptionText().setText(R.string.statistics_achievements);
        statBuildings = (TextStatisticView)getView().findViewById(R.id.fragment_statistic_buildings);
        statBuildings.getDescriptionText().setText(R.string.statistics_buildings);
        statArtifacts = (TextStatisticView)getView().findViewById(R.id.fragment_statistic_artifacts);
        statArtifacts.getDescriptionText().setText(R.string.statistics_artifacts);
        userIdTextView = (TextView)getView().findViewById(R.id.fragment_statistic_user_id_text);
        // A full refresh is needed because broadcasts sent while the fragment was paused were
        // never received.
        updateAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // All six actions go to the same receiver, which dispatches on the action string; onPause
        // undoes every subscription with a single unregister.
        Common.subscribeToIntent("ui_people_per_second_updated", broadcastReceiver);
        Common.subscribeToIntent("ui_people_total_updated", broadcastReceiver);
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("get_achievements", broadcastReceiver);
        Common.subscribeToIntent("building_done", broadcastReceiver);
        Common.subscribeToIntent("ui_available_artifacts_changed", broadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // One unregisterReceiver call removes the receiver from every action it was registered
        // for.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(broadcastReceiver);
    }

    //    ///////////////////
    //    Logic

    private void updateAll() {
        updateBasePPS();
        updateTotalPPS();
        updatePeople();
        updateClicks();
        updateTime();
        updateAchievements();
        updateBuildings();
        updateArtifacts();
        updateSound();
        // For example, player id 12345 is shown as "#12345".
        userIdTextView.setText(String.format("#%s", Manager.getGeneralState().getPlayerId()));
    }

    private void updateBasePPS() {
        // The raw game value is converted into a PeopleStructure, which the price view renders;
        // the total-rate, people and clicks rows below follow the same pattern with different
        // game-state getters.
        Common.PeopleStructure ps
                = Common.parsePeople(Manager.getGameState().getBasePPS(), false);
        statBasePPS.getInfoPrice().setPeopleStructure(ps);
    }

    private void updateTotalPPS() {
        Common.PeopleStructure ps
                = Common.parsePeople(Manager.getGameState().getPeoplePerSecond(), false);
        statTotalPPS.getInfoPrice().setPeopleStructure(ps);
    }

    private void updatePeople() {
        Common.PeopleStructure ps = Common.parsePeople(Manager.getGameState().getOverallPeople(), false);
        statPeople.getInfoPrice().setPeopleStructure(ps);
    }

    private void updateClicks() {
        Common.PeopleStructure ps = Common.parsePeople(Manager.getGameState().getOverallTaps(), false);
        statClicks.getInfoPrice().setPeopleStructure(ps);
    }

    private void updateTime() {
        statTime.getInfoText().setText(getFormattedGameTime());
    }

    private void updateAchievements() {
        // Each visible completed achievement counts as level + 1, so level 0 counts once; for
        // example, visible achievements at levels 0 and 2 give 1 + 3 = 4. Hidden achievements are
        // skipped entirely.
        int achievementsCount = 0;
        for (Achievement achievement : Manager.getGameState().getCompletedAchievements().values()) {
            if (!achievement.isHidden()) {
                achievementsCount += achievement.getLevel() + 1;
            }
        }
        statAchievements.getInfoText().setText(Integer.toString(achievementsCount));
    }

    private void updateBuildings() {
        int buildingsCount = 0;
        // The shown number is the sum of building levels, not the number of buildings; for
        // example, levels 2, 0 and 5 give 7, and a level-0 building adds nothing.
        for (Building building : Manager.getGameState().getBuildings()) {
            buildingsCount += building.getLevel();
        }
        statBuildings.getInfoText().setText(Integer.toString(buildingsCount));
    }

    private void updateArtifacts() {
        // Only the size of the bought-artifacts collection is shown.
        statArtifacts.getInfoText().setText(Integer.toString(Manager.getGameState().getBoughtArtifacts().size()));
    }

    /**
     * Time online is reported in the largest unit that fits (seconds, minutes, hours or days),
     * truncated by integer division.
     */
    private String getFormattedGameTime() {
        String formattedTime = "";
        // Resources come from the activity, so a detached fragment gets an empty string instead of
        // a crash.
        if (getActivity() == null) {
            return formattedTime;
        }

        // The stored time is divided by 1000 to get whole seconds.
        long seconds = Manager.getGameState().getTimeOnline() / 1000;
        if (seconds < 60) {
            formattedTime = String.format("%d %s",
                    seconds,
                    getActivity().getResources()
                            .getQuantityString(R.plurals.counted_seconds, (int) seconds));
        } else if (seconds < 3600) {
            // For example, 150 seconds becomes 2, shown with the minutes plural.
            seconds = seconds / 60;
            formattedTime = String.format("%d %s",
                    seconds,
                    getActivity().getResources()
                            .getQuantityString(R.plurals.counted_minutes, (int) seconds));
        } else if (seconds < 60 * 60 * 24) {
            // For example, 7300 seconds becomes 7300 / 60 / 60 = 2 hours.
            seconds = seconds / 60 / 60;
            formattedTime = String.format("%d %s",
                    seconds,
                    getActivity().getResources()
                            .getQuantityString(R.plurals.counted_hours, (int) seconds));
        } else {
            // For example, 200000 seconds becomes 2 days. Only this branch also passes the count
            // as a format argument to getQuantityString.
            seconds = seconds / 60 / 60 / 24;
            formattedTime = String.format("%d %s",
                    seconds,
                    getActivity().getResources()
                            .getQuantityString(R.plurals.counted_days, (int) seconds, seconds));
        }
        return formattedTime;
    }

    private void switchSound() {
        SoundPlayer.getPlayer().switchSound();
        SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
        // The toggle's checked state is set from the player's actual state rather than left as the
        // button flipped it.
        updateSound();
    }

    private void updateSound() {
        soundToggleButton.setChecked(SoundPlayer.getPlayer().isSoundEnabled());
    }

    private void writeMail() {
        // The email is built from resources: a recipient, a subject that includes the player id,
        // and a body template.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setData(Uri.parse("mailto:"));
        i.setType("plain/text");
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                getActivity().getString(R.string.statistics_to_developers_email) });
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, getActivity().getString(R.string.statistics_to_developers_subject, Manager.getGeneralState().getPlayerId()));
        // The body carries diagnostics: app revision, Android API level (for example "API19"),
        // device model, screen info, player id, and the boolean from TreeHelperDbj.
        i.putExtra(android.content.Intent.EXTRA_TEXT   , getActivity().getString(R.string.ratemyapp_review_body,
                Manager.getGameDefaults().getAppRevision(),
                String.format("API%d", Build.VERSION.SDK_INT),
                Build.MODEL,
                getScreenInfo(),
                Manager.getGeneralState().getPlayerId(),
                Boolean.toString(TreeHelperDbj.isJellyBrean())));
        try {
            // A chooser lets the user pick a mail app; if no activity can handle it, an error
            // notification is shown instead of crashing.
            getActivity().startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            NotificatorViewController.getInstance().showNotification(getActivity().getString(R.string.common_error_wrong), true);
        }
    }

    /**
     * Reports the default display size and density; for example, "1080x1920 dpi480".
     */
    private String getScreenInfo() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int resolutionWidth = size.x;
        int resolutionHeight = size.y;
        int densityDPI = getActivity().getResources().getDisplayMetrics().densityDpi;
        return String.format("%dx%d dpi%d", resolutionWidth, resolutionHeight, densityDPI);
    }

    private void shareVk() {
        SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
        // The tap sound always plays, but posting happens only when the host activity is a
        // SocialActivity; otherwise nothing more happens.
        if (getActivity() != null && getActivity() instanceof SocialActivity) {
            final SocialActivity activity = (SocialActivity) getActivity();
            // The callback uses the captured activity for strings, and shows a success or failure
            // notification.
            activity.postToVk(null, null, true, new Callback() {
                @Override
                public void onSuccess() {
                    NotificatorViewController.getInstance()
                            .showNotification(activity.getString(R.string.microalert_share_success));
                }

                @Override
                public void onFail(Exception exception) {
                    NotificatorViewController.getInstance()
                            .showNotification(activity.getString(R.string.microalert_share_failed), true);
                }
            });
        }
    }

    //    ///////////////////
    //    Listeners

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compares by identity against the stored button fields; clicks from any other view
            // are ignored.
            if (v == soundToggleButton) {
                switchSound();
            } else if (v == writeMailButton) {
                writeMail();
            } else if (v == vkButton) {
                shareVk();
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null) {
                return;
            }
            switch (intent.getAction()) {
                // A change in the per-second rate refreshes both the base and total rate rows.
                case "ui_people_per_second_updated": {
                    updateBasePPS();
                    updateTotalPPS();
                    break;
                }

                case "ui_people_total_updated": {
                    updatePeople();
                    break;
                }

                case "ui_second_tick": {
                    updateTime();
                    break;
                }

                case "get_achievements": {
                    updateAchievements();
                    break;
                }

                case "building_done": {
                    updateBuildings();
                    break;
                }
                // Actions not listed here fall out of the switch with no effect.
                case "ui_available_artifacts_changed": {
                    updateArtifacts();
                    break;
                }
            }
        }
    };
}
