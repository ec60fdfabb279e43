/*
 * Groups the concrete artifact kinds, each a nested subclass of Artifact whose applyEffect reads
 * the shared GameState from Manager and writes a boosted value back, using the inherited power
 * field as its strength. Most effects add power times a current or next-level figure to an
 * "additional" field, while the bonus and background kinds scale an existing multiplier or time.
 * Several kinds also raise each Building's displaying PPS so the per-building figures match the
 * added total. A few set isMultiusable in their constructor or override isAvailable and the icon,
 * name or description lookups.
 */
package com.torromex.clickercore.model.game.entities.artifacts;

import android.content.Context;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.city.Building;

public class Artifacts {

    /**
     * Adds a share of the next-level PPC to the bonus PPC. With power 0.1 and a next PPC of 50,
     * additional PPC grows by 5.
     */
    public static class ArtifactSimplePPC extends Artifact {

        @Override
        public void applyEffect() {
            GameState state = Manager.getGameState();
            state.setAdditionalPPC(state.getAdditionalPPC().sum(Manager.getGameState().getNextPPC().multiply(power)));
        }

        @Override
        public int getIconId() {
            // Only the exact caption "ARTIFACT_PPC_SIMPLE_1" gets the simple icon; every other
            // tier of this kind falls through to the generic PPC icon.
            if (getCaptionInternal().equals("ARTIFACT_PPC_SIMPLE_1")) {
                return R.drawable.artifact_ppc_simple;
            }

            return R.drawable.artifact_ppc;
        }

        @Override
        public int getDescId(Context context) {
            return R.string.artifact_ppc_simple_desc;
        }
    }

    public static class ArtifactSimplePPS extends Artifact {

        @Override
        public void applyEffect() {
            GameState state = Manager.getGameState();
            // The total bonus uses the state's next-level PPS, while the loop below uses each
            // building's own current PPS, so the displayed per-building numbers rise in step with
            // the total.
            state.setAdditionalPPS(state.getAdditionalPPS().sum(state.getNextPPS().multiply(power)));

            for (Building building : state.getBuildings()) {
                building.setDisplayingPPS(building.getDisplayingPPS().sum(building.getPeoplePerSecond().multiply(power)));
            }
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_pps_simple;
        }
    }

    /**
     * Boosts only the building whose identifier is encoded at the end of the caption, by power
     * times that building's current PPS.
     */
    public static class ArtifactBuildingPPS extends Artifact {

        @Override
        public void applyEffect() {
            // The last underscore-separated part after the prefix must be all digits and names the
            // building, as in getIconId: "ARTIFACT_PPS_BY_BUILDING_1_5" gives building 5. Anything
            // else makes parseInt throw NumberFormatException.
            String[] parts = captionInternal.replace("ARTIFACT_PPS_BY_BUILDING_", "").split("_");
            int index = Integer.parseInt(parts[parts.length - 1]);

            // The first building with a matching identifier is boosted and the loop stops there;
            // if none matches, the artifact has no effect.
            for (Building building : Manager.getGameState().getBuildings()) {
                if (building.getIdentifier() == index) {
                    Manager.getGameState().setAdditionalPPS(Manager.getGameState().
                            getAdditionalPPS().sum(building.getPeoplePerSecond().multiply(power)));
                    building.setDisplayingPPS(building.getDisplayingPPS().sum(building.getPeoplePerSecond().multiply(power)));
                    break;
                }
            }
        }

        @Override
        public int getIconId() {
            String temp = getCaptionInternal().replace("ARTIFACT_PPS_BY_BUILDING_", "");
            // Takes the second part after the prefix, so the caption needs at least two
            // underscore-separated parts. For "ARTIFACT_PPS_BY_BUILDING_1_5" this yields "5", and
            // because 5 is greater than 4 the extra icon is chosen.
            String buildingId = temp.split("_")[1];

            int id = Integer.parseInt(buildingId);

            if (id > 4)
                return R.drawable.artifact_extra_by_building;
            return R.drawable.artifact_pps_by_building;
        }
    }

    public static class ArtifactTotalBuildingCountPPS extends Artifact {

        @Override
        public void applyEffect() {
            GameState state = Manager.getGameState();

            // Sums building levels into a double. With levels 3 and 5 and power 2, the total PPS
            // rises by 16 and the two buildings show 6 and 10 more.
            double result = 0;
            for (Building building : state.getBuildings()) {
                result += building.getLevel();
            }
            state.setAdditionalPPS(state.getAdditionalPPS().sum(power * result));

            for (Building building : state.getBuildings()) {
                building.setDisplayingPPS(building.getDisplayingPPS().sum(power * building.getLevel()));
            }
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_pps_by_buildings_count;
        }
    }

    public static class ArtifactTotalArtifactCountPPS extends Artifact {

        @Override
        public void applyEffect() {
            GameState state = Manager.getGameState();
            // The count is read at the moment the effect is applied, so the bonus depends on how
            // many artifacts are in the bought list at that point.
            double result = (double) state.getBoughtArtifacts().size();

            state.setAdditionalPPS(state.getAdditionalPPS().sum(power * result));
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_pps_by_artifacts_count;
        }
    }

    public static class ArtifactBackgroundPPS extends Artifact {

        @Override
        public void applyEffect() {
            GameState state = Manager.getGameState();
            // Scales multiplicatively, so power 0.25 multiplies the current value by 1.25, and a
            // second application compounds to about 1.56.
            state.setBackgroundPeopleMultiplier(state.getBackgroundPeopleMultiplier() * (1 + power));
        }

    }

