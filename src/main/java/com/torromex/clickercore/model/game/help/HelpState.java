/*
 * Holds the tutorial progress flags, the current tutorial quest and a building reference, and
 * converts the flags to and from a JSON save object under fixed keys. initWithCoder builds an
 * instance from a saved object, and encodeWithCoder writes the flags into a caller's object. The
 * current quest and the building are never written, so after loading the quest must be recomputed,
 * which HelpManager's constructor does. Setters are package-private, so only this package changes
 * progress. Setting the current quest broadcasts a UI intent. backupState and
 * restoreStateFromBackup copy a subset of the flags through a map.
 */
package com.torromex.clickercore.model.game.help;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.game.entities.city.Building;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages state of overall tutorial.
 */
public class HelpState {

    //region --Enums
    public final static int ENUM_HELP_CURRENT_KIND_NONE = 0;
    /**
     * HelpManager only compares these ids for equality, and the numbers don't follow the tutorial
     * order: COLLECT_BANK (9) is checked before UPGRADE_BANK (7), and START_FIGHT (100) comes
     * last.
     */
    public final static int ENUM_HELP_CURRENT_KIND_FIRST_MOUNTAIN = 1;
    public final static int ENUM_HELP_CURRENT_KIND_UPGRADE_PICKAXE = 2;
    public final static int ENUM_HELP_CURRENT_KIND_COLLECT_SOME_COINS = 3;
    public final static int ENUM_HELP_CURRENT_KIND_COLLECT_DAILY = 4;
    public final static int ENUM_HELP_CURRENT_KIND_BUILD_WELL = 5;
    public final static int ENUM_HELP_CURRENT_KIND_COLLECT_COLLECTOR = 6;
    public final static int ENUM_HELP_CURRENT_KIND_UPGRADE_BANK = 7;
    public final static int ENUM_HELP_CURRENT_KIND_COLLECT_MORE_COINS = 8;
    public final static int ENUM_HELP_CURRENT_KIND_COLLECT_BANK = 9;
    public final static int ENUM_HELP_CURRENT_KIND_SECOND_BUILDING = 10;
    public final static int ENUM_HELP_CURRENT_KIND_START_FIGHT = 100;
    //endregion

    //region --Constants
    private static final String CDR_INTRO_TUTORIAL = "help_intro_tutorial_complete";
    /**
     * These strings are save keys. Renaming one makes existing saves load that flag as false,
     * because optBoolean defaults to false for a missing key.
     */
    private static final String CDR_MOUNTAIN1 = "help_mountain_first_step";
    private static final String CDR_MOUNTAIN_GOAL1 = "help_nountain_first_goal";
    private static final String CDR_POWERUP_BOUGHT = "help_powerup_bought";
    private static final String CDR_SOME_COINS = "help_some_coins";
    private static final String CDR_DAILY_COLLECTED = "help_daily_collected";
    private static final String CDR_BUILDING_BOUGHT = "help_building_bought";
    private static final String CDR_COLLECTOR_COLLECTED = "help_collector_collected";
    private static final String CDR_MORED_GOLD = "help_more_gold_collected";
    private static final String CDR_COLLECTOR = "help_collector";
    private static final String CDR_COLLECTOR_BUILT = "help_collector_built";
    private static final String CDR_CARAVAN = "help_caravan";
    /**
     * Only read on load as an older-save marker; encodeWithCoder never writes it.
     */
    private static final String CDR_POWERUPS_OPEN = "help_powerups_open";
    private static final String CDR_BATTLE_TAPPED = "help_battle_tapped";
    private final static String CDR_UNITS_RECRUT = "help_units_recruit";
    private final static String CDR_COMBAT = "help_combat";
    private final static String CDR_AFTER_COMBAT = "help_after_combat";
    private final static String CDR_BANK_UPGRADED = "help_bank_upgraded";
    private final static String CDR_BANK_COLLECTED = "help_bank_collected";
    private final static String CDR_SECOND_BUILDING = "help_second_building_built";
    private final static String CDR_PPS_HELP = "help_pps";
    private final static String CDR_PPS_NEED_SHOW = "help_pps_need_show";
    private static final String CDR_LEAGUE_GOLD_HELP = "league_gold_help_showed";
    //endregion

    //region --Fields

