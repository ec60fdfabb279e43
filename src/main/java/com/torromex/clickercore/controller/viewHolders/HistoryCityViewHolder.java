/*
 * Shows one saved city record, given as a JSON object, in a list row and reports row taps to an
 * optional Listener. setCity stores the object and at once fills every field: the best building
 * with its level, the counts of buildings and bought artifacts, the save date, the amulet total
 * and the people-per-second value. Missing integer and long keys read as 0 through the opt
 * getters.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.view.misc.PriceView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class HistoryCityViewHolder extends RecyclerView.ViewHolder {

    private static final String DATE_FORMAT_STRING = "dd MMM HH:mm";
    /**
     * Formats as day, abbreviated month and 24-hour time, with month names in the default locale.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING);

    private TextView buildingTextView;
    private TextView descTextView;
    private PriceView priceView;
    private TextView amuletsTextView;
    private TextView dateTextView;

    private JSONObject city;

    private Listener listener;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Passes this holder to the listener, which can read getCity to learn which record was tapped.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onCityViewHolderClick(HistoryCityViewHolder.this);
            }
        }
    };

    public JSONObject getCity() {
        return city;
    }

    public void setCity(JSONObject city) {
        this.city = city;
        updateView();
    }

    public HistoryCityViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(onClickListener);

        buildingTextView = (TextView) itemView.findViewById(R.id.sacrifice_city_item_building);
        descTextView = (TextView) itemView.findViewById(R.id.sacrifice_city_item_description);
        priceView = (PriceView) itemView.findViewById(R.id.sacrifice_city_item_price_view);
        amuletsTextView = (TextView) itemView.findViewById(R.id.sacrifice_city_item_amulets_count_text_view);
        dateTextView = (TextView) itemView.findViewById(R.id.sacrifice_city_item_amulets_date_text_view);
    }

    private void updateView() {
        Building building = Building.newFromDictionary(city.optJSONObject("best_building"));
        int buildingsCount = city.optInt("buildings_total");

        // The visual name, lower-cased with US locale rules, is looked up as a string resource
        // name in the app's package. If a resource is found its localized text is used; otherwise
        // the raw visual name is shown. The level is appended, so level 4 shows as "<name> x4".
        int visualNameResourceId = itemView.getResources().getIdentifier(building.getVisualName().toLowerCase(Locale.US), "string", itemView.getContext().getPackageName());
        String visualName = visualNameResourceId != 0 ? itemView.getResources().getString(visualNameResourceId) : building.getVisualName();
        String buildingText = String.format("%s x%d", visualName, building.getLevel());
        buildingTextView.setText(buildingText);

        int boughtUpgrades = city.optInt("bought_artifacts");

        // getQuantityString picks the plural form that matches each count, so a count of 1 and a
        // count of 5 can use different words, with the number printed before the word.
        String buidingsString = String.format("%d %s", buildingsCount, itemView.getResources().getQuantityString(R.plurals.counted_buildings, buildingsCount));
        String upgratesString = String.format("%d %s", boughtUpgrades, itemView.getResources().getQuantityString(R.plurals.counted_artifacts, boughtUpgrades));

        String fullDescription = String.format("%s, %s", buidingsString, upgratesString);
        descTextView.setText(fullDescription);

        // save_date is given to the formatter as milliseconds since the epoch, which DateFormat
        // turns into a Date.
        long saveDate = city.optLong("save_date");
        dateTextView.setText(DATE_FORMAT.format(saveDate));

        amuletsTextView.setText(Integer.toString(city.optInt("amulets_overall")));

        Common.PeopleStructure pps = Common.parsePeople(city.optDouble("pps"), false);
        priceView.setPeopleStructure(pps);
    }

    public interface Listener {

        void onCityViewHolderClick(HistoryCityViewHolder item);
    }
}
