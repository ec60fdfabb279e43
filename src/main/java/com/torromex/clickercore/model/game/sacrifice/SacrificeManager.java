/*
 * Runs the sacrifice step of the game. It keeps an "imaginary" amulet count, equal to the banked
 * amulets plus a payout derived from total building levels. On sacrifice it calls sacrifice() on
 * each altar upgrade, updates the counters, banks the imaginary count and archives the local city.
 * Counters and the list of archived-city summaries live in the shared SacrificeState. The full
 * city dictionary goes to a separate file named from the sacrifice count, and
 * restoreSacrificedCity reads it back using the file name recorded in a summary.
 */
package com.torromex.clickercore.model.game.sacrifice;

import android.support.annotation.NonNull;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.AltarUpgrade;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.City;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SacrificeManager {

    /**
     * Joined with the sacrifice count to name each archived city's file, e.g. the third sacrifice
     * writes "sacrificed_city_3".
     */
    private static final String SACRIFICED_CITY_PREFIX = "sacrificed_city_";

    /**
     * Keys of the summary dictionary kept for each sacrificed city; SC_FILE_NAME links a summary
     * to the file holding the full city.
     */
    public static final String SC_IDENTIFIER = "identifier";
    public static final String SC_AMULETS_OVERALL = "amulets_overall";
    public static final String SC_BOUGHT_ARTIFACTS = "bought_artifacts";
    public static final String SC_PPS = "pps";
    public static final String SC_SAVE_DATE = "save_date";
    public static final String SC_BEST_BUILDING = "best_building";
    public static final String SC_TOTAL_BUILDINGS = "buildings_total";
    public static final String SC_FILE_NAME = "file_name";

    private SacrificeState state;

    public SacrificeState getState() {
        return state;
    }

    public SacrificeManager(SacrificeState state) {

        // A null argument gets a fresh SacrificeState, which starts from copies of the default
        // altar upgrades.
        this.state = state == null ? new SacrificeState() : state;

        // SacrificeState never encodes the imaginary count, so it has to be rebuilt here from
        // banked amulets and current buildings.
        this.resetImaginaryAmulets();

    }

    /**
     * Applies a signed delta with no clamping, so the count can go below zero.
     */
    public void changeImaginaryAmulets(int amulets) {

        this.state.setImaginaryAmulets(this.state.getImaginaryAmulets() + amulets);
    }

    /**
     * Drops any deltas added through changeImaginaryAmulets, then broadcasts "amulets_updated" so
     * listeners can refresh.
     */
    public void resetImaginaryAmulets() {
        int amulets = this.state.getAmulets();

        amulets += this.amuletsFromBuildings();
        this.state.setImaginaryAmulets(amulets);

        Common.sendIntent("amulets_updated");
    }

    /**
     * Sums the levels of every building in the game state, divides by the configured
     * buildings-per-amulet and truncates, with a floor of 1. Example: levels totalling 250 with a
     * divisor of 100 give 2; a total of 40 gives 0, which is raised to 1.
     */
    public int amuletsFromBuildings() {
        int buildingsCount = 0;
        for(Building building : Manager.getGameState().getBuildings()) {

            buildingsCount += building.getLevel();
        }

        int amulets = (int)(buildingsCount / Manager.getGameDefaults().getAltarBuildingsForAmulet());

        if (amulets < 1) {
            amulets = 1;
        }

        return amulets;
    }

    /**
     * Order matters: the count goes up before storeSacrificedCity, so the file name and identifier
     * use the new number. amuletsOverall also reads the old banked amulets before they are
     * overwritten.
     */
    public void sacrifice() {

        for (AltarUpgrade altarUpgrade : this.state.getAltarUpgrades()) {

            altarUpgrade.sacrifice();
        }

        this.state.setTotalSacrifices(this.state.getTotalSacrifices() + 1);
        // Example: overall 10, banked 5 and a building payout of 3 give 18.
        this.state.setAmuletsOverall(this.state.getAmuletsOverall() + this.amuletsFromBuildings() + this.state.getAmulets());
        // The new bank includes any deltas applied to the imaginary count, e.g. 5 + 3 + 2 = 10
        // after a delta of 2.
        this.state.setAmulets(this.state.getImaginaryAmulets());

        this.storeSacrificedCity();
    }

    /**
     * Reads the local city's buildings, while amuletsFromBuildings reads the game state's list.
     * Because the comparison is >=, a tie in level picks the later building in iteration order.
     */
    private void storeSacrificedCity() {
        City localCity = Manager.getGameState().getLocalCity();

        Building bestBuilding = null;
        int buildingsCount = 0;

        for(Building building : localCity.getBuildings()) {

            buildingsCount += building.getLevel();

            if (bestBuilding == null || building.getLevel() >= bestBuilding.getLevel()) {

                bestBuilding = building;
            }
        }

        String cityFileName = String.format("%s%d", SACRIFICED_CITY_PREFIX, this.state.getTotalSacrifices());

        try {

            JSONObject sacrificeCityDic = new JSONObject();
            sacrificeCityDic.put(SC_IDENTIFIER, this.state.getTotalSacrifices());
            sacrificeCityDic.put(SC_AMULETS_OVERALL, this.state.getAmuletsOverall());
            sacrificeCityDic.put(SC_BOUGHT_ARTIFACTS, Manager.getGameState().getBoughtArtifacts().size());
            sacrificeCityDic.put(SC_PPS, Manager.getGameState().getPeoplePerSecond().getValue());
            // Milliseconds since the epoch.
            sacrificeCityDic.put(SC_SAVE_DATE, new Date().getTime());
            sacrificeCityDic.put(SC_BEST_BUILDING, bestBuilding.toDictionary());

            sacrificeCityDic.put(SC_TOTAL_BUILDINGS, buildingsCount);
            sacrificeCityDic.put(SC_FILE_NAME, cityFileName);

            // Added straight to the package-visible list, so the summary is encoded with the
            // state.
            this.state.sacrificedCities.add(sacrificeCityDic);

            JSONObject localCityDic = new JSONObject();
            localCityDic.put("data", localCity.toDictionary());

            // A JSONException anywhere in this block is only logged; if it occurs before the
            // summary is added, neither the summary nor the file is saved.
            Manager.saveAddJsonToFile(localCityDic.toString(), cityFileName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString gives an empty file name when the key is absent. Any JSONException while parsing
     * is logged and makes the method return null.
     */
    public City restoreSacrificedCity(@NonNull JSONObject sacrificeCityDictionary) {

        String cityFileName = sacrificeCityDictionary.optString(SacrificeManager.SC_FILE_NAME);

        String fileData = Manager.loadAddJsonFromFile(cityFileName);

        City city = null;

        try {

            JSONObject restoredCityDic = new JSONObject(fileData);

            city = City.newFromDictionary(restoredCityDic);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return city;
    }
}
