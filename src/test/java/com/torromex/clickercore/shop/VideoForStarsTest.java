/*
 * Plays the main screen's X2 video first and then the market's video item, checking that the
 * second video still pays its star reward. The X2 bonus must be active before the shop tab opens,
 * so the market video runs in the state the first video left. The reward is checked on the video
 * reward dialog: its count label, unchanged stars until its button is pressed, then one more star.
 * After the dialog closes, the item shows a timer instead of its watch button.
 */
package com.torromex.clickercore.shop;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.dialogs.VideoRewardDialog;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The market's video item plays a video and the video reward dialog adds its stars, also after
 * the X2 video of the main screen has played.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoForStarsTest {
    @Test
    public void marketVideoPaysStarsAfterTheX2Video() throws Exception {
        // The X2 video is offered at once here.
        try (TestGame game = ShopPlay.start(config -> config.getJSONObject("data").put("bonus_x2_reload", 0))) {
            View x2 = game.view(R.id.speed_up_twice);
            // The button shows up only after pumping, so the wait is bounded at 3 s.
            assertTrue(game.host.pumpUntil(x2::isShown, 3000));
            assertEquals("Watch a video to earn 2 times more for 1 hour!",
                    ((TextView) game.view(R.id.king_request)).getText().toString());
            game.host.click(x2);
            // The bonus becomes active only after pumping, and waiting for it here makes the
            // market video follow a finished X2 video.
            assertTrue(game.host.pumpUntil(() -> Manager.getGameState().isBonusX2Active(), 3000));

            ShopPlay.tab(game, R.id.landing_tabbar, R.id.layout_tabbar_shop);
            RecyclerView list = ShopPlay.page(game).findViewById(R.id.fragment_shop_recycler_view);
            // The video item is the third row, index 2.
            View video = ShopPlay.row(game, list, 2);
            View watch = video.findViewById(R.id.shop_market_item_adv_buy_button);
            assertTrue(watch.isShown());
            int stars = Manager.getGameState().getStars();
            game.host.click(watch);
            // Both conditions are needed, because the latest dialog may be a different one or one
            // already closed.
            assertTrue(game.host.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof VideoRewardDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 3000));
            Dialog reward = ShadowDialog.getLatestDialog();
            assertEquals("1", ((TextView) reward.findViewById(R.id.video_reward_count_text_view)).getText().toString());
            // The stars are unchanged while the dialog shows, so the reward is paid on its button
            // and not when the video ends.
            assertEquals(stars, Manager.getGameState().getStars());

            game.host.click(reward.findViewById(R.id.help_dialog_hide_button));
            // The check comes straight after the click, with no pumping, so the click itself adds
            // the star.
            assertEquals(stars + 1, Manager.getGameState().getStars());
            assertTrue(game.host.pumpUntil(() -> !reward.isShowing(), 3000));

            // The next video waits for the ad interval.
            game.host.pump(1100);
            // After the pump the watch button is hidden and the timer is shown in its place.
            assertFalse(watch.isShown());
            assertTrue(video.findViewById(R.id.shop_market_item_adv_timer).isShown());
        }
    }
}
