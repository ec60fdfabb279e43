/*
 * Declares operations on the general player state: reading it through getState, creating or
 * resetting the player, changing nick, social network, bordello ids and push token, running the
 * rating timer and prompts, saving to the server, and cheater checks. Several operations report
 * back through Block callbacks, and the cheater checks pass a Boolean.
 */
package com.torromex.clickercore.model.general;

import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.game.entities.city.Building;

import org.json.JSONObject;

public interface IGeneralManager {

    IGeneralState getState();

    void changeCurrentSocNetwork(String soc, Block<Void> callback);

    void resetPlayer();

    void createPlayer(Block<Void> callback);

    void changeNick(String newNick);

    void showBanner();

    void disableFbPosting();

    void allowFriends();

    void updateBordelloVKId(String id);

    void updateBordelloFBId(String id);

    void updatePushToken(String token);

    void startRatingTimer();

    void stopRatingTimer();

    void saveToServer();

    void requestCheaterCheck(Block<Boolean> success);

    void remindLaterForRate();

    void appRated();

    void checkAppRevision(Block<Void> success);

    void saveStatistics();

    void setLastOpenedBuildingAtShop(Building building);

    void checkCheater(JSONObject src, String lastEventIdKey, Block<Boolean> block);

}
