/*
 * Holds all exchange data: dollar holdings, average purchase cost, total dollars bought, hourly
 * rates keyed by hour-truncated epoch seconds and sorted newest first, a list of up to ten recent
 * rates, the operation log, and an in-progress flag. Buy and sell prices are derived from the
 * newest rate with a fixed spread and rounded to cents. ExchangeManager mutates the returned
 * collections and objects directly. encodeWithCoder writes everything except the flag to JSON, and
 * initWithCoder rebuilds a state from it, so a decoded state always starts with the flag false.
 */
package com.torromex.clickercore.model.exchange;

import com.torromex.clickercore.model.People;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeState {
    /**
     * Buy price is rate × 1.005 and sell price is rate × 0.995; a rate of 60 gives 60.30 and
     * 59.70.
     */
    private final double SPREAD = 0.005;
    /**
     * Half-width of the random factor ExchangeManager applies to each fetched rate, so factors
     * fall between 0.9 and 1.1.
     */
    private final double DELTA = 0.1;

    private People dollars;
    private double averageBoughtDollarsCost;
    private People dollarsTotalBought;
    /**
     * Reverse key order makes firstEntry and index 0 the newest hour; getBuyCourse, getSellCourse
     * and getCourseHoursAgo depend on this.
     */
    private TreeMap<Long, People> courseUpdates;

    private List<People> courseArray;
    private ArrayList<ExchangeOperation> operations;
    /**
     * Set while ExchangeManager.updateCourse runs; it is not saved.
     */
    private boolean isCourseUpdated;

    private static final String CDR_DOLLARS_AMOUNT = "dollarsAmount";
    private static final String CDR_DOLLARS_AVERAGE_COST = "dollarsAverageCost";
    private static final String CDR_DOLLARS_TOTAL_BOUGHT = "dollarsTotalBought";

    private static final String CDR_COURSE_UPDATES = "courseUpdates";
    private static final String CDR_COURSE_UPDATES_ITEM_KEY = "courseUpdatesItemKey";
    private static final String CDR_COURSE_UPDATES_ITEM_VALUE = "courseUpdatesItemValue";

    private static final String CDR_COURSE = "exchangeCourse";

    private static final String CDR_MADE_OPERATIONS = "madeOperations";
    private static final String CDR_MADE_OPERATIONS_ITEM_CURRENT_COURSE = "madeOperationsItemCurrentCourse";
    private static final String CDR_MADE_OPERATIONS_ITEM_PEOPLE_AMOUNT = "madeOperationsItemPeopleAmount";
    private static final String CDR_MADE_OPERATIONS_ITEM_DOLLAR_AMOUNT = "madeOperationsItemDollarAmount";
    private static final String CDR_MADE_OPERATIONS_ITEM_TYPE = "madeOperationsItemType";

    public ExchangeState() {
        dollars = new People(0);
        dollarsTotalBought = new People(0);
        courseUpdates = new TreeMap<>(Collections.reverseOrder());//сортирую по дате-ключу
        courseArray = new ArrayList<>();
        operations = new ArrayList<>();
        isCourseUpdated = false;
    }

    public TreeMap<Long, People> getCourseUpdates() {
        return courseUpdates;
    }

    /**
     * A replacement map without reverse ordering would make firstEntry return the oldest hour and
     * shift every derived price.
     */
    public void setCourseUpdates(TreeMap<Long, People> newCourse) {
        courseUpdates = newCourse;
    }

    public List<People> getCourseArray() {
        return courseArray;
    }

    public void setCourseArray(List<People> peopleList) {
        this.courseArray = peopleList;
    }

    public double getDelta() {
        return DELTA;
    }

    public double getSpread() {
        return SPREAD;
    }

    /**
     * Returns 0 when no rates are stored; otherwise the newest rate with spread, rounded half up
     * to two decimals.
     */
    public double getBuyCourse() {
        double buyCourse = 0;
        if(courseUpdates.size() > 0) {
            buyCourse = courseUpdates.firstEntry().getValue().getValue() * (1 + getSpread());
            BigDecimal bd = new BigDecimal(buyCourse).setScale(2, BigDecimal.ROUND_HALF_UP);
            buyCourse = bd.doubleValue();
        }
        return buyCourse;
    }

    public double getSellCourse() {
        double sellCourse = 0;
        if(courseUpdates.size() > 0) {
            sellCourse = courseUpdates.firstEntry().getValue().getValue() * (1 - getSpread());
            BigDecimal bd = new BigDecimal(sellCourse).setScale(2, BigDecimal.ROUND_HALF_UP);
            sellCourse = bd.doubleValue();
        }
        return sellCourse;
    }

    /**
     * hoursAgo counts stored entries back from the newest, not clock hours, so a gap in stored
     * hours shifts the result; with three entries, hoursAgo 3 or more gives 0.
     */
    public double getCourseHoursAgo(boolean buy, int hoursAgo) {
        double course;
        if(courseUpdates.size() <= hoursAgo) {
            course = 0;
        } else {
            // Copies all values into an array on every call to pick the entry at that position.
            course = ((People) courseUpdates.values().toArray()[hoursAgo]).getValue();
            if(buy) {
                course *= (1 + getSpread());
            } else {
                course *= (1 - getSpread());
            }
            BigDecimal bd = new BigDecimal(course).setScale(2, BigDecimal.ROUND_HALF_UP);
            course = bd.doubleValue();
        }
        return course;
    }

    public People getDollars() {
        return dollars;
    }

    public void setDollars(People dollars) {
        this.dollars = dollars;
    }

    public void setAverageBoughtDollarsCost(double averageBoughtDollarsCost) {
        this.averageBoughtDollarsCost = averageBoughtDollarsCost;
    }

    public double getAverageBoughtDollarsCost() {
        return averageBoughtDollarsCost;
    }

    public People getDollarsTotalBought() {
        return dollarsTotalBought;
    }

    public void setDollarsTotalBought(People dollarsTotalBought) {
        this.dollarsTotalBought = dollarsTotalBought;
    }

    public ArrayList<ExchangeOperation> getOperations() {
        return operations;
    }

    public boolean isCourseUpdated() {
        return isCourseUpdated;
    }

    /**
     * Setter overloaded on the getter's name; the boolean parameter tells the two apart.
     */
    public void isCourseUpdated(boolean isCourseUpdated) {
        this.isCourseUpdated = isCourseUpdated;
    }



    /**
     * Writes into the given object; if a JSONException occurs, the stack trace is printed and keys
     * written before it stay in place.
     */
    public void encodeWithCoder(JSONObject aCoder) {

        try {
            aCoder.put(CDR_DOLLARS_AMOUNT, dollars.getValue());
            aCoder.put(CDR_DOLLARS_AVERAGE_COST, averageBoughtDollarsCost);
            aCoder.put(CDR_DOLLARS_TOTAL_BOUGHT, dollarsTotalBought.getValue());

            JSONArray jsonCourseArray = new JSONArray();
            for(People people : courseArray) {
                jsonCourseArray.put(people.getValue());
            }
            aCoder.put(CDR_COURSE, jsonCourseArray);

            JSONArray jsonCourseUpdatesArray = new JSONArray();
            JSONObject jsonObject;
            // Entries are written newest first as key/value objects, because the map iterates in
            // reverse key order.
            for(Map.Entry<Long, People> entry : courseUpdates.entrySet()) {
                jsonObject = new JSONObject();
                jsonObject.put(CDR_COURSE_UPDATES_ITEM_KEY, entry.getKey());
                jsonObject.put(CDR_COURSE_UPDATES_ITEM_VALUE, entry.getValue().getValue());
                jsonCourseUpdatesArray.put(jsonObject);
            }
            aCoder.put(CDR_COURSE_UPDATES, jsonCourseUpdatesArray);

            JSONArray jsonOperationsArray = new JSONArray();
            for(ExchangeOperation operation : operations) {
                jsonObject = new JSONObject();
                jsonObject.put(CDR_MADE_OPERATIONS_ITEM_CURRENT_COURSE, operation.currentCourse);
                jsonObject.put(CDR_MADE_OPERATIONS_ITEM_PEOPLE_AMOUNT, operation.peopleAmount.getValue());
                jsonObject.put(CDR_MADE_OPERATIONS_ITEM_DOLLAR_AMOUNT, operation.dollarAmount.getValue());
                // The type is stored as its integer code, which initWithCoder maps back through
                // values().
                jsonObject.put(CDR_MADE_OPERATIONS_ITEM_TYPE, operation.operationType.getValue());
                jsonOperationsArray.put(jsonObject);
            }
            aCoder.put(CDR_MADE_OPERATIONS, jsonOperationsArray);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null decoder; otherwise builds on a new empty state so missing
     * collections start empty.
     */
    public static ExchangeState initWithCoder(JSONObject decoder) {

        if(decoder == null) return null;

        ExchangeState self = new ExchangeState();
        // A missing key falls back to 0, as in a new state.
        self.dollars = new People(decoder.optDouble(CDR_DOLLARS_AMOUNT, 0));
        self.averageBoughtDollarsCost = decoder.optDouble(CDR_DOLLARS_AVERAGE_COST, 0);
        self.dollarsTotalBought =  new People(decoder.optDouble(CDR_DOLLARS_TOTAL_BOUGHT, 0));

        double d;
        JSONArray jsonCourseArray = decoder.optJSONArray(CDR_COURSE);
        for(int i = 0; i < jsonCourseArray.length(); i++) {
            // org.json's optDouble yields NaN for an element that is not a number.
            d = jsonCourseArray.optDouble(i);
            self.courseArray.add(new People(d));
        }

        Long key;
        JSONArray jsonCourseUpdatesArray = decoder.optJSONArray(CDR_COURSE_UPDATES);
        for(int i = 0; i < jsonCourseUpdatesArray.length(); i++) {
            key = jsonCourseUpdatesArray.optJSONObject(i).optLong(CDR_COURSE_UPDATES_ITEM_KEY);
            d = jsonCourseUpdatesArray.optJSONObject(i).optDouble(CDR_COURSE_UPDATES_ITEM_VALUE);
            // The new state's map re-sorts keys newest first whatever the stored order; a repeated
            // key keeps the last value read.
            self.courseUpdates.put(key, new People(d));
        }

        double currentCourse;
        double peopleAmount;
        double dollarAmount;
        int indexType;
        ExchangeOperation.OperationType type;
        JSONArray jsonOperationsArray = decoder.optJSONArray(CDR_MADE_OPERATIONS);
        for(int i = 0; i < jsonOperationsArray.length(); i++) {
            currentCourse = jsonOperationsArray.optJSONObject(i).optDouble(CDR_MADE_OPERATIONS_ITEM_CURRENT_COURSE);
            peopleAmount = jsonOperationsArray.optJSONObject(i).optDouble(CDR_MADE_OPERATIONS_ITEM_PEOPLE_AMOUNT);
            dollarAmount = jsonOperationsArray.optJSONObject(i).optDouble(CDR_MADE_OPERATIONS_ITEM_DOLLAR_AMOUNT);
            indexType = jsonOperationsArray.optJSONObject(i).optInt(CDR_MADE_OPERATIONS_ITEM_TYPE);
            // Code 0 decodes to buy and 1 to sell; any other code throws
            // ArrayIndexOutOfBoundsException.
            type = ExchangeOperation.OperationType.values()[indexType];

            // Appending in stored order keeps the newest-first order that ExchangeManager builds
            // by inserting at index 0.
            self.operations.add(new ExchangeOperation(type, currentCourse, new People(peopleAmount), new People(dollarAmount)));
        }
        return self;
    }
}
