/*
 * Models a leveled achievement. entityFromDictionary builds a plain prototype from setup JSON.
 * copy turns that prototype into the subclass chosen by caption prefix in getByCaptionInternal and
 * recomputes the derived targets. Saved games keep only the identifier and level;
 * newFromDictionary restores an achievement by looking up its prototype in the entity manager,
 * copying it and reapplying the saved level. Subclasses override tick to compare a live game
 * metric with neededCount and call gotAchievement, which notifies, raises the level and recomputes
 * neededCount and peopleAward through updateValues. The lower-cased caption also keys the drawable
 * and string resources used for display.
 */
package com.torromex.clickercore.model.game.entities.achievement;

import android.content.Context;
import android.support.annotation.Nullable;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.core.FastEntityInterface;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base instances serve as prototypes and their tick does nothing, so only the subclass instances
 * produced by copy react to game state.
 */
public class Achievement implements FastEntityInterface<Achievement> {

    private static final String CDR_IDENTIFIER = "identifier";
    private static final String CDR_LEVEL = "level";

    /**
     * Shared by all instances and set up once in the static block. It is the default-locale number
     * format with a space as grouping separator, used only by getDescription.
     */
    private static DecimalFormat decimalFormater;

    protected int identifier;
    protected int level;

    //top level parameters from setupmanager
    protected String captionInternal;
    /**
     * Setup values read into the prototype and carried over by copy. neededCount and peopleAward
     * are derived from these and from level in updateValues.
     */
    private double baseEventCount;
    private double eventCountMultiplier;
    private int maxIconLevel;
    private String gcid;
    private boolean isHidden;
    private People basePeopleAward;
    private double awardMultiplier;

    //variable properties
    protected double neededCount;
    protected double lastCount;
    private float partCompleted;
    private People peopleAward;
    private Date updateDate;

    /**
     * True only on objects made by entityFromDictionary; copy never sets it, so copies stay false.
     */
    private boolean isPrototype;
    private String idInConsole;

    ////////////////
    //  Base Part
    /////////////

    public Achievement() {
    }

    /**
     * The first matching prefix wins and the checks run in this order. For example,
     * ACHIEVEMENT_BUILDINGS_BY_KIND_3 yields AchievementTotalBuildingsOfKind. Any other caption
     * returns null, which also makes copy return null.
     */
    public static Achievement getByCaptionInternal(String captionInternal) {
        if (captionInternal.startsWith("ACHIEVEMENT_TOTAL_PEOPLE")) {
            return new Achievements.AchievementTotalPeople();
        }
        if (captionInternal.startsWith("ACHIEVEMENT_PEOPLE_PER_SECOND")) {
            return new Achievements.AchievementPeoplePerSecond();
        }
        if (captionInternal.startsWith("ACHIEVEMENT_PEOPLE_PER_CLICK")) {
            return new Achievements.AchievementPeoplePerClick();
        }
        if (captionInternal.startsWith("ACHIEVEMENT_BUILDINGS_TOTAL")) {
            return new Achievements.AchievementTotalBuildings();
        }
        if (captionInternal.startsWith("ACHIEVEMENT_BUILDINGS_BY_KIND_")) {
            return new Achievements.AchievementTotalBuildingsOfKind();
        }
        if (captionInternal.startsWith("ACHIEVEMENT_TIME_TOTAL")) {
            return new Achievements.AchievementTotalOnlineTime();
        }
        if (captionInternal.startsWith("ACHIEVEMENT_ARTIFACTS_TOTAL")) {
            return new Achievements.AchievementTotalArtifactCount();
        }
        if (captionInternal.startsWith("ACHIEVEMENT_PPC_TOTAL")) {
            return new Achievements.AchievementTotalPeopleByClick();
        }
        return null;
    }

