package com.torromex.clickercore.start;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;

/** A newer config on the config server is downloaded, and the game runs on it. */
@RunWith(RobolectricTestRunner.class)
public class NewerConfigTest {
    @Test
    public void newerConfigIsDownloadedAndUsed() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(
                Paths.get("src/main/assets/defaults-sqbd.json")), "UTF-8"));
        config.put("version", config.getString("version") + ".1");
        config.getJSONObject("data").put("initial_stars", 77);
        try (TestGame game = TestGame.servers()) {
            game.server.publishConfig(config.toString());
            game.launch();
            assertEquals(1, game.server.requests("/defaults-sqbd.json"));
            // The bundled asset is left unchanged, so a stars total of 77 can only come from the
            // downloaded file.
            assertEquals(77, Manager.getGameState().getStars());
        }
    }
}
