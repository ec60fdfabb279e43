/*
 * Reads a JSON configuration file once, in the constructor, and turns each array under its
 * "collections" object into entities stored in per-type maps keyed by each entity's identifier.
 * Callers then read those entities one at a time through the ...WithId lookups or as fresh list
 * snapshots of a whole map. Nothing after the constructor writes to the maps, so the loaded data
 * stays fixed for the life of the instance. If the config path is null or the file cannot be
 * parsed, every map stays empty.
 */
package com.torromex.clickercore.model.core;

import android.util.Log;

import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.helpers.StringHelper;
import com.torromex.clickercore.model.game.AltarUpgrade;
import com.torromex.clickercore.model.game.entities.DailyReward;
import com.torromex.clickercore.model.game.entities.FortuneOutcome;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.Collector;
import com.torromex.clickercore.model.game.entities.city.LevelLabel;
import com.torromex.clickercore.model.game.entities.city.VisualBuilding;
import com.torromex.clickercore.model.game.entities.city.VisualCollector;
import com.torromex.clickercore.model.shop.ShopItem;
import com.torromex.clickercore.model.shop.ShopSale;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each new instance re-reads and re-parses the config file, so constructing a second manager
 * repeats all of this work rather than sharing the first one's maps.
 */
public class EntityManager {

    private static final String LOG_TAG = EntityManager.class.getSimpleName();

    /**
     * Identifier-keyed stores filled only by the constructor; because put overwrites, a later
     * entry with an identifier already present replaces the earlier one.
     */
    private Map<Integer, Building> buildings = new HashMap<>();
    private Map<Integer, Collector> collectors = new HashMap<>();
    private Map<Integer, Achievement> achievements = new HashMap<>();
    private Map<Integer, Artifact> artifacts = new HashMap<>();
    private Map<Integer, DailyReward> rewards = new HashMap<>();
    private Map<Integer, VisualBuilding> visualBuildings = new HashMap<>();
    private Map<Integer, LevelLabel> levelLabels = new HashMap<>();
    private Map<Integer, VisualCollector> visualCollectors = new HashMap<>();
    private Map<Integer, FortuneOutcome> fortuneOutcomes = new HashMap<>();

    /**
     * Same pattern as above; shop items can also be found by purchase name through getShopItem.
     */
    private Map<Integer, ShopItem> shopItems = new HashMap<>();
    private Map<Integer, ShopSale> shopSales = new HashMap<>();
    private Map<Integer, AltarUpgrade> altarUpgrades = new HashMap<>();

