/*
 * Holds the player's general profile and app state (identity, nick, avatar, social network, push
 * token, rating countdown, banner and event markers, per-key vote times) and moves it between
 * objects and storage. initWithCoder rebuilds an instance from a JSONObject written by
 * encodeWithCoder, so both must use the same CDR_ keys. init builds a fresh one whose rating
 * countdown starts at the game default. backupState and restoreFromBackup copy a smaller subset
 * through a plain map, and other code reads the values through IGeneralState.
 */
package com.torromex.clickercore.model.general;

import android.support.annotation.NonNull;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralState implements IGeneralState {

    private String playerId;
    private String currentNick;
    private String currentNetwork;
    private String currentNetworkId;
    private String localAvatarName;
    private boolean nicknameChanged;

    /**
     * friendsAlowed and fbPostingDisabled change only through their setters; neither the JSON
     * coder nor the backup map reads or writes them, so they are false after decoding.
     */
    private boolean friendsAlowed;
    private boolean fbPostingDisabled;
    private String bordelloVkId;
    private String bordelloFbId;

    private boolean dbj;

    /**
     * Maps a vote key to a long time value; encodeWithCoder saves it as an array of {key, value}
     * objects, the decoding constructor refills it, and this class offers no other access.
     */
    private Map<String, Long> userVoteTimes = new java.util.HashMap<>();

    private String pushToken;
    private int lastEventId;
    private long bannerDateLast;
    private String lastRatedVersion;
    /**
     * Countdown for the rating prompt; a new state starts it at the game default, and it is both
     * encoded and backed up as a long.
     */
    private long timeToRatingLeft;
    /**
     * Saved under the anti-cheat key on every encode; its setter is package-private, so only code
     * in this package can change it.
     */
    private long timeDiffUsual;

    /**
     * Builds an empty state in which only timeToRatingLeft gets a non-default value.
     */
    public static GeneralState init() {
        return new GeneralState();
    }

    /**
     * Keys missing from coder fall back to null, an empty string, false or 0, depending on which
     * opt call reads them.
     */
    public static GeneralState initWithCoder(@NonNull JSONObject coder) {
        return new GeneralState(coder);
    }

    /**
     * Reads Manager.getGameDefaults() during construction, so the game defaults must be ready
     * before any state is created.
     */
    private GeneralState() {
        this.setTimeToRatingLeft(Manager.getGameDefaults().getRatingFirstAskTime());
    }

    private GeneralState(JSONObject decoder) {
        // Chaining to this() means decoding also needs Manager.getGameDefaults() to be available.
        this();
        // A null fallback keeps absent ids and nicks null, matching encodeWithCoder, which skips
        // null strings.
        this.playerId = decoder.optString(CDR_PLAYER_ID, null);
        this.currentNick = decoder.optString(CDR_CURRENT_NICK, null);
        this.currentNetwork = decoder.optString(CDR_CURRENT_NETWORK, null);
        this.currentNetworkId = decoder.optString(CDR_CURRENT_NETWORK_ID, null);
        // localAvatarName and pushToken use optString without a fallback, so an absent key yields
        // an empty string rather than null.
        this.localAvatarName = decoder.optString(CDR_LOCAL_AVATAR_NAME);
        this.nicknameChanged = decoder.optBoolean(CDR_NICK_CHANGED);

        this.bordelloVkId = decoder.optString(CDR_BORDELLO_VK_ID, null);
        this.bordelloFbId = decoder.optString(CDR_BORDELLO_FB_ID, null);

        this.dbj = decoder.optBoolean(CDR_BJ);

        // Each array entry holds one map entry under the key and value names; a missing value
        // reads as 0 through optLong, and a repeated key keeps the last value read.
        JSONArray userVotesArray = decoder.optJSONArray(CDR_VOTE_TIMES);
        if (userVotesArray != null) {
            for (int i = 0; i < userVotesArray.length(); i++) {
                JSONObject obj = userVotesArray.optJSONObject(i);
                userVoteTimes.put(obj.optString(CDR_VOTE_TIMES_KEY), obj.optLong(CDR_VOTE_TIMES_VALUE));
            }
        }

        this.pushToken = decoder.optString(CDR_PUSH_TOKEN);
        this.lastEventId = decoder.optInt(CDR_LAST_EVENT_ID);
        this.bannerDateLast = decoder.optLong(CDR_BANNER_DATE);
        this.lastRatedVersion = decoder.optString(CDR_LAST_RATED_VERSION, null);
        // A stored countdown replaces the game default set by this().
        this.timeToRatingLeft = decoder.optLong(CDR_TIME_TO_RATING_LEFT);
        this.timeDiffUsual = decoder.optLong(CDR_ANTI_CHEAT_TIME);
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    @Override
    public String getLocalAvatarName() {
        return localAvatarName;
    }

    public void setLocalAvatarName(String localAvatarName) {
        this.localAvatarName = localAvatarName;
    }

    @Override
    public String getCurrentNick() {
        return currentNick;
    }

    public void setCurrentNick(String currentNick) {
        this.currentNick = currentNick;
    }

    @Override
    public String getCurrentNetwork() {
        return currentNetwork;
    }

    public void setCurrentNetwork(String currentNetwork) {
        this.currentNetwork = currentNetwork;
    }

    @Override
    public String getCurrentNetworkId() {
        return currentNetworkId;
    }

    public void setCurrentNetworkId(String currentNetworkId) {
        this.currentNetworkId = currentNetworkId;
    }

    @Override
    public String getBordelloVkId() {
        return bordelloVkId;
    }

    public void setBordelloVkId(String bordelloVkId) {
        this.bordelloVkId = bordelloVkId;
    }

    @Override
    public String getBordelloFbId() {
        return bordelloFbId;
    }

    public void setBordelloFbId(String bordelloFbId) {
        this.bordelloFbId = bordelloFbId;
    }

    /**
     * True when either social id is set: a vk id with a null fb id gives true, and only both null
     * gives false.
     */
    @Override
    public boolean isHaveBordello() {
        return bordelloFbId != null || bordelloVkId != null;
    }

    @Override
    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    @Override
    public boolean isFriendsAlowed() {
        return friendsAlowed;
    }

    public void setFriendsAlowed(boolean friendsAlowed) {
        this.friendsAlowed = friendsAlowed;
    }

    @Override
    public boolean isFbPostingDisabled() {
        return fbPostingDisabled;
    }

    public void setFbPostingDisabled(boolean fbPostingDisabled) {
        this.fbPostingDisabled = fbPostingDisabled;
    }

    @Override
    public long getTimeToRatingLeft() {
        return timeToRatingLeft;
    }

    public void setTimeToRatingLeft(long timeToRatingLeft) {
        this.timeToRatingLeft = timeToRatingLeft;
    }

    public String getLastRatedVersion() {
        return lastRatedVersion;
    }

    public void setLastRatedVersion(String lastRatedVersion) {
        this.lastRatedVersion = lastRatedVersion;
    }

    public boolean isNickNameChanged() {
        return nicknameChanged;
    }

    public void setNicknameChanged(boolean nicknameChanged) {
        this.nicknameChanged = nicknameChanged;
    }

    public int getLastEventId() {
        return lastEventId;
    }

    public void setLastEventId(int lastEventId) {
        this.lastEventId = lastEventId;
    }

    public long getBannerDateLast() {
        return bannerDateLast;
    }

    public void setBannerDateLast(long bannerDateLast) {
        this.bannerDateLast = bannerDateLast;
    }

    public boolean isDBJ() {
        return dbj;
    }

    /**
     * Package-private, so only code in this package can change the flag.
     */
    void setDBJ(boolean value) {
        dbj = value;
    }

    /**
     * True once a rated version has been recorded through setLastRatedVersion, decoding or
     * restoreFromBackup.
     */
    @Override
    public boolean isAfterUpdateRatingAsk() {
        return lastRatedVersion != null;
    }

    @Override
    public Building getLastOpenedBuildingAtShop() {
        return null;
    }

    /**
     * Booleans and numbers are always written, strings only when non-null, so the decoder's null
     * fallbacks bring back the same nulls. A JSONException is caught and printed, which can leave
     * coder holding only the keys written before the failure.
     */
    public void encodeWithCoder(JSONObject coder) {
        try {
            coder.put(CDR_BJ, dbj);
            if (playerId != null) coder.put(CDR_PLAYER_ID, playerId);
            if (currentNick != null) coder.put(CDR_CURRENT_NICK, currentNick);
            if (currentNetwork != null) coder.put(CDR_CURRENT_NETWORK, currentNetwork);
            if (currentNetworkId != null) coder.put(CDR_CURRENT_NETWORK_ID, currentNetworkId);
            if (localAvatarName != null) coder.put(CDR_LOCAL_AVATAR_NAME, localAvatarName);
            coder.put(CDR_NICK_CHANGED, nicknameChanged);

            if (bordelloVkId != null) coder.put(CDR_BORDELLO_VK_ID, bordelloVkId);
            if (bordelloFbId != null) coder.put(CDR_BORDELLO_FB_ID, bordelloFbId);

            // Vote times go out as an array of {key, value} objects, the shape the decoding
            // constructor reads; an empty map still writes an empty array.
            JSONArray userVotesArray = new JSONArray();
            Iterator<String> iterator = userVoteTimes.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject obj = new JSONObject();
                obj.put(CDR_VOTE_TIMES_KEY, key);
                obj.put(CDR_VOTE_TIMES_VALUE, userVoteTimes.get(key));
                userVotesArray.put(obj);
            }
            coder.put(CDR_VOTE_TIMES, userVotesArray);

            if (pushToken != null) coder.put(CDR_PUSH_TOKEN, pushToken);
            coder.put(CDR_LAST_EVENT_ID, lastEventId);
            coder.put(CDR_BANNER_DATE, bannerDateLast);
            if (lastRatedVersion != null) coder.put(CDR_LAST_RATED_VERSION, lastRatedVersion);
            coder.put(CDR_TIME_TO_RATING_LEFT, timeToRatingLeft);
            coder.put(CDR_ANTI_CHEAT_TIME, timeDiffUsual);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a subset of fields into a map: strings only when non-null, while the banner date,
     * rating countdown and dbj flag are always present as boxed Long and Boolean values.
     */
    public Map<String, Object> backupState() {
        Map<String, Object> backupDic = new HashMap<>();

        if (playerId != null) backupDic.put (CDR_PLAYER_ID, playerId);
        if (localAvatarName != null) backupDic.put (CDR_LOCAL_AVATAR_NAME, localAvatarName);
        if (pushToken != null) backupDic.put (CDR_PUSH_TOKEN, pushToken);
        backupDic.put(CDR_BANNER_DATE, bannerDateLast);
        if (lastRatedVersion != null) backupDic.put(CDR_LAST_RATED_VERSION, lastRatedVersion);
        backupDic.put(CDR_TIME_TO_RATING_LEFT, timeToRatingLeft);
        backupDic.put(CDR_BJ, dbj);
        if (currentNick != null) backupDic.put(CDR_CURRENT_NICK, currentNick);
        if (currentNetworkId != null) backupDic.put(CDR_CURRENT_NETWORK_ID, currentNetworkId);
        if (currentNetwork != null) backupDic.put(CDR_CURRENT_NETWORK, currentNetwork);

        return backupDic;
    }

    /**
     * Expects a map shaped like backupState's output: the banner date, rating countdown and CDR_BJ
     * entries must exist as Long and Boolean, since casting and unboxing a null or another type
     * throws. An absent string key sets its field to null, and fields outside the backup
     * (nick-changed flag, bordello ids, vote times, event id, anti-cheat time) keep their current
     * values.
     */
    public void restoreFromBackup(Map<String, Object> backup) {
        playerId = (String) backup.get(CDR_PLAYER_ID);
        localAvatarName = (String) backup.get(CDR_LOCAL_AVATAR_NAME);
        pushToken = (String) backup.get(CDR_PUSH_TOKEN);
        bannerDateLast = (Long) backup.get(CDR_BANNER_DATE);
        lastRatedVersion = (String) backup.get(CDR_LAST_RATED_VERSION);
        timeToRatingLeft = (Long) backup.get(CDR_TIME_TO_RATING_LEFT);
        dbj = (Boolean) backup.get(CDR_BJ);
        currentNick = (String) backup.get(CDR_CURRENT_NICK);
        currentNetwork = (String) backup.get(CDR_CURRENT_NETWORK);
        currentNetworkId = (String) backup.get(CDR_CURRENT_NETWORK_ID);
    }

    public long getTimeDiffUsual() {
        return timeDiffUsual;
    }

    void setTimeDiffUsual(long timeDiffUsual) {
        this.timeDiffUsual = timeDiffUsual;
    }

    /**
     * These keys are shared by the JSON coder and the backup map; renaming one means values
     * already saved under the old name are no longer found and fall back to defaults.
     */
    private static final String CDR_PLAYER_ID = "player_id";
    private static final String CDR_CURRENT_NICK = "current_nick";
    private static final String CDR_CURRENT_NETWORK = "current_network";
    private static final String CDR_CURRENT_NETWORK_ID = "current_network_id";
    private static final String CDR_LOCAL_AVATAR_NAME = "local_avatar_name";
    private static final String CDR_NICK_CHANGED = "is_nick_changed";
    private static final String CDR_BORDELLO_VK_ID = "bordello_id";
    private static final String CDR_BORDELLO_FB_ID = "bordello_fb_id";
    private static final String CDR_VOTE_TIMES = "vote_times";
    private static final String CDR_VOTE_TIMES_KEY = "key";
    private static final String CDR_VOTE_TIMES_VALUE = "value";
    private static final String CDR_PUSH_TOKEN = "push_token";
    private static final String CDR_LAST_EVENT_ID = "event_id";
    private static final String CDR_BANNER_DATE = "banner_date";
    private static final String CDR_LAST_RATED_VERSION = "last_rated_version";
    private static final String CDR_TIME_TO_RATING_LEFT = "time_to_rating_left";
    private static final String CDR_ANTI_CHEAT_TIME = "anti-cheat_time";
    private static final String CDR_BJ = "hello_world_test_write";

    private static final String CDR_GCID = "gcid";
    private static final String CDR_FBID = "fbid";
    private static final String CDR_VKID = "vkid";
    private static final String CDR_INITIAL_NICK = "initial_nick";
    private static final String CDR_LOCAL_NICK = "local_nick";
    private static final String CDR_PREVIOUS_RATE_TICK = "previous_rating_tick";
    private static final String CDR_BOTS_AVATARS = "default_bots_avatars";
    private static final String CDR_FB_POSTING = "fb_posting";

    private static final String CDR_STAT_INVITE_FRIEND = "stat_invite_friend";
    private static final String CDR_STAT_GOOD_FRIEND = "stat_good_friend";
    private static final String CDR_STAT_BAD_FRIEND = "stat_bad_friend";
    private static final String CDR_STAT_HEAT3 = "stat_heat_3";
    private static final String CDR_STAT_HEAT2 = "stat_heat_2";
    private static final String CDR_STAT_HEAT1 = "stat_heat_1";
    private static final String CDR_STAT_BUILDING_FC = "stat_building_fc";
    private static final String CDR_STAT_TOTAL_IAPS = "stat_total_iaps";
    private static final String CDR_STAT_ALERT_IAPS = "stat_alert_iaps";
}
