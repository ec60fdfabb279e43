/*
 * Replaces City's getters so that population, stars, buildings and bank values are read live from
 * the game state instead of from the inherited fields, and toDictionary therefore saves the
 * player's current state. Methods that read the fields directly, such as the rob calculations,
 * still see the inherited fields.
 */
package com.torromex.clickercore.model.game.entities.city;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;

import java.util.List;

public class LocalCity extends City {

    public People getPeopleTotal() {
        return Manager.getGameState().getPeopleTotal();
    }

    public People getPeoplePerSecond() {
        return Manager.getGameState().getPeoplePerSecond();
    }

    public List<Building> getBuildings() {
        return Manager.getGameState().getBuildings();
    }

    public int getStars() {
        return Manager.getGameState().getStars();
    }

    public People getBankPeopleCollected() {
        return Manager.getGameState().getBankCurrent();
    }

    public People getBankPPS() {
        return Manager.getGameState().getBankPPS();
    }

    public People getBankPeopleMax() {
        // The bank maximum is the game state's bank capacity.
        return Manager.getGameState().getBankCapacity();
    }
}
