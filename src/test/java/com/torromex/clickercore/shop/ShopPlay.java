package com.torromex.clickercore.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.support.TestGame;
import com.torromex.host.PlayStore;
import com.torromex.sound.SoundPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A player in the shop: starting the game, opening tabs, finding rows and views. */
final class ShopPlay {
    interface ConfigChange {
        void apply(JSONObject config) throws JSONException;
    }

    private ShopPlay() {
    }

    /**
     * A first start with the Play Store installed; a change, if given, is made to the shipped
     * defaults and published as a newer config, which the app downloads at start.
     */
    static TestGame start(ConfigChange change) throws Exception {
        TestGame game = TestGame.servers();
        if (change != null) {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(
                    Paths.get("src/main/assets/defaults-sqbd.json")), StandardCharsets.UTF_8));
            change.apply(config);
            game.server.publishConfig(config.put("version", "2").toString());
        }
        PlayStore.install();
        game.launch();
        return game;
    }

    /** Clicks a tab (R.id.layout_tabbar_*) of a tab bar (R.id.landing_tabbar or R.id.shop_tabbar). */
    static void tab(TestGame game, int tabbar, int tab) {
        game.host.click(game.view(tabbar).findViewById(tab));
        game.host.pump(300);
    }

    /** The view of the open shop page. */
    static View page(TestGame game) {
        return game.view(R.id.activity_main_shop_fragment_container);
    }

    /** Scrolls a list to a row, as a finger does, and gives its view. */
    static View row(TestGame game, RecyclerView list, int position) {
        list.scrollToPosition(position);
        game.host.pump(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names on the rows of the power-up list, top to bottom. */
    static List<String> names(TestGame game, RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = row(game, list, i).findViewById(R.id.shop_art_item_name_text);
            names.add(name.getText().toString().trim());
        }
        return names;
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(find(group.getChildAt(i), type));
        }
        return out;
    }

    /** Whether a sound effect played since the last call (the record is cleared). */
    static boolean played(int rawId) throws Exception {
        Field pool = SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        android.media.SoundPool soundPool = (android.media.SoundPool) pool.get(SoundPlayer.getPlayer());
        boolean played = shadowOf(soundPool).wasResourcePlayed(rawId);
        shadowOf(soundPool).clearPlayed();
        return played;
    }
}
