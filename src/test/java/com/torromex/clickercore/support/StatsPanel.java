package com.torromex.clickercore.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;

import static org.junit.Assert.assertTrue;

/** The stats panel of a started game, as a player reaches it. */
public final class StatsPanel {
    private StatsPanel() {
    }

    /** Taps the stats button of the city panel and waits for the league table's first row. */
    public static void open(TestGame game) {
        game.click(R.id.layout_city_info_panel_statistic_button);
        assertTrue("the league table shows", game.host.pumpUntil(() -> {
            RecyclerView list = game.view(R.id.fragment_tournament_stats_recycler_view);
            return list != null && list.getChildCount() > 1;
        }, 10000));
    }

    /** The laid-out row of the list that shows this text, or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Scrolls the list down row by row until a row shows this text; that row, or null. */
    public static View scrollTo(TestGame game, RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            game.host.pump(50);
            View row = row(list, text);
            if (row != null) return row;
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
