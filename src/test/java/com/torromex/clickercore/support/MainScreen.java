package com.torromex.clickercore.support;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

/** What a player sees on the main screen (people counter, income) and the city's buildings. */
public final class MainScreen {
    private MainScreen() {
    }

    /** The city panel's people counter as read from its six digit slots, e.g. 12.5 for "0012.50". */
    public static double peopleShown(Activity activity) {
        int[] slots = {R.id.counter_digits_container_1, R.id.counter_digits_container_2,
                R.id.counter_digits_container_3, R.id.counter_digits_container_4,
                R.id.counter_digits_container_5, R.id.counter_digits_container_6};
        View panel = activity.findViewById(R.id.city_info_panel);
        long value = 0;
        for (int slot : slots) {
            ViewGroup digits = panel.findViewById(slot);
            // The digit on top of the slot is the one seen.
            for (int i = digits.getChildCount() - 1; i >= 0; i--) {
                View digit = digits.getChildAt(i);
                if (digit.getVisibility() == View.VISIBLE) {
                    value = value * 10 + Integer.parseInt(((TextView) digit).getText().toString());
                    break;
                }
            }
        }
        return value / 100.0;
    }

    /** The people per second the city panel shows, e.g. "21" (trimmed). */
    public static String ppsShown(Activity activity) {
        View pps = activity.findViewById(R.id.city_info_panel).findViewById(R.id.layout_city_info_cps_price_view);
        return ((TextView) pps.findViewById(R.id.price_value_text_view)).getText().toString().trim();
    }

    /** The city's building with this id. */
    public static Building building(int id) {
        for (Building building : Manager.getGameState().getBuildings()) {
            if (building.getIdentifier() == id) return building;
        }
        throw new AssertionError("no building " + id);
    }

    /** Builds one level of the building for stars, as the building shop's star button does. */
    public static Building buildForStars(int id) {
        Building building = building(id);
        Manager.getGameManager().buyUpgradeForBuildingByStars(building, 1);
        return building;
    }
}
