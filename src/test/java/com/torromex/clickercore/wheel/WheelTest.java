package com.torromex.clickercore.wheel;

import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.support.WheelHand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wheel opens from the market's wheel cell; a free spin comes after a video, a paid one costs
 * stars; a fling spins the wheel and the outcome it lands on is applied.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelTest {

    @Test
    public void spinsForAVideoAndForStarsAndAppliesTheOutcome() throws Exception {
        try (TestGame game = TestGame.start()) {
            View mountain = game.view(R.id.main_button_tap);
            for (int i = 0; i < 20; i++) game.host.touch(mountain);
            WheelHand hand = new WheelHand(game);
            hand.open();
            View buttons = game.view(R.id.buttons);

            // Free spin: the video plays to its end and unlocks the wheel.
            game.click(R.id.rotate_for_free);
            assertTrue(game.host.pumpUntil(() -> buttons.getVisibility() == View.GONE, 3000));
            assertEquals(game.main.getString(R.string.rotate_wheel), ShadowToast.getTextOfLatestToast());
            double before = people();
            hand.fling();
            assertTrue("the wheel stops", hand.spinEnds());
            // The first spin never lands on nothing or a sale: the people grow by the prize.
            assertEquals(before * factor(ShadowToast.getTextOfLatestToast(), game), people(), 1e-6);

            // The next free spin waits for its time; the countdown shows it.
            TextView countdown = game.view(R.id.time_to_rotate);
            game.host.pump(1100);
            assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("00:0[45]:\\d\\d"));
            game.click(R.id.rotate_for_free);
            game.host.pump(300);
            assertTrue(game.host.texts().contains(game.main.getString(R.string.please_wait)));
            assertEquals(View.VISIBLE, buttons.getVisibility());

            // A spin for stars: 5 of the 10 stars go, and the wheel turns again.
            assertEquals("5", ((TextView) game.view(R.id.price_of_rotate)).getText().toString());
            game.click(R.id.rotate_for_pay);
            assertEquals(View.GONE, buttons.getVisibility());
            assertEquals(5, Manager.getGameState().getStars());
            // A finger resting on the wheel does not turn it from where the last spin left it.
            float stopped = hand.wheel().getRotation();
            hand.drag(new float[][]{{100, 0}, {100, 0}, {100, 0}});
            assertEquals(0, ((hand.wheel().getRotation() - stopped) % 360 + 540) % 360 - 180, 0.5);
            before = people();
            hand.fling();
            assertTrue(hand.spinEnds());
            assertEquals(before * factor(ShadowToast.getTextOfLatestToast(), game), people(), 1e-6);
            game.host.pump(1100);
            assertEquals("5", ((TextView) game.view(R.id.layout_city_info_panel_crystal_text)).getText().toString());
        }
    }

    private static double people() {
        return Manager.getGameState().getPeopleTotal().getValue();
    }

    /** What the toast of the outcome says the people are multiplied by. */
    private static double factor(String toast, TestGame game) {
        if (toast.equals(game.main.getString(R.string.win_small_money))) return 1.25;
        if (toast.equals(game.main.getString(R.string.win_middle_money))) return 1.5;
        if (toast.equals(game.main.getString(R.string.win_big_money))) return 1.75;
        assertTrue(toast, toast.equals(game.main.getString(R.string.win_sale))
                || toast.equals(game.main.getString(R.string.win_nothing)));
        return 1;
    }
}
