/*
 * Callback for being told that a building's upgrade has completed.
 */
package com.torromex.clickercore.model.game.entities.city;

public interface BuildingDelegate {
    void buildingFinishedUpgrading(Building building);
}
