/*
 * Holds a fixed label position with an identifier and the name of the building it belongs to, read
 * from a configuration dictionary. Instances built by entityFromDictionary are marked as
 * prototypes, while copy and the public constructor give non-prototype instances. The building
 * name is returned in lowercase, or null when it is absent.
 */
package com.torromex.clickercore.model.game.entities.city;

import org.json.JSONObject;

public class LevelLabel {

    private final String captionInternal;
    public final int identifier;
    public final float visualX, visualY;
    private boolean prototype;

    public static LevelLabel entityFromDictionary(JSONObject dictionary) {
        if (dictionary == null)
            return null;

        int identifier = dictionary.optInt("level_label_id");
        float x = (float) dictionary.optDouble("visualX");
        float y = (float) dictionary.optDouble("visualY");
        String name = dictionary.optString("building_name");

        LevelLabel building = new LevelLabel(identifier, x, y, name);
        building.prototype = true;

        return building;
    }

    public boolean isPrototype() {
        return this.prototype;
    }

    public String getBuildingName() {
        return (captionInternal == null) ? null : captionInternal.toLowerCase();
    }

    public LevelLabel(int identifier, float visualX, float visualY, String buildingName) {
        this.identifier = identifier;
        this.visualX = visualX;
        this.visualY = visualY;
        this.captionInternal = buildingName;
    }

    public LevelLabel copy() {
        return new LevelLabel(identifier, visualX, visualY, captionInternal);
    }
}
