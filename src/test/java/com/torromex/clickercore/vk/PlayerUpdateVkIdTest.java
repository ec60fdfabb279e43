package com.torromex.clickercore.vk;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.support.VkLogin;
import com.torromex.standin.VkApiStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** With VK logged in, the player update sends the VK id to the game server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerUpdateVkIdTest {
    @Test
    public void playerUpdateSendsTheVkId() throws Exception {
        VkApiStandIn vk = VkApiStandIn.start();
        String token = vk.user(42, "Olga", "Petrova");
        try (TestGame game = TestGame.servers()) {
            VkLogin.savedEarlier(token, 42);
            game.launch();
            String id = Manager.getGeneralState().getPlayerId();
            // The baseline count lets the wait accept only an update sent after leaving, not one
            // from startup.
            int updates = game.server.requests("/player/update");
            game.host.leave();
            assertTrue(game.host.pumpUntil(() -> game.server.requests("/player/update") > updates, 5000));
            JSONArray soc = game.server.player(id).getJSONArray("soc");
            // Only the first soc entry is checked.
            JSONObject vkAccount = soc.getJSONObject(0);
            assertEquals("vk", vkAccount.getString("network"));
            assertEquals("42", vkAccount.getString("soc_id"));
        } finally {
            vk.stop();
        }
    }
}
