/*
 * Runs the timed collector attached to a building. A configured prototype is read by
 * entityFromDictionary, newFromDictionary copies it by id and applies the saved level and
 * time-to-ready, and update or setLevel derives the item count from the level. tick counts
 * timeToReady down until setReady marks the collector ready, and take pays out the items as people
 * or stars and restarts the timer through resetTime. Every ready-state change is broadcast as an
 * intent carrying the identifier.
 */
package com.torromex.clickercore.model.game.entities.city;

import android.os.Bundle;
import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.core.FastEntityInterface;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class stores information about collector of a building.
 * <p>
 * {@link #update() update()} must be called in order to recalculate itemscount
 * </p>
 * <p>
 * tick() - Should be called to make timetoready closer to zero
 * </p>
 */
public class Collector implements FastEntityInterface<Collector>, Serializable {

    // region Kind constants
    public static final int COLLECTOR_KIND_PEOPLE = 0;
    public static final int COLLECTOR_KIND_STARS = 1;

    public static final String INTENT_KEY = "identifier";
    // endregion

    // region CDR keys
    private static final String CDR_IDENTIFIER = "id";
    private static final String CDR_LEVEL = "level";
    private static final String CDR_TTR = "ttr";
    // endregion

    // region Members
    private int identifier;
    private String captionInternal;
    private boolean isPrototype = false;
    /**
     * Chosen once in entityFromDictionary and copied unchanged by copy.
     */
    private int kind; // One of COLLECTOR_KIND_*

    // Base time that takes to collect items in milliseconds
    private long baseReadyTime;
    // Max items count that can be collected
    private double itemsMax;
    // Base items count
    private double baseItems;
    // Multiplier to level up
    private double itemsMultiplier;

    private boolean isReady;
    private double itemsCount;
    private long timeToReady;
    private int level;
    // endregion

    // region Initializers
    // region Entity Manager Initializer
    @Override
    public Collector entityFromDictionary(JSONObject dictionary) {
        Collector collector = new Collector();

        collector.identifier = dictionary.optInt("collector_id");
        collector.captionInternal = dictionary.optString("name");

        // Config time is in seconds and is stored as milliseconds.
        collector.baseReadyTime = dictionary.optLong("time") * 1000;

        collector.itemsMax = Common.parseCoolDoubleString(dictionary.optString("max"));
        collector.baseItems = Common.parseCoolDoubleString(dictionary.optString("items_base"));
        collector.itemsMultiplier = dictionary.optDouble("items_multiplier");

        collector.level = 0;

        collector.isPrototype = true;

        // Only the exact name COLLECTOR_PEOPLE gives the people kind; any other name, including an
        // empty one, gives stars.
        collector.kind = collector.captionInternal.equals("COLLECTOR_PEOPLE") ? Collector.COLLECTOR_KIND_PEOPLE : Collector.COLLECTOR_KIND_STARS;
        return collector;
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public boolean isPrototype() {
        return isPrototype;
    }
    // endregion

    public Collector copy() {
        // Copies the configuration and level only. The copy is not a prototype, and its ready
        // flag, timer and item count start at their defaults.
        Collector collector = new Collector();

        collector.identifier = identifier;
        collector.captionInternal = captionInternal;
        collector.kind = kind;

        collector.baseReadyTime = baseReadyTime;
        collector.itemsMax = itemsMax;
        collector.baseItems = baseItems;
        collector.itemsMultiplier = itemsMultiplier;

        collector.level = level;

        return collector;
    }

    public static Collector newFromDictionary(JSONObject dictionary) {
        if (dictionary == null)
            return null;

        // Look up the configured collector entity by id
        Collector internalCollector = Manager.getEntityManager().collectorWithId(dictionary.optInt(CDR_IDENTIFIER));
        if (internalCollector == null)
            return null;

        Collector collector = internalCollector.copy();

        // Level is assigned directly, not through setLevel, so itemsCount stays 0 until update or
        // setLevel runs.
        collector.level = dictionary.optInt(CDR_LEVEL);
        // Saved time-to-ready is in seconds and is converted to milliseconds.
        collector.timeToReady = (long) (dictionary.optDouble(CDR_TTR) * 1000);

        return collector;
    }

    public JSONObject toDictionary() {
        JSONObject dictionary = new JSONObject();
        try {
            dictionary.put(CDR_IDENTIFIER, identifier);
            dictionary.put(CDR_LEVEL, level);
            // Written back as seconds, matching what newFromDictionary reads.
            dictionary.put(CDR_TTR, timeToReady / 1000.f);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Create dictionary fail", e);
        }
        return dictionary;
    }
    // endregion

    // region Methods

    /**
     * This method re-calculates items count stored in collector based on level parameter
     */
    public void update() {
        // Multiplies the base once per level and stops at itemsMax. E.g. base 10, multiplier 1.5,
        // max 30 and level 3 give 15, then 22.5, then 33.75, which is cut to 30. Level 0 keeps
        // baseItems without checking the cap.
        double itemsCount = baseItems;
        for (int q = 0; q < level; q++) {
            itemsCount *= itemsMultiplier;
            if (itemsCount > itemsMax) {
                itemsCount = itemsMax;
                break;
            }
        }
        this.itemsCount = itemsCount;
    }

    /**
     * Collect items in collector.
     */
    public void take() {
        // Until the collector hint has been shown, the first take marks it shown and halves the
        // stored itemsCount. The halved value remains until update runs again.
        if (!Manager.getHelpState().isCollectorShowed()) {
            Manager.getHelpManager().collectorShowed();
            this.itemsCount /= 2;
        }
        if (kind == COLLECTOR_KIND_PEOPLE) {
            Manager.getGameManager().addPeople(new People(this.itemsCount));
        } else {
            // The star count is truncated to an int.
            Manager.getGameManager().addStars((int) this.itemsCount);
        }
        resetTime();
    }

    /**
     * Decrease timeToReady.
     *
     * @param dt elapsed time in milliseconds
     */
    @SuppressWarnings("WeakerAccess")
    public void tick(float dt) {
        // While the built-collector hint is unset, the first tick marks it and forces the timer to
        // 10000 ms before counting down.
        if (!Manager.getHelpState().isCollectorBuildingBuilt()) {
            Manager.getHelpManager().collectorBuildingBuilt();
            timeToReady = 10000;
        }
        if (!isReady) {
            timeToReady -= (long) dt;
            // Ready only once the timer goes strictly below zero; after that the timer is no
            // longer decremented until resetTime.
            if (timeToReady < 0) {
                setReady(true);
            }
        }
    }

    /**
     * Set timeToReady to baseReadyTime
     */
    @SuppressWarnings("WeakerAccess")
    public void resetTime() {
        setReady(false);
        timeToReady = baseReadyTime;
    }
    // endregion

    // region Getters & Setters
    private static final String TAG = Collector.class.getSimpleName();
    private static final String LOG_TAG = Collector.class.getSimpleName();

    @SuppressWarnings("WeakerAccess")
    public void setReady(boolean ready) {
        this.isReady = ready;
        // The intent is sent on every call, even when the flag does not change.
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_KEY, this.identifier);
        Common.sendIntent("collector_ready_changed", bundle);
    }

    @SuppressWarnings("unused")
    public double partReady() {
        // Fraction of the wait already elapsed, e.g. base 60000 ms with 15000 ms left gives 0.75.
        // Returns 0 once the timer is at or below zero, or when baseReadyTime is under 100 ms.
        return this.timeToReady > 0 && this.baseReadyTime >= 100 ?
                1.0 - (double) this.timeToReady / (double) this.baseReadyTime : 0;
    }

    public int getKind() {
        return kind;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        // Recomputes itemsCount right away, unlike assigning the level directly.
        this.level = level;
        update();
    }

    public boolean isReady() {
        return isReady;
    }

    public double getItemsCount() {
        return itemsCount;
    }

    public long getTimeToReady() {
        return timeToReady;
    }
    // endregion
}
