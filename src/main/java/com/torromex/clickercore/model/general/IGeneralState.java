/*
 * Read-only view of the general player state: identity, nick, social network and bordello ids,
 * push token, friend and posting flags, and rating-prompt timing. GeneralState implements it and
 * adds its own setters.
 */
package com.torromex.clickercore.model.general;

import com.torromex.clickercore.model.game.entities.city.Building;

public interface IGeneralState {

    String getPlayerId();

    String getLocalAvatarName();

    String getCurrentNick();

    String getCurrentNetwork();

    String getCurrentNetworkId();

    String getBordelloVkId();

    String getBordelloFbId();

    boolean isHaveBordello();

    String getPushToken();

    boolean isFriendsAlowed();

    boolean isFbPostingDisabled();

    long getTimeToRatingLeft();

    boolean isAfterUpdateRatingAsk();

    Building getLastOpenedBuildingAtShop();
}
