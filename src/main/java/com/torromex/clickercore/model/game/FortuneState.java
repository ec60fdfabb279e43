/*
 * Holds the fortune wheel's data in two groups: dynamic fields that are saved, and static fields
 * that FortuneManager.recalculateValues reloads from game defaults. initWithCoder and
 * encodeWithCoder persist only the current probability, the last outcome's id, the video timer and
 * the spin count. After decoding, the outcome list, prices and probability bounds stay null or
 * zero until FortuneManager fills them. The accessors store values as given, with no checks.
 */
package com.torromex.clickercore.model.game;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.FortuneOutcome;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FortuneState {

    /**
     * Keys shared by initWithCoder and encodeWithCoder; changing one breaks loading of existing
     * saves.
     */
    private static final String CDR_P_CURRENT = "probability_current";
    private static final String CDR_OUTCOME = "outcome";
    private static final String CDR_TIME_TO_VIDEO = "time_to_show_video";
    private static final String CDR_SPINS_TOTAL = "spins_counter";

    //region dynamic 
    private double probabilityCurrent;

    /**
     * Last drawn outcome. After a load it comes from a catalog lookup by id, so it can be a
     * different object from the copies held in possibleOutcomes.
     */
    private FortuneOutcome outcome;

    /**
     * Set by FortuneManager.iapJustSucceeded and not persisted, so it is false after a reload.
     */
    private boolean isNeedToShow;

    /**
     * Persisted so FortuneManager's first-spin rule, which excludes Nothing and Sale, applies only
     * once per save.
     */
    private int spinsTotal;
    //endregion

    //region static 
    private double probabilityBase;
    private double probabilityIapMultiplier;
    private double probabilityRestoreMultiplier;
    /**
     * Null until FortuneManager.recalculateValues fills it; it is not saved.
     */
    private List<FortuneOutcome> possibleOutcomes;

    private double respinStarsPrice;
    private double avoidStarsPrice;
    private int buySpinStarsPrice;

    private long timeToShowVideoForSpin;
    private boolean isTimeToShowVideoReady;

    private double probabilityMax;
    private double probabilityMin;
    //endregion

    //region init 

    public static FortuneState initWithCoder(@Nullable JSONObject aDecoder) {
        // Returns null for null input; the FortuneManager constructor then makes a fresh state
        // instead.
        if (aDecoder == null) return null;
        FortuneState self = new FortuneState();
        // A missing key gives NaN, but the FortuneManager constructor replaces the current
        // probability with base for any non-null state anyway.
        self.probabilityCurrent = aDecoder.optDouble(CDR_P_CURRENT);
        // A missing key looks up id 0, and the result may be null.
        self.outcome = Manager.getEntityManager().fortuneOutcomeWithId(aDecoder.optInt(CDR_OUTCOME));
        // A missing key gives 0, which makes isTimeToShowVideoReady true at once.
        self.timeToShowVideoForSpin = aDecoder.optLong(CDR_TIME_TO_VIDEO);
        self.spinsTotal = aDecoder.optInt(CDR_SPINS_TOTAL);
        return self;
    }

    public void encodeWithCoder(@NonNull JSONObject aCoder) throws JSONException {
        aCoder.put(CDR_P_CURRENT, probabilityCurrent);
        // The outcome key is omitted when there is no outcome, so decoding later looks up id 0.
        if(outcome != null) {
            aCoder.put(CDR_OUTCOME, outcome.getIdentifier());
        }
        aCoder.put(CDR_TIME_TO_VIDEO, timeToShowVideoForSpin);
        aCoder.put(CDR_SPINS_TOTAL, spinsTotal);
    }
    //endregion

    //region geters/seters 

    public boolean isTimeToShowVideoReady() {
        // The long timer is compared with 0.001, so this is true exactly when the timer is 0 or
        // negative.
        return (timeToShowVideoForSpin < 0.001);
    }

    public void setIsNeedToShow(boolean aNeed) {
        isNeedToShow = aNeed;
    }

    public double getProbabilityCurrent() {
        return probabilityCurrent;
    }

    public void setProbabilityCurrent(double probabilityCurrent) {
        this.probabilityCurrent = probabilityCurrent;
    }

    public double getProbabilityBase() {
        return probabilityBase;
    }

    public void setProbabilityBase(double probabilityBase) {
        this.probabilityBase = probabilityBase;
    }

    public double getProbabilityIapMultiplier() {
        return probabilityIapMultiplier;
    }

    public void setProbabilityIapMultiplier(double probabilityIapMultiplier) {
        this.probabilityIapMultiplier = probabilityIapMultiplier;
    }

    public double getProbabilityRestoreMultiplier() {
        return probabilityRestoreMultiplier;
    }

    public void setProbabilityRestoreMultiplier(double probabilityRestoreMultiplier) {
        this.probabilityRestoreMultiplier = probabilityRestoreMultiplier;
    }

    public List<FortuneOutcome> getPossibleOutcomes() {
        return possibleOutcomes;
    }

    public void setPossibleOutcomes(List<FortuneOutcome> possibleOutcomes) {
        this.possibleOutcomes = possibleOutcomes;
    }

    public FortuneOutcome getOutcome() {
        return outcome;
    }

    public void setOutcome(FortuneOutcome outcome) {
        this.outcome = outcome;
    }

    public double getRespinStarsPrice() {
        return respinStarsPrice;
    }

    public void setRespinStarsPrice(double respinStarsPrice) {
        this.respinStarsPrice = respinStarsPrice;
    }

    public double getAvoidStarsPrice() {
        return avoidStarsPrice;
    }

    public void setAvoidStarsPrice(double avoidStarsPrice) {
        this.avoidStarsPrice = avoidStarsPrice;
    }

    public void setIsTimeToShowVideoReady(boolean isTimeToShowVideoReady) {
        this.isTimeToShowVideoReady = isTimeToShowVideoReady;
    }

    public long getTimeToShowVideoForSpin() {
        return timeToShowVideoForSpin;
    }

    public void setTimeToShowVideoForSpin(long timeToShowVideoForSpin) {
        this.timeToShowVideoForSpin = timeToShowVideoForSpin;
    }

    public boolean isNeedToShow() {
        return isNeedToShow;
    }

    public int getSpinsTotal() {
        return spinsTotal;
    }

    public void setSpinsTotal(int spinsTotal) {
        this.spinsTotal = spinsTotal;
    }

    public double getProbabilityMax() {
        return probabilityMax;
    }

    public void setProbabilityMax(double probabilityMax) {
        this.probabilityMax = probabilityMax;
    }

    public double getProbabilityMin() {
        return probabilityMin;
    }

    public void setProbabilityMin(double probabilityMin) {
        this.probabilityMin = probabilityMin;
    }

    public int getBuySpinStarsPrice() {
        return buySpinStarsPrice;
    }

    /**
     * Held as int while the respin and avoid prices are double; FortuneManager passes it to
     * buyForStars without a cast.
     */
    public void setBuySpinStarsPrice(int buySpinStarsPrice) {
        this.buySpinStarsPrice = buySpinStarsPrice;
    }
    //endregion
}
