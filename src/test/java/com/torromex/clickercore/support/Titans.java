package com.torromex.clickercore.support;

import java.io.IOException;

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
        LeagueRivals.update(form);
    }
}
