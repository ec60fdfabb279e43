/*
 * Builds a hut twice for stars and checks that the street shows its view at level 2, with a
 * collector counting down, not clickable, and no help bubble. Once the collector is ready, the
 * bubble appears. A tap pays half the yield, as the first collect does, after taking out the
 * income earned meanwhile. Then the bubble goes away and the countdown restarts. Last, the hut's
 * level 1 upgrade is bought, and after a rebind the street shows no collector for it.
 */
package com.torromex.clickercore.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.CollectorViewController;
import com.torromex.clickercore.controller.viewControllers.street.BuildingViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.Collector;
import com.torromex.clickercore.support.MainScreen;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The street shows bought buildings at their levels; a collector counts down and, tapped when
 * ready, gives its people; a new player sees the collector help bubble until the first collect.
 */
@RunWith(RobolectricTestRunner.class)
public class StreetCollectorTest {
    /**
     * The help bubble's text, looked for among host.texts().
     */
    private static final String HELP = "Tap to collect";

    @Test
    public void buildingsShowAtTheirLevelsAndAReadyCollectorPays() throws Exception {
        try (TestGame game = TestGame.start()) {
            GameState state = Manager.getGameState();
            // Found before buying: the view already exists for the unbuilt hut but is hidden.
            BuildingViewController hut = streetBuilding(game.view(R.id.layout_city_street_controller), 1);
            assertFalse("an unbuilt hut is not on the street", hut.isShown());

            MainScreen.buildForStars(1);
            // Two purchases take the hut to level 2.
            MainScreen.buildForStars(1);
            assertTrue(game.host.pumpUntil(hut::isShown, 2000));
            TextView level = hut.getLevelView().findViewById(R.id.building_level_text);
            assertEquals("2", level.getText().toString());

            CollectorViewController collector = hut.getCollectorView();
            TextView counter = collector.findViewById(R.id.layout_collector_counter_text_view);
            // Waits for a counter such as 0:09, that is, under ten seconds left.
            assertTrue(game.host.pumpUntil(() -> collector.isShown() && counter.getText().toString().matches("0:0\\d"), 2000));
            assertFalse(collector.isClickable());
            assertFalse(game.host.texts().contains(HELP));

            Collector gift = MainScreen.building(1).getCollector();
            assertTrue("ready after its time", game.host.pumpUntil(collector::isClickable, 12000));
            assertTrue("the help bubble shows", game.host.pumpUntil(() -> game.host.texts().contains(HELP), 2000));

            double people = state.getPeopleTotal().getValue();
            long clock = state.getPreviousBirthTime();
            // Read before the tap, since the first collect pays half of this count.
            double items = gift.getItemsCount();
            game.host.touch(collector);
            assertTrue(game.host.pumpUntil(() -> !gift.isReady(), 1000));
            // The first collect of a new player pays half; less the hut's income meanwhile.
            double gain = state.getPeopleTotal().getValue() - people
                    - state.getPeoplePerSecond().getValue() * (state.getPreviousBirthTime() - clock) / 1000.0;
            // With 20 items, the gain after taking out the income must be 10.
            assertEquals(items / 2, gain, 1e-6);
            assertTrue(game.host.pumpUntil(() -> !game.host.texts().contains(HELP), 2000));
            assertFalse(collector.isClickable());
            // The restarted countdown shows 0 or 1 minutes, such as 1:30.
            assertTrue(game.host.pumpUntil(() -> counter.isShown() && counter.getText().toString().matches("[01]:\\d\\d"), 2000));

            // A building under upgrade shows no collector, also when the street binds it again.
            Building building = MainScreen.building(1);
            while (!Manager.getGameManager().canBuyForPeople(building.getUpgradePrice(1))) {
                game.host.touch(game.view(R.id.main_button_tap));
            }
            Manager.getGameManager().buyUpgradeForBuilding(building, 1, null);
            // updateBuilding binds the street view to the building again; the collector must stay
            // hidden while the upgrade runs.
            hut.updateBuilding();
            assertFalse(collector.isShown());
        }
    }

    /**
     * Depth-first search for the first BuildingViewController bound to the given identifier; skips
     * views with no building and returns null if none matches.
     */
    private static BuildingViewController streetBuilding(View view, int id) {
        if (view instanceof BuildingViewController && ((BuildingViewController) view).getBuilding() != null
                && ((BuildingViewController) view).getBuilding().getIdentifier() == id) {
            return (BuildingViewController) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BuildingViewController found = streetBuilding(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
