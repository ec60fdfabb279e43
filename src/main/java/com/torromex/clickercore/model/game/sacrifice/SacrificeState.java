/*
 * Holds the sacrifice counters, the altar upgrades and the summaries of sacrificed cities, and
 * moves them to and from JSON and an in-memory backup map. A new instance starts with copies of
 * every altar upgrade from the entity manager. initWithCoder then overlays saved values and merges
 * the loaded upgrades with those defaults by identifier. The imaginary amulet count is held here
 * but is neither encoded nor backed up, so its owner recomputes it. Every setter except
 * setSacrificeAvailable is package-private, so counters are changed from this package.
 */
package com.torromex.clickercore.model.game.sacrifice;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.AltarUpgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SacrificeState {

    /**
     * These keys serve both the JSON archive and the backup map.
     */
    public static final String CDR_TOTAL_SACRIFICES = "total_sacrifices";
    public static final String CDR_AMULETS = "amulets";
    public static final String CDR_AVAILABLE = "sacrifice_available";
    public static final String CDR_UPGRADES = "upgrades";
    public static final String CDR_AMULETS_OVERALL = "amulets_overall";
    public static final String CDR_SACRIFICED_CITIES = "sacrificed_cities";


    private int totalSacrifices;
    private int amulets;
    /**
     * Encoded and decoded, but left out of the backup map.
     */
    private boolean sacrificeAvailable;

    private int amuletsOverall;
    /**
     * Not persisted anywhere in this class; it is valid only after its owner recomputes it.
     */
    private int imaginaryAmulets;
    private List<AltarUpgrade> altarUpgrades = new ArrayList<>();


    /**
     * Package-private so SacrificeManager can append summaries directly; the public getter hands
     * out a copy.
     */
    List<JSONObject> sacrificedCities = new ArrayList<>();


    /**
     * Each default upgrade goes through copy() rather than being shared, and the entity manager
     * must already be available when this runs.
     */
    public SacrificeState() {

        List<AltarUpgrade> entityUpgrades =  Manager.getEntityManager().getAllAltarUpgrades();
        for(AltarUpgrade altarUpgrade : entityUpgrades) {

            this.altarUpgrades.add(altarUpgrade.copy());
        }

        this.sacrificedCities = new ArrayList<>();
    }


    /**
     * Returns false only for a null decoder, leaving all fields untouched. Otherwise missing keys
     * read as 0 or false through the opt methods, and the result is true.
     */
    public boolean initWithCoder(JSONObject decoder) {

        boolean result;

        if (decoder == null) {

            result = false;
        }
        else {

            this.totalSacrifices = decoder.optInt(SacrificeState.CDR_TOTAL_SACRIFICES);
            this.amulets = decoder.optInt(SacrificeState.CDR_AMULETS);
            this.sacrificeAvailable = decoder.optBoolean(SacrificeState.CDR_AVAILABLE);
            this.amuletsOverall = decoder.optInt(SacrificeState.CDR_AMULETS_OVERALL);

            JSONArray sacrificedCitiesArray = decoder.optJSONArray(SacrificeState.CDR_SACRIFICED_CITIES);
            for(int i = 0 ; sacrificedCitiesArray != null && i < sacrificedCitiesArray.length() ; i++) {
                // Summaries are appended to whatever the list already holds, which is empty on a
                // new instance. A non-object element adds null.
                this.sacrificedCities.add(sacrificedCitiesArray.optJSONObject(i));
            }

            JSONArray altarUpgradesDics = decoder.optJSONArray(SacrificeState.CDR_UPGRADES);

            // A local list with the same name as the field; it takes the loaded upgrades first,
            // then the defaults that were not loaded.
            List<AltarUpgrade> altarUpgrades = new ArrayList<>();
            for (int i = 0 ; altarUpgradesDics != null && i < altarUpgradesDics.length() ; i++) {

                JSONObject dictionary = altarUpgradesDics.optJSONObject(i);
                if (dictionary != null) {

                    // Elements that are not objects, or that AltarUpgrade cannot build, are
                    // skipped.
                    AltarUpgrade altarUpgrade = AltarUpgrade.newFromDictionary(dictionary);
                    if (altarUpgrade != null) {

                        altarUpgrades.add(altarUpgrade);
                    }
                }
            }

            // если какие-то улучшения алтаря не сохранились, используем старые
            for (AltarUpgrade altarUpgrade : this.altarUpgrades) {

                boolean foundOld = false;
                for (AltarUpgrade loadedAltarUpgrade : altarUpgrades) {

                    // Loaded upgrades win on a shared identifier. Example: defaults 1, 2 and 3
                    // with saved 1 and 3 produce loaded 1, loaded 3, then default 2.
                    if (loadedAltarUpgrade.getIdentifier() == altarUpgrade.getIdentifier()) {

                        foundOld = true;
                        break;
                    }
                }

                if (!foundOld) {

                    altarUpgrades.add(altarUpgrade);
                }
            }

            // The merged list is empty only when there were neither loaded nor default upgrades;
            // in that case the existing field stays.
            if (altarUpgrades.size() > 0) {

                this.altarUpgrades = altarUpgrades;
            }

            result = true;

        }

        return result;
    }

    // Write out an object to the archive.
    public void encodeWithCoder(JSONObject coder) {

        // Upgrades are written through toDictionary. A JSONException stops the remaining keys from
        // being written and is only logged.
        try {

            coder.put(SacrificeState.CDR_TOTAL_SACRIFICES, this.totalSacrifices);
            coder.put(SacrificeState.CDR_AMULETS, this.amulets);
            coder.put(SacrificeState.CDR_AVAILABLE, this.sacrificeAvailable);
            coder.put(SacrificeState.CDR_AMULETS_OVERALL, this.amuletsOverall);


            JSONArray sacrificedCitiesArray = new JSONArray();
            for(int i = 0 ; i < this.sacrificedCities.size() ; i++) {

                sacrificedCitiesArray.put(this.sacrificedCities.get(i));
            }
            coder.put(SacrificeState.CDR_SACRIFICED_CITIES, sacrificedCitiesArray);

            JSONArray altarUpgrades = new JSONArray();
            for (AltarUpgrade altarUpgrade : this.altarUpgrades) {

                altarUpgrades.put(altarUpgrade.toDictionary());
            }

            coder.put(SacrificeState.CDR_UPGRADES, altarUpgrades);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both lists are placed by reference, so later additions to the live lists also show in the
     * map.
     */
    public Map<String, Object> backupState(){

        Map<String, Object> backupDic = new HashMap<>();

        backupDic.put(CDR_AMULETS, this.amulets);
        backupDic.put(CDR_UPGRADES, this.altarUpgrades);
        backupDic.put(CDR_TOTAL_SACRIFICES, this.totalSacrifices);
        backupDic.put(CDR_AMULETS_OVERALL, this.amuletsOverall);
        backupDic.put(CDR_SACRIFICED_CITIES, this.sacrificedCities);


        return backupDic;
    }

    public void restoreFromBackup(Map<String, Object> backupDic) {

        // Expects all five keys. A missing integer key unboxes null and throws
        // NullPointerException. sacrificeAvailable and the imaginary count are left unchanged.
        this.amulets = (Integer) backupDic.get(CDR_AMULETS);
        this.altarUpgrades = (List<AltarUpgrade>) backupDic.get(CDR_UPGRADES);
        this.totalSacrifices = (Integer) backupDic.get(CDR_TOTAL_SACRIFICES);
        this.amuletsOverall = (Integer) backupDic.get(CDR_AMULETS_OVERALL);
        this.sacrificedCities = (List<JSONObject>) backupDic.get(CDR_SACRIFICED_CITIES);
    }

    public boolean isSacrificeAvailable() {
        return sacrificeAvailable;
    }
    public void setSacrificeAvailable(boolean sacrificeAvailable) {
        this.sacrificeAvailable = sacrificeAvailable;
    }

    public int getAmuletsOverall() {
        return amuletsOverall;
    }
    void setAmuletsOverall(int amuletsOverall) {
        this.amuletsOverall = amuletsOverall;
    }

    public int getTotalSacrifices() {
        return totalSacrifices;
    }
    void setTotalSacrifices(int totalSacrifices) {
        this.totalSacrifices = totalSacrifices;
    }

    public int getAmulets() {
        return amulets;
    }
    void setAmulets(int amulets) {
        this.amulets = amulets;
    }

    public int getImaginaryAmulets() {
        return imaginaryAmulets;
    }
    void setImaginaryAmulets(int imaginaryAmulets) {
        this.imaginaryAmulets = imaginaryAmulets;
    }

    /**
     * Returns a new list, but the elements are shared: SacrificeManager calls sacrifice() on them
     * through this copy and so changes the stored upgrades.
     */
    public List<AltarUpgrade> getAltarUpgrades() {
        return new ArrayList<>(this.altarUpgrades);
    }
    void setAltarUpgrades(List<AltarUpgrade> altarUpgrades) {
        this.altarUpgrades = altarUpgrades;
    }

    /**
     * A copy, so callers cannot add to or remove from the stored summaries.
     */
    public List<JSONObject> getSacrificedCities() {
        return new ArrayList<>(this.sacrificedCities);
    }

}