    private int currentTutorialQuest;
    /**
     * In memory only: neither encoded nor included in the backup map.
     */
    private Building buildingForCollectorHelp;
    private boolean introTutorialComplete;
    private boolean mountainFirstStepShowed;
    private boolean firstMountainGoalAchieved;
    private boolean powerupBought;
    private boolean someCoinsCollected;
    private boolean dailyCollected;
    private boolean buildingBought;
    private boolean collectorCollected;
    private boolean bankCollected;
    private boolean secondBuildingBuilt;
    private boolean bankUpgraded;
    private boolean moreGoldCollected;
    private boolean battleTapped;
    private boolean unitsRecruitShowed;
    private boolean combatShowed;
    private boolean afterCombatShowed;
    private boolean collectorBuildingBuilt;
    private boolean collectorShowed;
    private boolean caravanShowed;
    private boolean ppsNeedShow;
    private boolean ppsShowed;
    private boolean goldLeagueRewardHelpShowed;

    //endregion

    //region --Getters

    public static HelpState initWithCoder(JSONObject decoder) {
        // A null object returns null rather than a fresh state, so callers must handle a null
        // result. Otherwise every missing key reads as false.
        HelpState self;

        if (decoder == null)
            self = null;
        else {
            self = new HelpState();

            // These setters only assign fields and send no intents, so the order of the calls
            // below doesn't matter.
            self.setBattleTapped(decoder.optBoolean(CDR_BATTLE_TAPPED));
            self.setUnitsRecruitShowed(decoder.optBoolean(CDR_UNITS_RECRUT));
            self.setCombatShowed(decoder.optBoolean(CDR_COMBAT));
            self.setAfterCombatShowed(decoder.optBoolean(CDR_AFTER_COMBAT));
            self.setCaravanShowed(decoder.optBoolean(CDR_CARAVAN));
            self.setCollectorBuildingBuilt(decoder.optBoolean(CDR_COLLECTOR_BUILT));
            self.setCollectorShowed(decoder.optBoolean(CDR_COLLECTOR));
            self.setPpsNeedShow(decoder.optBoolean(CDR_PPS_NEED_SHOW));
            self.setPpsShowed(decoder.optBoolean(CDR_PPS_HELP));


            self.setMountainFirstStepShowed(decoder.optBoolean(CDR_MOUNTAIN1));
            self.setFirstMountainGoalAchieved(decoder.optBoolean(CDR_MOUNTAIN_GOAL1));
            self.setPowerupBought(decoder.optBoolean(CDR_POWERUP_BOUGHT));
            self.setSomeCoinsCollected(decoder.optBoolean(CDR_SOME_COINS));
            self.setDailyCollected(decoder.optBoolean(CDR_DAILY_COLLECTED));
            self.setBuildingBought(decoder.optBoolean(CDR_BUILDING_BOUGHT));
            self.setCollectorCollected(decoder.optBoolean(CDR_COLLECTOR_COLLECTED));
            self.setBankUpgraded(decoder.optBoolean(CDR_BANK_UPGRADED));
            self.setMoreGoldCollected(decoder.optBoolean(CDR_MORED_GOLD));
            self.setBankCollected(decoder.optBoolean(CDR_BANK_COLLECTED));
            self.setSecondBuildingBuilt(decoder.optBoolean(CDR_SECOND_BUILDING));
            self.setIntroTutorialComplete(decoder.optBoolean(CDR_INTRO_TUTORIAL));
            self.setGoldLeagueRewardHelpShowed(decoder.optBoolean(CDR_LEAGUE_GOLD_HELP));


            //old save compability
            if (decoder.optBoolean(CDR_POWERUPS_OPEN))
                self.setIntroTutorialComplete(true);
        }

        // currentTutorialQuest is still 0 here; the caller must recompute it, for example by
        // wrapping the state in a HelpManager.
        return self;
    }

