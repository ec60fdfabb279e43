/*
 * Models one outcome of a fortune spin loaded from JSON and what getting it does.
 * entityFromDictionary reads the outcome's angle, width and probabilities and picks an OutcomeKind
 * and icon from its name string. probability starts at the base value, and each
 * decreaseProbability call scales it by the respin multiplier. applyEffect then acts on game state
 * through Manager, either installing a timed shop sale or multiplying the player's total, and copy
 * yields an outcome with the same definition but with probability back at its base.
 */
package com.torromex.clickercore.model.game.entities;

import android.support.annotation.DrawableRes;
import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.shop.ShopSale;

import java.util.Date;

import org.json.JSONObject;

public class FortuneOutcome {

    private static final String LOG_TAG = FortuneOutcome.class.getSimpleName();
    private static final String FORTUNE_NOTHING = "R_OUTCOME_NOTHING";
    private static final String FORTUNE_SALE = "R_OUTCOME_SALE";
    private static final String FORTUNE_SMALL_MONEY = "R_OUTCOME_SMALL_MONEY";
    private static final String FORTUNE_MIDDLE_MONEY = "R_OUTCOME_MIDDLE_MONEY";
    private static final String FORTUNE_BIG_MONEY = "R_OUTCOME_BIG_MONEY";

    /**
     * Numeric codes for outcome kinds; None marks a name that matched no known outcome, while
     * Nothing is a recognized outcome with no effect.
     */
    public enum OutcomeKind {

        None(0),
        Nothing(1),
        Sale(2),
        SmallMoney(3),
        MiddleMoney(4),
        BigMoney(5);

        private final int value;

        OutcomeKind(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }

    }

    private int identifier;
    private String imageName;
    @DrawableRes
    private int icon;
    private String caption;
    private String details;
    private boolean isBad;
    private OutcomeKind kind;
    private float angle;
    /**
     * Current weight of this outcome; it starts equal to baseProbability, and afterwards only
     * decreaseProbability changes it.
     */
    private double probability;
    private String captionInternal;
    private double baseProbability;
    private double power;
    private boolean isCanBeDoubled;
    private boolean isPrototype;
    private double width;
    private double respinProbabilityMultiplier;

    public static FortuneOutcome entityFromDictionary(JSONObject dictionary) {
        FortuneOutcome fortuneOutcome = new FortuneOutcome();
        fortuneOutcome.identifier = dictionary.optInt("outcome_id");
        fortuneOutcome.captionInternal = dictionary.optString("name");
        // Unlike respin_p_mp below, base_p, angle, width and power have no explicit default, so a
        // missing key reads as NaN under org.json's optDouble.
        fortuneOutcome.baseProbability = dictionary.optDouble("base_p");

        // Without the key the multiplier is 1.0, so decreaseProbability leaves this outcome's
        // probability unchanged.
        if (dictionary.has("respin_p_mp")) {
            fortuneOutcome.respinProbabilityMultiplier = dictionary.optDouble("respin_p_mp");
        } else {
            fortuneOutcome.respinProbabilityMultiplier = 1.0;
        }

        fortuneOutcome.angle = (float)dictionary.optDouble("angle");
        fortuneOutcome.width = dictionary.optDouble("width");
        fortuneOutcome.power = dictionary.optDouble("power");
        fortuneOutcome.probability = fortuneOutcome.baseProbability;
        fortuneOutcome.isPrototype = true;
        
        // The name string chooses the kind and, for the four paying outcomes, an icon; Nothing and
        // unknown names keep icon 0, and unknown names become None.
        switch (fortuneOutcome.captionInternal) {
            case FORTUNE_NOTHING:
                fortuneOutcome.kind = OutcomeKind.Nothing;
                break;

            case FORTUNE_SALE:
                fortuneOutcome.icon = R.drawable.roulette_item_sale;
                fortuneOutcome.kind = OutcomeKind.Sale;
                break;

            case FORTUNE_SMALL_MONEY:
                fortuneOutcome.icon = R.drawable.roulette_item_money_paper;
                fortuneOutcome.kind = OutcomeKind.SmallMoney;
                break;

            case FORTUNE_MIDDLE_MONEY:
                fortuneOutcome.icon = R.drawable.roulette_item_coin;
                fortuneOutcome.kind = OutcomeKind.MiddleMoney;
                break;
            case FORTUNE_BIG_MONEY:
                fortuneOutcome.icon = R.drawable.roulette_item_coins;
                fortuneOutcome.kind = OutcomeKind.BigMoney;
                break;
            default:
                fortuneOutcome.kind = OutcomeKind.None;
                break;
        }

        return fortuneOutcome;
    }

