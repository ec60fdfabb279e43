package com.torromex.clickercore.model.alerts;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that represents helpful hints in game
 */
public class HelpAlert {
    /**
     * Kinds run from 0 to 11 with no 9, and PUSHENABLING is 102. Match by constant, not by range
     * or order.
     */
    public static final int HELP_ALERT_KIND_NONE = 0;
    public static final int HELP_ALERT_KIND_FIRSTMOUNTAIN = 1;
    public static final int HELP_ALERT_KIND_POWERUP = 2;
    public static final int HELP_ALERT_KIND_SOMECOINS = 3;
    public static final int HELP_ALERT_KIND_DAILYREWARD = 4;
    public static final int HELP_ALERT_KIND_BUILDING = 5;
    public static final int HELP_ALERT_KIND_COLLECTOR = 6;
    public static final int HELP_ALERT_KIND_BANK = 7;
    public static final int HELP_ALERT_KIND_MORECOINS = 8;
    public static final int HELP_ALERT_KIND_PUSHENABLING = 102;
    public static final int HELP_ALERT_KIND_COLLECTBANK = 10;
    public static final int HELP_ALERT_KIND_SECONDBUILDING = 11;
    /**
     * Type of help alert. One of constants with prefix HELP_ALERT_KIND_
     */
    private int kind;

    /**
     * Info about this help alert, like vector of parameters
     */
    private Map<String, Object> info;

    public int getKind() {
        return kind;
    }
    public Map<String, Object> getInfo() {
        // Shallow copy, so the stored map cannot be changed through it. The map passed to the
        // constructor is stored without copying.
        return (info == null) ? null : new HashMap<>(info);
    }

    public HelpAlert(int kind, Map<String, Object> info)
    {
        this.kind = kind;
        this.info = info;
    }
}
