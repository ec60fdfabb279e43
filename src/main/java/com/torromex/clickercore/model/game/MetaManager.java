/*
 * Keeps the meta-game layer in one shared MetaState: league standings and rewards, news, the
 * titans top list and in-game friends, plus the local player's place in each. Public entry points
 * either ask the network manager for JSON and pass its answer to a private parser, or take JSON
 * that was already fetched. Every asynchronous path reports back through an optional Block
 * callback, and a null callback is skipped. Ranking methods swap the stale server copy of the
 * local player for Friend.getFriendLocalPlayer(), re-sort, and then work out positions and rewards
 * from that order.
 */
package com.torromex.clickercore.model.game;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.news.LeagueNews;
import com.torromex.clickercore.model.game.entities.news.News;
import com.torromex.clickercore.model.game.entities.news.SimpleTextNews;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.model.socialCore.ObjectCallback;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.clickercore.model.socialCore.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetaManager {
    private static final String TAG = MetaManager.class.getSimpleName();

    /**
     * The one state object that every method here reads and writes; ranking lists, rewards, news
     * ids and counters all live in it, not in this manager.
     */
    private MetaState state;

    //----------------------------------
    // MARK: - Lifecycle -
    //----------------------------------
    public MetaManager(MetaState state) {
        this.state = state;
    }

    //----------------------------------
    // MARK: - Public Methods -
    //----------------------------------

    public void processApplicationStart(final String randKey, final Block<JSONObject> callback){
        // With no player id yet, a player must be created before the start data can be requested,
        // so the request is chained inside createPlayer's success. A creation failure goes
        // straight to the caller and no start request is made.
        if (Manager.getGeneralState().getPlayerId() == null) {
            Manager.getGeneralManager().createPlayer(new Block<Void>() {
                @Override
                public void onSuccess(Void success) {
                    // The saved news id goes with the request, along with the caller's randKey.
                    // The JSON result is handed back untouched; this method parses nothing.
                    Manager.getNetworkManager().requestStartData(state.getNewsId(), randKey, new Block<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject success) {
                            if (callback != null) {
                                callback.onSuccess(success);
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            if (callback != null) {
                                callback.onFail(e);
                            }
                        }
                    });
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null) {
                        callback.onFail(e);
                    }
                }
            });
        } else {
            // A player already exists, so the start data is requested directly. Success and
            // failure are forwarded the same way as in the branch above.
            Manager.getNetworkManager().requestStartData(state.getNewsId(), randKey, new Block<JSONObject>() {
                @Override
                public void onSuccess(JSONObject success) {
                    if (callback != null) {
                        callback.onSuccess(success);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null) {
                        callback.onFail(e);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the league list with the local player's current data in place of the server copy,
     * so the position reflects the latest local score.
     */
    public void updateLocalPlayerInLeague(){
        ArrayList<Friend> tempPlayers = new ArrayList<>();
        for (int i = 0; i < state.playersInLeague.size(); i++){
            Friend friend = state.playersInLeague.get(i);
            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())){
                friend = Friend.getFriendLocalPlayer();
            }
            tempPlayers.add(friend);
        }
        // Sorts by score, highest first. Example: scores 50, 40, 30 give positions 1, 2, 3.
        Collections.sort(tempPlayers, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                return rhs.getScore() - lhs.getScore();
            }
        });

        // Position is 1-based: the counter goes up before the id check. For [A 50, me 40, B 30]
        // the loop stops at i=1 with index 2. If the local player is missing, index ends equal to
        // the list size.
        int index = 0;
        for (int i = 0; i < tempPlayers.size(); i++){
            index++;
            if (tempPlayers.get(i).getGameId().equals(Manager.getGeneralState().getPlayerId())){
                break;
            }
        }

        state.setPlayerPosition(index);
        // Runs after setPlayerPosition because the gold reward is looked up from that position.
        updateLeaguePlaceReward();

        state.playersInLeague = tempPlayers;
    }

    /**
     * Both rewards are reset to zero first, so any branch that assigns nothing leaves a zero
     * reward.
     */
    private void updateLeaguePlaceReward(){
        state.setLeagueCrystalsReward(0);
        state.setLeagueGoldReward(new People(0.0));

        // League numbers start at 1 and map onto array slot league-1. League 0 gives -1, which
        // skips the crystal reward.
        int league = state.getPlayerLeague() - 1;

        int[] crystalRewards = Manager.getGameDefaults().getCrystalRewardForLeagues();
        if (league >= 0) {
            // A league past the end of the table reuses the last entry. With 3 entries, league 5
            // reads crystalRewards[2].
            if (crystalRewards.length > league) {
                state.setLeagueCrystalsReward(crystalRewards[league]);
            } else {
                state.setLeagueCrystalsReward(crystalRewards[crystalRewards.length - 1]);
            }
        }

        double[] goldRewards = Manager.getGameDefaults().getGoldRewardForPlaces();
        // The 1-based player position is used directly as the array index. The fraction found
        // there is multiplied by the bank capacity. With goldRewards of length 3, position 2 reads
        // goldRewards[2] and position 4 falls back to goldRewards[2].
        if (goldRewards.length > state.getPlayerPosition()) {
            state.setLeagueGoldReward(new People(goldRewards[state.getPlayerPosition()] * Manager.getGameState().getBankCapacity().getValue()));
        } else {
            state.setLeagueGoldReward(new People(goldRewards[goldRewards.length - 1]* Manager.getGameState().getBankCapacity().getValue()));
        }
    }

    /**
     * League 0 means no league yet. Then no request is sent and the callback is never called.
     */
    public void updatePlayersInLeague(int league, final Block<Void> callback){
        if (league != 0) {
            Manager.getNetworkManager().requestPlayersByLeague(league, new Block<JSONObject>() {
                @Override
                public void onSuccess(JSONObject success) {
                    updatePlayersInLeagueWithData(success);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null) {
                        // The caller gets a new Exception, not the network one.
                        callback.onFail(new Exception());
                    }
                }
            });
        }
    }

    /**
     * Replaces the league list from a server reply: drops entries with an empty nick, sorts by
     * score (highest first), caches each player by game id, then sets the local player's 1-based
     * position and the rewards that follow from it.
     */
    public void updatePlayersInLeagueWithData(JSONObject data){
        ArrayList<JSONObject> unsortedPlayersJson = new ArrayList<>();

        JSONArray playersDictArray = data.optJSONArray("players");
        for (int i = 0; i < playersDictArray.length(); i++) {
            JSONObject player = playersDictArray.optJSONObject(i);
            String nick = player.optString("nick");
            // optString gives an empty string for a missing key, so the length check is the test
            // that filters.
            if (nick != null && nick.length() > 0) {
                unsortedPlayersJson.add(player);
            }
        }
        ArrayList<Friend> unsortedPlayers = Friend.friendsArrayFromDictionary(unsortedPlayersJson);
        if (unsortedPlayers != null) {
            Collections.sort(unsortedPlayers, new Comparator<Friend>() {
                @Override
                public int compare(Friend lhs, Friend rhs) {
                    return rhs.getScore() - lhs.getScore();
                }
            });
            this.state.playersInLeague = unsortedPlayers;
            // Every listed player is also put into friendsCache, keyed by game id.
            storeFriendsArray(unsortedPlayers);
        }

        // Same 1-based position rule as in updateLocalPlayerInLeague. Here the list order comes
        // straight from the server, with no local-player swap.
        int index = 0;
        for (int i = 0; i < unsortedPlayers.size(); i++){
            index++;
            if (unsortedPlayers.get(i).getGameId().equals(Manager.getGeneralState().getPlayerId())){
                break;
            }
        }
        this.state.setPlayerPosition(index);
        updateLeaguePlaceReward();
    }

    private void storeFriendsArray(ArrayList<Friend> friendsArray){
        for (Friend inputFriend : friendsArray){
            storeCacheFriend(inputFriend);
        }
    }

    /**
     * Creates the cache map on first use. An entry with the same game id is replaced, so each id
     * appears once; null friends are ignored.
     */
    private void storeCacheFriend(Friend friend){
        if (friend != null){
            if (state.friendsCache == null){
                state.friendsCache = new HashMap<>();
            }
            if (state.friendsCache.containsKey(friend.getGameId())){
                state.friendsCache.remove(friend.getGameId());
            }
            state.friendsCache.put(friend.getGameId(), friend);
        }
    }

    /**
     * Public wrapper so other code can apply a league change, with its reward and alert rules,
     * outside requestPlayerLeague.
     */
    public void updatePlayerLeague(int league){
        changedLeague(league);
    }

    /**
     * Fetches news newer than the saved news id and parses it. isBackground is passed to the
     * parser unchanged.
     */
    public void askForNewsForBackground(final boolean isBackground, final Block<Void> callback){
        checkJbPlayerForBackground(isBackground, callback);
        Manager.getNetworkManager().requestNews(state.getNewsId(), new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                parseReceivedNews(data, isBackground);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }


    /**
     * Same as askForNewsForBackground, but for news JSON that was already received, such as the
     * start-data reply. The callback is called synchronously.
     */
    public void processNewsData(JSONObject data, boolean isBackground, final Block<Void> callback){
        checkJbPlayerForBackground(isBackground, callback);
        parseReceivedNews(data, isBackground);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }


    //----------------------------------
    // MARK: Private
    //----------------------------------

    // Currently does nothing.
    private void checkJbPlayerForBackground(boolean isBackground, Block<Void> callback){
    }

    /**
     * Stores the league recalculation id from the reply, even when it holds no news. That id later
     * decides which reward period is marked as taken.
     */
    private void parseReceivedNews(JSONObject data, boolean isFromBackground){
        state.setCurrentLeagueRecalcId(data.optInt("league_recalc"));

        JSONArray newsArray = data.optJSONArray("news");

        // An absent or empty news array leaves the news id, unread count and list as they were.
        if (newsArray != null && newsArray.length() >= 1){
            List<News> newNews = new ArrayList<>();
            int newsCount = newsArray.length();
            for (int i = 0; i < newsCount; i++){
                JSONObject newsDic = newsArray.optJSONObject(i);
                if (newsDic != null){
                    News newsObject = null;

                    int newsKind = newsDic.optInt("kind");

                    // Kind 0 is league news and kind 1 is plain text news. Any other kind, or a
                    // constructor that throws NullPointerException, leaves newsObject null and the
                    // entry is left out.
                    switch (newsKind){
                        case 0:
                            try {
                                newsObject = new LeagueNews(newsDic);
                            } catch (NullPointerException e) {
                                //в случае неудачи
                            }
                            break;
                        case 1:
                            try {
                                newsObject = new SimpleTextNews(newsDic);
                            } catch (NullPointerException e) {
                                //в случае неудачи
                            }
                            break;
                        default:
                            break;
                    }

                    if (newsObject != null){
                        newNews.add(newsObject);
                    }
                }
            }

            if (newsArray != null && newsArray.length() > 0) {
                // The id of the first array entry becomes the new news id, which the next request
                // sends to the server.
                state.setNewsId(newsArray.optJSONObject(0).optInt("id"));
            }

            // Adds the raw array length, so entries that failed to parse or had an unknown kind
            // still count as unread.
            state.setUnreadNewsCount(state.getUnreadNewsCount() + newsArray.length());
            if (newsArray.length() != 0) {
                Common.sendIntent("news_count_changed");
            }

            // New items go in front of the old ones, so the stored list keeps the server's order
            // for fresh items ahead of earlier ones.
            newNews.addAll(state.getAllNews());
            state.setAllNews(newNews);
        }
    }

    /**
     * Resets the unread counter and broadcasts the same event that parsing sends, so UI badges
     * refresh.
     */
    public void allNewsRead(){
        state.setUnreadNewsCount(0);
        Common.sendIntent("news_count_changed");
    }

    public void takeLeagueGoldReward(){
        // Storing the current recalc id as the last one collected happens before the payout. The
        // reward is then zeroed, so a second call pays nothing more.
        if (state.isCanTakeGoldReward()){
            state.setLastLeagueRecalcGoldRewardGet(state.getCurrentLeagueRecalcId());

            if (state.getLeagueGoldReward().getValue() > 0){
                Manager.getGameManager().addPeople(state.getLeagueGoldReward());
            }
            state.setLeagueGoldReward(new People(0.0));
        }
    }

    public void takeLeagueCrystalsReward(){
        // Mirrors takeLeagueGoldReward for crystals: mark the recalc id as collected, add the
        // stars only when positive, then clear the amount.
        if (state.isCanTakeCrystalReward()){
            state.setLastLeagueRecalcCrystalRewardGet(state.getCurrentLeagueRecalcId());

            if (state.getLeagueCrystalsReward() > 0){
                Manager.getGameManager().addStars(state.getLeagueCrystalsReward());
            }
            state.setLeagueCrystalsReward(0);
        }
    }

    /**
     * Fetches the local player's record, applies its league, then reloads that league's roster.
     * The callback gets success only after both steps succeed.
     */
    public void requestPlayerLeague(final Block<Void> callback){
        Manager.getNetworkManager().requestPlayer(Manager.getGeneralState().getPlayerId(), new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject playerObject = null;
                if (data != null) {
                    playerObject = data.optJSONObject("player");
                }

                if (playerObject == null){
                    if (callback != null) {
                        // A reply with no "player" object is reported as failure, and the league
                        // stays unchanged.
                        callback.onFail(new Exception("data is incorrect"));
                    }
                } else {
                    int tempLeague = playerObject.optInt("league");
                    changedLeague(tempLeague);
                    // Reads the league back from state, which changedLeague has just updated in
                    // either branch.
                    updatePlayersInLeague(state.getPlayerLeague(), new Block<Void>() {
                        @Override
                        public void onSuccess(Void success) {
                            if (callback != null) {
                                callback.onSuccess(success);
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            // A roster load failure shows a user notification before passing on
                            // the error.
                            NotificatorViewController.getInstance().showNotification(
                                    ClickerCoreApplication.getContext().getResources().getString(R.string.notification_vote_fail, true)
                            );
                            if (callback != null) {
                                callback.onFail(e);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * Only a real change from a known league (not 0) gives an alert and an immediate save. A lower
     * league number counts as moving up and earns the league-up star reward. Example: stored 3,
     * new 2 adds stars; stored 2, new 3 only shows the alert.
     */
    private void changedLeague(int league){
        if (state.getPlayerLeague() != league && state.getPlayerLeague() != 0){
            if (state.getPlayerLeague() > league){
                Manager.getGameManager().addStars(Manager.getGameDefaults().getLeagueUpReward());
            }
            Manager.getAlertsManager().showLeagueChangedMicroAlert();
            state.setPlayerLeague(league);
            Manager.saveState();
        } else {
            // The first assignment from 0, or the same value again, is stored without an alert,
            // reward or save.
            state.setPlayerLeague(league);
        }
    }

    /**
     * Swaps in the live local player and re-sorts the titans list by overall amulets, highest
     * first.
     */
    public void updateLocalPlayerInTitansTop(){
        List<Friend> tempPlayers = new ArrayList<>();
        for (int i = 0; i < state.titansTopPlayers.size(); i++){
            Friend friend = state.titansTopPlayers.get(i);
            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())){
                friend = Friend.getFriendLocalPlayer();
            }
            tempPlayers.add(friend);
        }

        Collections.sort(tempPlayers, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                return rhs.getAmuletsOverall() - lhs.getAmuletsOverall();
            }
        });

        if (tempPlayers != null) {
            state.titansTopPlayers = tempPlayers;
        }
    }

    public void requestTopTitansPlayers(final Block<Void> callback){
        Manager.getNetworkManager().requestPlayerForTitansTop(new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                updatePlayersInTitansTop(data);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * Builds the titans list from a reply, keeping entries with a non-empty nick and sorting by
     * total sacrifices, highest first. This is a different key from the one
     * updateLocalPlayerInTitansTop uses.
     */
    private void updatePlayersInTitansTop(JSONObject data){
        List<Friend> players = new ArrayList<>();

        JSONArray playerJSONArray = data.optJSONArray("players");
        for (int i = 0; i < playerJSONArray.length(); i++){
            JSONObject playerObject = playerJSONArray.optJSONObject(i);
            String nick = playerObject.optString("nick");
            if (nick != null && nick.length() > 0) {
                players.add(Friend.createFriendWithDictionary(playerObject)) ;
            }
        }

        Collections.sort(players, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                return  rhs.getTotalSacrifices() - lhs.getTotalSacrifices();
            }
        });

        if (players != null) {
            state.titansTopPlayers = players;
        }
    }

    /**
     * Gets the app users from the given social network, turns their ids into game players, and
     * ranks them with the local player by people per second. It then updates the friend to beat.
     */
    public void updateIngamePlayers(final String network, final Block<Void> callback){
        SocialCore.getSocialCore().getAppUser(network, new ObjectCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> users) {
                final List<String> friendIds = new ArrayList<>(users.size());
                for (int i = 0; i < users.size(); i++) {
                    friendIds.add(users.get(i).getId());
                }
                Manager.getNetworkManager().requestPlayersBySocIds(friendIds, network, new Block<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        JSONArray tempPlayers = data.optJSONArray("players");

                        List<Friend> friends = new ArrayList<>();
                        for (int i = 0; i < tempPlayers.length(); i++){
                            Friend friend = Friend.createFriendWithDictionary(tempPlayers.optJSONObject(i));
                            friends.add(friend);
                        }

                        // The local player is added here because the lookup by social ids returns
                        // only friends.
                        friends.add(Friend.getFriendLocalPlayer());

                        // Highest people per second first. Equal rates compare as 0, so their
                        // order depends only on the stable sort.
                        Collections.sort(friends, new Comparator<Friend>() {
                            @Override
                            public int compare(Friend lhs, Friend rhs) {
                                return lhs.getCity().getPeoplePerSecond().getValue() == rhs.getCity().getPeoplePerSecond().getValue() ?
                                        0 : ((lhs.getCity().getPeoplePerSecond().getValue() > rhs.getCity().getPeoplePerSecond().getValue()) ? -1 : 1);
                            }
                        });

                        MetaManager.this.state.setIngameBordelloFriends(friends);
                        // Stores the friends through MetaState's own method, not this class's
                        // private cache helper.
                        MetaManager.this.state.storeFriendsArray(friends);
                        updateFriendToBeat();

                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        if (callback != null) {
                            callback.onFail(e);
                        }
                    }
                });
                // Runs right after the player request is sent, without waiting for its result. The
                // count is the number of social users, not the number of game players found.
                bordelloCustomLevelup(friendIds.size());
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * Kind-1 buildings are levelled to match the friend count. The difference passed is
     * friendsCount minus (level-1); for example, 5 friends and level 3 give 3.
     */
    private void bordelloCustomLevelup(int friendsCount){
        for (Building building :Manager.getGameState().getBuildings()) {
            if (building.getKind() == 1){
                int levelDiff = friendsCount - (building.getLevel() - 1);
                building.customLevelUpWithLevel(levelDiff);
            }
        }
    }

    /**
     * The list is refreshed first so the local player's rate is current. The friend to beat is the
     * entry just above the local player. Being first, or missing from the list, gives null.
     */
    private void updateFriendToBeat(){
        updateLocalPlayerIngameBordelloFriends();

        for (int i = 0; i < state.ingameBordelloFriends.size(); i++){
            Friend friend = state.ingameBordelloFriends.get(i);

            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())){
                if (i > 0){
                    state.setBordelloFriendToBeat(state.ingameBordelloFriends.get(i - 1));
                } else {
                    state.setBordelloFriendToBeat(null);
                }

                // The UI event is sent on every path, including the null result after the loop.
                Common.sendIntent("ui_friend_to_beat_updated");

                return;
            } 
        }
        state.setBordelloFriendToBeat(null);
        Common.sendIntent("ui_friend_to_beat_updated");
    }

    /**
     * A null friends list is left as null and nothing is sorted. Otherwise the live local player
     * replaces its stale entry, and the list is re-sorted by the same people-per-second order as
     * updateIngamePlayers.
     */
    public void updateLocalPlayerIngameBordelloFriends(){
        List<Friend> tempPlayers = new ArrayList<>();
        if (state.ingameBordelloFriends != null) {
            for (int i = 0; i < state.ingameBordelloFriends.size(); i++) {
                Friend friend = state.ingameBordelloFriends.get(i);
                if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                    friend = Friend.getFriendLocalPlayer();
                }
                tempPlayers.add(friend);
            }

            Collections.sort(tempPlayers, new Comparator<Friend>() {
                @Override
                public int compare(Friend lhs, Friend rhs) {
                    return lhs.getCity().getPeoplePerSecond().getValue() == rhs.getCity().getPeoplePerSecond().getValue() ?
                            0 : ((lhs.getCity().getPeoplePerSecond().getValue() > rhs.getCity().getPeoplePerSecond().getValue()) ? -1 : 1);
                }
            });

            state.setIngameBordelloFriends(tempPlayers);
        }
    }
}
