/*
 * A queued game alert: an integer kind taken from the ALERT_KIND_ constants plus an optional
 * parameter map whose keys depend on the kind, such as "stars" and "onSuccess" for star-shop
 * alerts built by AlertsManager.
 */
package com.torromex.clickercore.model.alerts;

import java.util.HashMap;
import java.util.Map;

public class Alert {

    /**
     * Kind codes are plain ints compared by value; they are not contiguous, so new kinds must
     * avoid reusing an existing number.
     */
    public static final int ALERT_KIND_UNKNOWN = 0;
    public static final int ALERT_KIND_PRE_CATACLYSM = 1;
    public static final int ALERT_KIND_CATACLYSM = 2;
    public static final int ALERT_KIND_FRIEND_GOOD = 3;
    public static final int ALERT_KIND_FRIEND_BAD = 4;
    public static final int ALERT_KIND_STAR_SHOP = 5;
    public static final int ALERT_KIND_HELP = 6;
    public static final int ALERT_KIND_FORTUNE_OUTCOME = 8;
    public static final int ALERT_KIND_RATING = 9;
    public static final int ALERT_KIND_PUSH = 10;


    public static final int ALERT_KIND_FIRST_PURCHASE = 16;
    public static final int ALERT_KIND_LEAGUE_REWARD = 17;
    public static final int ALERT_KIND_VIDEO_REWARD = 18;
    public static final int ALERT_KIND_HELP_PPS = 15;
    public static final int ALERT_KIND_HELP_CARAVAN = 14;

    public static final int ALERT_KIND_FB_PUBLISH = 19;


    //FTUE alerts
    public static final int ALERT_KIND_HELP_MOUNTAIN_FIRST = 1000;
    public static final int ALERT_KIND_HELP_OPEN_POWERUPS = 1001;
    public static final int ALERT_KIND_HELP_BUY_POWERUP =1002;
    public static final int ALERT_KIND_HELP_MOUNTAIN_SECOND = 1003;
    public static final int ALERT_KIND_HELP_OPEN_BUIDLINGS = 1004;
    public static final int ALERT_KIND_HELP_BUY_BUILDING = 1005;
    public static final int ALERT_KIND_HELP_OPEN_MARKET = 1006;
    public static final int ALERT_KIND_HELP_COLLECT_DAILY_REWARD = 1007;

    private int kind;
    /**
     * Info about this alert, like vector of parameters
     */
    private Map<String, Object> info;

    public int getKind() {
        return kind;
    }

    public Map<String, Object> getInfo() {
        // Returns a shallow copy, so callers may change the returned map but the values inside,
        // such as callbacks, are shared; null stays null.
        return (info == null) ? null : new HashMap<>(info);
    }

    public Alert(int kind, Map<String, Object> info) {
        this.kind = kind;
        // The map is stored as given, not copied.
        this.info = info;
    }
}
