/*
 * Holds the fields that every news item shares (kind, id and time) and converts them to and from a
 * JSON object. Subclasses call this constructor and this toDictionary first, then add their own
 * nested "data" object.
 */
package com.torromex.clickercore.model.game.entities.news;

import org.json.JSONException;
import org.json.JSONObject;

public class News {
    public static final int NEWS_KIND_LEAGUE = 0;
    public static final int NEWS_KIND_SIMPLE_TEXT = 1;


    private int kind;

    public int getKind() {
        return kind;
    }

    private int newsId;

    public int getNewsId() {
        return newsId;
    }

    private long date;


    public long getDate() {
        return date;
    }

    public News(JSONObject dict) throws NullPointerException {
        if (dict == null)
            throw new NullPointerException("dict is Null");
        // A missing key makes optInt return 0, so a kind-less item reads as NEWS_KIND_LEAGUE.
        kind = dict.optInt("kind");
        newsId = dict.optInt("id");
        // The JSON time is in seconds and may be fractional; it is stored as milliseconds, so 1.5
        // becomes 1500. A missing time makes optDouble return NaN, which the long cast turns into
        // 0.
        date = (long) (dict.optDouble("time") * 1000);
    }

    public JSONObject toDictionary() {
        JSONObject dict = new JSONObject();

        try {
            dict.put("kind", kind);
            dict.put("id", newsId);
            // Divides by 1000d so the written time is seconds again with its fraction kept: 1500
            // ms is written as 1.5.
            dict.put("time", date / 1000d);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return dict;
    }
}
