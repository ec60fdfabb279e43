package com.torromex.clickercore.support;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Other players who sacrificed their kingdoms: each saves itself on the game server with a city
 * (LeagueRivals) and its sacrifices and amulets, as the app's /player/update sends them.
 */
public final class Titans {
    private Titans() {
    }

    public static void save(String id, String nick, int hutLevel, int sacrifices, int amulets) throws IOException {
        LeagueRivals.save(id, nick, 0, hutLevel);
        String form = "Player[player_id]=" + id + "&Player[sacrifices]=" + sacrifices
                + "&Player[amulets_overall]=" + amulets;
        HttpURLConnection connection = (HttpURLConnection) new URL("http://game-server.example/api/player/update")
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IOException("update answered " + connection.getResponseCode());
        }
        connection.disconnect();
    }
}
