/*
 * Drives the altar screen, which shows how many amulets a sacrifice would give, lets the player
 * spread them over three bonus views, and shows overall amulets, total sacrifices and leaderboard
 * place once at least one sacrifice exists. onCreateView picks one of two layouts by the total
 * sacrifice count, and the fields for the richer layout stay null otherwise, so the matching
 * update methods check them first. onStart binds each altar upgrade to its bonus view by kind and
 * then refreshes every label. Bonus-view callbacks change the sacrifice manager's imaginary values
 * and redraw. The sacrifice button leads through one or two confirmation dialogs before the
 * sacrifice is recorded and game progress is reset.
 */
package com.torromex.clickercore.controller.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.SacrificeHelpViewPagerAdapter;
import com.torromex.clickercore.controller.viewControllers.ViewPagerIndicator;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.AltarUpgrade;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.view.SacrificeBonusView;
import com.torromex.sound.SoundPlayer;

public class SacrificeFragment extends BaseFragment {

    /**
     * Nested interface, fired on sacrifice actions
     */
    public interface SacrificeFragmentListener {
        /**
         * Reached through the private openTop when the top button is tapped, which exists only in
         * the layout used after a first sacrifice.
         */
        void openTop();
        /**
         * Reached through openSacrifice when the total-sacrifices button is tapped.
         */
        void openSacrificedCities();
    }

    private TextView amuletsCountTextView;
    private TextView amuletsCountDescriptionTextView;
    private TextView buildSpeedTextView;
    private SacrificeBonusView buildingSpeedBonusView;
    private SacrificeBonusView bankBonusView;
    private SacrificeBonusView cpcBonusView;
    private View sacrificeButton;
    /**
     * May stay null; the two forwarding methods then do nothing.
     */
    private SacrificeFragmentListener sacrificeListener;
    /**
     * This and the fields below are bound only in the layout used after a first sacrifice and stay
     * null otherwise.
     */
    private ViewPagerIndicator helpIndicator;
    private ViewPager helpPager;
    private TextView amuletsOverallTextView;
    private TextView topPlaceTextView;
    /**
     * Bound to the same view id as topPlaceContainer, so updatePlace sets the background and the
     * visibility on one view.
     */
    private View topPlaceBg;
    private View topButton;
    private TextView totalSacrificeTextView;
    private TextView kingdomsTextView;
    private View totalSacrificeButton;
    private View topPlaceContainer;

    public SacrificeFragmentListener getSacrificeListener() {
        return sacrificeListener;
    }

    public void setSacrificeListener(SacrificeFragmentListener sacrificeListener) {
        this.sacrificeListener = sacrificeListener;
    }

    /**
     * One listener is shared by all three bonus views; it does not care which view fired.
     */
    private SacrificeBonusView.SacrificeBonusViewListener sacrificeBonusViewListener = new SacrificeBonusView.SacrificeBonusViewListener() {
        @Override
        public void changeAmuletsCount(int value) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            Manager.getSacrificeManager().changeImaginaryAmulets(value);
            // Redraws the amulet total first, then all three bonus views rather than just the
            // sender, so each shows the changed sacrifice state.
            updateAmuletsAndBuildings();

            buildingSpeedBonusView.update();
            bankBonusView.update();
            cpcBonusView.update();
        }