    public static class ArtifactBonusProbability extends Artifact {

        @Override
        public void applyEffect() {
            GameState state = Manager.getGameState();

            // Both bonus chances are scaled by the same factor, so their ratio to each other is
            // unchanged.
            state.setBonusX3Probability(state.getBonusX3Probability() * (1 + power));
            state.setBonusX7Probability(state.getBonusX7Probability() * (1 + power));
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_bonus_probability;
        }
    }

    public static class ArtifactPPCByPPS extends Artifact {

        @Override
        public void applyEffect() {
            GameState state = Manager.getGameState();
            // Adds power to the current value rather than multiplying it, so repeated artifacts
            // stack linearly.
            state.setPowerPPCByPPS(state.getPowerPPCByPPS() + power);
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_ppc_by_pps;
        }
    }

    public static class ArtifactCataclysmSupressor extends Artifact {
        @Override
        public void applyEffect() {

        }
    }

    public static class ArtifactX3Multiplier extends Artifact {

        @Override
        public void applyEffect() {
            GameState state = Manager.getGameState();
            // Multiplies the duration by power itself, not by 1 + power, and truncates to long. A
            // time of 30000 with power 1.5 becomes 45000.
            state.setBonusX3Time((long) (state.getBonusX3Time() * power));
        }
    }

    public static class ArtifactX7Multiplier extends Artifact {

        @Override
        public void applyEffect() {
            GameState state = Manager.getGameState();
            state.setBonusX7Time((long) (state.getBonusX7Time() * power));
        }
    }

    public static class ArtifactBonusMultiplier extends Artifact {

        @Override
        public void applyEffect() {
            GameState state = Manager.getGameState();
            // Applies the same scaling as the two single-bonus kinds to both durations at once.
            state.setBonusX3Time((long) (state.getBonusX3Time() * power));
            state.setBonusX7Time((long) (state.getBonusX7Time() * power));
        }
    }

    public static class ArtifactPermanentDecreaseRemover extends Artifact {

        public ArtifactPermanentDecreaseRemover() {
            // Can be bought and applied more than once.
            isMultiusable = true;
        }

        @Override
        public boolean isAvailable() {
            GameState state = Manager.getGameState();
            // Offered only while the permanent PPS multiplier has dropped below 0.99, so a value
            // at or near 1 hides this artifact.
            return state.getPermanentPPSDecreaseMultiplier() < 0.99;
        }

        @Override
        public void applyEffect() {
            Manager.getGameManager().resetPermanentPPSDecrease();
        }
    }

    public static class ArtifactChest extends Artifact {

        public ArtifactChest() {
            isMultiusable = true;
        }

        @Override
        public void applyEffect() {
            // The chest contents are decided by the game manager; this class only passes its power
            // on.
            Manager.getGameManager().giveChestWithPower(power);
        }
    }

    public static class ArtifactBankPPS extends Artifact {

        @Override
        public void applyEffect() {
            double currentPower = Manager.getGameState().getBankPPSLevel();
            // Only raises the bank PPS level, never lowers it. Power is truncated, so with a
            // current level of 2 and power 3.7 the level becomes 3; with level 3 and power 3
            // nothing changes.
            if(currentPower < power) Manager.getGameState().setBankPPSLevel((int) power);
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_bank_pps;
        }

        @Override
        public int getNameId(Context context) {
            return R.string.artifact_bank_pps;
        }

        @Override
        public int getDescId(Context context) {
            return R.string.artifact_bank_pps_desc;
        }
    }

    public static class ArtifactBankCapacity extends Artifact {

        @Override
        public void applyEffect() {
            // Adds power times the next-level bank capacity to the extra capacity. With power 0.5
            // and a next capacity of 200, it adds 100.
            Manager.getGameState().setAdditionalBankCapacity(Manager.getGameState().getAdditionalBankCapacity().sum(Manager.getGameState().getNextBankCapacity().multiply(power)));
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_bank_capacity;
        }

        @Override
        public int getNameId(Context context) {
            return R.string.artifact_bank_capacity;
        }

        @Override
        public int getDescId(Context context) {
            return R.string.artifact_bank_capacity_desc;
        }
    }

    public static class ArtifactHeatMultiplierMax extends Artifact {

        @Override
        public void applyEffect() {
            // The increment is scaled by the game default maximum, not the current one, so each
            // copy adds the same amount. With a default of 5 and power 0.2, that is 1.
            Manager.getGameState().setNextHeatMultiplierMax(Manager.getGameState().getNextHeatMultiplierMax() + power * Manager.getGameDefaults().getHeatMultiplierMax());
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_heat_multiplier_max;
        }
    }

    public static class ArtifactBuildingConstructionSpeed extends Artifact {

        @Override
        public void applyEffect() {
            // Subtracts, so the extra multiplier goes down by power times the next multiplier. A
            // next multiplier of 1.0 with power 0.1 lowers it by 0.1.
            Manager.getGameState().setAdditionalBuildingSpeedMultiplier(
                    Manager.getGameState().getAdditionalBuildingSpeedMultiplier() - power * Manager.getGameState().getNextBuildingSpeedMultiplier());
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_building_time;
        }
    }

    public static class ArtifactShield extends Artifact {

        public ArtifactShield() {
            // Reusable and always offered, because isAvailable returns true without checking any
            // state.
            isMultiusable = true;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_shield;
        }
    }
}
