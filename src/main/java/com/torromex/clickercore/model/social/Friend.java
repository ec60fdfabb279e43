/*
 * Represents a player: another player, the local one, a training enemy or a random bot. Instances
 * come from static factories: server dictionaries through createFriendWithDictionary, local game
 * state through getFriendLocalPlayer, and game defaults for the training enemy and bots. The type
 * field holds one of the ENUM_FRIEND_TYPE codes, converted to and from the network strings vk, fb
 * and gc, and it selects which per-network id becomes socialId. Bots and the training enemy carry
 * the game id -1, which friendUpdate and updateFriend refuse to request.
 */
package com.torromex.clickercore.model.social;

import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.entities.city.City;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Friend {

    /**
     * Codes kept in type; getStringType and setStringType map them to the server strings, with
     * NONE as the fallback in both directions.
     */
    public  static final int ENUM_FRIEND_TYPE_NONE = 0;
    public  static final int ENUM_FRIEND_TYPE_FACEBOOK = 1;
    public  static final int ENUM_FRIEND_TYPE_GAME_CENTER = 2;
    public  static final int ENUM_FRIEND_TYPE_VK = 3;

    private String gameId;
    private String nick;
    private String vkontakteId;
    private String facebookId;
    private String gameCenterId;
    private String socialId;

    private People totalPeople;
    private People peoplePerSecond;

    private int score;
    private int league;
    private City city;

    /**
     * Milliseconds, converted from the seconds value in time_shield; zero when the server sends
     * none.
     */
    private long shieldRevokeDate;
    private boolean canBeAttacked;
    private boolean shieldNormal;


    private int totalSacrifices;
    private int amuletsOverall;

    private int type;

    /**
     * Snapshot of the local player read from the Manager states; socialId is set only when a
     * current network id exists, so otherwise it stays null.
     */
    public static Friend getFriendLocalPlayer(){
        Friend friend = new Friend();

        friend.nick = Manager.getGeneralState().getCurrentNick();
        friend.gameId = Manager.getGeneralState().getPlayerId();
        friend.setStringType(Manager.getGeneralState().getCurrentNetwork());
        if (Manager.getGeneralState().getCurrentNetworkId() != null){
            friend.socialId = Manager.getGeneralState().getCurrentNetworkId();
        }
        friend.score = Manager.getGameState().getScore();
        friend.league = Manager.getMetaState().getPlayerLeague();
        friend.city = Manager.getGameState().getLocalCity();
        friend.amuletsOverall = Manager.getSacrificeState().getAmuletsOverall();
        friend.totalSacrifices = Manager.getSacrificeState().getTotalSacrifices();

        return friend;
    }

    /**
     * Game id -1 marks this as a non-server player, so both update methods refuse it.
     */
    public static Friend getFirstEnemyTrainingFriend(){
        Friend friend = new Friend();

        friend.gameId = "-1";
        friend.nick = Manager.getGameDefaults().getFirstEnemyNick();
        friend.socialId = "";
        friend.type = 0;
        friend.city = City.getFirstEnemyTrainingCity();
        friend.score = 13;

        return friend;
    }

    public static Friend createBotFriend(){

        Friend friend = new Friend();

        String[] botNickNames = Manager.getGameDefaults().getBattleBotNicks();

        Random random = new Random();

        // Uniform index into the configured nick list; an empty list makes nextInt throw.
        int i = random.nextInt(botNickNames.length);

        friend.nick = botNickNames[i];
        friend.gameId = "-1";
        friend.socialId = "";
        friend.type = 0;
        friend.city = City.createBotCity();

        //Генерируем очки
        double diff = Manager.getGameState().getScore() * Manager.getGameDefaults().getBattleBotBankFactor();

        double score = Manager.getGameState().getScore();
        // diff is the score times the bank factor, added or subtracted with equal chance; e.g. a
        // score of 1000 and a factor of 0.2 give 1200 or 800.
        if (random.nextBoolean()){
            score += diff;
        } else{
            score -= diff;
        }

        // The cast truncates toward zero, so 800.9 becomes 800.
        friend.score = (int)score;

        return friend;
    }

    /**
     * Every field is read with opt methods, so missing keys give 0, false or empty strings instead
     * of failing; socialId starts empty and is replaced only when a data object is present.
     */
    public static Friend createFriendWithDictionary(JSONObject dict){
        Friend friend = new Friend();
        friend.socialId = "";
        friend.city = City.newFromDictionary(dict);
        friend.nick = dict.optString("nick");
        friend.score = dict.optInt("score");
        friend.gameId = dict.optString("player_id");
        friend.league = dict.optInt("league");
        friend.shieldRevokeDate = (long) (1000 * dict.optDouble("time_shield", 0));
        // Any non-zero can_attack allows attacks, while shieldNormal is true only when
        // is_buy_shield is zero or absent.
        friend.canBeAttacked = (dict.optInt("can_attack") != 0);
        friend.shieldNormal = (dict.optInt("is_buy_shield") == 0);
        friend.totalSacrifices = dict.optInt("sacrifices");
        friend.amuletsOverall = dict.optInt("amulets_overall");

        // Each soc entry fills the id for its network; unknown network strings are ignored, and a
        // repeated network keeps the last id.
        JSONArray socArray = dict.optJSONArray("soc");

        if (socArray != null) {
            for (int j = 0; j < socArray.length(); j++) {

                JSONObject soc = socArray.optJSONObject(j);
                if (soc != null) {
                    String networkString = soc.optString("network");
                    String networkId = soc.optString("soc_id");
                    if (networkString != null) {
                        if (networkString.equals("vk")) {
                            friend.vkontakteId = networkId;
                        } else if (networkString.equals("fb")) {
                            friend.facebookId = networkId;
                        } else if (networkString.equals("gc")) {
                            friend.gameCenterId = networkId;
                        }
                    }
                }
            }
        }

        JSONObject dataObj = dict.optJSONObject("data");

        if (dataObj != null) {
            friend.setStringType(dataObj.optString("cur_soc_type"));
            // The null default separates an absent cur_soc_id from an empty one, so only an absent
            // id falls back to the per-network id that matches the current type.
            String currentSocId = dataObj.optString("cur_soc_id", null);
            if (currentSocId != null){
                friend.socialId = currentSocId;
            } else {
                friend.setSocialIdFromSelfSocIdsWithSelfType();
            }
        }
        return friend;
    }

    /**
     * Converts the dictionaries in order; the entry whose game id equals the local player id is
     * replaced with a fresh local snapshot, so the local player reflects current state rather than
     * server data.
     */
    public static ArrayList<Friend> friendsArrayFromDictionary(ArrayList<JSONObject> input){
        ArrayList<Friend> tempEnemies = new ArrayList<>();

        for (int i = 0; i < input.size(); i++){

            Friend friend = createFriendWithDictionary(input.get(i));

            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())){
                friend = Friend.getFriendLocalPlayer();
            }

            tempEnemies.add(friend);
        }

        return tempEnemies;
    }

    /**
     * Fetches server data into a new Friend handed to the callback; the given instance is not
     * modified. Null input, a non-numeric game id and a negative (bot) id all fail at once without
     * a request. The callback may be null.
     */
    public static void friendUpdate(Friend friend, final Block<Friend> callback){
        if (friend == null){
            if (callback != null){
                callback.onFail(new NullPointerException());
            }
            return;
        }


        long l;
        try {
            l = Long.parseLong(friend.getGameId());
        } catch (NumberFormatException e){
            if (callback != null){
                callback.onFail(e);
            }
            return;
        }

        if (l < 0){
            if (callback != null){
                callback.onFail(new Exception("Bot"));
            }
            return;
        }


        if (friend.getGameId() != null){

           Manager.getNetworkManager().requestPlayer(friend.getGameId(), new Block<JSONObject>() {


               @Override
               public void onSuccess(JSONObject data) {

                   JSONObject playerDict = data.optJSONObject("player");

                   Friend friend1 = Friend.createFriendWithDictionary(playerDict);

                   if (callback != null){
                       callback.onSuccess(friend1);
                   }
               }

               @Override
               public void onFail(Exception e) {
                   if (callback != null) {
                       callback.onFail(e);
                   }
               }
           });


        } else {

            if (callback != null){
                callback.onFail(new Exception("can't update"));
            }

        }
    }

    public String getGameId() {
        return gameId;
    }

    private Friend(){

    }

    public Friend(String gameId){
        this.gameId = gameId;
    }

    /**
     * A null nick is replaced by a fixed placeholder; without a social object, socialId and type
     * keep their defaults of null and NONE.
     */
    public Friend(String gameId, JSONObject social, String nick){
        this.gameId = gameId;
        if (nick != null){
            this.nick = nick;
        } else {
            this.nick = "DARTH_VAIDER";
        }
        if (social != null){
            String socialId = social.optString("soc_id");
            String socialType = social.optString("soc_type");
            this.socialId = socialId;
            setStringType(socialType);

        }
    }

    public String getNick() {
        return nick;
    }

    public String getVkontakteId() {
        return vkontakteId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getGameCenterId() {
        return gameCenterId;
    }

    public String getSocialId() {
        return socialId;
    }


    public People getTotalPeople() {
        return totalPeople;
    }

    public People getPeoplePerSecond() {
        return peoplePerSecond;
    }

    public int getScore() {
        return score;
    }

    public int getLeague() {
        return league;
    }

    public long getShieldRevokeDate() {
        return shieldRevokeDate;
    }

    public boolean isCanBeAttacked(){
        return  canBeAttacked;
    }

    public boolean isShieldNormal(){
        return shieldNormal;
    }

    public int getTotalSacrifices() {
        return totalSacrifices;
    }

    public int getAmuletsOverall() {
        return amuletsOverall;
    }

    /**
     * Unknown codes fall to the default and read as an empty string, the same as NONE.
     */
    public String getStringType(){
        String s;
        switch (type) {
            case ENUM_FRIEND_TYPE_NONE:
                s = "";
                break;
            case ENUM_FRIEND_TYPE_FACEBOOK:
                s = "fb";
                break;
            case ENUM_FRIEND_TYPE_VK:
                s = "vk";
                break;
            case ENUM_FRIEND_TYPE_GAME_CENTER:
                s = "gc";
                break;
            default:
                s = "";
                break;
        }
        return s;
    }

    /**
     * Matching is exact and case-sensitive; e.g. "VK" or an empty string becomes NONE.
     */
    public void setStringType(String type){
        if (type == null){
            this.type = ENUM_FRIEND_TYPE_NONE;
        } else if (type.equals("vk")){
            this.type = ENUM_FRIEND_TYPE_VK;
        } else if (type.equals("fb")){
            this.type = ENUM_FRIEND_TYPE_FACEBOOK;
        } else if (type.equals("gc")){
            this.type = ENUM_FRIEND_TYPE_GAME_CENTER;
        } else {
            this.type = ENUM_FRIEND_TYPE_NONE;
        }
    }

    /**
     * For NONE, socialId is cleared; for a network whose id was never received, socialId keeps its
     * previous value.
     */
    private void setSocialIdFromSelfSocIdsWithSelfType(){
        switch (type) {
            case Friend.ENUM_FRIEND_TYPE_NONE:
                socialId = "";
                break;
            case Friend.ENUM_FRIEND_TYPE_FACEBOOK:
                if (facebookId != null){
                    socialId = facebookId;
                }
                break;
            case Friend.ENUM_FRIEND_TYPE_VK:
                if (vkontakteId != null){
                    socialId = vkontakteId;
                }

                break;
            case Friend.ENUM_FRIEND_TYPE_GAME_CENTER:
                if (gameCenterId != null){
                    socialId = gameCenterId;
                }

                break;
            default:
                break;
        }
    }

    public City getCity() {
        return city;
    }

    /**
     * Unlike friendUpdate, this refreshes the instance in place and reports only success or
     * failure; the bot check runs before the request, so ids below zero never reach the network.
     */
    public void updateFriend(final Block<Void> callback){
        if (gameId != null && Long.parseLong(gameId) < 0){
            if (callback != null){
                callback.onFail(new Exception("Is bot"));
            }
            return;
        }
        if (gameId != null) {

            Manager.getNetworkManager().requestPlayer(gameId, new Block<JSONObject>() {
                @Override
                public void onSuccess(JSONObject success) {
                    // The callback fires after the fields are replaced, so it sees the updated
                    // data.
                    updateByServerAnswer(success.optJSONObject("player"));
                    if (callback != null){
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null){
                        callback.onFail(e);
                    }
                }
            });

        } else {
            if (callback != null){
                callback.onFail(new Exception("Can't update this Friend"));
            }
        }
    }

    /**
     * Only city, nick and game id are refreshed, and socialId is reset to empty; score, league,
     * shield data and network ids keep their old values.
     */
    private void updateByServerAnswer(JSONObject answer){
        socialId = "";
        city = City.newFromDictionary(answer);
        nick = answer.optString("nick");
        gameId = answer.optString("player_id");
    }

    /**
     * True whenever attacks are disallowed and the revoke date is zero or positive; e.g. a date of
     * 0 with can_attack 0 still counts as protected.
     */
    public boolean isUnderProtection(){
        if (shieldRevokeDate > 0 && !canBeAttacked){
            return true;
        } else if (shieldRevokeDate == 0 && !canBeAttacked){
            return true;
        }
        return false;
    }
}
