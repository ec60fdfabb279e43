/*
 * Drives a linear tutorial on top of a HelpState. Each event method sets its flag. The events that
 * finish a quest recompute the current quest only when their quest is the one in effect, then
 * broadcast UI intents and save. checkCurrentHelpStep picks the first unmet step in a fixed order,
 * so a step done early is skipped silently once the steps before it are done. The constructor runs
 * that check once, so a state just loaded gets a current quest. Most event methods end in
 * Manager.saveState, but a few only change flags in memory.
 */
package com.torromex.clickercore.model.game.help;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

public class HelpManager {
    /**
     * The same object is returned by getState, so readers see every change made here; all changes
     * go through HelpState's package-private setters.
     */
    private HelpState state;

    public HelpState getState() {
        return state;
    }

    /**
     * Create help manager with an help state. Gets current tutorial step after
     * all places where help state could have been modified
     */

    public HelpManager(HelpState state) {
        this.state = state;
        // Must run before any event, because the current quest is not saved and reads 0 (NONE)
        // until computed. A null state throws NullPointerException here.
        checkCurrentHelpStep();
    }

    /**
     * Find current tutorial step based on quest states.
     */
    private void checkCurrentHelpStep() {
        // Finished intro overrides everything and yields NONE; otherwise the first false flag in
        // this chain wins. Example: first goal and pickaxe done but no coins collected gives
        // COLLECT_SOME_COINS. Every branch calls setCurrentTutorialQuest, which itself broadcasts
        // the quest-state intent.
        if (state.isIntroTutorialComplete())
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_NONE);
        else if (!state.isFirstMountainGoalAchieved())
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_FIRST_MOUNTAIN);
        else if (!state.isPowerupBought())
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_UPGRADE_PICKAXE);
        else if (!state.isSomeCoinsCollected())
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_SOME_COINS);
        else if (!state.isDailyCollected())
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_DAILY);
        else if (!state.isBuildingBought())
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_BUILD_WELL);
        else if (!state.isCollectorCollected())
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_COLLECTOR);
        else if (!state.isBankCollected())
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_BANK);
        else if (!state.isBankUpgraded())
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_UPGRADE_BANK);
        else if (!state.isSecondBuildingBuilt())
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_SECOND_BUILDING);
        else if (!state.isMoreGoldCollected())
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_MORE_COINS);
        else if (!state.isBattleTapped())
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_START_FIGHT);
        else
            state.setCurrentTutorialQuest(HelpState.ENUM_HELP_CURRENT_KIND_NONE);

    }


    /**
     * Mark mountain's first step showed.
     */
    public void mountainFirstStepShowed() {
        state.setMountainFirstStepShowed(true);
    }

    /**
     * Mark first goal achieved.
     */
    public void firstGoalAchieved() {
        // Unlike the other quest events, no help_* intent is sent for this one.
        state.setFirstMountainGoalAchieved(true);

        // Advances only when this is the quest in effect; otherwise the flag is just recorded and
        // counted at the next recompute.
        if (state.getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_FIRST_MOUNTAIN) {
            checkCurrentHelpStep();
            // setCurrentTutorialQuest has already sent this intent, so listeners receive it twice
            // for each advance.
            Common.sendIntent("ui_help_check_quest_state");
        }
        // Saves whether or not the quest advanced.
        Manager.saveState();
    }

    /**
     * Mark powerup bought and check current tutori step
     */
    public void powerupBought() {
        state.setPowerupBought(true);
        // The help_* intent goes out before the recompute, so its receivers still see the old
        // current quest.
        Common.sendIntent("help_powerup_bought");
        if (state.getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_UPGRADE_PICKAXE) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }
        Manager.saveState();
    }

    /**
     * Mark bank bought and check current tutori step
     */
    public void bankBought() {
        // The bank purchase is recorded as the bank-upgraded flag, which the chain checks after
        // the bank is collected.
        state.setBankUpgraded(true);
        Common.sendIntent("help_bank_upgraded");
        if (state.getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_UPGRADE_BANK) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }
        Manager.saveState();
    }

    /**
     * Mark some coins collected and check current tutori step
     */
    public void someCoinsCollected() {
        state.setSomeCoinsCollected(true);
        // Same pattern: set the flag, announce it, advance only if this quest is in effect, then
        // save.
        Common.sendIntent("help_some_coins_collected");
        if (state.getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_SOME_COINS) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }
        Manager.saveState();
    }

    /**
     * Mark daily reward collected and check current tutori step
     */
    public void dailyRewardCollected() {
        state.setDailyCollected(true);
        // Sends the event intent whether or not the daily quest is the one in effect.
        Common.sendIntent("help_daily_reward_collected");
        if (state.getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_DAILY) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }
        Manager.saveState();
    }

    /**
     * Mark buliding built and check current tutori step
     */
    public void buildingBuilt() {
        state.setBuildingBought(true);
        Common.sendIntent("help_building_built");
        // The flag set here is the one behind the BUILD_WELL quest.
        if (state.getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_BUILD_WELL) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }
        Manager.saveState();
    }

    /**
     * mark more coins collected and check current tutori step
     */
    public void moreCoinsCollected() {
        state.setMoreGoldCollected(true);
        // COLLECT_MORE_COINS comes after SECOND_BUILDING in the chain, so collecting early only
        // marks the flag.
        Common.sendIntent("help_more_coins_collected");
        if (state.getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_MORE_COINS) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }
        Manager.saveState();
    }

    /**
     * set intro tutorial complete. Just mark intro tutorial complete
     */
    public void introTutorialComplete() {
        // Also sets both mountain flags so the state reads as past the first mountain. Nothing
        // recomputes the quest or saves here; the quest becomes NONE at the next recompute, such
        // as in the constructor or battleTapped.
        state.setMountainFirstStepShowed(true);
        state.setFirstMountainGoalAchieved(true);
        state.setIntroTutorialComplete(true);

        Common.sendIntent("ui_tutorial_complete");
    }

    /**
     * Mark battle started pressed and check current tutori step
     */
    public void battleTapped() {
        state.setBattleTapped(true);
        Common.sendIntent("help_fight_started");
        // Recomputes unconditionally, whatever quest is current, unlike the guarded events.
        checkCurrentHelpStep();
        Common.sendIntent("ui_help_check_quest_state");
        Manager.saveState();
    }

    public void unitRecruitShowed() {
        // Flag only, with no quest change; this flag is not part of the tutorial chain.
        state.setUnitsRecruitShowed(true);
        Manager.saveState();
    }

    public void combatShowed() {
        state.setCombatShowed(true);
        Manager.saveState();
    }

    public void afterCombatShowed() {
        state.setAfterCombatShowed(true);
        // The after-combat flag is not checked by checkCurrentHelpStep, so this recompute reflects
        // only flags changed since the last check.
        checkCurrentHelpStep();
        Common.sendIntent("ui_help_check_quest_state");
        Manager.saveState();
    }

    public void pushingEnablingShowed() {
    }

    public void collectBankShowed() {
        // The bank-collected flag drives COLLECT_BANK, which the chain puts before UPGRADE_BANK.
        state.setBankCollected(true);
        Common.sendIntent("help_bank_collected");
        if (state.getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_BANK) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }
        Manager.saveState();
    }

    public void secondBuildingBuildShowed() {
        // The SECOND_BUILDING quest follows UPGRADE_BANK and precedes COLLECT_MORE_COINS in the
        // chain.
        state.setSecondBuildingBuilt(true);
        Common.sendIntent("help_second_building_built");
        if (state.getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_SECOND_BUILDING) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }
        Manager.saveState();
    }

    public void caravanShowed() {
        // Both caravanShowed and collectorBuildingBuilt only set flags and save; neither affects
        // the current quest.
        state.setCaravanShowed(true);
        Manager.saveState();
    }

    public void collectorBuildingBuilt() {
        state.setCollectorBuildingBuilt(true);
        Manager.saveState();
    }

    public void collectorShowed() {
        state.setCollectorShowed(true);
        // Sets both the shown and the collected flag; only the collected flag feeds
        // checkCurrentHelpStep.
        state.setCollectorCollected(true);
        if (state.getCurrentTutorialQuest() == HelpState.ENUM_HELP_CURRENT_KIND_COLLECT_COLLECTOR) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }
        // Here the help_* intent is sent after the recompute, the reverse of the other quest
        // events.
        Common.sendIntent("help_collector_collected");
        Manager.saveState();
    }

    public void collectorHelpWithBuilding(Building building) {
        // Kept in memory only: nothing saves here, and HelpState never encodes this building.
        state.setBuildingForCollectorHelp(building);
    }

    public void ppsNeedShow() {
        // These last three setters don't call Manager.saveState, so the change is written only
        // when something else saves.
        state.setPpsNeedShow(true);
    }

    public void ppsShowed() {
        state.setPpsShowed(true);
    }

    public void leagueGoldHelpShowed() {
        state.setGoldLeagueRewardHelpShowed(true);
    }
}
