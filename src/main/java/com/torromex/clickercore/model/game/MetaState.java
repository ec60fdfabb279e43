/*
 * Holds the player's league standing, league reward bookkeeping, news list and several friend
 * lists, and converts the saved part of it to and from a JSONObject. initWithCoder reads each key
 * with opt defaults and rebuilds news items by their kind number, while encodeWithCoder writes the
 * same keys back, so both depend on the CDR_ constants matching. Reward availability is derived by
 * comparing the recalculation id at which a reward was last taken with the current one. Setters
 * are package-private, and the collection getters hand out new lists or arrays rather than the
 * stored ones; backupState and restoreStateFromBackup round-trip only the news id.
 */
package com.torromex.clickercore.model.game;

import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.entities.news.LeagueNews;
import com.torromex.clickercore.model.game.entities.news.News;
import com.torromex.clickercore.model.game.entities.news.SimpleTextNews;
import com.torromex.clickercore.model.social.Friend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetaState {


    /**
     * Keys of the saved JSON, shared by initWithCoder and encodeWithCoder; changing one makes
     * earlier saves read back as 0 for that field, since a missing key falls to the optInt
     * default.
     */
    private static final String CDR_PLAYER_LEAGUE = "player_league";
    private static final String CDR_PLAYER_POSITION = "player_position";
    private static final String CDR_LAST_NEWS_ID = "last_news_id";
    private static final String CDR_UNREAD_COUNT = "unread_count";
    private static final String CDR_CRYSTALS_REWARD = "crystals_league_reward";
    private static final String CDR_GOLD_REWARD = "gold_league_reward";
    private static final String CDR_LAST_LEAGUE_GOLD_RECALC = "last_gold_league_recalc";
    private static final String CDR_LAST_LEAGUE_CRYSTAL_RECALC = "last_crystal_league_recalc";
    private static final String CDR_CURRENT_LEAGUE_RECALC = "current_league_recalc_id";
    private static final String CDR_TITANS_TOP_PLACE = "titansTopPlace";
    private static final String CDR_NEWS_ARRAY = "news_array";


    private int playerLeague;
    private int playerPosition;
    private int newsId;
    private int unreadNewsCount;
    private int leagueCrystalsReward;
    /**
     * Recalculation id at which the gold reward was last taken; isCanTakeGoldReward compares it
     * with currentLeagueRecalcId, and the crystal counterpart below works the same way.
     */
    private int lastLeagueRecalcGoldRewardGet;
    private int lastLeagueRecalcCrystalRewardGet;
    private int currentLeagueRecalcId;
    private int titansTopPlace;

    /**
     * Package-private, unlike the fields above, so other classes in this package can reach these
     * lists without going through accessors.
     */
    ArrayList<Friend> playersInLeague;
    private People leagueGoldReward;
    private List<News> allNews;
    List<Friend> titansTopPlayers;

    List<Friend> ingameBordelloFriends;
    private Friend bordelloFriendToBeat;

    /* used to hold instances of user's friends */
    Map<String, Friend> friendsCache;

    /**
     * Starts every collection empty and the gold reward at zero, so a new instance, including one
     * decoded from JSON, has lists to add to before any setter runs.
     */
    public MetaState(){
        playersInLeague = new ArrayList<>();
        leagueGoldReward = new People(0d);
        allNews = new ArrayList<>();
        titansTopPlayers = new ArrayList<>();
        ingameBordelloFriends = new ArrayList<>();
        friendsCache = new HashMap<>();
    }

    /**
     * A null decoder yields null rather than an empty state, so callers must check the result.
     * Absent keys decode as 0, and the gold reward as a People of 0.
     */
    static public MetaState initWithCoder(JSONObject decoder){
        if (decoder == null) return null;

        MetaState result = new MetaState();
        result.playerLeague = decoder.optInt(CDR_PLAYER_LEAGUE);
        result.playerPosition = decoder.optInt(CDR_PLAYER_POSITION);
        result.newsId = decoder.optInt(CDR_LAST_NEWS_ID);
        result.unreadNewsCount = decoder.optInt(CDR_UNREAD_COUNT);
        result.leagueCrystalsReward = decoder.optInt(CDR_CRYSTALS_REWARD);
        result.leagueGoldReward = new People(decoder.optDouble(CDR_GOLD_REWARD, 0d));
        result.lastLeagueRecalcGoldRewardGet = decoder.optInt(CDR_LAST_LEAGUE_GOLD_RECALC);
        result.lastLeagueRecalcCrystalRewardGet = decoder.optInt(CDR_LAST_LEAGUE_CRYSTAL_RECALC);
        result.currentLeagueRecalcId = decoder.optInt(CDR_CURRENT_LEAGUE_RECALC);
        result.titansTopPlace = decoder.optInt(CDR_TITANS_TOP_PLACE);

        // A missing news_array leaves allNews empty; entries that are not JSON objects are
        // skipped.
        JSONArray newsArray = decoder.optJSONArray(CDR_NEWS_ARRAY);
        if (newsArray != null) {
            int count = newsArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject newsObject = newsArray.optJSONObject(i);
                if (newsObject != null) {
                    News news = null;
                    // Kind 0 becomes LeagueNews and 1 becomes SimpleTextNews; an entry without
                    // kind reads as 0, and any other number is dropped. For kinds [0, 1, 7] two
                    // news items are kept, in array order.
                    int kind = newsObject.optInt("kind");

                    switch (kind) {
                        case 0:
                            news = new LeagueNews(newsObject);
                            break;
                        case 1:
                            news = new SimpleTextNews(newsObject);
                            break;
                        default:
                            break;
                    }

                    if (news != null) {
                        result.allNews.add(news);
                    }
                }
            }
        }
        return result;
    }

    public int getPlayerLeague() {
        return playerLeague;
    }

    void setPlayerLeague(int playerLeague) {
        this.playerLeague = playerLeague;
    }

    public int getPlayerPosition() {
        return playerPosition;
    }

    void setPlayerPosition(int playerPosition) {
        this.playerPosition = playerPosition;
    }

    /**
     * Fills a new array of exactly the list's size, so changes to the returned array do not reach
     * playersInLeague.
     */
    public Friend[] getPlayersInLeague() {
        Friend[] result = new Friend[playersInLeague.size()];
        return playersInLeague.toArray(result);
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up here.
     */
    void setPlayersInLeague(ArrayList<Friend> playersInLeague) {
        this.playersInLeague = playersInLeague;
    }

    /**
     * A reward can be taken whenever the two ids differ, in either direction: with current 5 and
     * last 4 this is true, and once last is set to 5 it stays false until currentLeagueRecalcId
     * changes.
     */
    public boolean isCanTakeGoldReward(){
        return lastLeagueRecalcGoldRewardGet != currentLeagueRecalcId;
    }

    public boolean isCanTakeCrystalReward(){
        return lastLeagueRecalcCrystalRewardGet != currentLeagueRecalcId;
    }

    public int getLastLeagueRecalcGoldRewardGet() {
        return lastLeagueRecalcGoldRewardGet;
    }

    void setLastLeagueRecalcGoldRewardGet(int lastLeagueRecalcGoldRewardGet) {
        this.lastLeagueRecalcGoldRewardGet = lastLeagueRecalcGoldRewardGet;
    }

    public int getLastLeagueRecalcCrystalRewardGet() {
        return lastLeagueRecalcCrystalRewardGet;
    }

    void setLastLeagueRecalcCrystalRewardGet(int lastLeagueRecalcCrystalRewardGet) {
        this.lastLeagueRecalcCrystalRewardGet = lastLeagueRecalcCrystalRewardGet;
    }

    public int getCurrentLeagueRecalcId() {
        return currentLeagueRecalcId;
    }

    void setCurrentLeagueRecalcId(int currentLeagueRecalcId) {
        this.currentLeagueRecalcId = currentLeagueRecalcId;
    }

    public int getLeagueCrystalsReward() {
        return leagueCrystalsReward;
    }

    void setLeagueCrystalsReward(int leagueCrystalsReward) {
        this.leagueCrystalsReward = leagueCrystalsReward;
    }

    /**
     * Hands out a new People built from the stored one, and the setter wraps its argument the same
     * way, so the stored reward is never the object a caller holds.
     */
    public People getLeagueGoldReward() {
        return new People(leagueGoldReward);
    }

    void setLeagueGoldReward(People leagueGoldReward) {
        this.leagueGoldReward = new People(leagueGoldReward);
    }

    public int getUnreadNewsCount() {
        return unreadNewsCount;
    }

    void setUnreadNewsCount(int unreadNewsCount) {
        this.unreadNewsCount = unreadNewsCount;
    }

    public List<News> getAllNews() {
        List<News> result = new ArrayList<>(allNews);
        return result;
    }

    /**
     * Refills the existing list instead of keeping the argument; a null argument leaves it empty.
     */
    void setAllNews(Collection<News> allNews) {
        this.allNews.clear();
        if (allNews != null) {
            this.allNews.addAll(allNews);
        }
    }

    public int getNewsId() {
        return newsId;
    }

    void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public List<Friend> getTitansTopPlayers() {
        return new ArrayList<>(titansTopPlayers);
    }

    public int getTitansTopPlace() {
        return titansTopPlace;
    }

    void setTitansTopPlace(int titansTopPlace) {
        this.titansTopPlace = titansTopPlace;
    }


    /**
     * Returns only the cached Friend values, in HashMap iteration order, with their String keys
     * dropped.
     */
    public Friend[] getFriendsCache() {
        Friend[] f = new Friend[friendsCache.values().size()];
        f = friendsCache.values().toArray(f);
        return f;
    }

    /**
     * Writes the scalar fields and the news list under the same keys initWithCoder reads; the
     * friend lists, titans players, bordello fields and friendsCache are not written. A
     * JSONException is printed and stops the remaining puts, leaving the keys already written in
     * coder.
     */
    public void encodeWithCoder(JSONObject coder){
        try {
            coder.put(CDR_PLAYER_LEAGUE, playerLeague);
            coder.put(CDR_PLAYER_POSITION, playerPosition);
            coder.put(CDR_LAST_NEWS_ID, newsId);
            coder.put(CDR_UNREAD_COUNT, unreadNewsCount);
            coder.put(CDR_CRYSTALS_REWARD, leagueCrystalsReward);
            // The gold reward goes out as its double value, which initWithCoder turns back into a
            // People through optDouble.
            coder.put(CDR_GOLD_REWARD, leagueGoldReward.getValue());
            coder.put(CDR_LAST_LEAGUE_GOLD_RECALC, lastLeagueRecalcGoldRewardGet);
            coder.put(CDR_LAST_LEAGUE_CRYSTAL_RECALC, lastLeagueRecalcCrystalRewardGet);
            coder.put(CDR_CURRENT_LEAGUE_RECALC, currentLeagueRecalcId);
            coder.put(CDR_TITANS_TOP_PLACE, titansTopPlace);

            JSONArray newsArray = new JSONArray();
            for (News news : allNews) {
                // Each item is written through toDictionary; on reload only dictionaries whose
                // kind reads as 0 or 1 come back.
                newsArray.put(news.toDictionary());
            }
            coder.put(CDR_NEWS_ARRAY, newsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves only the news id, under the same string as CDR_LAST_NEWS_ID; restoreStateFromBackup
     * expects a map produced here and unboxes that Integer through its int cast.
     */
    public Map<String, Object> backupState() {
        Map<String, Object> backup = new HashMap<>();
        backup.put("last_news_id", newsId);

        return backup;
    }

    public void restoreStateFromBackup(Map<String, Object> backup) {
        newsId = (int) backup.get("last_news_id");
    }


    public void storeFriendsArray(List<Friend> friendsArray) {

    }

    /**
     * Null becomes an empty list and anything else is copied, so the caller's list and this one
     * change independently.
     */
    void setIngameBordelloFriends(List<Friend> ingameBordelloFriends) {
        if (ingameBordelloFriends == null){
            this.ingameBordelloFriends = new ArrayList<>();
        } else {
            this.ingameBordelloFriends = new ArrayList<>(ingameBordelloFriends);
        }
    }

    public List<Friend> getIngameBordelloFriends() {
        return new ArrayList<>(ingameBordelloFriends);
    }

    public Friend getBordelloFriendToBeat() {
        return bordelloFriendToBeat;
    }

    void setBordelloFriendToBeat(Friend bordelloFriendToBeat) {
        this.bordelloFriendToBeat = bordelloFriendToBeat;
    }
}
