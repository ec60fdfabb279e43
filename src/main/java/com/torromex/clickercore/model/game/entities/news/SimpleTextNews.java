/*
 * A news item that carries a text and a link, read from the nested "data" object and written back
 * the same way. openUrl hands the link to an Android activity, which opens it in whatever app can
 * view it.
 */
package com.torromex.clickercore.model.game.entities.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleTextNews extends News {
    private String textString;

    public String getTextString() {
        return textString;
    }

    public String getLinkString() {
        return linkString;
    }

    private String linkString;

    public SimpleTextNews(JSONObject dict) throws NullPointerException {
        super(dict);
        JSONObject data = dict.optJSONObject("data");
        if (data != null) {
            // optString gives an empty string for a missing key, so when "data" exists neither
            // field is null. When "data" is absent, both fields stay null.
            textString = data.optString("text");
            linkString = data.optString("link");
        }
    }

    @Override
    public JSONObject toDictionary() {
        // The base fields are written first, and "data" is added to the same object.
        JSONObject result = super.toDictionary();
        try {
            JSONObject data = new JSONObject();
            data.put("text", textString);
            data.put("link", linkString);
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void openUrl(@NonNull Activity activity) {
        // A null or empty link falls back to a fixed address, so tapping an item without a link
        // still opens a browser rather than failing on an empty URI.
        String url = (linkString == null || linkString.isEmpty()) ? "http://www.google.com" : linkString;
        // ACTION_VIEW with a parsed URI lets the system pick an app that can show it. The activity
        // must be live to start it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(browserIntent);
    }
}
