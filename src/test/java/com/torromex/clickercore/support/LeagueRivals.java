package com.torromex.clickercore.support;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Other players of the game: each one saves itself on the game server with /player/update, as
 * the app does, so that it shows up in the league (the stand-in puts every new player in the same
 * league) and its city can be fetched.
 */
public final class LeagueRivals {
    private static final String API = "http://game-server.example/api";

    private LeagueRivals() {
    }

    /** Saves a player with this id, nick, score and a city with one HUT at the given level. */
    public static void save(String id, String nick, int score, int hutLevel) throws IOException {
        String data = "{\"people\":5000,\"pps\":12,\"stars\":0,\"buildings\":[{\"identifier\":1,\"level\":"
                + hutLevel + "}]}";
        String form = "Player[player_id]=" + id + "&Player[nick]=" + enc(nick) + "&Player[score]=" + score
                + "&Player[data]=" + enc(data);
        update(form);
    }

    /** Posts this form to /player/update, through the http proxy that TestGame set: the stand-in server. */
    static void update(String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + "/player/update").openConnection();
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

    private static String enc(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8");
    }
}
