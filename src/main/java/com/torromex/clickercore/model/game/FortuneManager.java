/*
 * Runs a fortune wheel over a FortuneState: it fills the outcome list from the entity catalog,
 * reloads prices and probability settings from game defaults, and draws weighted random outcomes.
 * spinWheel refreshes those values, applies the restore multiplier to the current probability, and
 * then draws. buyRespin draws again after a stars purchase and raises the respin price. The
 * isSpinForStars flag, set by buySpinWithStars or resetTimeToShowVideoForSpin, keeps Nothing
 * outcomes out until spinWheel clears it, and the very first spin never yields Nothing or Sale.
 */
package com.torromex.clickercore.model.game;

import android.support.annotation.Nullable;
import android.util.Log;

import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.FortuneOutcome;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FortuneManager {

    private static final String LOG_TAG = FortuneManager.class.getSimpleName();
    /**
     * Catalog ids 1 through this value are tried when the outcome list is built; any id the
     * catalog lacks is skipped, so the list can hold fewer entries.
     */
    private static final int MAX_OUTCOMES = 8;

    private FortuneState state;
    private Random random = new Random();

    /**
     * Cleared at the end of each spinWheel but not by buyRespin, so a respin drawn while it is set
     * also skips Nothing.
     */
    private boolean isSpinForStars;

    public FortuneManager(FortuneState aState) {
        state = aState;
        // A null argument becomes a fresh state whose current probability is 0; recalculateValues
        // then raises it to base through its below-0.01 rule.
        if (state == null) {
            state = new FortuneState();
        }

        recalculateValues();
        if (aState != null) {
            // A restored state's saved current probability is overwritten with base here, after
            // recalculateValues has loaded base from the defaults.
            state.setProbabilityCurrent(state.getProbabilityBase());
        }
    }

    public void recalculateValues() {
        //Possible outcomes разворачиваем
        if (state.getPossibleOutcomes() == null) {
            List<FortuneOutcome> outcomes = new ArrayList<>(MAX_OUTCOMES);
            for (int i = 1; i <= MAX_OUTCOMES; i++) {
                FortuneOutcome outcome = Manager.getEntityManager().fortuneOutcomeWithId(i);
                if (outcome != null) {
                    outcomes.add(outcome.copy());
                }
            }
            state.setPossibleOutcomes(outcomes);
        }

        //Respin
        state.setRespinStarsPrice(Manager.getGameDefaults().getFortuneWheelRespinStars());
        state.setAvoidStarsPrice(Manager.getGameDefaults().getFortuneWheelAvoidStars());
        // The buy-spin price is taken from the respin default too. All these prices are reset on
        // every call, so the respin price raised by buyRespin lasts only until the next spinWheel.
        state.setBuySpinStarsPrice(Manager.getGameDefaults().getFortuneWheelRespinStars());

        //Probability
        Map<String, Double> probabilityDic = Manager.getGameDefaults().getFortuneWheelProbabilityDic();
        // Values are unboxed from Map<String, Double>, so a missing key throws
        // NullPointerException here.
        state.setProbabilityBase(probabilityDic.get("base"));
        state.setProbabilityIapMultiplier(probabilityDic.get("iap_mp"));
        state.setProbabilityRestoreMultiplier(probabilityDic.get("restore_mp"));
        state.setProbabilityMax(probabilityDic.get("max"));
        state.setProbabilityMin(probabilityDic.get("min"));

        double probabilityCurrent = state.getProbabilityCurrent();
        // Any value below 0.01, including the 0 of a new state, falls back to base.
        if (probabilityCurrent < 0.01) {
            state.setProbabilityCurrent(state.getProbabilityBase());
        }
    }

    //region main logic 

    @Nullable
    public FortuneOutcome spinWheel() {
        recalculateValues();
        // The defaults are refreshed first, so the restore multiplier and clamping below use the
        // current max and min.
        loosenCurrentValues();

        FortuneOutcome outcome = innerSpinWheel();
        isSpinForStars = false;
        return outcome;
    }

    @Nullable
    private FortuneOutcome innerSpinWheel() {
        //probability
        state.setSpinsTotal(state.getSpinsTotal() + 1);

        List<FortuneOutcome> outcomes = state.getPossibleOutcomes();
        double probabilitySum = 0;
        for (FortuneOutcome outcome : outcomes) {
            if (skipOutcome(outcome)) continue;
            double probability = outcome.getProbability();
            probabilitySum += probability;
        }

        // randomInt lies in 0..9999, so rand lies in [0, 0.9999 × sum]. Example: sum 2.0 and
        // randomInt 5000 give rand 1.0; with probabilities 0.5, 1.0, 0.5 the running value goes
        // 0.5 then -0.5, so the second outcome wins.
        int randomInt = random.nextInt(Integer.MAX_VALUE) % 10000;
        double rand = probabilitySum * (double) randomInt * 0.0001;

        //search outcome
        for (FortuneOutcome outcome : outcomes) {
            if (skipOutcome(outcome)) continue;
            double probability = outcome.getProbability();
            rand -= probability;

            if (rand < 0) {
                state.setOutcome(outcome);
                outcome.decreaseProbability();
                return outcome;
            }
        }
        // Reached when no eligible outcome brings rand below zero, for example an empty list or
        // eligible probabilities that are all 0.
        return null;
    }

    private boolean skipOutcome(FortuneOutcome aOutcome) {
        // Only the first spin ever made excludes both Nothing and Sale; later spins exclude
        // Nothing only while isSpinForStars is set.
        if (state.getSpinsTotal() == 1) {
            return aOutcome.getKind() == FortuneOutcome.OutcomeKind.Nothing || aOutcome.getKind() == FortuneOutcome.OutcomeKind.Sale;
        } else {
            if (isSpinForStars) {
                return aOutcome.getKind() == FortuneOutcome.OutcomeKind.Nothing;
            }
            return false;
        }
    }

    public void updatePossibleOutcomes() {
        // Removal uses equals on the last drawn outcome. If no entry matches, nothing is removed
        // and the list grows by one; the added catalog copy may duplicate an existing kind.
        List<FortuneOutcome> outcomes = new ArrayList<>(state.getPossibleOutcomes());
        outcomes.remove(state.getOutcome());

        FortuneOutcome newOutcome = Manager.getEntityManager().getAllFortuneOutcomes().get(random.nextInt(Manager.getEntityManager().getAllFortuneOutcomes().size())).copy();
        outcomes.add(newOutcome);

        state.setPossibleOutcomes(new ArrayList<>(outcomes));
    }
    //endregion

    //region respin 

    public void buyRespin(final Block<FortuneOutcome> aBlock) {
        // The double price is truncated to int for the purchase.
        Manager.getGameManager().buyForStars((int) state.getRespinStarsPrice(), new Block<Void>() {
            @Override
            public void onSuccess(Void aSuccess) {
                // A respin skips recalculateValues and loosenCurrentValues but still counts toward
                // spinsTotal.
                FortuneOutcome outcome = innerSpinWheel();
                // The price grows geometrically per respin, for example 10 then 20 then 40 with a
                // multiplier of 2, until recalculateValues resets it.
                state.setRespinStarsPrice(state.getRespinStarsPrice() * Manager.getGameDefaults().getFortuneWheelRespinStartMultiplier());
                if (aBlock != null) {
                    aBlock.onSuccess(outcome);
                }
            }

            @Override
            public void onFail(Exception exception) {
                // On failure the callback receives the error.
                Log.e(LOG_TAG, "Buy respin fail:", exception);
                if (aBlock != null) {
                    aBlock.onFail(exception);
                }
            }
        });
    }
    //endregion

    //region buy spin 

    public void buySpinWithStars(final Block<Void> aBlock) {
        Manager.getGameManager().buyForStars(state.getBuySpinStarsPrice(), new Block<Void>() {
            @Override
            public void onSuccess(Void aSuccess) {
                isSpinForStars = true;//чтобы не выпадал исход Nothing
                if (aBlock != null) {
                    aBlock.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception exception) {
                Log.e(LOG_TAG, "Buy spin with stars fail:", exception);
                if (aBlock != null) {
                    aBlock.onFail(exception);
                }
            }
        });
    }
    //endregion

    //region probability 

    /**
     * IAP прошел успешно
     */
    public void iapJustSucceeded() {
        // The result is clamped to the range from min to max. Example: current 0.3 with an IAP
        // multiplier of 2 and max 0.5 gives 0.6, which is cut to 0.5.
        state.setProbabilityCurrent(state.getProbabilityCurrent() * state.getProbabilityIapMultiplier());
        if (state.getProbabilityCurrent() > state.getProbabilityMax()) {
            state.setProbabilityCurrent(state.getProbabilityMax());
        }
        if (state.getProbabilityCurrent() < state.getProbabilityMin()) {
            state.setProbabilityCurrent(state.getProbabilityMin());
        }
        // The flag is only set here; it is stored in the state for readers of isNeedToShow.
        state.setIsNeedToShow(true);
    }

    private void loosenCurrentValues() {
        // Applied once per spinWheel, with the same clamping to min and max as iapJustSucceeded.
        state.setProbabilityCurrent(state.getProbabilityCurrent() * state.getProbabilityRestoreMultiplier());
        if (state.getProbabilityCurrent() > state.getProbabilityMax()) {
            state.setProbabilityCurrent(state.getProbabilityMax());
        }
        if (state.getProbabilityCurrent() < state.getProbabilityMin()) {
            state.setProbabilityCurrent(state.getProbabilityMin());
        }
    }

    public void tickWithDt(long aDt) {
        // The timer counts down past zero without a floor; FortuneState.isTimeToShowVideoReady
        // reports true once it is at or below 0.
        state.setTimeToShowVideoForSpin(state.getTimeToShowVideoForSpin() - aDt);
    }

    public void resetTimeToShowVideoForSpin() {
        // Also sets isSpinForStars, so the next spin after the timer restarts excludes Nothing.
        isSpinForStars = true;
        state.setTimeToShowVideoForSpin(Manager.getGameDefaults().getFortuneTimeToShowVideo());
    }
    //endregion

}
