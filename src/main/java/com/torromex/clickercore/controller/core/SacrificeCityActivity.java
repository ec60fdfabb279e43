/*
 * Shows one previously sacrificed city, with the info panel's menu button hidden. The city is
 * chosen by the file name in the intent extra, looked up in the sacrifice state's stored list and
 * rebuilt by the sacrifice manager. The activity finishes itself if the extra is missing, nothing
 * matches, or the rebuild returns null.
 */
package com.torromex.clickercore.controller.core;

import android.os.Bundle;
import android.view.View;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.CityInfoViewController;
import com.torromex.clickercore.controller.viewControllers.CityViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.City;

import java.util.List;

import org.json.JSONObject;

public class SacrificeCityActivity extends ClickerCoreActivity {

    /**
     * Holds a file name, compared with each stored city's file_name field.
     */
    public static final String EXTRA_SACRIFICED_CITY_NAME = "extra_sacrificed_name";

    private CityInfoViewController cityInfoViewController;
    private CityViewController cityViewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_sacrifice);

        cityInfoViewController = (CityInfoViewController) findViewById(R.id.city_info_panel);
        cityViewController = (CityViewController) findViewById(R.id.layout_city_controller);

        cityInfoViewController.setMenuButtonVisibility(View.GONE);


        String sacrificedCityName = getIntent().getStringExtra(EXTRA_SACRIFICED_CITY_NAME);

        if (sacrificedCityName != null) {

            List<JSONObject> sacrificedCities = Manager.getSacrificeState().getSacrificedCities();

            JSONObject sacrificedCityData = null;

            // Null entries are skipped and the first match wins, so duplicate file names resolve
            // to the earliest entry.
            for (JSONObject data : sacrificedCities) {
                if (data != null) {
                    String sacrificedCityFilename = data.optString("file_name");

                    if (sacrificedCityFilename.equals(sacrificedCityName)) {
                        sacrificedCityData = data;
                        break;
                    }
                }
            }

            // Finishing and returning early keeps setCity from running without city data.
            if (sacrificedCityData == null) {
                finish();
                return;
            }

            City city = Manager.getSacrificeManager().restoreSacrificedCity(sacrificedCityData);

            if (city == null) {
                finish();
                return;
            }

            cityViewController.setCity(city);
            cityInfoViewController.setCity(city);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Released after super.onDestroy; the controller is assigned in onCreate before any early
        // finish, so it is set here.
        cityViewController.onDestroy();
    }
}
