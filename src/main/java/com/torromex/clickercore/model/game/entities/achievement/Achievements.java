/*
 * Concrete achievement kinds. Each overrides tick to read one game-state metric through Manager,
 * compare it with neededCount, call gotAchievement when the target is reached, and then store the
 * reading in lastCount. The test is reading > neededCount - 0.1, so a reading equal to the target
 * also counts. gotAchievement runs at most once per tick, so a metric far past several targets
 * climbs one level per tick.
 */
package com.torromex.clickercore.model.game.entities.achievement;

import android.content.Context;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

public class Achievements {

    public static class AchievementTotalPeople extends Achievement {

        @Override
        public void tick() {

            double currentPeopleCount = Manager.getGameState().getPeopleTotal().getValue();

            // For example, with neededCount 1000 a reading of 999.95 passes and 999.9 does not,
            // because the comparison is strictly greater than 999.9.
            if (currentPeopleCount > neededCount - 0.1) {
                gotAchievement();
            }

            lastCount = currentPeopleCount;
        }
    }

    public static class AchievementPeoplePerClick extends Achievement {

        @Override
        public void tick() {

            double currentPPClick = Manager.getGameState().getPeoplePerClick().getValue();

            if (currentPPClick > neededCount - 0.1) {
                gotAchievement();
            }

            lastCount = currentPPClick;
        }
    }

    public static class AchievementPeoplePerSecond extends Achievement {

        @Override
        public void tick() {

            double currentPPSecond = Manager.getGameState().getPeoplePerSecond().getValue();

            if (currentPPSecond > neededCount - 0.1) {
                gotAchievement();
            }

            lastCount = currentPPSecond;
        }
    }

    public static class AchievementTotalBuildings extends Achievement {

        @Override
        public void tick() {

            double currentBuildingsCount = 0;

            // Adds up each building's level rather than counting building objects.
            for (Building building : Manager.getGameState().getBuildings()) {
                currentBuildingsCount += building.getLevel();
            }

            if (currentBuildingsCount > neededCount - 0.1) {
                gotAchievement();
            }

            lastCount = currentBuildingsCount;
        }
    }

    public static class AchievementTotalBuildingsOfKind extends Achievement {

        @Override
        public void tick() {

            // The building id is the caption suffix; for example, ACHIEVEMENT_BUILDINGS_BY_KIND_4
            // gives 4. A non-numeric suffix makes parseInt throw NumberFormatException on every
            // tick.
            int idBaseBuilding = Integer.parseInt(captionInternal.replace("ACHIEVEMENT_BUILDINGS_BY_KIND_", ""));

            double currentBuildingsCount = 0;

            for (Building building : Manager.getGameState().getBuildings()) {
                // Only buildings whose identifier equals that suffix add their levels to the
                // count.
                if (building.getIdentifier() == idBaseBuilding) {
                    currentBuildingsCount += building.getLevel();
                }
            }

            if (currentBuildingsCount > neededCount - 0.1) {
                gotAchievement();
            }

            lastCount = currentBuildingsCount;
        }

        /**
         * Every by-kind achievement uses this one drawable instead of the lookup by caption name.
         */
        @Override
        public int getAchievementIconId(Context context) {
            return R.drawable.achievement_buildings_by_kind;
        }
    }

    public static class AchievementTotalOnlineTime extends Achievement {

        @Override
        public void tick() {

            // Long division by 1000 truncates; for example, 59999 becomes 59.
            long currentTimeOnline = Manager.getGameState().getTimeOnline() / 1000;

            if (currentTimeOnline > neededCount - 0.1) {
                gotAchievement();
            }

            lastCount = currentTimeOnline;
        }
    }

    public static class AchievementTotalArtifactCount extends Achievement {

        @Override
        public void tick() {

            // Counts bought artifacts, so each purchase adds one whatever its kind.
            double currentArtifactCount = Manager.getGameState().getBoughtArtifacts().size();

            if (currentArtifactCount > neededCount - 0.1) {
                gotAchievement();
            }

            lastCount = currentArtifactCount;
        }
    }

    public static class AchievementTotalPeopleByClick extends Achievement {

        @Override
        public void tick() {

            double currentTotalByClick = Manager.getGameState().getPeopleByClickTotal().getValue();

            if (currentTotalByClick > neededCount - 0.1) {
                gotAchievement();
            }

            lastCount = currentTotalByClick;
        }
    }
}
