/*
 * Holds a collector's fixed screen position and the name of its building, read from configuration.
 * The private constructor means instances come only from entityFromDictionary, which marks them as
 * prototypes, or from copy, which gives a non-prototype with the same values. The building name is
 * returned in lowercase, or null when it is absent.
 */
package com.torromex.clickercore.model.game.entities.city;

import org.json.JSONObject;

public class VisualCollector {
	
	public final int identifier;
	private final String captionInternal;
	public final float visualX, visualY;

    private boolean prototype;
	
	public static VisualCollector entityFromDictionary(JSONObject dictionary) {
		if (dictionary == null) {
            return null;
        }

        int identifier = dictionary.optInt("visual_collector_id");
        // The building_name value is what getBuildingName later returns in lowercase.
        String collectorId = dictionary.optString("building_name");

        float visualX = (float) dictionary.optDouble("visualX");
        float visualY = (float) dictionary.optDouble("visualY");

        VisualCollector visualCollector = new VisualCollector(identifier, collectorId, visualX, visualY);
        visualCollector.prototype = true;

        return visualCollector;
	}

	public boolean isPrototype() {
		return this.prototype;
	}

	private VisualCollector(int identifier, String collectorId, float visualX, float visualY) {
		this.identifier = identifier;
		this.captionInternal = collectorId;
		this.visualX = visualX;
		this.visualY = visualY;
	}
	
	public VisualCollector copy() {
        return new VisualCollector(identifier, captionInternal, visualX, visualY);
    }
	
	public String getBuildingName() {
		return (captionInternal == null) ? null : captionInternal.toLowerCase();
	}

}
