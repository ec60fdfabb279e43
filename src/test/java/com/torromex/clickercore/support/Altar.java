package com.torromex.clickercore.support;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.core.MainLoaderActivity;
import com.torromex.clickercore.controller.viewControllers.street.BuildingSacrificeViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The altar as a player reaches it, on a test config where the altar (building 5) costs 5 people
 * and every building is built in a second: tap the mountain, buy the altar on its page of the
 * building shop, enter it there or from the street.
 */
public final class Altar {
    private Altar() {
    }

    public static JSONObject config() throws Exception {
        JSONObject config = TestConfig.newer();
        JSONArray buildings = config.getJSONObject("collections").getJSONArray("buildings");
        for (int i = 0; i < buildings.length(); i++) {
            JSONObject building = buildings.getJSONObject(i);
            if (building.getInt("building_id") == 5) building.put("price", "5");
            if (building.getInt("building_id") <= 5) building.put("upgrade_time", 1);
        }
        return config;
    }

    public static void tap(TestGame game, int times) {
        View mountain = game.main.findViewById(R.id.main_button_tap);
        for (int i = 0; i < times; i++) game.host.touch(mountain);
    }

    /** Opens the building shop and turns its pages to the given building (0 = the first). */
    public static void shopPage(TestGame game, int page) {
        game.host.click(game.main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_build));
        assertTrue(game.host.pumpUntil(() -> game.main.findViewById(R.id.fragment_shop_building_next_page) != null, 5000));
        for (int i = 0; i < page; i++) {
            game.click(R.id.fragment_shop_building_next_page);
            game.host.pump(100);
        }
    }

    /** Taps for the price, buys the altar in the building shop, and waits until it stands. */
    public static void build(TestGame game) {
        tap(game, 8);
        shopPage(game, 4);
        buy(game);
    }

    /** Buys the altar on its page of the building shop and waits until it stands. */
    public static void buy(TestGame game) {
        assertTrue("the altar's page is on the screen", game.host.pumpUntil(() -> {
            View buy = game.view(R.id.layout_shop_building_item_sacrifice_buy_people_button);
            return buy != null && buy.getGlobalVisibleRect(new Rect());
        }, 3000));
        game.click(R.id.layout_shop_building_item_sacrifice_buy_people_button);
        assertTrue("the altar is built", game.host.pumpUntil(() -> altar().getLevel() == 1
                && game.view(R.id.layout_shop_building_item_sacrifice_enter_button).getVisibility() == View.VISIBLE, 5000));
    }

    /** The enter button on the altar's page of the building shop. */
    public static void enterFromShop(TestGame game) {
        game.click(R.id.layout_shop_building_item_sacrifice_enter_button);
        assertTrue(game.host.pumpUntil(() -> game.view(R.id.sacrifice_update_sacrifice_button) != null, 3000));
    }

    /** The altar standing in the street. */
    public static void enterFromStreet(TestGame game) {
        BuildingSacrificeViewController altar = find(game.main.getWindow().getDecorView());
        assertNotNull("the altar stands in the street", altar);
        game.host.click(altar);
        assertTrue(game.host.pumpUntil(() -> game.view(R.id.sacrifice_update_sacrifice_button) != null, 3000));
    }

    /** Sacrifices the kingdom, says yes to every question, and waits for the new city. */
    public static void sacrifice(TestGame game) {
        MainActivity old = game.main;
        int sacrifices = Manager.getSacrificeState().getTotalSacrifices();
        game.click(R.id.sacrifice_update_sacrifice_button);
        for (int i = 0; i < 3 && Manager.getSacrificeState().getTotalSacrifices() == sacrifices; i++) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("the game starts again through the loader",
                game.host.pumpUntil(() -> game.host.current() instanceof MainLoaderActivity, 5000));
        assertTrue("a new city opens", game.host.pumpUntil(() -> game.host.current() instanceof MainActivity
                && game.host.current() != old, 30000));
        game.main = (MainActivity) game.host.current();
    }

    public static Building altar() {
        return Manager.getGameState().getBuildings().get(4);
    }

    private static BuildingSacrificeViewController find(View view) {
        if (view instanceof BuildingSacrificeViewController) return (BuildingSacrificeViewController) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BuildingSacrificeViewController found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
