/*
 * Starts a game whose config offers X2 at once and sends a flying coin every second. It checks
 * that music plays at full volume and that a mountain tap, a flying bonus, the X2 click and a hut
 * purchase are each heard through Sounds. It also checks that music pauses on leaving and plays
 * again on return. The statistics-tab toggle must silence music and effects and then bring them
 * back. Sounds.forget clears the record before a check, so played reflects only what followed it.
 */
package com.torromex.clickercore.main;

import android.media.MediaPlayer;
import android.view.View;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingSimpleItemViewController;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.support.MainScreen;
import com.torromex.clickercore.support.Sounds;
import com.torromex.clickercore.support.StatsPanel;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;
import com.torromex.sound.SoundPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sound: the music plays while the game is in front and pauses behind it; the effects the game
 * plays are heard; the sound switch (sound.prefs) turns music and effects off and on.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    /**
     * A mountain tap plays one of these five effects; coinTapPlayed accepts any of them.
     */
    private static final int[] COIN_TAPS = {R.raw.effect_coin_tap_1, R.raw.effect_coin_tap_2,
            R.raw.effect_coin_tap_3, R.raw.effect_coin_tap_4, R.raw.effect_coin_tap_5};

    @Test
    public void musicInFrontEffectsHeardAndTheSwitch() throws Exception {
        JSONObject config = TestConfig.newer();
        // The X2 offer at once, a flying coin every second.
        config.getJSONObject("data").put("bonus_x2_reload", 0)
                .put("bonus_coin_time_appearance", 1).put("bonus_coin_probability", 1);
        try (TestGame game = TestConfig.start(config)) {
            MediaPlayer music = Sounds.music();
            assertNotNull(music);
            assertTrue("music plays", music.isPlaying());
            // Full volume while sound is on; the toggle below drops it to 0 and restores 1.
            assertEquals(1f, shadowOf(music).getLeftVolume(), 0);

            View mountain = game.view(R.id.main_button_tap);
            // Forgetting first means a coin tap played earlier does not count for this tap.
            Sounds.forget();
            game.host.touch(mountain);
            assertTrue("a coin tap", coinTapPlayed());
            assertTrue("a bonus flies in", game.host.pumpUntil(() -> Sounds.played(R.raw.effect_flying_bonus), 5000));

            View offer = game.view(R.id.speed_up_twice);
            // The offer shows at once because the config sets its reload to 0.
            assertTrue(game.host.pumpUntil(offer::isShown, 2000));
            game.host.click(offer);
            assertTrue("the X2 fanfare", game.host.pumpUntil(() -> Sounds.played(R.raw.effect_x7), 1000));

            // A hut for stars in the building shop: the purchase rings when its progress ends.
            game.host.click(game.view(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_build));
            assertTrue(game.host.pumpUntil(() -> hutRow(game) != null, 3000));
            Building hut = MainScreen.building(1);
            // Buys the hut through its shop row; the level reaching 1 marks the end of the
            // purchase progress, after which its sound is checked.
            game.host.click(hutRow(game).findViewById(R.id.layout_shop_building_item_simple_buy_coins_button));
            assertTrue(game.host.pumpUntil(() -> hut.getLevel() == 1, 5000));
            assertTrue("the purchase rings", Sounds.played(R.raw.effect_bank_collect));
            game.click(R.id.activity_main_shop_close_button);

            game.host.leave();
            // Checked straight after leave(), with no pump, so the pause happens as the game
            // leaves the front.
            assertFalse("music pauses behind", music.isPlaying());
            game.host.comeBack();
            assertTrue("music plays again", game.host.pumpUntil(music::isPlaying, 5000));

            // The switch on the statistics tab: off silences music and effects, on brings them back.
            StatsPanel.open(game);
            game.host.click(game.view(R.id.stats_tabbar).findViewById(R.id.layout_tabbar_statistics));
            assertTrue(game.host.pumpUntil(() -> game.view(R.id.fragment_statistic_sound_toggle) != null, 3000));
            // The same click turns the sound off here and, repeated below, on again, so the
            // control toggles rather than sets.
            game.host.click(game.view(R.id.fragment_statistic_sound_toggle));
            assertFalse(SoundPlayer.getPlayer().isSoundEnabled());
            assertEquals(0f, shadowOf(music).getLeftVolume(), 0);
            game.click(R.id.activity_main_stats_close_button);
            // Forgotten after the panel closes, so only the silent tap below can record a coin
            // sound.
            Sounds.forget();
            game.host.touch(mountain);
            assertFalse("silent", coinTapPlayed());

            StatsPanel.open(game);
            game.host.click(game.view(R.id.stats_tabbar).findViewById(R.id.layout_tabbar_statistics));
            assertTrue(game.host.pumpUntil(() -> game.view(R.id.fragment_statistic_sound_toggle) != null, 3000));
            game.host.click(game.view(R.id.fragment_statistic_sound_toggle));
            assertTrue(SoundPlayer.getPlayer().isSoundEnabled());
            assertEquals(1f, shadowOf(music).getLeftVolume(), 0);
            // The record was last cleared before the silent tap, so any effect_tap since then
            // counts as the toggle's own.
            assertTrue("the switch's own tap", Sounds.played(R.raw.effect_tap));
        }
    }

    /**
     * ORs all five results; it is true if any coin tap effect was played since the last forget.
     */
    private static boolean coinTapPlayed() {
        boolean any = false;
        for (int id : COIN_TAPS) {
            any |= Sounds.played(id);
        }
        return any;
    }

    private static View hutRow(TestGame game) {
        return find(game.view(R.id.activity_main_shop_fragment_container));
    }

    /**
     * Depth-first search for the first ShopBuildingSimpleItemViewController whose building has
     * identifier 1; returns null if none is found.
     */
    private static View find(View view) {
        if (view instanceof ShopBuildingSimpleItemViewController
                && ((ShopBuildingSimpleItemViewController) view).getBuilding().getIdentifier() == 1) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
