/*
 * Models an altar upgrade in two forms: a catalog prototype parsed by entityFromDictionary, and a
 * player-owned instance built by newFromDictionary, which copies the prototype with the same
 * identifier and then sets its saved level. Each instance holds a committed level and an imaginary
 * level that increaseUpgradeLevel and decreaseUpgradeLevel move; sacrifice commits the imaginary
 * level and resetImaginaryStats throws it away. The getImaginary* methods price and rate the
 * pending level for display, while applyEffect and toDictionary read only the committed level.
 * applyEffect writes its result into the game state shared through Manager.
 */
package com.torromex.clickercore.model.game;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;

import org.json.JSONException;
import org.json.JSONObject;

public class AltarUpgrade {

    /**
     * Keys written by toDictionary; newFromDictionary reads the same "identifier" and "level"
     * names as literals, so a rename must change both places.
     */
    private static final String CDR_IDENTIFIER = "identifier";
    private static final String CDR_LEVEL = "level";

    /**
     * Kind codes matched by applyEffect's switch; any other kind value gets only the shared PPS
     * update and no kind-specific effect.
     */
    public static final int ENUM_ALTAR_UPGRADE_KIND_NONE = 0;
    public static final int ENUM_ALTAR_UPGRADE_KIND_BUILDING = 1;
    public static final int ENUM_ALTAR_UPGRADE_KIND_BANK = 2;
    public static final int ENUM_ALTAR_UPGRADE_KIND_CPS = 3;


    private int identifier;
    private String caption;
    private double basePriceMultiplier;
    private double basePowerMultiplier;
    private double baseAmuletsPrice;
    private double basePower;

    private boolean prototype;
    private int kind;
    private int level;

    /**
     * Pending level the player is editing before a commit; it starts equal to level and only
     * diverges through increaseUpgradeLevel or decreaseUpgradeLevel.
     */
    private int imaginaryLevel;

    @Nullable
    public static AltarUpgrade entityFromDictionary(@Nullable JSONObject dict) {
        if (dict == null) return null;
        AltarUpgrade result = new AltarUpgrade();
        // Missing keys do not throw: optInt gives 0, optString gives an empty string, and
        // optDouble gives NaN, which then flows into every price and power formula.
        result.identifier = dict.optInt("upgrade_id");
        result.caption = dict.optString("name");
        result.baseAmuletsPrice = dict.optDouble("amulets_price");
        result.basePriceMultiplier = dict.optDouble("price_mp");
        result.basePowerMultiplier = dict.optDouble("power_mp");
        result.basePower = dict.optDouble("base_power");
        result.kind = dict.optInt("kind");
        // copy() does not carry this flag over, so instances made by newFromDictionary report
        // false from isPrototype.
        result.prototype = true;
        return result;
    }

    /**
     * Making instance for real upgrade
     */
    @Nullable
    public static AltarUpgrade newFromDictionary(@Nullable JSONObject dict) {
        if (dict == null) return null;
        int id = dict.optInt("identifier");
        // The lookup result is dereferenced with no null check, so the entity manager must already
        // hold a prototype with this id before saved upgrades are loaded.
        AltarUpgrade result = Manager.getEntityManager().altarUpgradeWithId(id).copy();
        result.level = dict.optInt("level");
        // copy() set imaginaryLevel from the prototype's level, so it is realigned here to the
        // level just loaded.
        result.imaginaryLevel = result.level;
        return result;
    }

    public int getIdentifier() {
        return identifier;
    }

    public boolean isPrototype() {
        return prototype;
    }

    public int getKind() {
        return kind;
    }

    public int getLevel() {
        return level;
    }

    public int getImaginaryLevel() {
        return imaginaryLevel;
    }

    public double getImaginaryUpgradePower() {
        return upgradePowerForLevel(imaginaryLevel);
    }

    public int getImaginaryAmuletsPrice() {
        return amuletsPriceForLevel(imaginaryLevel);
    }

    public int getImaginaryNextLevelAmuletsPrice() {
        return amuletsPriceForLevel(imaginaryLevel+1);
    }

    public int getUpgradeImageId(@NonNull Context context) {
        if(caption != null) {
            // The resource name comes from the lowercased caption plus a suffix, so a caption
            // "Fire" looks up drawable "fire_icon"; getIdentifier returns 0 when no such drawable
            // exists.
            String idString = String.format("%s_icon", caption.toLowerCase());
            return context.getResources().getIdentifier(idString, "drawable", context.getPackageName());
        }
        return 0;
    }

