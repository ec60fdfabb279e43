/*
 * Starts logged out, presses the statistics tab's VK button, and only then completes the login
 * with VkLogin.accept. Afterwards it waits for the nick taken from VK, checks the stored VK id and
 * a single users.get call, and waits for the post.
 */
package com.torromex.clickercore.vk;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.support.VkLogin;
import com.torromex.standin.VkApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sharing while logged out of VK starts a VK login; when it comes back the game has the VK id,
 * takes the nick from VK's users.get and shares.
 */
@RunWith(RobolectricTestRunner.class)
public class VkLoginFromGameTest {
    @Test
    public void shareLoggedOutLogsInAndTakesTheVkNick() throws Exception {
        VkApiStandIn vk = VkApiStandIn.start();
        String token = vk.user(42, "Olga", "Petrova");
        try (TestGame game = TestGame.start()) {
            assertFalse(SocialCore.getSocialCore().isVkLoggedIn());
            game.click(R.id.layout_city_info_panel_statistic_button);
            game.click(R.id.layout_tabbar_statistics);
            game.click(R.id.fragment_statistic_vk_button);
            // No post yet: the click only starts the login.
            assertEquals(0, vk.posts().size());

            VkLogin.accept(game.host, token, 42);
            assertTrue(game.host.pumpUntil(() -> "Olga".equals(Manager.getGeneralState().getCurrentNick()), 5000));
            assertEquals("42", SocialCore.getSocialCore().getSocialId(0));
            // Exactly one users.get call reaches the VK API.
            assertEquals(1, vk.calls("users.get"));
            // The share goes on after the login with no second click.
            assertTrue(game.host.pumpUntil(() -> vk.posts().size() == 1, 5000));
        } finally {
            vk.stop();
        }
    }
}
