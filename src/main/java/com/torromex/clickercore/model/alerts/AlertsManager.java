/*
 * Keeps four separate first-in, first-out queues of pending alerts: full alerts, micro alerts,
 * help hints and battle help hints. The show methods wrap a kind code and optional parameters in
 * an alert object and append it through a private add method. That method also passes an action
 * string to Common.sendIntent so listeners know something was queued, and the display side then
 * drains each queue with the matching next method until it returns null. The clean methods drop
 * pending entries without showing them.
 */
package com.torromex.clickercore.model.alerts;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AlertsManager {

    /**
     * Alerts waiting to be shown, oldest first; entries leave only through nextAlert or a clean
     * call.
     */
    private Queue<Alert> alertQueue;
    private Queue<MicroAlert> microAlertQueue;
    private Queue<HelpAlert> helpAlertQueue;
    /**
     * Kept apart from helpAlertQueue, so battle hints are drained by nextBattleHelpAlert and not
     * by nextHelpAlert.
     */
    private Queue<HelpAlert> battleHelpAlertQueue;

    public AlertsManager()
    {
        this.alertQueue = new LinkedList<>();
        this.microAlertQueue = new LinkedList<>();
        this.helpAlertQueue = new LinkedList<>();
        this.battleHelpAlertQueue = new LinkedList<>();
    }

    /**
     * Get the top alert from alerts queue
     * @return top alert from queue
     */
    public Alert nextAlert()
    {
        // Removes the head as well, so each alert is returned once; null means the queue is empty.
        return alertQueue.isEmpty()?null:alertQueue.poll();
    }

    /**
     * Remove and return next microAlert from queue
     * @return next microAlert from queue
     */
    public MicroAlert nextMicroAlert()
    {
        return microAlertQueue.isEmpty()?null:microAlertQueue.poll();
    }

    /**
    * Remove and return next helpAlert from queue
    * @return next helpAlert from queue
    */
    public HelpAlert nextHelpAlert()
    {
        return helpAlertQueue.isEmpty()?null:helpAlertQueue.poll();
    }

    public HelpAlert nextBattleHelpAlert()
    {
        return battleHelpAlertQueue.isEmpty()?null:battleHelpAlertQueue.poll();
    }

    private void addAlertToQueue(Alert alert)
    {
        alertQueue.add(alert);
        // Micro alerts send this same action, so a listener cannot tell from the action alone
        // which queue grew.
        Common.sendIntent("alert_added_to_queue");
    }

    public void showStarShopAlert() {
        addAlertToQueue(new Alert(Alert.ALERT_KIND_STAR_SHOP, null));
    }

    public void showStarShopAlertWithStarsNeeded(int starsNeeded, Block<Void> callback){
        //add callback

        Map<String, Object> params = new HashMap<String, Object>();
        // Keys read by the alert's consumer: "stars" holds the needed count and "onSuccess" the
        // callback, which is left out when null.
        params.put("stars", Integer.valueOf(starsNeeded));

        if (callback != null) {
            params.put("onSuccess", callback);
        }
        addAlertToQueue(new Alert(Alert.ALERT_KIND_STAR_SHOP, params));
    }


    public void showHelpPPS()
    {
        addAlertToQueue(new Alert(Alert.ALERT_KIND_HELP_PPS, null));
    }

    public void showHelpLeagueReward(boolean aboutGold)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        // Boxed to Boolean under "aboutGold".
        params.put("aboutGold", aboutGold);
        addAlertToQueue(new Alert(Alert.ALERT_KIND_LEAGUE_REWARD, params));
    }

    public void showVideoRewardAlert(Map<String, Object> info)
    {
        // The caller's map is stored as is, so later changes to it show up in the queued alert.
        addAlertToQueue(new Alert(Alert.ALERT_KIND_VIDEO_REWARD,info));
    }

    private void addMicroAlertToQueue(MicroAlert microAlert)
    {
        microAlertQueue.add(microAlert);
        Common.sendIntent("alert_added_to_queue");
    }

    public void showAchievementMicroAlert(Achievement achievement)
    {
        // A null achievement is ignored: nothing is queued and nothing is unlocked.
        if(achievement != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("achievement", achievement);
            addMicroAlertToQueue(new MicroAlert(MicroAlert.MICRO_ALERT_KIND_ACHIEVEMENT, params));

            String idInConsole = achievement.getIdInConsole();
            // The Google Play Games unlock runs only for achievements with a non-empty console id
            // while the game helper exists and is signed in; otherwise only the in-game micro
            // alert appears.
            if(idInConsole != null && !idInConsole.isEmpty()
                    && ClickerCoreApplication.getGameHelper() != null
                    && ClickerCoreApplication.getGameHelper().isSignedIn())
            {
                Games.Achievements.unlock(ClickerCoreApplication.getGameHelper().getApiClient(),
                        achievement.getIdInConsole());
            }
        }
    }

    public void showLeagueChangedMicroAlert()
    {
        addMicroAlertToQueue(new MicroAlert(MicroAlert.MICRO_ALERT_KIND_LEAGUE, null));
    }
    public void showCompleteBuildingMicroAlert()
    {
        addMicroAlertToQueue(new MicroAlert(MicroAlert.MICRO_ALERT_KIND_BUILDINGCOMPLETE, null));
    }

    private void addHelpAlertToQueue(HelpAlert helpAlert)
    {
        helpAlertQueue.add(helpAlert);
        // Help and battle help queues share this action, distinct from the one used for alerts and
        // micro alerts.
        Common.sendIntent("alert_help_added_to_queue");
    }
    private void addHelpBattleAlertToQueue(HelpAlert helpAlert)
    {
        battleHelpAlertQueue.add(helpAlert);
        Common.sendIntent("alert_help_added_to_queue");
    }

    //FTUE helpAlerts
    public void showHelpMountainFirst()
    {
        // Each FTUE method below queues one parameterless hint of its kind; calling one twice
        // queues the hint twice.
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_FIRSTMOUNTAIN, null));
    }
    public void showHelpPowerup()
    {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_POWERUP, null));
    }
    public void showHelpSomeCoins()
    {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_SOMECOINS, null));
    }
    public void showHelpDailyReward()
    {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_DAILYREWARD, null));
    }
    public void showHelpBuilding()
    {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_BUILDING, null));
    }
    public void showHelpCollector()
    {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_COLLECTOR, null));
    }
    public void showHelpBank()
    {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_BANK, null));
    }
    public void showHelpMoreCoins()
    {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_MORECOINS, null));
    }
    public void showPushEnablingAlert()
    {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_PUSHENABLING, null));
    }
    public void showHelpCollectBank()
    {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_COLLECTBANK, null));
    }
    public void showHelpSecondBuilding()
    {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_SECONDBUILDING, null));
    }

    /**
     * Delete all microAlerts in microAlerts queue
     */
    public void cleanMicroAlertQueue()
    {
        microAlertQueue.clear();
    }

    public void cleanHelpQueue()
    {
        helpAlertQueue.clear();
    }

    public void cleanAlertQueue() {
        this.alertQueue.clear();
    }

    public void cleanAllQueues() {
        // Clears the alert, micro alert and help queues; the battle help queue keeps its entries.
        this.cleanAlertQueue();
        this.cleanMicroAlertQueue();
        this.cleanHelpQueue();
    }
}
