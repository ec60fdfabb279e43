package com.torromex.clickercore.support;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A test config: the shipped defaults one version newer, which the app downloads at start. */
public final class TestConfig {
    private TestConfig() {
    }

    public static JSONObject newer() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(
                Paths.get("src/main/assets/defaults-sqbd.json")), StandardCharsets.UTF_8));
        return config.put("version", config.getInt("version") + 1);
    }

    /** A first start on a clean install with this config on the config server. */
    public static TestGame start(JSONObject config) throws Exception {
        TestGame game = TestGame.servers();
        game.server.publishConfig(config.toString());
        game.launch();
        return game;
    }
}
