/*
 * Logs VK user 42 in ahead of launch, walks from the city panel's statistics button to the
 * statistics tab and its VK button, then waits for the wall post. It checks the post's owner, text
 * and attachment against the game defaults for English, and last the text of the success toast.
 */
package com.torromex.clickercore.vk;

import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.support.VkLogin;
import com.torromex.standin.VkApiStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The statistics tab shares the game to the VK wall with the VK share text and picture. */
@RunWith(RobolectricTestRunner.class)
public class ShareGameVkTest {
    @Test
    public void shareFromStatisticsPostsTheGameToTheWall() throws Exception {
        VkApiStandIn vk = VkApiStandIn.start();
        String token = vk.user(42, "Olga", "Petrova");
        try (TestGame game = TestGame.servers()) {
            // Runs before game.launch(), so the share later posts with no VkLogin.accept step,
            // unlike the logged-out flow in VkLoginFromGameTest.
            VkLogin.savedEarlier(token, 42);
            game.launch();
            game.click(R.id.layout_city_info_panel_statistic_button);
            game.click(R.id.layout_tabbar_statistics);
            game.click(R.id.fragment_statistic_vk_button);

            assertTrue(game.host.pumpUntil(() -> vk.posts().size() == 1, 5000));
            JSONObject post = vk.posts().get(0);
            assertEquals(42, post.getLong("owner_id"));
            assertEquals(Manager.getGameDefaults().socialTextOfKind("share_vk_text", "en"), post.getString("message"));
            assertEquals(Manager.getGameDefaults().getSocialPicForLanguage("vk_en"), post.getString("attachments"));
            // The toast is waited for separately, because seeing the post does not prove the game
            // has already shown its result.
            assertTrue(game.host.pumpUntil(() -> ShadowToast.getLatestToast() != null, 5000));
            TextView notification = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
            assertEquals(game.main.getString(R.string.microalert_share_success), notification.getText().toString());
        } finally {
            // By Java's rules the TestGame is closed by try-with-resources before this finally
            // block stops the VK API.
            vk.stop();
        }
    }
}
