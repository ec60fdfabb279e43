package com.torromex.vksociallibrary.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Bonuses earned during one visit of the VK screen. Each bonus counts at most once.
 */
public class VkStatisticManager {
    private boolean bonusLogIn;
    private boolean bonusShareOnWall;
    private boolean bonusInviteFriend;
    private final Set<Long> joinedGroups = new HashSet<>();

    public void setBonusLogIn() {
        bonusLogIn = true;
    }

    public void setBonusJoinInGroup(Long groupId) {
        joinedGroups.add(groupId);
    }

    public void setBonusShareOnWall() {
        bonusShareOnWall = true;
    }

    public void setBonusInviteFriend() {
        bonusInviteFriend = true;
    }

    /**
     * Sum of the earned bonuses. Only the game group pays for joining; other groups have no amount.
     */
    public double getCountCoins(VkBaseInput input) {
        double count = 0;
        if (bonusLogIn) count += input.getMoneyForConnect();
        if (joinedGroups.contains(input.getIdGameGroup())) count += input.getMoneyForJoinGameGroup();
        if (bonusShareOnWall) count += input.getMoneyForShareOnWall();
        if (bonusInviteFriend) count += input.getMoneyForInviteFriend();
        return count;
    }

    public void clear() {
        bonusLogIn = false;
        bonusShareOnWall = false;
        bonusInviteFriend = false;
        joinedGroups.clear();
    }
}