    public void encodeWithCoder(JSONObject coder) {
        // Writes into the caller's object and overwrites keys of the same name. The older-save
        // key, the current quest and the building are not written. A null coder throws
        // NullPointerException, which the JSONException catch does not handle.
        try {
            coder.put(CDR_BATTLE_TAPPED, isBattleTapped());
            coder.put(CDR_UNITS_RECRUT, isUnitsRecruitShowed());
            coder.put(CDR_COMBAT, isCombatShowed());
            coder.put(CDR_AFTER_COMBAT, isAfterCombatShowed());
            coder.put(CDR_CARAVAN, isCaravanShowed());
            coder.put(CDR_COLLECTOR_BUILT, isCollectorBuildingBuilt());
            coder.put(CDR_COLLECTOR, isCollectorShowed());
            coder.put(CDR_PPS_NEED_SHOW, isPpsNeedShow());
            coder.put(CDR_PPS_HELP, isPpsShowed());
            coder.put(CDR_MOUNTAIN1, isMountainFirstStepShowed());
            coder.put(CDR_MOUNTAIN_GOAL1, isFirstMountainGoalAchieved());
            coder.put(CDR_INTRO_TUTORIAL, isIntroTutorialComplete());
            coder.put(CDR_POWERUP_BOUGHT, isPowerupBought());
            coder.put(CDR_SOME_COINS, isSomeCoinsCollected());
            coder.put(CDR_DAILY_COLLECTED, isDailyCollected());
            coder.put(CDR_BUILDING_BOUGHT, isBuildingBought());
            coder.put(CDR_COLLECTOR_COLLECTED, isCollectorCollected());
            coder.put(CDR_BANK_UPGRADED, isBankUpgraded());
            coder.put(CDR_MORED_GOLD, isMoreGoldCollected());
            coder.put(CDR_BANK_COLLECTED, isBankCollected());
            coder.put(CDR_SECOND_BUILDING, isSecondBuildingBuilt());
            coder.put(CDR_LEAGUE_GOLD_HELP, isGoldLeagueRewardHelpShowed());
        } catch (JSONException e) {
            // If a put fails, the keys after it are skipped and the partial object is kept.
            e.printStackTrace();
        }
    }

    public int getCurrentTutorialQuest() {
        return currentTutorialQuest;
    }

    //endregion

    //region --Setters

    void setCurrentTutorialQuest(int currentTutorialQuest) {
        // Stored without range checks; any int is accepted.
        this.currentTutorialQuest = currentTutorialQuest;

        // Broadcasts on every call, even when the value is unchanged, so every recompute in
        // HelpManager notifies the UI.
        Common.sendIntent("ui_help_check_quest_state");
    }

    public boolean isIntroTutorialComplete() {
        return introTutorialComplete;
    }

    void setIntroTutorialComplete(boolean introTutorialComplete) {
        this.introTutorialComplete = introTutorialComplete;
    }

    public boolean isMountainFirstStepShowed() {
        return mountainFirstStepShowed;
    }

    void setMountainFirstStepShowed(boolean mountainFirstStepShowed) {
        this.mountainFirstStepShowed = mountainFirstStepShowed;
    }

    public boolean isSomeCoinsCollected() {
        return someCoinsCollected;
    }

    void setSomeCoinsCollected(boolean someCoinsCollected) {
        this.someCoinsCollected = someCoinsCollected;
    }

    public boolean isBuildingBought() {
        return buildingBought;
    }

    void setBuildingBought(boolean buildingBought) {
        this.buildingBought = buildingBought;
    }

    public boolean isMoreGoldCollected() {
        return moreGoldCollected;
    }

    void setMoreGoldCollected(boolean moreGoldCollected) {
        this.moreGoldCollected = moreGoldCollected;
    }

    public boolean isBankCollected() {
        return bankCollected;
    }

    void setBankCollected(boolean bankCollected) {
        this.bankCollected = bankCollected;
    }

    public boolean isSecondBuildingBuilt() {
        return secondBuildingBuilt;
    }

    void setSecondBuildingBuilt(boolean secondBuildingBuilt) {
        this.secondBuildingBuilt = secondBuildingBuilt;
    }

    public boolean isBattleTapped() {
        return battleTapped;
    }

    void setBattleTapped(boolean battleTapped) {
        this.battleTapped = battleTapped;
    }

    public boolean isUnitsRecruitShowed() {
        return unitsRecruitShowed;
    }

    void setUnitsRecruitShowed(boolean unitsRecruitShowed) {
        this.unitsRecruitShowed = unitsRecruitShowed;
    }

    public boolean isCombatShowed() {
        return combatShowed;
    }

    void setCombatShowed(boolean combatShowed) {
        this.combatShowed = combatShowed;
    }

    public boolean isAfterCombatShowed() {
        return afterCombatShowed;
    }

    void setAfterCombatShowed(boolean afterCombatShowed) {
        this.afterCombatShowed = afterCombatShowed;
    }

    public boolean isCaravanShowed() {
        return caravanShowed;
    }

    void setCaravanShowed(boolean caravanShowed) {
        this.caravanShowed = caravanShowed;
    }

    public boolean isCollectorBuildingBuilt() {
        return collectorBuildingBuilt;
    }

    void setCollectorBuildingBuilt(boolean collectorBuildingBuilt) {
        this.collectorBuildingBuilt = collectorBuildingBuilt;
    }

