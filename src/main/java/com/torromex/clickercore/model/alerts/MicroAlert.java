package com.torromex.clickercore.model.alerts;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that represents information about different micro alerts in game.
 */
public class MicroAlert
{
    /**
     * No constant has value 4, and CHAT (6) is declared after BUILDINGCOMPLETE (5). Match by
     * constant, not by order or range.
     */
    public static final int MICRO_ALERT_KIND_UNKNOWN = 0;
    public static final int MICRO_ALERT_KIND_ACHIEVEMENT = 1;
    public static final int MICRO_ALERT_KIND_LEAGUE = 2;
    public static final int MICRO_ALERT_KIND_CARAVAN = 3;
    public static final int MICRO_ALERT_KIND_CHAT = 6;
    public static final int MICRO_ALERT_KIND_BUILDINGCOMPLETE = 5;
    public static final int MICRO_ALERT_KIND_WATCHBONUS = 7;
    /**
     * Type of microAlert. One of constants with prefix MICRO_ALERT_KIND_
     */
    public int kind;

    /**
     * Info about this Microalert, like vector of parameters
     */
    private Map<String, Object> info;

    public int getKind() {
        return kind;
    }
    public Map<String, Object> getInfo() {
        return (info == null) ? null : new HashMap<>(info);
    }

    /**
     * info is stored as given, while getInfo hands out shallow copies. Because kind is public, it
     * can change after queueing.
     */
    public MicroAlert(int kind, Map<String, Object> info)
    {
        this.kind = kind;
        this.info = info;
    }
}
