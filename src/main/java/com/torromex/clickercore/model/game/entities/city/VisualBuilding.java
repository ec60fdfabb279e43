/*
 * Holds one building's drawing data from configuration: identifier, name, a visual rectangle, a
 * tap rectangle and a z index. The rectangle getters return clones, so callers can change the
 * result without touching the stored rectangles. compareTo orders buildings by ascending z index,
 * so a sort puts lower layers first.
 */
package com.torromex.clickercore.model.game.entities.city;

import com.torromex.clickercore.model.Rectangle;

import org.json.JSONObject;

/**
 * VisualBuilding contains information about the rectangles to be used in many class for calculations of drawings, etc
 */
public class VisualBuilding implements Comparable<VisualBuilding> {
	
	private int identifier;
	private String visualName;
    private Rectangle visualRectangle;
    private Rectangle tapRectangle;
	
	private int zIndex;
	
	public static VisualBuilding entityFromDictionary(JSONObject dictionary) {
		VisualBuilding visualBuilding = new VisualBuilding();

		visualBuilding.identifier = dictionary.optInt("visual_building_id");
        visualBuilding.visualName = dictionary.optString("name");
        visualBuilding.visualRectangle = Rectangle.entityFromJSON(dictionary.optJSONArray("visual_building_rect"));
        visualBuilding.tapRectangle = Rectangle.entityFromJSON(dictionary.optJSONArray("tap_rect"));
		
		visualBuilding.zIndex = dictionary.optInt("z");
		return visualBuilding;
	}
	
	public int getIdentifier() {
		return this.identifier;
	}
	
	public String getVisualName() {
		return this.visualName;
	}
	
	public Rectangle getVisualRectangle() {
		// The cast is needed because clone is declared to return Object.
		return (Rectangle)visualRectangle.clone();
	}

    public Rectangle getTapRectangle() {
        return (Rectangle)this.tapRectangle.clone();
    }

    public int getZIndex() {
		return this.zIndex;
	}

	@Override
	public int compareTo(VisualBuilding another) {
		// Any building compares as coming before null.
		if(another == null) {
			return -1;
		}
		return this.zIndex - another.zIndex;
	}

}