        @Override
        public void changeAmuletImaginaryLevel() {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            // A level change only affects the summed percentage, so the amulet and building labels
            // are left alone.
            updatePercentage();
        }
    };
    /**
     * Dispatches by view identity. In the first-sacrifice layout topButton and
     * totalSacrificeButton are null, so v never matches them and only the sacrifice branch can
     * run.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            if (v == sacrificeButton) {
                doSacrifice();
            } else if (v == topButton) {
                openTop();
            } else if (v == totalSacrificeButton) {
                openSacrifice();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // A positive sacrifice count selects the titan layout, which holds the extra stats, help
        // pager and top-place views.
        if (Manager.getSacrificeState().getTotalSacrifices() > 0) {
            view = inflater.inflate(R.layout.fragment_sacrifice_titan, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_sacrifice, container, false);
        }

        amuletsCountTextView = (TextView) view.findViewById(R.id.sacrifice_update_amulets_count_text_view);
        amuletsCountDescriptionTextView = (TextView) view.findViewById(R.id.sacrifice_update_amulets_count_description_text_view);
        buildSpeedTextView = (TextView) view.findViewById(R.id.sacrifice_update_gold_percent_text_view);
        buildingSpeedBonusView = (SacrificeBonusView) view.findViewById(R.id.sacrifice_update_building_bonus_view);
        buildingSpeedBonusView.setListener(sacrificeBonusViewListener);
        bankBonusView = (SacrificeBonusView) view.findViewById(R.id.sacrifice_update_bank_bonus_view);
        bankBonusView.setListener(sacrificeBonusViewListener);
        cpcBonusView = (SacrificeBonusView) view.findViewById(R.id.sacrifice_update_cps_bonus_view);
        cpcBonusView.setListener(sacrificeBonusViewListener);
        sacrificeButton = view.findViewById(R.id.sacrifice_update_sacrifice_button);
        sacrificeButton.setOnClickListener(clickListener);

        // Same test as the layout choice. The titan ids exist only in that layout, so these
        // lookups rely on the two checks agreeing.
        if (Manager.getSacrificeState().getTotalSacrifices() > 0) {
            helpPager = (ViewPager) view.findViewById(R.id.sacrifice_titan_view_pager);
            helpPager.setAdapter(new SacrificeHelpViewPagerAdapter());
            helpIndicator = (ViewPagerIndicator) view.findViewById(R.id.sacrifice_titan_view_pager_indicator);
            // The indicator follows the pager, so the pager needs its adapter before this call.
            helpIndicator.setViewPager(helpPager);

            amuletsOverallTextView =  (TextView) view.findViewById(R.id.sacrifice_titan_amulets_overall_text_view);
            topPlaceTextView = (TextView) view.findViewById(R.id.sacrifice_titan_top_place_text_view);
            topPlaceBg = view.findViewById(R.id.sacrifice_titan_top_place_container);
            topButton = view.findViewById(R.id.sacrifice_titan_top_button);
            topButton.setOnClickListener(clickListener);

            totalSacrificeTextView = (TextView) view.findViewById(R.id.sacrifice_titan_total_sacrifices_text_view);
            kingdomsTextView = (TextView) view.findViewById(R.id.sacrifice_titan_kingdoms_text_view);
            totalSacrificeButton = view.findViewById(R.id.sacrifice_titan_sacrifices_button);
            totalSacrificeButton.setOnClickListener(clickListener);

            topPlaceContainer = view.findViewById(R.id.sacrifice_titan_top_place_container);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loaded on each start, before any tap can play it.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);

        // Null entries are skipped and kinds other than the three listed are ignored, so a bonus
        // view with no matching upgrade gets no setAltarUpgrade call.
        for (AltarUpgrade upgrade : Manager.getSacrificeState().getAltarUpgrades()) {
            if (upgrade != null) {
                // upgrade kinds: 1 - building speed, 2 - bank, 3 - click income
                switch (upgrade.getKind()) {
                    case 1:
                        buildingSpeedBonusView.setAltarUpgrade(upgrade);
                        break;
                    case 2:
                        bankBonusView.setAltarUpgrade(upgrade);
                        break;
                    case 3:
                        cpcBonusView.setAltarUpgrade(upgrade);
                        break;
                }
            }
        }

        // Runs after the upgrades are bound so the first redraw uses them.
        updateAll();
    }

    /**
     * The last three steps do nothing in the layout without the titan views.
     */
    private void updateAll() {
        updateAmuletsAndBuildings();
        updatePercentage();
        updateAmuletsOverall();
        updatePlace();
        updateSacrifices();
    }

    private void updateAmuletsAndBuildings() {
        amuletsCountTextView.setText(Integer.toString(Manager.getSacrificeState().getImaginaryAmulets()));

        // Sums building levels, not buildings: levels 2, 0 and 5 give 7.
        int buildingsCount = 0;

        for (Building building : Manager.getGameState().getBuildings()) {
            buildingsCount += building.getLevel();
        }

        // Shown beside the level sum as "7 buildings = N new amulets", with each word picked by
        // getQuantityString for its own count.
        int additionalAmulets = Manager.getSacrificeManager().amuletsFromBuildings();

        String buildingCountText = String.format("%d %s",  buildingsCount, getResources().getQuantityString(R.plurals.counted_buildings, buildingsCount));
        String amuletsCountText = String.format("%d %s", additionalAmulets, getResources().getQuantityString(R.plurals.counted_new_amulets, additionalAmulets));


        amuletsCountDescriptionTextView.setText(String.format("%s = %s", buildingCountText, amuletsCountText));
    }

    private void updatePercentage() {
        // Sums the imaginary level of every altar upgrade, then scales by 100 × the per-level
        // default. Levels 1, 2 and 0 with a per-level value of 0.05 give 3 × 5.0 = 15.0.
        float percentage = 0f;

        for(AltarUpgrade upgrade : Manager.getSacrificeState().getAltarUpgrades()) {
            percentage += (float) upgrade.getImaginaryLevel();
        }

        percentage = (float) (percentage * (100.0 * Manager.getGameDefaults().getAltarPercentagePerLevel()));

        // The float goes in as a format argument of the string resource.
        buildSpeedTextView.setText(getString(R.string.atlar_percentage_per_upgrade, percentage));
    }

    private void updateAmuletsOverall() {
        if(amuletsOverallTextView != null) {
            amuletsOverallTextView.setText(Integer.toString(Manager.getSacrificeState().getAmuletsOverall()));
        }
    }

    private void updatePlace() {
        // Place 0 hides the container; INVISIBLE keeps its space in the layout.
        if (topPlaceContainer != null) {
            int place = Manager.getMetaState().getTitansTopPlace();

            if (place == 0) {
                topPlaceContainer.setVisibility(View.INVISIBLE);
            } else {
                topPlaceContainer.setVisibility(View.VISIBLE);
                // Reset on every call because an earlier call may have left the non-champion
                // colour for places above 3.
                topPlaceTextView.setTextColor(getResources().getColor(R.color.text_default));

                // Places 1 to 3 get their own backgrounds and keep the default colour; any other
                // non-zero place gets the generic background and the non-champion colour.
                if(place == 1) {
                    topPlaceBg.setBackgroundResource(R.drawable.place_1_bg);
                } else if(place == 2) {
                    topPlaceBg.setBackgroundResource(R.drawable.place_2_bg);
                } else if(place == 3) {
                    topPlaceBg.setBackgroundResource(R.drawable.place_3_bg);
                }
                else {
                    topPlaceTextView.setTextColor(getResources().getColor(R.color.text_tournament_stats_place_non_champs));
                    topPlaceBg.setBackgroundResource(R.drawable.place_bg);
                }

                // Set for every non-zero place, medal or not.
                topPlaceTextView.setText(getString(R.string.stats_tournament_place, place));
            }
        }
    }

    private void updateSacrifices() {
        // Only this view is checked; kingdomsTextView is bound in the same branch, so both are set
        // or both are null.
        if(totalSacrificeTextView != null) {
            totalSacrificeTextView.setText(Integer.toString(Manager.getSacrificeState().getTotalSacrifices()));
            // Only the plural word goes here; the number sits in totalSacrificeTextView.
            String kingdomText = getResources().getQuantityString(R.plurals.counted_kingdoms, Manager.getSacrificeState().getTotalSacrifices());
            kingdomsTextView.setText(kingdomText);
        }
    }

    private void sacrifice() {
        // The sacrifice is recorded before progress is reset.
        Manager.getSacrificeManager().sacrifice();
        Manager.resetGameProgress();
    }

    /**
     * Forwards the top-button tap; nothing happens with no listener set.
     */
    private void openTop() {
        if (sacrificeListener != null) {
            sacrificeListener.openTop();
        }
    }

    /**
     * Forwards the total-sacrifices tap; nothing happens with no listener set.
     */
    private void openSacrifice() {
        if (sacrificeListener != null) {
            sacrificeListener.openSacrificedCities();
        }
    }

    private void doSacrifice() {
        // With imaginary amulets still set, a reminder dialog comes first and its positive button
        // opens the reset confirmation. Otherwise the reset confirmation shows at once.
        if(Manager.getSacrificeState().getImaginaryAmulets() > 0) {
            showAlertWithAmulets();
        } else {
            showAlertWithButtons();
        }
    }

    private void showAlertWithAmulets() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.altar_alert_remind_amulets_title).
                setMessage(R.string.altar_alert_remind_amulets_desc).
                setPositiveButton(R.string.altar_alert_remind_amulets_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAlertWithButtons();
                    }
                })
                .setNegativeButton(R.string.altar_alert_prompt_confirm_no, null);

        builder.show();
    }

    private void showAlertWithButtons() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.altar_alert_want_reset_title).
                setMessage(R.string.altar_alert_want_reset_desc).
                setPositiveButton(R.string.altar_alert_want_reset_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The only place in the shown flow where the confirmed sacrifice and the
                        // reset happen.
                        sacrifice();
                    }
                })
                .setNegativeButton(R.string.altar_alert_want_reset_no, null);

        builder.show();
    }

    /**
     * Builds a confirmation dialog whose text field has to match the hint string exactly, case
     * included. A match sacrifices; anything else, including an empty field, shows a toast and
     * changes nothing. The dialog closes in both cases.
     */
    private void showAlertWithTextField() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent because the builder attaches it through setView.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_edit_text_dialog, null);
        final EditText editText = ((EditText) v.findViewById(R.id.layout_alert_edit_text));
        editText.setHint(R.string.altar_alert_prompt_confirm_text);

        builder.setTitle(R.string.altar_alert_prompt_confirm_title)
                .setMessage(R.string.altar_alert_prompt_confirm_desc)
                .setPositiveButton(R.string.altar_alert_prompt_confirm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(editText.getText().toString().equals(getString(R.string.altar_alert_prompt_confirm_text))) {
                            sacrifice();
                        } else {
                            Toast.makeText(getActivity(), R.string.altar_alert_prompt_invalid_passphrase, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton(R.string.altar_alert_prompt_confirm_no, null).setView(v);

        builder.show();
    }

}