    public EntityManager() {
        // A null path skips all loading, so every lookup returns null and every list getter
        // returns an empty list.
        String pathToConfig = ClickerCoreApplication.getPathToConfig();
        if (pathToConfig != null) {
            File jsonFile = new File(pathToConfig);
            JSONObject configJson;
            JSONObject collections;

            // Any failure while reading or parsing the file is printed and the constructor returns
            // early, leaving the same empty state as a null path.
            try {
                configJson = StringHelper.toJsonObject(jsonFile);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Every entity array lives under this single object; each block below reads one named
            // array from it.
            collections = configJson.optJSONObject("collections");

            //Buildings
            {
                JSONArray buildingsCollection = collections.optJSONArray("buildings");

                // Each element is parsed inside its own try, so one bad element, for example a
                // non-object at index 2 of 5, is logged and skipped while the other four are still
                // stored.
                for (int i = 0; i < buildingsCollection.length(); ++i) {
                    try {
                        JSONObject buildingJSON = buildingsCollection.getJSONObject(i);
                        // Buildings, achievements, artifacts and collectors are built by calling
                        // entityFromDictionary on a fresh instance; the other types in this
                        // constructor use static factories instead.
                        Building building = new Building().entityFromDictionary(buildingJSON);
                        // Two buildings that both parse to identifier 7 leave only the later one
                        // in the map.
                        buildings.put(building.getIdentifier(), building);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Buildings from JSON fail", e);
                    }
                }
            }

            //Achievements
            {
                JSONArray achievementsCollection = collections.optJSONArray("achievements");

                for (int i = 0; i < achievementsCollection.length(); ++i) {
                    try {
                        JSONObject achievementJSON = achievementsCollection.getJSONObject(i);
                        Achievement achievement = new Achievement().entityFromDictionary(achievementJSON);
                        achievements.put(achievement.getIdentifier(), achievement);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Achievement from JSON fail", e);
                    }
                }
            }

            //Artifacts
            {
                JSONArray artifactsCollection = collections.optJSONArray("artifacts");

                for (int i = 0; i < artifactsCollection.length(); ++i) {

                    try {
                        JSONObject artifactJSON = artifactsCollection.getJSONObject(i);
                        Artifact artifact = new Artifact().entityFromDictionary(artifactJSON);
                        artifacts.put(artifact.getIdentifier(), artifact);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Artifact from JSON fail", e);
                    }
                }
            }

            //Collectors
            {
                JSONArray collectorsCollection = collections.optJSONArray("collectors");

                for (int i = 0; i < collectorsCollection.length(); ++i) {
                    try {
                        JSONObject collectorJSON = collectorsCollection.getJSONObject(i);
                        Collector collector = new Collector().entityFromDictionary(collectorJSON);
                        collectors.put(collector.getIdentifier(), collector);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Collector from JSON fail", e);
                    }
                }
            }

            //Daily Rewards
            {
                // Daily rewards come from the "daily_rewards" key and are keyed by their own
                // identifier, not by their position in the array.
                JSONArray rewardsCollection = collections.optJSONArray("daily_rewards");

                for (int i = 0; i < rewardsCollection.length(); ++i) {
                    try {
                        DailyReward reward = DailyReward.entityFromDictionary(rewardsCollection.getJSONObject(i));
                        rewards.put(reward.getIdentifier(), reward);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Daily rewards from JSON fail", e);
                    }
                }
            }

            {
                //Visual Buildings
                JSONArray visualBuildingsCollection = collections.optJSONArray("visual_buildings_android");
                // Visual buildings, level labels, visual collectors and shop items are read from
                // keys ending in "_android" rather than from the plain names.
                for (int i = 0; i < visualBuildingsCollection.length(); ++i) {
                    try {
                        VisualBuilding vb = VisualBuilding.entityFromDictionary(visualBuildingsCollection.getJSONObject(i));
                        visualBuildings.put(vb.getIdentifier(), vb);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Visual buildings from JSON fail", e);
                    }
                }

                //Level Labels
                JSONArray levelLabelsCollection = collections.optJSONArray("level_labels_android");
                for (int i = 0; i < levelLabelsCollection.length(); ++i) {
                    try {
                        LevelLabel ll = LevelLabel.entityFromDictionary(levelLabelsCollection.getJSONObject(i));
                        // A null label from the factory is dropped rather than stored; visual
                        // collectors and fortune outcomes use the same check below.
                        if (ll != null) {
                            levelLabels.put(ll.identifier, ll);
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Level labels from JSON fail", e);
                    }
                }

                //Visual Collectors
                JSONArray visualCollectorsCollection = collections.optJSONArray("visual_collectors_android");
                // For a missing "visual_collectors_android" key optJSONArray returns null, and
                // this check then leaves the map empty instead of looping.
                if (visualCollectorsCollection != null) {
                    for (int i = 0; i < visualCollectorsCollection.length(); ++i) {
                        try {
                            VisualCollector vc = VisualCollector.entityFromDictionary(visualCollectorsCollection.getJSONObject(i));
                            if (vc != null) {
                                visualCollectors.put(vc.identifier, vc);
                            }
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "Visual collector from JSON fail", e);
                        }
                    }
                }
            }

            //Shop Items
            {
                JSONArray shopItemsJsonArray = collections.optJSONArray("shop_items_android");

                // Shop items are keyed by identifier here; getShopItem searches the same values by
                // purchase name instead.
                for (int i = 0; i < shopItemsJsonArray.length(); i++) {
                    try {
                        ShopItem item = ShopItem.entityFromDictionary(shopItemsJsonArray.getJSONObject(i));
                        shopItems.put(item.getIdentifier(), item);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Shop items from JSON fail", e);
                    }
                }
            }

            //Shop Sales
            {
                JSONArray salesJsonArray = collections.optJSONArray("shop_sales");

                for (int i = 0; i < salesJsonArray.length(); i++) {
                    try {
                        ShopSale sale = ShopSale.entityFromDictionary(salesJsonArray.getJSONObject(i));
                        shopSales.put(sale.getIdentifier(), sale);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Shop sales from JSON fail", e);
                    }
                }
            }

            //Fortune Outcomes
            {
                JSONArray fortuneCollectionJSON = collections.optJSONArray("fortune_outcomes");

                for (int i = 0; i < fortuneCollectionJSON.length(); i++) {
                    try {
                        FortuneOutcome fortuneCollection = FortuneOutcome.entityFromDictionary(fortuneCollectionJSON.getJSONObject(i));
                        if (fortuneCollection != null) {
                            fortuneOutcomes.put(fortuneCollection.getIdentifier(), fortuneCollection);
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Fortune Upgrades from JSON fail", e);
                    }
                }
            }

            //Altar Upgrades
            {
                JSONArray altarUpgradesJsonArray = collections.optJSONArray("altar_upgrades");

                // The null test in the loop condition lets a missing "altar_upgrades" key end the
                // loop before its first pass.
                for (int i = 0; altarUpgradesJsonArray != null && i < altarUpgradesJsonArray.length(); i++) {
                    // optJSONObject yields null instead of throwing for a non-object element, so
                    // this block needs no JSONException handler; whatever the factory returns is
                    // stored only when it is non-null.
                    AltarUpgrade upgrade = AltarUpgrade.entityFromDictionary(altarUpgradesJsonArray.optJSONObject(i));
                    if (upgrade != null) {
                        altarUpgrades.put(upgrade.getIdentifier(), upgrade);
                    }
                }
            }
        }
    }

    /**
     * The lookups below box the int into an Integer key and return null when no entity was loaded
     * under that identifier.
     */
    public Building buildingWithId(int identifier) {
        return buildings.get(identifier);
    }
    public Collector collectorWithId(int identifier) {
        return collectors.get(identifier);
    }
    public Artifact artifactWithId(int identifier) {
        return artifacts.get(identifier);
    }
    public Achievement achievementWithId(int identifier) {
        return achievements.get(identifier);
    }
    public DailyReward dailyRewardWithId(int identifier) {
        return rewards.get(identifier);
    }

    public VisualBuilding visualBuildingWithId(int identifier) {
        return visualBuildings.get(identifier);
    }

    public VisualCollector visualCollectorWithId(int identifier) {
        return visualCollectors.get(identifier);
    }

    public LevelLabel levelLabelWithId(int identifier) {
        return levelLabels.get(identifier);
    }

    public ShopItem shopItemWithId(int shopItemId){
        return shopItems.get(shopItemId);
    }

    public AltarUpgrade altarUpgradeWithId(int identifier) {
        return altarUpgrades.get(identifier);
    }

    public FortuneOutcome fortuneOutcomeWithId(int identifier) {
        return fortuneOutcomes.get(identifier);
    }

    // Getters for collections of entities

    public List<Building> getBuildings() {
        // Builds a new list on every call, so callers may add, remove or sort it without touching
        // the map, though the entities inside are the same shared objects. Order follows HashMap
        // iteration, not the order in the config file.
        return new ArrayList<>(buildings.values());
    }

    public List<VisualBuilding> getVisualBuildings() { return new ArrayList<>(visualBuildings.values());}

    public List<Achievement> getAchievements() {
        return new ArrayList<>(achievements.values());
    }

    public List<Artifact> getArtifacts() {
        return new ArrayList<>(artifacts.values());
    }

    public List<Collector> getCollectors() {
        return new ArrayList<>(collectors.values());
    }

    public List<DailyReward> getDailyRewards() {
        return new ArrayList<>(rewards.values());
    }

    public List<ShopItem> getAllShopItems(){
        return new ArrayList<>(shopItems.values());
    }

    public List<ShopSale> getAllShopSales(){
        return new ArrayList<>(shopSales.values());
    }

    public List<AltarUpgrade> getAllAltarUpgrades(){
        return new ArrayList<>(altarUpgrades.values());
    }

    public List<FortuneOutcome> getAllFortuneOutcomes() {return new ArrayList<>(fortuneOutcomes.values()); }

    /**
     * Linear search by purchase name over a fresh snapshot of all shop items; each call copies the
     * whole collection before scanning it.
     */
    public ShopItem getShopItem(String itemName) {
        if (itemName != null) {
            List<ShopItem> shopItems;

            shopItems = getAllShopItems();

            for (ShopItem item : shopItems) {
                // Returns the first match in map iteration order, so if two items share a purchase
                // name, which one is returned does not follow config order.
                if (item.getIapName().equals(itemName)) {
                    return item;
                }
            }
        }

        // Reached for a null name or when no item's purchase name matches.
        return null;
    }
}