    public boolean isCollectorShowed() {
        return collectorShowed;
    }

    void setCollectorShowed(boolean collectorShowed) {
        this.collectorShowed = collectorShowed;
    }

    /**
     * May be null until HelpManager.collectorHelpWithBuilding sets it, and after any reload.
     */
    public Building getBuildingForCollectorHelp() {
        return buildingForCollectorHelp;
    }

    void setBuildingForCollectorHelp(Building buildingForCollectorHelp) {
        this.buildingForCollectorHelp = buildingForCollectorHelp;
    }

    public boolean isPpsNeedShow() {
        return ppsNeedShow;
    }

    void setPpsNeedShow(boolean ppsNeedShow) {
        this.ppsNeedShow = ppsNeedShow;
    }

    public boolean isPpsShowed() {
        return ppsShowed;
    }

    void setPpsShowed(boolean ppsShowed) {
        this.ppsShowed = ppsShowed;
    }

    public boolean isGoldLeagueRewardHelpShowed() {
        return goldLeagueRewardHelpShowed;
    }

    void setGoldLeagueRewardHelpShowed(boolean goldLeagueRewardHelpShowed) {
        this.goldLeagueRewardHelpShowed = goldLeagueRewardHelpShowed;
    }

    /**
     * This getter and the four flag getters below it are package-private, unlike the rest, so code
     * outside this package cannot read these flags directly.
     */
    boolean isFirstMountainGoalAchieved() {
        return firstMountainGoalAchieved;
    }

    void setFirstMountainGoalAchieved(boolean firstMountainGoalAchieved) {
        this.firstMountainGoalAchieved = firstMountainGoalAchieved;
    }

    boolean isPowerupBought() {
        return powerupBought;
    }

    void setPowerupBought(boolean powerupBought) {
        this.powerupBought = powerupBought;
    }

    boolean isDailyCollected() {
        return dailyCollected;
    }

    void setDailyCollected(boolean dailyCollected) {
        this.dailyCollected = dailyCollected;
    }

    boolean isCollectorCollected() {
        return collectorCollected;
    }

    void setCollectorCollected(boolean collectorCollected) {
        this.collectorCollected = collectorCollected;
    }

    boolean isBankUpgraded() {
        return bankUpgraded;
    }

    void setBankUpgraded(boolean bankUpgraded) {
        this.bankUpgraded = bankUpgraded;
    }
    //endregion

    //region --BackupManagement

    /**
     * Just save some states for future restore
     */
    public Map<String, Object> backupState() {
        // Copies seven flags, autoboxed to Boolean, into a new HashMap. Other flags, the current
        // quest and the building are not included, so a restore leaves them as they are.
        Map<String, Object> backupDic = new HashMap<>();

        backupDic.put(CDR_INTRO_TUTORIAL, isIntroTutorialComplete());
        backupDic.put(CDR_AFTER_COMBAT, isAfterCombatShowed());
        backupDic.put(CDR_COMBAT, isCombatShowed());
        backupDic.put(CDR_PPS_HELP, isPpsShowed());
        backupDic.put(CDR_COLLECTOR_COLLECTED, isCollectorCollected());
        backupDic.put(CDR_COLLECTOR_BUILT, isCollectorBuildingBuilt());
        backupDic.put(CDR_BATTLE_TAPPED, isBattleTapped());

        return backupDic;
    }

    /**
     * Restore the states saved by backupState.
     */
    public void restoreStateFromBackup(Map<String, Object> backupDic) {
        // Each value is cast to Boolean and unboxed, so a missing key gives null and a
        // NullPointerException, and a value of another type gives a ClassCastException; pass a map
        // made by backupState. Setting these fields does not recompute the current quest or send
        // any intent, so callers must recompute it through HelpManager if it matters.
        setIntroTutorialComplete((Boolean) backupDic.get(CDR_INTRO_TUTORIAL));
        setAfterCombatShowed((Boolean) backupDic.get(CDR_AFTER_COMBAT));
        setCombatShowed((Boolean) backupDic.get(CDR_COMBAT));
        setPpsShowed((Boolean) backupDic.get(CDR_PPS_HELP));
        setCollectorCollected((Boolean) backupDic.get(CDR_COLLECTOR_COLLECTED));
        setCollectorBuildingBuilt((Boolean) backupDic.get(CDR_COLLECTOR_BUILT));
        setBattleTapped((Boolean) backupDic.get(CDR_BATTLE_TAPPED));
    }
//endregion
}
