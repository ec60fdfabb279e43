package com.torromex.clickercore.main;

import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.support.MainScreen;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Back after time away, the game catches up for the time away (processBackgroundTimeForLastTick):
 * the bank has filled by its income for that time, and building upgrades went on.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeAwayTest {
    @Test
    public void comingBackAddsTheBankIncomeAndTheUpgradesOfTheTimeAway() throws Exception {
        try (TestGame game = TestGame.start()) {
            GameState state = Manager.getGameState();
            Building hut = MainScreen.buildForStars(1);
            View mountain = game.view(R.id.main_button_tap);
            while (!Manager.getGameManager().canBuyForPeople(hut.getUpgradePrice(1))) {
                game.host.touch(mountain);
            }
            Manager.getGameManager().buyUpgradeForBuilding(hut, 1, null);
            assertTrue(hut.isUpgrading());

            game.host.leave();
            assertTrue(Manager.isGamePaused());
            double bank = state.getBankCurrent().getValue();
            int getStarts = game.server.requests("/player/getstart");
            // A minute away: the last tick's time moves a minute back.
            state.setPreviousBirthTime(state.getPreviousBirthTime() - 60000);
            game.host.comeBack();

            assertTrue("the game syncs and goes on", game.host.pumpUntil(
                    () -> !Manager.isGamePaused() && game.server.requests("/player/getstart") > getStarts, 10000));
            // Six or seven parts of the bank's charge (a part every 10 s), as the clock stood.
            double parts = (state.getBankCurrent().getValue() - bank) / state.getBankPPS().getValue();
            assertTrue(parts + " parts", parts == 6 || parts == 7);
            assertFalse(hut.isUpgrading());
            assertEquals(2, hut.getLevel());
            TextView bankTab = game.view(R.id.layout_tabbar_bank_shield_text);
            String percent = (int) (state.getBankPart() * 100) + "%";
            assertTrue(game.host.pumpUntil(() -> bankTab.getText().toString().equals(percent), 3000));
        }
    }
}
