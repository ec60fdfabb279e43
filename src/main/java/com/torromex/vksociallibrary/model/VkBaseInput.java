/*
 * Plain mutable settings holder that the host app fills and hands over with
 * VkSocialManager.setVkBaseInput; the VK screens then read it from there. VkStatisticManager sums
 * its bonus amounts, the groups screen builds its request from the group ids, and formatMoney
 * labels every amount with typeMoney. Setters store values unchecked.
 */
package com.torromex.vksociallibrary.model;

import java.util.Locale;

/**
 * Settings the host app gives the VK screen: bonus amounts, groups, wall post content and look.
 */
public class VkBaseInput {
    /**
     * Each amount is added at most once to the visit total by VkStatisticManager.getCountCoins,
     * and only when that bonus was earned.
     */
    private double moneyForConnect;
    private double moneyForInviteFriend;
    private double moneyForJoinGameGroup;
    private double moneyForShareOnWall;
    /**
     * Compared with the joined group ids, so only joining this group pays moneyForJoinGameGroup;
     * the groups screen also requests it first.
     */
    private long idGameGroup;
    /** May be null when there are no other groups. */
    private long[] otherGroups;
    /**
     * Used as the wall post text and also as the text of friend invites.
     */
    private String messageShareOnWall;
    /**
     * Passed unchanged as the wall.post attachments value.
     */
    private String shareLinkPhoto;
    private String typeMoney;
    private boolean cropBackgroundImage;

    public double getMoneyForConnect() {
        return moneyForConnect;
    }

    public void setMoneyForConnect(double moneyForConnect) {
        this.moneyForConnect = moneyForConnect;
    }

    public double getMoneyForInviteFriend() {
        return moneyForInviteFriend;
    }

    public void setMoneyForInviteFriend(double moneyForInviteFriend) {
        this.moneyForInviteFriend = moneyForInviteFriend;
    }

    public double getMoneyForJoinGameGroup() {
        return moneyForJoinGameGroup;
    }

    public void setMoneyForJoinGameGroup(double moneyForJoinGameGroup) {
        this.moneyForJoinGameGroup = moneyForJoinGameGroup;
    }

    public double getMoneyForShareOnWall() {
        return moneyForShareOnWall;
    }

    public void setMoneyForShareOnWall(double moneyForShareOnWall) {
        this.moneyForShareOnWall = moneyForShareOnWall;
    }

    public long getIdGameGroup() {
        return idGameGroup;
    }

    public void setIdGameGroup(long idGameGroup) {
        this.idGameGroup = idGameGroup;
    }

    public long[] getOtherGroups() {
        return otherGroups;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show through getOtherGroups.
     */
    public void setOtherGroups(long[] otherGroups) {
        this.otherGroups = otherGroups;
    }

    public String getMessageShareOnWall() {
        return messageShareOnWall;
    }

    public void setMessageShareOnWall(String messageShareOnWall) {
        this.messageShareOnWall = messageShareOnWall;
    }

    public String getShareLinkPhoto() {
        return shareLinkPhoto;
    }

    public void setShareLinkPhoto(String shareLinkPhoto) {
        this.shareLinkPhoto = shareLinkPhoto;
    }

    public String getTypeMoney() {
        return typeMoney;
    }

    public void setTypeMoney(String typeMoney) {
        this.typeMoney = typeMoney;
    }

    public boolean getCropBackgroundImage() {
        return cropBackgroundImage;
    }

    public void setCropBackgroundImage(boolean cropBackgroundImage) {
        this.cropBackgroundImage = cropBackgroundImage;
    }

    /**
     * An amount as the screens show it, with the currency: "+10 crystal".
     */
    public String formatMoney(double amount) {
        // The cast to long drops the fraction: 12.7 with typeMoney "gold" gives "+12 gold".
        // Locale.US keeps the digits ASCII on any device locale.
        return String.format(Locale.US, "+%d %s", (long) amount, typeMoney);
    }
}