    public String getUpgradeDesc(@NonNull Context context) {
        if(caption == null) return "";
        String idString = String.format("%s_desc", caption.toLowerCase());
        int stringId = context.getResources().getIdentifier(idString, "string", context.getPackageName());
        // A missing string resource gives id 0, and that case returns an empty string instead of
        // calling getString.
        return stringId == 0 ? "" : context.getString(stringId);

    }

    public void increaseUpgradeLevel() {
        imaginaryLevel++;
    }

    public void decreaseUpgradeLevel() {
        imaginaryLevel--;
    }


    /**
     * Приносит жертву: воображаемый уровень становится истинным
     */
    public void sacrifice() {
        // Only the committed level feeds applyEffect and toDictionary, so imaginary changes have
        // no game effect and are not saved until this runs.
        level = imaginaryLevel;
    }

    /**
     * Установка воображаемого уровня в истинный
     */
    public void resetImaginaryStats() {
        imaginaryLevel = level;
    }

    /**
     * Использование в эффекте алтаря
     */
    public void applyEffect() {
        double percentPowerMultiplier = Manager.getGameDefaults().getAltarBonusFactor();
        // Power shrinks as level grows and is floored at 0.1. Example: basePower 1,
        // basePowerMultiplier 1, factor 0.5, level 4 gives 1/(0.5 + 0.5*2 + 1) = 0.4, and level 0
        // gives 1/1.5 ≈ 0.667.
        double power = Math.max(0.1, 1/ (basePower * percentPowerMultiplier + basePowerMultiplier * percentPowerMultiplier * Math.sqrt(level) + 1.0));
        Log.i("level", "" + level);
        Log.i("power", "" + power);

        // This adds to the stored altar PPS rather than replacing it, so each call adds level
        // times the per-level percentage again.
        Manager.getGameState().setAltarPowerPPS(new People(Manager.getGameState().getAltarPowerPPS().getValue() + level * Manager.getGameDefaults().getAltarPercentagePerLevel()));

        switch (kind) {
            case ENUM_ALTAR_UPGRADE_KIND_NONE:

                break;
            case ENUM_ALTAR_UPGRADE_KIND_BANK:
                // 2 - power turns the shrinking power into a growing multiplier: a power of 0.4
                // stores 1.6. Unlike the PPS line above, this replaces the previous value.
                Manager.getGameState().setAltarPowerBankPPS(new People(1.0 - power + 1.0 ));
                break;
            case ENUM_ALTAR_UPGRADE_KIND_CPS:
                // Same 2 - power value scaled by the PPC bonus factor. With power 0.4 and a factor
                // of 10 it stores 16.
                Manager.getGameState().setAltarAdditionalPPC(new People( (1.0 - power + 1.0) * Manager.getGameDefaults().getAltarPPCBonusK()));
                Log.i("cps", "" + Manager.getGameState().getAltarAdditionalPPC().getValue());
                break;
            case ENUM_ALTAR_UPGRADE_KIND_BUILDING:
                // Lowers the additional building multiplier by (next multiplier - power). With
                // next 1.0 and power 0.4 it drops by 0.6, and each call subtracts again.
                Manager.getGameState().setAdditionalBuildingSpeedMultiplier(Manager.getGameState().getAdditionalBuildingSpeedMultiplier() - (Manager.getGameState().getNextBuildingSpeedMultiplier() - power));
                break;

        }


    }

    @NonNull
    public JSONObject toDictionary() {
        JSONObject result = new JSONObject();
        try {
            result.put(CDR_IDENTIFIER, identifier);
            result.put(CDR_LEVEL, level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @NonNull
    public AltarUpgrade copy() {
        AltarUpgrade result = new AltarUpgrade();
        result.identifier = identifier;
        result.caption = caption;
        result.baseAmuletsPrice = baseAmuletsPrice;
        result.basePriceMultiplier = basePriceMultiplier;
        result.basePowerMultiplier = basePowerMultiplier;
        result.basePower = basePower;
        result.kind = kind;
        // level itself is not copied and stays 0 in the copy, while imaginaryLevel takes the
        // source's level. newFromDictionary then overwrites both.
        result.imaginaryLevel = level;
        return result;
    }

    private double upgradePowerForLevel(int level) {
        // Level 0 gives 0; otherwise the result grows with the square root of level. Example:
        // basePower 2, multiplier 3, level 4 gives 2 + 3*2 = 8.
        return level == 0 ? 0 : basePower + basePowerMultiplier * Math.sqrt(level);
    }


    private int amuletsPriceForLevel(int level) {
        // Exponential growth truncated to int. Example: baseAmuletsPrice 10, basePriceMultiplier
        // 0.5, level 2 gives 10*e^1 ≈ 27.18, which becomes 27.
        return level == 0 ? 0 : (int) (baseAmuletsPrice * Math.exp(level * basePriceMultiplier));
    }
}
