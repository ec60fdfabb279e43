/*
 * Models a purchasable artifact. entityFromDictionary builds a plain prototype from setup JSON,
 * and copy turns it into the subclass chosen by caption prefix in getByCaptionInternal. Saved
 * games keep only the identifier and the revoke date, as seconds in JSON and milliseconds in the
 * field; newFromDictionary rebuilds the rest from the entity manager's prototype. isAvailable
 * checks the requirement lists against completed achievement levels and already bought artifacts
 * in the game state. The lower-cased caption gives the name and description string resource ids.
 */
package com.torromex.clickercore.model.game.entities.artifacts;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.core.FastEntityInterface;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Artifact implements FastEntityInterface<Artifact> {

    private static final String CDR_IDENTIFIER = "identifier";
    private static final String CDR_REVOKE_DATE = "revoke_date";

    private int identifier;
    private int level;
    protected String captionInternal;
    /**
     * This field is null when the setup has no required_achievements array, and isAvailable treats
     * null as no requirement.
     */
    private List<Pair<Integer,Integer>> requiredAchievementsDics; // идентификатор - уровень
    private List<Integer> requiredArtifactsIds;
    private boolean isAvailable;
    private People peoplePrice;
    private String needsText;
    private int starsPrice;

    /**
     * Held in milliseconds; toDictionary writes it out as seconds.
     */
    private long revokeDate;
    /**
     * Held in milliseconds. Any value above 100 sets isActive, both in entityFromDictionary and in
     * copy.
     */
    private long actionTime;
    private boolean isActive;

    /**
     * Stays false unless a subclass sets it.
     */
    protected boolean isMultiusable = false;
    protected double power;

    private boolean isPrototype;

    //////////////
    //   Base Part
    /////////////

    public Artifact() {

    }

    /**
     * The first matching prefix wins, so order matters. ARTIFACT_PPS_BY_BUILDINGS_COUNT is tested
     * before ARTIFACT_PPS_BY_BUILDING, which is also its prefix; swapping the two would turn
     * count-based artifacts into per-building ones. An unknown caption returns null.
     */
    public static Artifact getByCaptionInternal(String captionInternal) {
        if (captionInternal.startsWith("ARTIFACT_PPS_SIMPLE")) {
            return new Artifacts.ArtifactSimplePPS();
        }
        if (captionInternal.startsWith("ARTIFACT_PPS_BY_BUILDINGS_COUNT")) {
            return new Artifacts.ArtifactTotalBuildingCountPPS();
        }
        if (captionInternal.startsWith("ARTIFACT_PPS_BY_BUILDING")) {
            return new Artifacts.ArtifactBuildingPPS();
        }
        if (captionInternal.startsWith("ARTIFACT_PPS_BY_ARTIFACTS_COUNT")) {
            return new Artifacts.ArtifactTotalArtifactCountPPS();
        }
        if (captionInternal.startsWith("ARTIFACT_BG_PPS_BY_TOTAL_PPS")) {
            return new Artifacts.ArtifactBackgroundPPS();
        }
        if (captionInternal.startsWith("ARTIFACT_BONUS_PROBABILITY")) {
            return new Artifacts.ArtifactBonusProbability();
        }
        if (captionInternal.startsWith("ARTIFACT_PPC_SIMPLE")) {
            return new Artifacts.ArtifactSimplePPC();
        }
        if (captionInternal.startsWith("ARTIFACT_CATACLYSM_SUPRESSOR")) {
            return new Artifacts.ArtifactCataclysmSupressor();
        }
        // Both cataclysm prefixes produce the same ArtifactCataclysmSupressor class.
        if (captionInternal.startsWith("ARTIFACT_CATACLYSM_SHIELD")) {
            return new Artifacts.ArtifactCataclysmSupressor();
        }
        if (captionInternal.startsWith("ARTIFACT_PPC_BY_PPS")) {
            return new Artifacts.ArtifactPPCByPPS();
        }
        if (captionInternal.startsWith("ARTIFACT_CHEST")) {
            return new Artifacts.ArtifactChest();
        }
        if (captionInternal.startsWith("ARTIFACT_BONUS_X3")) {
            return new Artifacts.ArtifactX3Multiplier();
        }
        if (captionInternal.startsWith("ARTIFACT_BONUS_X7")) {
            return new Artifacts.ArtifactX7Multiplier();
        }
        if (captionInternal.startsWith("ARTIFACT_BONUS_ALL")) {
            return new Artifacts.ArtifactBonusMultiplier();
        }
        if (captionInternal.startsWith("ARTIFACT_PERMANENT_DECREASE_REMOVER")) {
            return new Artifacts.ArtifactPermanentDecreaseRemover();
        }
        if (captionInternal.startsWith("ARTIFACT_BANK_PPS")) {
            return new Artifacts.ArtifactBankPPS();
        }
        if (captionInternal.startsWith("ARTIFACT_BANK_CAPACITY")) {
            return new Artifacts.ArtifactBankCapacity();
        }
        if (captionInternal.startsWith("ARTIFACT_HEAT_MULTIPLIER_MAX")) {
            return new Artifacts.ArtifactHeatMultiplierMax();
        }
        if (captionInternal.startsWith("ARTIFACT_BUILDINGS_SPEED")) {
            return new Artifacts.ArtifactBuildingConstructionSpeed();
        }
        return null;
    }

    /**
     * The identifier picks the prototype and copy builds the subclass. revoke_date is converted
     * from seconds to milliseconds; for example, 1.5 becomes 1500.
     */
    public static Artifact newFromDictionary(JSONObject dictionary) {

        Artifact result;

        int identifier = dictionary.optInt(CDR_IDENTIFIER);
        Artifact prototype = Manager.getEntityManager().artifactWithId(identifier);
        result = prototype.copy();
        result.setRevokeDate((long)(dictionary.optDouble(CDR_REVOKE_DATE) * 1000));

        return result;
    }

    //////////////////
    //  Persistence
    //////////////////

    public JSONObject toDictionary() {
        JSONObject result = new JSONObject();
        try {
            result.put(CDR_IDENTIFIER, identifier);
            // Dividing by 1000.0 writes milliseconds as fractional seconds, the inverse of the
            // ×1000 in newFromDictionary.
            result.put(CDR_REVOKE_DATE, revokeDate / 1000.0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    //////////////
    //  Game Data Manager
    //////////////

    @Override
    public Artifact entityFromDictionary(JSONObject dictionary){

        // The prototype is a plain Artifact; the subclass is chosen only later, in copy.
        Artifact artifact = new Artifact();

        artifact.identifier = dictionary.optInt("artifact_id");
        artifact.captionInternal = dictionary.optString("name");

        // If the array is absent, requiredArtifactsIds stays null. An entry that is not an integer
        // makes getInt throw; the error is printed and the entry is skipped.
        JSONArray requiredArtefactsJson = dictionary.optJSONArray("required_artifacts");
        if (requiredArtefactsJson != null) {
            artifact.requiredArtifactsIds = new ArrayList<>();

            for (int i = 0; i < requiredArtefactsJson.length(); i++) {

                try {
                    artifact.requiredArtifactsIds.add(requiredArtefactsJson.getInt(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONArray requiredAchievementJson = dictionary.optJSONArray("required_achievements");
        if (requiredAchievementJson != null) {
            artifact.requiredAchievementsDics = new ArrayList<>();

            for (int i = 0; i < requiredAchievementJson.length(); i++) {

                // An entry that is not an object leaves pair null and is skipped. An object
                // missing id or lvl gets 0 for that value.
                JSONObject pair = null;
                try {
                    pair = requiredAchievementJson.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (pair != null) {
                    int key = pair.optInt("id");
                    int value = pair.optInt("lvl");

                    Pair<Integer, Integer> pairObject = new Pair<>(key, value);
                    artifact.requiredAchievementsDics.add(pairObject);
                }
            }
        }

        artifact.peoplePrice = new People(Common.parseCoolDoubleString(dictionary.optString("price")));
        artifact.starsPrice = dictionary.optInt("price_stars");
        artifact.power = dictionary.optDouble("power");
        // action_time is converted from seconds to milliseconds. For example, 30 gives 30000, so
        // isActive is true, while 0 gives false. A missing key yields NaN, and casting NaN to long
        // gives 0.
        artifact.actionTime = (long)(dictionary.optDouble("action_time") * 1000);
        artifact.level = dictionary.optInt("level");
        artifact.isActive = artifact.actionTime > 100;

        artifact.isPrototype = true;

        return artifact;
    }

    /**
     * Copies the setup fields onto a fresh subclass instance and recomputes isActive. The
     * requirement lists and peoplePrice are assigned by reference, so the copy shares them with
     * the prototype. revokeDate and isPrototype are not copied, so a copy starts with revokeDate 0
     * and isPrototype false. For an unknown caption the method logs and returns null.
     */
    public Artifact copy(){

        Artifact artifact = Artifact.getByCaptionInternal(this.captionInternal);

        if (artifact == null) {
            Log.d("Artifact", "Caption not found: " + this.captionInternal);
            artifact = null;
        } else {
            artifact.identifier = this.identifier;
            artifact.captionInternal = this.captionInternal;
            artifact.requiredArtifactsIds = this.requiredArtifactsIds;
            artifact.requiredAchievementsDics = this.requiredAchievementsDics;
            artifact.peoplePrice = this.peoplePrice;
            artifact.starsPrice = this.starsPrice;
            artifact.power = this.power;
            artifact.actionTime = this.actionTime;
            artifact.isActive = artifact.actionTime > 100;
            artifact.level = this.level;
        }

        return artifact;
    }

    /**
     * Does nothing in the base class.
     */
    public void applyEffect() {

    }

    // Available once every required achievement has reached its level and every required artifact is bought.
    public boolean isAvailable() {

        // A null list is treated as empty, so an artifact with no requirements is available. Each
        // required achievement must be present among the completed achievements under its id, at
        // or above the required level. The first unmet requirement returns false at once.
        for (Pair<Integer,Integer> requirement : requiredAchievementsDics != null ? requiredAchievementsDics : new ArrayList<Pair<Integer,Integer>>()) {

            int achievementIdentifier = requirement.first;
            int achievementLevel = requirement.second;

            Achievement currentAchievement = Manager.getGameState().getCompletedAchievements().get(achievementIdentifier);

            if (currentAchievement != null) {
                if (currentAchievement.getLevel() < achievementLevel) {
                    return false;
                }
            } else {
                return false;
            }
        }

        for (Integer requiredArtifactId : requiredArtifactsIds != null ? requiredArtifactsIds : new ArrayList<Integer>()) {
            // Each required artifact id must already be bought; the first one not found returns
            // false.
            Artifact artifact = Manager.getGameState().getBoughtArtifact(requiredArtifactId);
            if (artifact == null) {
                return false;
            }
        }

        return true;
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

    public boolean isActive() {
        return isActive;
    }

    /**
     * Stored as long milliseconds but returned widened to double.
     */
    public double getRevokeDate() {
        return revokeDate;
    }

    public void setRevokeDate(long revokeDate) {
        this.revokeDate = revokeDate;
    }

    public long getActionTime() {
        return actionTime;
    }

    public boolean isMultiusable() {
        return isMultiusable;
    }

    public String getCaptionInternal() {
        return captionInternal;
    }

    public People getPeoplePrice() {
        return peoplePrice;
    }

    public int getStarsPrice() {
        return starsPrice;
    }

    /**
     * The base class returns 0, which Android treats as no resource.
     */
    public int getIconId() {
        return 0;
    }

    public int getLevel() {
        return level;
    }

    public int getNameId(Context context) {

        Resources r = context.getResources();
        // Returns 0 when no string resource named after the lower-cased caption exists.
        return r.getIdentifier(this.getCaptionInternal().toLowerCase(), "string", context.getPackageName());
    }

    public int getDescId(Context context) {

        Resources r = context.getResources();
        // The resource name is the lower-cased caption plus _desc; for example, ARTIFACT_CHEST
        // gives artifact_chest_desc. Returns 0 when no such resource exists.
        return r.getIdentifier(String.format("%s_desc", this.getCaptionInternal().toLowerCase()), "string", context.getPackageName());
    }
}
