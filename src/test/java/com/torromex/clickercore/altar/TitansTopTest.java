/*
 * Runs against the test servers rather than a fixed start. Two titans are stored on the server and
 * the altar config is published, and only then is the game launched. After one sacrifice,
 * confirmed through the player's server record, the altar is rebuilt and its top button must cause
 * a new /player/gettitantop request. That request returns three rows ordered by sacrifices, with
 * the player between the two stored titans. Tapping the first row must open FriendCityActivity
 * with that titan's data.
 */
package com.torromex.clickercore.altar;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.FriendCityActivity;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.Altar;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.support.Titans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * After a sacrifice the altar offers the titans top from /player/gettitantop; a titan's row opens
 * that titan's city.
 */
@RunWith(RobolectricTestRunner.class)
public class TitansTopTest {

    @Test
    public void listsTheTitansAndOpensATitansCity() throws Exception {
        try (TestGame game = TestGame.servers()) {
            // By the checks below, this titan shows 3 sacrifices and a HUT at level 4, while Minor
            // shows none and sorts last.
            Titans.save("201", "Titan", 4, 3, 9);
            Titans.save("202", "Minor", 1, 0, 0);
            // Published before launch, so the loader fetches this config and not a default one.
            game.server.publishConfig(Altar.config().toString());
            game.launch();
            Altar.build(game);
            Altar.enterFromShop(game);
            Altar.sacrifice(game);
            String me = Manager.getGeneralState().getPlayerId();
            // Waits until the server has recorded the sacrifice, so the top fetched later already
            // counts the player.
            assertTrue(game.host.pumpUntil(() -> game.server.player(me).optInt("sacrifices") == 1, 5000));

            // In the new city the altar, once built again, leads to the top.
            Altar.build(game);
            Altar.enterFromShop(game);
            // The request count before the click; comparing against it later proves the list came
            // from a new fetch.
            int asked = game.server.requests("/player/gettitantop");
            game.click(R.id.sacrifice_titan_top_button);
            RecyclerView list = game.view(R.id.titan_top_recycler_view);
            // Three rows: the two saved titans plus the player.
            assertTrue(game.host.pumpUntil(() -> list.getChildCount() == 3, 5000));
            assertTrue(game.server.requests("/player/gettitantop") > asked);
            assertEquals("Titan", nick(list, 0));
            assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.titan_top_item_sacrifice_count)).getText().toString());
            // The player's row carries the nick the server holds for it and 1 sacrifice, placing
            // it between Titan's 3 and Minor's 0.
            assertEquals(game.server.player(me).optString("nick"), nick(list, 1));
            assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.titan_top_item_sacrifice_count)).getText().toString());
            assertEquals("Minor", nick(list, 2));

            game.host.click(list.getChildAt(0));
            FriendCityActivity city = game.host.waitFor(FriendCityActivity.class, 5000);
            assertNotNull(city);
            // The titan's name and its HUT at level 4, as the server has them.
            List<String> texts = game.host.texts();
            assertTrue(texts.contains("Titan"));
            assertTrue(texts.contains("4"));
        }
    }

    /**
     * The row argument is a child index of the RecyclerView, so it reads only rows currently laid
     * out.
     */
    private static String nick(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.titan_top_item_friend_name)).getText().toString();
    }
}
