/*
 * Relays intents started on this service to listeners in the same process. Each intent carries an
 * action name under the TYPE_OF_INTENT extra. The service rebroadcasts it through
 * LocalBroadcastManager with that name as the action and all the original extras attached. The
 * constants are the action names that senders put under TYPE_OF_INTENT and that receivers register
 * for. Intents are handled one at a time on the service's worker thread, so broadcasts go out in
 * the order the intents were queued.
 */
package com.torromex.clickercore.controller.core;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class IntentService extends android.app.IntentService {
    /**
     * Extra key holding the action name to rebroadcast; an intent without it is dropped.
     */
    final static public String TYPE_OF_INTENT = "intent_type";
    /**
     * Only the string values matter to senders and receivers, not the constant names, so a
     * receiver must filter on exactly the value used here.
     */
    public final static String UI_FRIEND_TO_BEAT_UPDATED = "ui_friend_to_beat_updated";
    public final static String UI_BANK_CAPACITY_UPDATED = "ui_bank_capacity_updated";
    public final static String UI_STARS_UPDATED = "ui_stars_updated";
    public final static String UI_AMULETS_UPDATED = "amulets_updated";
    public final static String UI_PEOPLE_TOTAL_UPDATED = "ui_people_total_updated";
    public final static String UI_AVAILABLE_ARTIFACTS_CHANGED = "ui_available_artifacts_changed";
    public final static String UI_BONUS_ACTIVE_CHANGED = "ui_bonus_active_changed";
    public final static String UI_HELP_CHECK_QUEST_STATE = "ui_help_check_quest_state";
    public final static String UI_HEAT_MULTIPLIER_UPDATED = "ui_heat_miltiplier_updated";
    public final static String UI_PEOPLE_PER_CLICK_UPDATED = "ui_people_per_click_updated";
    public final static String UI_PEOPLE_PER_SECOND_UPDATED = "ui_people_per_second_updated";
    public final static String UI_EXCHANGE_PRICE_UPDATED = "ui_exchange_price_updated";
    public final static String UI_SHOW_SACRIFICE = "show_sacrifice";
    public final static String BUILDING_DONE = "building_done";
    public final static String UI_STATES_RESTORED = "states_restored";
    public final static String UI_SHOW_WHEEL = "ui_show_wheel";
    public final static String UI_SHOW_EXCHANGE = "ui_show_exchange";
    public final static String UI_BANK_UPDATED = "ui_bank_pdated";
    public final static String UI_BANK_PPS_UPDATED = "ui_bank_pps_updated";
    public final static String UI_COLLECTOR_TAPPED = "ui_collector_tapped";
    public final static String UI_COLLECTOR_READY_CHANGED = "collector_ready_changed";
    public final static String UI_SCORE_UPDATE = "score_update";
    public final static String UI_SECOND_TICK = "ui_second_tick";
    public final static String UI_BONUS_COIN_APPEARED = "bonus_coin_appeared";
    public final static String UI_BONUS_X3_APPEARED = "bonus_x3_appeared";
    public final static String UI_BONUS_X7_APPEARED = "bonus_x7_appeared";
    public final static String UI_DEFAULTS_STATE_CHANGED = "defaults_state_changed";
    public final static String UI_NEWS_COUNT_CHANGED = "news_count_changed";
    public final static String UI_STATES_WILL_RESET = "states_will_reset";
    public final static String UI_ALERT_HELP_ADDED_TO_QUEUE = "alert_help_added_to_queue";
    public final static String UI_ALERT_ADDED_TO_QUEUE = "alert_added_to_queue";
    public final static String UI_SHOW_VK_PLATFORM = "ui_show_vk_platform";
    public final static String UI_TUTORIAL_COMPLETE = "ui_tutorial_complete";

    public final static String HELP_FIRST_GOAL_ACHIEVED = "help_first_goal_achieved";
    public final static String HELP_SECOND_BUILDING_BUILT = "help_second_building_built";
    public final static String HELP_COLLECTOR_COLLECTED = "help_collector_collected";
    public final static String HELP_BUILDING_BUILT = "help_building_built";
    public final static String HELP_POWERUP_BOUGHT = "help_powerup_bought";
    public final static String HELP_BANK_UPGRADED = "help_bank_upgraded";
    public final static String HELP_BANK_COLLECTED = "help_bank_collected";
    public final static String HELP_SOME_COINS_COLLECTED = "help_some_coins_collected";
    public final static String HELP_MORE_COINS_COLLECTED = "help_more_coins_collected";
    public final static String HELP_FIGHT_STARTED = "help_fight_started";
    public final static String HELP_DAILY_REWARD_COLLECTED = "help_daily_reward_collected";
    public final static String HELP_MOUNTAIN_FIRST_TAP = "help_mountain_first_tap";
    public final static String HELP_MOUNTAIN_FIRST_GOAL_TAP = "help_mountain_first_goal_tap";

    public final static String ACHIEVEMENTS_GOT = "get_achievements";

    public final static String PRICES_UPDATED = "prices_updated";

    /**
     * The name passed to super labels the worker thread that runs onHandleIntent.
     */
    public IntentService() {
        super("LocalIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent can arrive when the system restarts the service; it is ignored.
        if (intent != null) {
            String type = intent.getStringExtra(TYPE_OF_INTENT);
            if (type == null)
                return;
            Intent sendLocalIntent = new Intent(type);
            // getExtras is non-null here because the type was read from it, and the copied extras
            // still include the TYPE_OF_INTENT entry itself.
            sendLocalIntent.putExtras(intent.getExtras());
            // Delivery stays within this process, so only receivers registered with
            // LocalBroadcastManager for this action get it. For example, a type of
            // "ui_second_tick" reaches receivers filtering on UI_SECOND_TICK.
            LocalBroadcastManager.getInstance(this).sendBroadcast(sendLocalIntent);
        }
    }
}
