/*
 * Holds the rewarded-video countdown in milliseconds and two counters, and converts them to and
 * from JSON, where the countdown is stored in seconds. AdsManager in the same package lowers the
 * countdown through the package-private setter and resets it after a watched video.
 */
package com.torromex.clickercore.model.interstital;

import com.torromex.clickercore.model.Manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to maintain a state of ads
 */

public class MopubState {
    private static final String CDR_SHOWED_COUNTER = "mopub_showed_counter";
    private static final String CDR_TAPS_COUNTER = "mopub_taps_counter";
    private static final String CDR_TIME_TO_SHOW = "mopub_time_to_show";

    private int interstitialShowed = 0;
    private int interstitialTapped = 0;
    private long timeToAdBonus;

    public long getTimeToAdBonus() {
        return timeToAdBonus;
    }

    void setTimeToAdBonus(long timeToAdBonus) {
        this.timeToAdBonus = timeToAdBonus;
    }

    //region Parse and Serialisation

    /**
     * Check whether the time to the next ad bonus has run out
     */
    public boolean isReady() {
        // A countdown under 10 ms counts as finished; ticking can push it below zero, which still
        // reads as ready.
        return (timeToAdBonus < 10);
    }

    /**
     * Returns null when the decoder is null, so callers must handle a missing state.
     */
    public static MopubState initWithCoder(JSONObject decoder) {
        MopubState self = null;

        if (decoder != null) {
            self = new MopubState();

            self.interstitialShowed = decoder.optInt(CDR_SHOWED_COUNTER);
            self.interstitialTapped = decoder.optInt(CDR_TAPS_COUNTER);
            // Seconds become milliseconds, e.g. 2.5 gives 2500; a missing key gives NaN from
            // optDouble, which casts to 0.
            self.timeToAdBonus = (long)(decoder.optDouble(CDR_TIME_TO_SHOW) * 1000);

            // A finished countdown is ready at once (0) if no ad was ever shown; otherwise it
            // restarts at the full interval from the game defaults.
            if (self.timeToAdBonus < 10) {
                if (self.interstitialShowed == 0) {
                    self.timeToAdBonus = 0;
                } else {
                    self.timeToAdBonus = Manager.getGameDefaults().getMopubTimeInterval();
                }
            }
        }

        return self;
    }

    public void encodeWithCoder(JSONObject coder) {
        try {
            coder.put(CDR_SHOWED_COUNTER, interstitialShowed);
            coder.put(CDR_TAPS_COUNTER, interstitialTapped);
            // Stored in seconds, as initWithCoder reads it
            coder.put(CDR_TIME_TO_SHOW, timeToAdBonus / 1000.0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion
}