    @Nullable
    public static Achievement newFromDictionary(JSONObject dictionary) {
        // A missing identifier becomes 0 through optInt. The method returns null when the entity
        // manager has no prototype with that id.
        int identifier = dictionary.optInt(CDR_IDENTIFIER);
        Achievement result;
        Achievement prototype = Manager.getEntityManager().achievementWithId(identifier);

        if (prototype == null) {
            result = null;
        } else {
            // copy builds the subclass instance from the prototype's level. The saved level then
            // replaces it, and updateValues recomputes the targets for that level.
            result = prototype.copy();
            result.level = dictionary.optInt(CDR_LEVEL);
            result.updateValues();
        }

        return result;
    }

    public void tick() {}

    //////////////////
    //  Persistence
    //////////////////

    public JSONObject toDictionary() {
        // Only the id and level are persisted; newFromDictionary rebuilds everything else from the
        // prototype on load.
        JSONObject result = new JSONObject();
        try {
            result.put(CDR_IDENTIFIER, identifier);
            result.put(CDR_LEVEL, level);
        } catch (JSONException e) {
            // A failed put is only printed, so the returned object may lack keys.
            e.printStackTrace();
        }

        return result;
    }

    //////////////
    //  Game Data Manager
    //////////////

    @Override
    public Achievement entityFromDictionary(JSONObject dictionary){

        // Builds a plain Achievement rather than a subclass. Missing keys take the opt defaults: 0
        // for optInt, NaN for optDouble and an empty string for optString.
        Achievement newAchievement = new Achievement();
        newAchievement.captionInternal = dictionary.optString("name");
        newAchievement.identifier = dictionary.optInt("achievement_id");
        newAchievement.baseEventCount = dictionary.optDouble("base_count");
        newAchievement.eventCountMultiplier = dictionary.optDouble("multiplier");
        newAchievement.maxIconLevel = dictionary.optInt("icon_max");
        newAchievement.gcid = dictionary.optString("gcid");
        // Only the value 1 marks the achievement hidden; any other value or a missing key means
        // visible.
        newAchievement.isHidden = dictionary.optInt("hidden") == 1;
        newAchievement.basePeopleAward = new People(dictionary.optDouble("award"));
        newAchievement.awardMultiplier = dictionary.optDouble("award_multiplier");
        newAchievement.idInConsole = dictionary.optString("play_services_id");

        newAchievement.isPrototype = true;

        return newAchievement;
    }

    /**
     * Compounds by level through repeated multiplication: neededCount = baseEventCount ×
     * eventCountMultiplier^level and award = basePeopleAward × awardMultiplier^level. For example,
     * base 100, multiplier 10 and level 2 give a target of 10000. Level 0 leaves the base values
     * unchanged.
     */
    public void updateValues(){

        double cneededCount = baseEventCount;
        People cpeopleAward = new People(basePeopleAward);

        for (int q = 0; q < level; q++){
            cneededCount *= eventCountMultiplier;
            cpeopleAward.setValue(cpeopleAward.getValue() * awardMultiplier);
        }

        // For visible by-kind building achievements above level 0, one multiplier step is swapped
        // for ×25, using double division. For example, base 10, multiplier 2 and level 3 give 10·8
        // = 80, then ×25/2 gives 1000.
        if (this instanceof Achievements.AchievementTotalBuildingsOfKind){
            if ((!isHidden) && (level > 0)) {
                cneededCount *= 25 / eventCountMultiplier;
            }
        }

        this.neededCount = cneededCount;
        this.peopleAward = cpeopleAward;
    }

