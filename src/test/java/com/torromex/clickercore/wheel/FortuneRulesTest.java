package com.torromex.clickercore.wheel;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.dialogs.MarketDialog;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.FortuneState;
import com.torromex.clickercore.model.game.entities.FortuneOutcome;
import com.torromex.clickercore.model.game.entities.FortuneOutcome.OutcomeKind;
import com.torromex.clickercore.model.shop.ShopItem;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.support.WheelHand;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the wheel: which outcome a spin may land on, what each outcome does, a spin
 * that finds no outcome, a paid spin without the stars, and the free spin coming back in time.
 */
@RunWith(RobolectricTestRunner.class)
public class FortuneRulesTest {

    @Test
    public void outcomesAndSpins() throws Exception {
        // A spin costs 20 stars (a new player has 10), and the free spin comes back after 5 s.
        JSONObject config = TestConfig.newer();
        config.getJSONObject("data").put("fortune_wheel_avoid_stars", 20)
                .getJSONObject("fortune_wheel_time").put("base", 5);
        try (TestGame game = TestConfig.start(config)) {
            View mountain = game.view(R.id.main_button_tap);
            for (int i = 0; i < 8; i++) game.host.touch(mountain);
            FortuneState fortune = Manager.getFortuneState();

            // The first spin of a player never lands on nothing or a sale.
            for (int i = 0; i < 50; i++) {
                fortune.setSpinsTotal(0);
                OutcomeKind kind = Manager.getFortuneManager().spinWheel().getKind();
                assertTrue(kind.toString(), kind == OutcomeKind.SmallMoney
                        || kind == OutcomeKind.MiddleMoney || kind == OutcomeKind.BigMoney);
            }

            // Money outcomes multiply the people; a sale gives every shop item half its stars
            // again for the configured hour; nothing does nothing.
            for (FortuneOutcome outcome : Manager.getEntityManager().getAllFortuneOutcomes()) {
                double before = people();
                outcome.copy().applyEffect();
                double factor = outcome.getKind() == OutcomeKind.SmallMoney ? 1.25
                        : outcome.getKind() == OutcomeKind.MiddleMoney ? 1.5
                        : outcome.getKind() == OutcomeKind.BigMoney ? 1.75 : 1;
                assertEquals(outcome.getKind().toString(), before * factor, people(), 1e-6);
            }
            for (ShopItem item : Manager.getEntityManager().getAllShopItems()) {
                assertTrue(item.isSaleActive());
                assertEquals(0.5, item.getSale().getPower(), 0);
                assertEquals(3600000, item.getSale().getEndDate().getTime() - item.getSale().getStartDate().getTime());
            }

            // Too few stars for a paid spin: the star shop opens and nothing is taken.
            WheelHand hand = new WheelHand(game);
            hand.open();
            View buttons = game.view(R.id.buttons);
            assertEquals("20", ((TextView) game.view(R.id.price_of_rotate)).getText().toString());
            game.click(R.id.rotate_for_pay);
            assertTrue(game.host.pumpUntil(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof MarketDialog && dialog.isShowing();
            }, 3000));
            assertEquals(10, Manager.getGameState().getStars());
            assertEquals(View.VISIBLE, buttons.getVisibility());
            ShadowDialog.getLatestDialog().dismiss();

            // A spin that finds no outcome it may land on leaves the wheel unlocked for another.
            game.click(R.id.rotate_for_free);
            assertTrue(game.host.pumpUntil(() -> buttons.getVisibility() == View.GONE, 3000));
            List<FortuneOutcome> outcomes = fortune.getPossibleOutcomes();
            List<FortuneOutcome> nothing = new ArrayList<>();
            for (FortuneOutcome outcome : outcomes) {
                if (outcome.getKind() == OutcomeKind.Nothing) nothing.add(outcome);
            }
            fortune.setPossibleOutcomes(nothing);
            hand.fling();
            game.host.pump(1000);
            assertEquals(View.GONE, buttons.getVisibility());
            assertEquals(game.main.getString(R.string.rotate_wheel), ShadowToast.getTextOfLatestToast());
            fortune.setPossibleOutcomes(outcomes);
            hand.fling();
            assertTrue(hand.spinEnds());

            // The free spin waits for its time, and comes back when the time has come.
            assertTrue(fortune.getTimeToShowVideoForSpin() > 0);
            game.click(R.id.rotate_for_free);
            assertEquals(View.VISIBLE, buttons.getVisibility());
            assertTrue(game.host.pumpUntil(() -> fortune.getTimeToShowVideoForSpin() <= 0, 6000));
            game.click(R.id.rotate_for_free);
            assertTrue(game.host.pumpUntil(() -> buttons.getVisibility() == View.GONE, 3000));
        }
    }

    private static double people() {
        return Manager.getGameState().getPeopleTotal().getValue();
    }
}
