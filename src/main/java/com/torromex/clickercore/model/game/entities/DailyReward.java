/*
 * Describes one daily reward read from JSON: entityFromDictionary builds a prototype whose coin
 * amount is parsed through Common.parseCoolDoubleString into a People, and copy makes further
 * instances from it.
 */
package com.torromex.clickercore.model.game.entities;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.People;

import org.json.JSONObject;

public class DailyReward {

    private int identifier;
    private String name;
    private People coinsReward;
    private int crystalsReward;
    private boolean isPrototype;

    /**
     * Missing reward_id or crystals read as 0; every instance built here has isPrototype set to
     * true.
     */
    public static DailyReward entityFromDictionary(JSONObject dictionary){
        DailyReward dailyReward = new DailyReward();
        dailyReward.identifier = dictionary.optInt("reward_id");
        dailyReward.name = dictionary.optString("name");
        dailyReward.coinsReward = new People(Common.parseCoolDoubleString(dictionary.optString("coins")));
        dailyReward.crystalsReward = dictionary.optInt("crystals");
        dailyReward.isPrototype = true;
        return dailyReward;
    }

    /**
     * The copy shares the same coinsReward object as this one and leaves isPrototype at its
     * default false.
     */
    public DailyReward copy() {
        DailyReward dailyReward = new DailyReward();
        dailyReward.identifier = identifier;
        dailyReward.name = name;
        dailyReward.coinsReward = coinsReward;
        dailyReward.crystalsReward = crystalsReward;
        return dailyReward;
    }

    public People getCoinsReward() {
        return coinsReward;
    }

    public int getCrystalsReward() {
        return crystalsReward;
    }

    public String getName() {
        return name;
    }

    public int getIdentifier() {
        return identifier;
    }

}
