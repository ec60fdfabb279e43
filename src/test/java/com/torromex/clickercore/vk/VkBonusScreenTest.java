/*
 * Drives one session on the VK bonus screen with user 42 and friend 7, reading the running total
 * on the "Earned" label after each step: login +10, share +15, invite +20, and joining the first
 * group +30. So the share and the invite add 5 each and the group adds 10. After logging out it
 * checks the VK SDK itself, goes back to MainActivity and expects exactly that +30 on the stars
 * read at the start.
 */
package com.torromex.clickercore.vk;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.support.VkLogin;
import com.torromex.standin.VkApiStandIn;
import com.torromex.vksociallibrary.controller.activity.VkSocialActivity;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The VK bonus screen from the city panel: log in, share, invite, join the game group, open a
 * group's link, log out, and back in the game the stars earned are added.
 */
@RunWith(RobolectricTestRunner.class)
public class VkBonusScreenTest {
    @Test
    public void bonusScreenPaysTheStarsEarned() throws Exception {
        VkApiStandIn vk = VkApiStandIn.start();
        String token = vk.user(42, "Olga", "Petrova");
        vk.user(7, "Ivan", "Sidorov");
        // The friendship makes user 7 the first item of the invite dialog, which clickOnItem(0)
        // picks and isInvited(42, 7) then confirms.
        vk.friends(42, 7);
        try (TestGame game = TestGame.start()) {
            int stars = Manager.getGameState().getStars();
            game.click(R.id.vk_platform_button);
            assertNotNull(game.host.waitFor(VkSocialActivity.class, 5000));
            assertTrue(game.host.pumpUntil(() -> game.host.texts().contains("Connect to VK"), 5000));
            // The login bonus is offered before the login, without the "Earned" prefix.
            assertTrue(game.host.texts().contains("+10 crystal"));
            game.click(R.id.vk_log_in_button);
            VkLogin.accept(game.host, token, 42);
            assertTrue(game.host.pumpUntil(() -> game.host.texts().contains("Earned +10 crystal"), 5000));

            game.click(R.id.vk_general_share_button);
            assertTrue(game.host.pumpUntil(() -> game.host.texts().contains("Earned +15 crystal"), 5000));
            // The post's text is compared with the English share text of the game defaults.
            assertEquals(Manager.getGameDefaults().socialTextOfKind("share_vk_text", "en"), vk.posts().get(0).getString("message"));

            game.click(R.id.vk_general_invite_button);
            assertTrue(game.host.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
            AlertDialog friends = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(friends).clickOnItem(0);
            assertTrue(game.host.pumpUntil(() -> game.host.texts().contains("Earned +20 crystal"), 5000));
            assertTrue(vk.isInvited(42, 7));

            game.click(R.id.vk_general_groups_button);
            assertTrue(game.host.pumpUntil(() -> game.host.texts().contains("Group 3"), 5000));
            // Each group row carries its own bonus label; the first row's reads +10, the amount
            // the total grows by after the join.
            assertEquals("+10 crystal", ((TextView) group(game, 0).findViewById(R.id.vk_group_bonus_text)).getText().toString());
            game.host.click(group(game, 0).findViewById(R.id.vk_group_join_button));
            assertTrue(game.host.pumpUntil(() -> group(game, 0).findViewById(R.id.vk_group_join_button).getVisibility() == View.GONE, 5000));
            assertTrue(vk.isMember(42, 1));
            // Clicked on the view directly; opening a group starts an ACTION_VIEW intent, which
            // peekNextStartedActivity reads from Robolectric's shadow of the application, and its
            // address names the second group.
            group(game, 1).findViewById(R.id.vk_group_open_button).performClick();
            Intent link = shadowOf(game.host.application()).peekNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://vk.com/club2", link.getDataString());

            game.click(R.id.vk_groups_back_button);
            assertTrue(game.host.pumpUntil(() -> game.host.texts().contains("Earned +30 crystal"), 5000));
            game.click(R.id.vk_general_log_out_button);
            assertTrue(game.host.pumpUntil(() -> game.host.texts().contains("Connect to VK"), 5000));
            // Checked on VKSdk too, so a screen that only shows the logged-out text would not
            // pass.
            assertFalse(VKSdk.isLoggedIn());

            game.host.back();
            assertNotNull(game.host.waitFor(MainActivity.class, 5000));
            assertEquals(stars + 30, Manager.getGameState().getStars());
        } finally {
            vk.stop();
        }
    }

    /**
     * Returns the row at index in the groups container; ViewGroup.getChildAt gives null past the
     * last row, so callers wait until the rows are shown, as the "Group 3" wait does.
     */
    private static View group(TestGame game, int index) {
        return ((ViewGroup) game.view(R.id.vk_groups_container)).getChildAt(index);
    }
}
