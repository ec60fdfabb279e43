/*
 * Runs two failures in turn on the statistics tab's VK button: a cancelled login, and an accepted
 * login whose wall.post fails. Both times it waits for the share-failed toast text.
 */
package com.torromex.clickercore.vk;

import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.support.VkLogin;
import com.torromex.standin.VkApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sharing from the game fails when the VK login is cancelled or VK answers an error. */
@RunWith(RobolectricTestRunner.class)
public class VkShareErrorsTest {
    @Test
    public void shareFailsWhenTheLoginIsCancelledOrVkAnswersAnError() throws Exception {
        VkApiStandIn vk = VkApiStandIn.start();
        String token = vk.user(42, "Olga", "Petrova");
        try (TestGame game = TestGame.start()) {
            // Read once from the app's strings, so both cases compare with the same text.
            String failed = game.main.getString(R.string.microalert_share_failed);
            game.click(R.id.layout_city_info_panel_statistic_button);
            game.click(R.id.layout_tabbar_statistics);

            game.click(R.id.fragment_statistic_vk_button);
            VkLogin.cancel(game.host);
            assertTrue(game.host.pumpUntil(() -> failed.equals(notification()), 5000));
            assertFalse(SocialCore.getSocialCore().isVkLoggedIn());

            vk.setFailing("wall.post", true);
            // Clears the first failure's toast so the next wait cannot pass on it.
            ShadowToast.reset();
            game.click(R.id.fragment_statistic_vk_button);
            VkLogin.accept(game.host, token, 42);
            assertTrue(game.host.pumpUntil(() -> failed.equals(notification()), 5000));
            assertEquals(1, vk.calls("wall.post"));
            // One wall.post call was made, but the failing call records no post.
            assertEquals(0, vk.posts().size());
        } finally {
            vk.stop();
        }
    }

    /**
     * Gives null while no toast exists, so failed.equals(...) stays false instead of throwing;
     * otherwise it gives the text of the toast's R.id.text view.
     */
    private static String notification() {
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
