package com.torromex.clickercore.support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.CollectorViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** A player going through the tutorial: reads the help overlay and does what it asks. */
public final class Tutorial {
    private final TestGame game;

    public Tutorial(TestGame game) {
        this.game = game;
    }

    /** Waits until exactly one help overlay is shown and it shows this text. */
    public void shows(String text) {
        assertTrue("help shows " + text + ", not " + overlay(), game.host.pumpUntil(
                () -> container().getChildCount() == 1 && overlay().contains(text), 10000));
    }

    /** Waits until no help overlay is shown. */
    public boolean showsNone() {
        return game.host.pumpUntil(() -> container().getChildCount() == 0, 3000);
    }

    /** The texts of the help overlays. */
    public List<String> overlay() {
        List<String> texts = new ArrayList<>();
        collect(container(), TextView.class, texts, null);
        return texts;
    }

    private ViewGroup container() {
        return game.view(R.id.tutorial_help_container);
    }

    /** Taps the mountain until done (at most 500 taps). */
    public void tapUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) game.host.touch(game.view(R.id.main_button_tap));
    }

    /**
     * Buys the power-up the help asks for in the boost tab, waits until the help for it hides and
     * closes the shop.
     */
    public void buy(String name) {
        openTab(R.id.layout_tabbar_powerup);
        game.host.click(waitForButton(R.id.shop_art_item_name_text, name, R.id.shop_art_item_price_view));
        assertTrue(game.host.pumpUntil(() -> !overlay().contains("Buy " + name.toUpperCase()), 5000));
        game.click(R.id.activity_main_shop_close_button);
    }

    /** Builds a building in the build tab by its name and closes the shop. */
    public void build(String name) {
        openTab(R.id.layout_tabbar_build);
        game.host.click(waitForButton(R.id.layout_shop_building_item_simple_name_text, name,
                R.id.layout_shop_building_item_simple_buy_people_button));
        game.click(R.id.activity_main_shop_close_button);
    }

    /** Takes the daily bonus in the shop tab and closes the shop. */
    public void takeDailyBonus() {
        openTab(R.id.layout_tabbar_shop);
        assertTrue(game.host.pumpUntil(() -> game.view(R.id.shop_market_daily_take_button) != null, 5000));
        game.click(R.id.shop_market_daily_take_button);
        game.click(R.id.activity_main_shop_close_button);
    }

    /** Collects the bank in the bank tab and closes the shop. */
    public void collectBank() {
        openTab(R.id.layout_tabbar_bank);
        assertTrue(game.host.pumpUntil(() -> game.view(R.id.fragment_bank_take_button) != null, 5000));
        game.click(R.id.fragment_bank_take_button);
        game.click(R.id.activity_main_shop_close_button);
    }

    /** Waits for a collector on the street to be ready and taps it. */
    public void collectGift() {
        assertTrue(game.host.pumpUntil(() -> readyCollector() != null, 15000));
        game.host.click(readyCollector());
    }

    private void openTab(int tab) {
        game.host.click(game.view(R.id.landing_tabbar).findViewById(tab));
    }

    private View waitForButton(int nameId, String name, int button) {
        assertTrue(game.host.pumpUntil(() -> button(nameId, name, button) != null, 5000));
        return button(nameId, name, button);
    }

    /** The view with id button in the same shop item as the text view nameId showing name. */
    private View button(int nameId, String name, int button) {
        List<View> views = new ArrayList<>();
        collect(game.host.current().getWindow().getDecorView(), TextView.class, null, views);
        for (View view : views) {
            if (view.getId() == nameId && name.equals(((TextView) view).getText().toString())) {
                for (View item = view; item != null; item = item.getParent() instanceof View ? (View) item.getParent() : null) {
                    if (item.findViewById(button) != null) return item.findViewById(button);
                }
            }
        }
        return null;
    }

    private View readyCollector() {
        List<View> views = new ArrayList<>();
        collect(game.host.current().getWindow().getDecorView(), CollectorViewController.class, null, views);
        for (View view : views) if (view.isClickable()) return view;
        return null;
    }

    /** The visible views of a type under root: their texts, or the views themselves. */
    private static void collect(View root, Class<?> type, List<String> texts, List<View> views) {
        if (root.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(root)) {
            if (texts != null) texts.add(((TextView) root).getText().toString());
            if (views != null) views.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, texts, views);
            }
        }
    }
}
