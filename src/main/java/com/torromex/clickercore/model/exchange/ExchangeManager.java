/*
 * Turns quotes from the network manager into hourly exchange rates and lets the player buy and
 * sell dollars against the game's People currency, all recorded in one shared ExchangeState.
 * updateRate requests the quote data, passes it to updateCourse, which fills the state's
 * hour-keyed rate map and its ten-entry rate list, then broadcasts a UI intent and calls the
 * optional callback. buyDollars and sellDollars price trades from the state's newest rate, update
 * holdings and the operation log, and persist through Manager.saveState. A null state given to the
 * constructor is replaced by a fresh empty one.
 */
package com.torromex.clickercore.model.exchange;

import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeManager {

    private final String JSON_GLOBAL_ARRAY_NAME = "list";
    private final String JSON_ARRAY_DATA_NAME = "data";
    private final String JSON_TIME_NAME = "time";
    private final String JSON_RATE_NAME = "Rate";
    private final String LOG_TAG = ExchangeManager.class.getSimpleName();

    private ExchangeState state;

    public ExchangeManager(ExchangeState state) {
        this.state = state;
        if(this.state == null) {
            this.state = new ExchangeState();
        }
    }

    /**
     * On success the callback gets null only after updateCourse has run and the intent has been
     * sent; on failure it gets the exception and the state is left untouched.
     */
    public void updateRate(final Block<Void> callback) {
        Manager.getNetworkManager().requestExchangeCourse(new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                updateCourse(data);
                Common.sendIntent("ui_exchange_price_updated");
                if(callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                if(callback != null) {
                    callback.onFail(e);
                }

            }
        });
    }

    private void updateCourse(JSONObject data) {

        // The flag marks an update in progress, so a second call returns at once until the first
        // resets it below or in the JSON error branch.
        if(state.isCourseUpdated()) return;

        state.isCourseUpdated(true);

        try {
            JSONArray jsonArray = data.getJSONArray(JSON_GLOBAL_ARRAY_NAME);
            double currentRate;
            double r;
            Random random = new Random();
            People exchangeCourse;
            // This is the state's own map, so every put, clear and putAll below changes the stored
            // rates directly.
            TreeMap<Long, People> courseUpdates = state.getCourseUpdates();

            Long time;
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                time = item.getLong(JSON_TIME_NAME);
                // Integer division truncates epoch seconds to the hour, e.g. 7,500 becomes 2 ×
                // 3,600 = 7,200.
                time = (time / 3600) * 3600; //round time: 8:45 => 8:00
                // An hour already stored keeps its rate, so later fetches never overwrite it and
                // only the first item seen for a new hour is used.
                if(!courseUpdates.containsKey(time)) {
                    // The rate comes from the first object of the item's data array.
                    currentRate = item.getJSONArray(JSON_ARRAY_DATA_NAME).getJSONObject(0).getDouble(JSON_RATE_NAME);
                    //add delta to courseUpdates
                    r = random.nextFloat() * (1.0f + state.getDelta() - (1.0f - state.getDelta())) + (1.0f - state.getDelta());
                    // r is uniform in [1 − delta, 1 + delta); with delta 0.1 and nextFloat 0.25, r
                    // = 0.25 × 0.2 + 0.9 = 0.95, so a rate of 60 becomes 57.
                    currentRate *= r;
                    // Rounds the jittered rate to two decimals, half up, e.g. 57.456 becomes
                    // 57.46.
                    currentRate = new BigDecimal(currentRate).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    exchangeCourse = new People(currentRate);
                    courseUpdates.put(time, exchangeCourse);
                }
            }

            //delete older then a week
            if(courseUpdates.size() > 10) {
                // Pruning runs only when more than ten hours are stored; the copy uses the same
                // newest-first order as the state's map.
                TreeMap<Long, People> tempCourseDictionary = new TreeMap<>(Collections.reverseOrder());
                // Current time in seconds minus 604,800 (7 × 24 × 3,600); only hours after this
                // cut-off survive.
                long weekAgo = new Date().getTime() / 1000 - 604800;
                for(Map.Entry<Long, People> entry : courseUpdates.entrySet()) {
                    if(entry.getKey() > weekAgo) {
                        tempCourseDictionary.put(entry.getKey(), entry.getValue());
                    }
                }
                // Clearing and refilling keeps the same map instance the state holds instead of
                // replacing it.
                courseUpdates.clear();
                courseUpdates.putAll(tempCourseDictionary);
            }

            List<People> peopleList;
            // The map iterates newest hour first, so the first ten values are the ten most recent
            // rates, without spread.
            if(courseUpdates.size() >= 10) {
                peopleList = new ArrayList<>(courseUpdates.values()).subList(0, 10);
            } else {
                peopleList = new ArrayList<>(courseUpdates.values());
            }
            state.setCourseArray(peopleList);
            Manager.saveState();
            state.isCourseUpdated(false);
            Log.d(LOG_TAG, "course updated");
        } catch (JSONException e) {
            state.isCourseUpdated(false);
            Log.e(LOG_TAG, "Fail to update");
        }
    }

    /**
     * The caller's People object is floored in place, and the purchase goes through the game
     * manager; holdings change only if that purchase succeeds.
     */
    public void buyDollars(final People dollarCount) {

        // Floors to whole dollars, e.g. 3.7 becomes 3.
        BigDecimal bd = new BigDecimal(dollarCount.getValue()).setScale(0, BigDecimal.ROUND_FLOOR);
        dollarCount.setValue(bd.doubleValue()); //cast to double

        Manager.getGameManager().buyForPeople(dollarCount.multiply(state.getBuyCourse()), new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                state.setDollars(state.getDollars().sum(dollarCount));
                // Together with the next two lines this forms a weighted average: (old average ×
                // old total + cost) / new total; 10 dollars at 60 plus 5 bought at 66 gives (600 +
                // 330) / 15 = 62.
                state.setAverageBoughtDollarsCost(state.getAverageBoughtDollarsCost() * state.getDollarsTotalBought().getValue() + dollarCount.multiply(state.getBuyCourse()).getValue());
                state.setDollarsTotalBought(state.getDollarsTotalBought().sum(dollarCount));
                state.setAverageBoughtDollarsCost(state.getAverageBoughtDollarsCost() / state.getDollarsTotalBought().getValue());
                ExchangeOperation exchangeOperation = new ExchangeOperation(ExchangeOperation.OperationType.OPERATION_TYPE_BUY, state.getBuyCourse(), dollarCount.multiply(state.getBuyCourse()), dollarCount);
                // Inserting at index 0 keeps the log newest first.
                state.getOperations().add(0, exchangeOperation);
                Manager.saveState();
            }

            // A failed purchase changes no holdings and logs no operation.
            @Override
            public void onFail(Exception e) {
            }
        });
    }

    /**
     * Selling needs no confirmation: dollars are removed and People credited at once; the average
     * cost and total-bought figures are not touched.
     */
    public void sellDollars(People dollarCount) {

        BigDecimal bd = new BigDecimal(dollarCount.getValue()).setScale(0, BigDecimal.ROUND_FLOOR);
        dollarCount.setValue(bd.doubleValue());
        People sellingDollars = dollarCount;

        // Caps the sale at the dollars held; holding 4 and asking for 6.9 floors to 6, then sells
        // 4 and credits 4 × sell course.
        if(state.getDollars().getValue() - dollarCount.getValue() < 0) {
            sellingDollars = state.getDollars();
        }

        // Adding the negated amount subtracts it, leaving 0 when the whole holding is sold.
        state.setDollars(state.getDollars().sum(sellingDollars.multiply(-1)));
        Manager.getGameManager().addPeople(sellingDollars.multiply(state.getSellCourse()));

        ExchangeOperation exchangeOperation = new ExchangeOperation(ExchangeOperation.OperationType.OPERATION_TYPE_SELL, state.getSellCourse(),
                sellingDollars.multiply(state.getSellCourse()), sellingDollars);
        state.getOperations().add(0, exchangeOperation);
        Manager.saveState();
    }

    public double getBuyCourse() {
        return state.getBuyCourse();
    }

    public double getSellCourse() {
        return state.getSellCourse();
    }

    public double getCourseHoursAgo(boolean buy, int hoursAgo) {
        return state.getCourseHoursAgo(buy, hoursAgo);
    }

    public double getDollars() {
        //round down a copy of the value so the stored dollars stay unchanged
        BigDecimal bd = new BigDecimal(state.getDollars().getValue()).setScale(0, BigDecimal.ROUND_FLOOR);
        return bd.doubleValue();
    }

    public double getAverageBoughtDollarsCost() {
        return state.getAverageBoughtDollarsCost();
    }

    /**
     * The map's first entry is its newest hour, so this returns that hour's truncated epoch
     * seconds, or 0 when no rates are stored.
     */
    public long getLastTimeUpdates() {
        return state.getCourseUpdates().isEmpty() ? 0 : state.getCourseUpdates().firstEntry().getKey();
    }
}
