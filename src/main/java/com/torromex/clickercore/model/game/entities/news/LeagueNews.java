/*
 * Extends the base news item with a league change. The constructor reads the new and old league
 * numbers from the nested "data" object, and toDictionary writes them back under the same keys,
 * added to the base fields.
 */
package com.torromex.clickercore.model.game.entities.news;

import org.json.JSONException;
import org.json.JSONObject;

public class LeagueNews extends News {
    private int newLeague;

    public int getNewLeague() {
        return newLeague;
    }

    private int oldLeague;

    public int getOldLeague() {
        return oldLeague;
    }

    public LeagueNews(JSONObject dict) throws NullPointerException {
        super(dict);
        // A missing "data" object, or a missing key inside it, leaves that league at 0.
        JSONObject data = dict.optJSONObject("data");
        if (data != null) {
            newLeague = data.optInt("league");
            oldLeague = data.optInt("old_league");
        }
    }

    @Override
    public JSONObject toDictionary() {
        JSONObject result = super.toDictionary();
        JSONObject data = new JSONObject();
        try {
            data.put("league", newLeague);
            data.put("old_league", oldLeague);
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