    /**
     * Copies the setup fields and level onto a fresh subclass instance, then recomputes the
     * derived values. lastCount, updateDate and isPrototype are not carried over. basePeopleAward
     * is assigned by reference, so the copy and the prototype hold the same People object.
     */
    public Achievement copy(){

        Achievement resultAchievement = Achievement.getByCaptionInternal(captionInternal);

        if (resultAchievement == null) {
            resultAchievement = null;
        } else {
            resultAchievement.identifier = identifier;
            resultAchievement.captionInternal = captionInternal;
            resultAchievement.level = level;
            resultAchievement.baseEventCount = baseEventCount;
            resultAchievement.eventCountMultiplier = eventCountMultiplier;
            resultAchievement.maxIconLevel = maxIconLevel;
            resultAchievement.gcid = gcid;
            resultAchievement.isHidden = isHidden;
            resultAchievement.basePeopleAward = basePeopleAward;
            resultAchievement.awardMultiplier = awardMultiplier;
            resultAchievement.idInConsole = idInConsole;

            resultAchievement.updateValues();
        }

        return resultAchievement;
    }

    /**
     * The intent and Manager.gotAchievement run before level is incremented, so they see the
     * pre-increment level and neededCount. Afterwards updateValues moves neededCount to the next
     * target, so one call advances exactly one level.
     */
    protected void gotAchievement(){

        Common.sendIntent("get_achievements");
        Manager.gotAchievement(this);

        level++;
        updateDate = new Date();

        updateValues();
    }
    
    /////////
    // Simple Getters
    ////////

    public People getPeopleAward() {
        return peopleAward;
    }

    public String getCaptionInternal() {
        return captionInternal;
    }

    public double getNeededCount() {
        return neededCount;
    }

    public double getEventCountMultiplier() {
        return eventCountMultiplier;
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public int getLevel() {
        return level;
    }

    //Проверяет, является ли данный объект протипом (пришел из базы).
    @Override
    public boolean isPrototype() {
        return isPrototype;
    }

    public boolean isHidden() {
        return isHidden;
    }

    //Helper for getting achievement icons
    public int getAchievementIconId(Context context) {

        // The resource name is the lower-cased caption. getIdentifier returns 0 when no such
        // drawable exists.
        String identifierInternal = captionInternal.toLowerCase();
        int resourceId = context.getResources().getIdentifier(identifierInternal, "drawable", context.getPackageName());

        return resourceId;
    }

    public String getCaption(Context context) {
        String identifierInternal = captionInternal.toLowerCase();
        int id = context.getResources().getIdentifier(identifierInternal, "string", context.getPackageName());

        String resultName;

        // When no string resource matches the lower-cased caption, that caption itself is shown.
        if (id != 0) {
            resultName = context.getResources().getString(id);
        } else {
            resultName = identifierInternal;
        }

        return resultName;
    }

    /**
     * Builds the target text from neededCount. Common.parsePeople splits the number into a value
     * and a multiplier, the value is formatted with the space-grouped formatter, and a nonzero
     * multiplier is added as a "[n] " prefix. That text fills the <caption>_desc string resource;
     * if the resource is missing, the lower-cased _desc key itself is returned.
     */
    public String getDescription(Context context) {
        String formatInternal = String.format("%s_desc", captionInternal.toLowerCase());

        Common.PeopleStructure needCountStructure = Common.parsePeople(neededCount, true);
        String needPeople = decimalFormater.format(needCountStructure.getValue());

        String result;

        if (needCountStructure.getMultiplier() != 0) {
            result = String.format("[%d] %s", needCountStructure.getMultiplier(), needPeople);
        } else {
            result = String.format(needPeople);
        }

        int id = context.getResources().getIdentifier(formatInternal, "string", context.getPackageName());

        if (id != 0) {
            formatInternal = context.getResources().getString(id, result);
        }

        return formatInternal;
    }

    static {
        // Runs at class load, so the formatter is ready before any getDescription call.
        // setDecimalFormatSymbols is needed because getDecimalFormatSymbols returns a copy, and
        // changing that copy alone would not affect the formatter.
        decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        DecimalFormatSymbols symbols = decimalFormater.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        decimalFormater.setDecimalFormatSymbols(symbols);
    }

    /**
     * Set from the setup key play_services_id and carried over by copy.
     */
    public String getIdInConsole() {
        return idInConsole;
    }

    public void setIdInConsole(String idInConsole) {
        this.idInConsole = idInConsole;
    }
}