    /**
     * Multiplies rather than subtracts, so calls compound: base 0.2 with multiplier 0.5 gives 0.1
     * after one call and 0.05 after two; a multiplier above 1 raises it instead.
     */
    public void decreaseProbability() {
        this.probability *= this.respinProbabilityMultiplier;
    }

    /**
     * Only Sale and the three money kinds change state; Nothing, None and any other kind just log.
     */
    public void applyEffect() {
        switch (this.kind) {
            case Sale:
                ShopSale sale = new ShopSale();
                sale.setStartDate(new Date());
                // The end date is the start plus getFortuneVideoSaleTime counted in milliseconds,
                // as Date.getTime is; the sale's power is fixed at 0.5 for every fortune sale.
                sale.setEndDate(new Date(sale.getStartDate().getTime() + Manager.getGameDefaults().getFortuneVideoSaleTime()));
                sale.setPower(0.5);
                Manager.getShopManager().setSale(sale);
                // Sent only after setSale, so whatever handles prices_updated finds the new sale
                // already in place.
                Common.sendIntent("prices_updated");
                Log.d(LOG_TAG, "Sale!");
                break;
            case SmallMoney: {
                // Reads the total, scales it and writes it back: a total of 1000 becomes 1250
                // here, 1500 for MiddleMoney and 1750 for BigMoney.
                People money = Manager.getGameState().getPeopleTotal();
                money = money.multiply(1.25);
                Manager.getGameState().setPeopleTotal(money);
                Log.d(LOG_TAG, "Add small money");
                break;
            }
            case MiddleMoney: {
                People money = Manager.getGameState().getPeopleTotal();
                money = money.multiply(1.5);
                Manager.getGameState().setPeopleTotal(money);
                Log.d(LOG_TAG, "Add middle money");
                break;
            }
            case BigMoney: {
                People money = Manager.getGameState().getPeopleTotal();
                money = money.multiply(1.75);
                Manager.getGameState().setPeopleTotal(money);
                Log.d(LOG_TAG, "Add big money");
                break;
            }
            default:
                Log.d(LOG_TAG, "Make nothing");
        }
    }

    /**
     * Copies the definition fields but resets probability to baseProbability, dropping any
     * decreases made on this instance; isPrototype stays false on the copy.
     */
    public FortuneOutcome copy() {
        FortuneOutcome outcome = new FortuneOutcome();
        outcome.identifier = this.identifier;
        outcome.captionInternal = this.captionInternal;
        outcome.baseProbability = this.baseProbability;
        outcome.respinProbabilityMultiplier = this.respinProbabilityMultiplier;
        outcome.power = this.power;
        outcome.probability = outcome.baseProbability;
        outcome.kind = this.kind;
        outcome.width = this.width;
        outcome.angle = this.angle;
        outcome.icon = this.icon;
        return outcome;
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getImageName() {
        return imageName;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public String getCaption() {
        return caption;
    }

    public String getDetails() {
        return details;
    }

    public OutcomeKind getKind() {
        return kind;
    }

    public float getAngle() {
        return angle;
    }

    public double getProbability() {
        return probability;
    }

    public String getCaptionInternal() {
        return captionInternal;
    }

    public double getBaseProbability() {
        return baseProbability;
    }

    public double getRespinProbabilityMultiplier() {
        return respinProbabilityMultiplier;
    }

    public double getPower() {
        return power;
    }

    public boolean isPrototype() {
        return isPrototype;
    }

    public double getWidth() {
        return width;
    }

}
