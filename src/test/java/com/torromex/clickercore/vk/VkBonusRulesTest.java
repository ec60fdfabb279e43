/*
 * Runs one session on the VK bonus screen that starts logged out: joining the first group triggers
 * a login, and a later logout and login is checked against the groups.join call count. Then a
 * failing wall.post is followed by two working posts, and the star total is read back in
 * MainActivity. The "Earned" label carries a running total: +20 after the login and the group
 * join, and +25 after the first successful post, so a post is worth 5 and the total after the
 * second post stays at 25.
 */
package com.torromex.clickercore.vk;

import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.support.VkLogin;
import com.torromex.standin.VkApiStandIn;
import com.torromex.vksociallibrary.controller.activity.VkSocialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The VK bonus screen pays each bonus once, pays nothing for a failed post, and joins a group
 * chosen while logged out once, after the login.
 */
@RunWith(RobolectricTestRunner.class)
public class VkBonusRulesTest {
    @Test
    public void bonusScreenPaysEachBonusOnceAndJoinsAPendingGroupOnlyOnce() throws Exception {
        VkApiStandIn vk = VkApiStandIn.start();
        String token = vk.user(42, "Olga", "Petrova");
        try (TestGame game = TestGame.start()) {
            // Read before any bonus, so the final check compares only the difference, +25.
            int stars = Manager.getGameState().getStars();
            game.click(R.id.vk_platform_button);
            assertNotNull(game.host.waitFor(VkSocialActivity.class, 5000));

            // Joining the game group while logged out logs in first, then joins.
            game.click(R.id.vk_log_in_groups_button);
            assertTrue(game.host.pumpUntil(() -> game.host.texts().contains("Group 1"), 5000));
            game.host.click(gameGroupJoinButton(game));
            VkLogin.accept(game.host, token, 42);
            assertTrue(game.host.pumpUntil(() -> gameGroupJoinButton(game).getVisibility() == View.GONE, 5000));
            assertTrue(vk.isMember(42, 1));
            game.click(R.id.vk_groups_back_button);
            assertTrue(game.host.pumpUntil(() -> game.host.texts().contains("Earned +20 crystal"), 5000));

            // A later login joins no group again.
            game.click(R.id.vk_general_log_out_button);
            game.click(R.id.vk_log_in_button);
            VkLogin.accept(game.host, token, 42);
            assertTrue(game.host.pumpUntil(() -> game.host.texts().contains("Earned +20 crystal"), 5000));
            // vk.calls counts every call since start, so 1 here means the second login joined
            // nothing.
            assertEquals(1, vk.calls("groups.join"));

            // A failed post pays nothing; a second post pays no more.
            vk.setFailing("wall.post", true);
            game.click(R.id.vk_general_share_button);
            // Waits on the call count, not on posts(), because a failed post adds no entry there.
            assertTrue(game.host.pumpUntil(() -> vk.calls("wall.post") == 1, 5000));
            vk.setFailing("wall.post", false);
            for (int post = 1; post <= 2; post++) {
                game.click(R.id.vk_general_share_button);
                // A lambda may only capture effectively final locals, so the loop counter is
                // copied.
                final int posts = post;
                assertTrue(game.host.pumpUntil(() -> vk.posts().size() == posts, 5000));
                // After the second post this label is already on screen, so the wait passes at
                // once; the check that no more was paid is the star total below.
                assertTrue(game.host.pumpUntil(() -> game.host.texts().contains("Earned +25 crystal"), 5000));
            }

            game.host.back();
            assertNotNull(game.host.waitFor(MainActivity.class, 5000));
            assertEquals(stars + 25, Manager.getGameState().getStars());
        } finally {
            vk.stop();
        }
    }

    private static View gameGroupJoinButton(TestGame game) {
        return ((ViewGroup) game.view(R.id.vk_groups_container)).getChildAt(0).findViewById(R.id.vk_group_join_button);
    }
}
