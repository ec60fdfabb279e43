/*
 * Static helpers shared across the app: turning large numbers into short strings with
 * thousand-based suffixes and back, loading and caching a bundled JSON defaults asset, clamping
 * huge doubles inside JSON trees, formatting millisecond intervals, and routing local broadcasts
 * and service intents through the application context. The number formatters share one loop. It
 * scales a People value by 1000 until the value drops below 1000 or the suffix table runs out.
 * Each formatter then reads the index, the scaled value or the suffix. The suffix table comes from
 * a localized string once updateMultiplierLine has run, and from a built-in list before that.
 * PeopleStructure offers a second, base-ten split of a value, with an ordering.
 */
package com.torromex.clickercore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.controller.core.IntentService;
import com.torromex.clickercore.model.People;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static class, common things
 */

public class Common {
    private final static String LOG_TAG = Common.class.getSimpleName();

    /**
     * Parsed defaults asset. It is kept after the first successful load, and every later caller
     * gets the same instance.
     */
    private static JSONObject json = null;
    /**
     * Built-in suffix table, one entry per power of 1000. The leading separator makes entry 0
     * empty, so values below 1000 get no suffix.
     */
    private final static String multiplierLine = "|k|M|G|T|P|E|Z|Y|kY|MY|GY|TY|PY|EY|ZY|YY|kYY|MYY|GYY|TYY|PYY|EYY|ZYY|YYY";
    /**
     * Bounds used by checkForMinMaxDouble when clamping JSON doubles.
     */
    private static double MAX_DOUBLE = 1e130;
    private static double MIN_DOUBLE = -1e130;
    /**
     * Localized suffix table; once set it is never replaced.
     */
    private static String multiplierLineLocal = null;

    /**
     * Loads the localized table only on the first call with a non-null context. Later calls do
     * nothing, even with a different context.
     */
    public static void updateMultiplierLine(Context context) {
        if (context != null && multiplierLineLocal == null) {
            multiplierLineLocal = context.getResources().getString(R.string.multipliers);
        }
    }

    /**
     * Inverts the suffix formatting. All letters are stripped and the rest is parsed, then each
     * lowercase k, m, g or t found anywhere multiplies by 1000 once, twice, three or four times.
     * Example: "1.5m" parses 1.5 with byFactor 2, giving 1,500,000, and "2kk" also gives
     * 2,000,000. Input with no digits left yields 0; any other text that Double.parseDouble
     * rejects throws NumberFormatException.
     */
    public static double parseCoolDoubleString(String coolString) {
        double f;
        String parse = coolString.replaceAll("[a-zA-Z]", "");

        if (parse.equals("")) {
            f = 0;
        } else {
            f = Double.parseDouble(parse);
            int byFactor = 0;
            byFactor += countPattern(coolString, "k") * 1;
            byFactor += countPattern(coolString, "m") * 2;
            byFactor += countPattern(coolString, "g") * 3;
            byFactor += countPattern(coolString, "t") * 4;

            while (byFactor > 0) {
                byFactor--;
                f *= 1000;
            }
        }

        return f;
    }

    /**
     * Returns only the suffix index. Example with the built-in table: 2,500,000 becomes 2500, then
     * 2.5, so the result is 2, which matches "M".
     */
    public static int coolPeopleMultiplier(People people) {
        String[] _arr = getArrayMultipliers();
        // The loop works on the magnitude, because a negative value would never pass the >= 1000
        // test.
        boolean negative = people.getValue() < 0;
        if (negative) {
            people = new People(-people.getValue());
        }


        int i = 0;

        // Stops at the last suffix so the index stays inside the table; a larger value is then
        // left at 1000 or above.
        while ((people.getValue() >= 1000) && (i < _arr.length - 1)) {
            i++;
            people = people.multiply(0.001);
        }

        if (negative) {
            people = new People(-people.getValue());
        }

        return i;
    }

    /**
     * Returns the scaled value with its sign restored: -2,500,000 yields -2.5.
     */
    public static double coolPeopleValue(People people) {
        String[] _arr = getArrayMultipliers();
        boolean negative = people.getValue() < 0;
        if (negative) {
            people = new People(-people.getValue());
        }


        int i = 0;

        while (people.getValue() >= 1000 && i < _arr.length - 1) {
            i++;
            people = people.multiply(0.001);
        }

        if (negative) {
            people = new People(-people.getValue());
        }

        return people.getValue();
    }

    /**
     * Splits on a literal pipe. The regex escape is needed because a bare pipe means alternation.
     */
    private static String[] getArrayMultipliers() {
        String[] _arr;

        if (multiplierLineLocal != null) {
            _arr = multiplierLineLocal.split("\\|");
        } else {
            _arr = multiplierLine.split("\\|");
        }

        return _arr;
    }

    public static String coolPeopleStringWithFormatMultiplier(double value) {
        People people = new People(value);
        return coolPeopleStringWithFormatMultiplier(people);
    }

    /**
     * Returns just the suffix for the value, for example "k" for 1,500 with the built-in table.
     */
    public static String coolPeopleStringWithFormatMultiplier(People people) {
        String _arr[] = getArrayMultipliers();
        boolean negative = people.getValue() < 0;
        if (negative) {
            people = new People(-people.getValue());
        }


        int i = 0;

        while (people.getValue() >= 1000 && i < _arr.length - 1) {
            i = i + 1;
            people = people.multiply(0.001);
        }

        if (negative) {
            people = new People(-people.getValue());
        }

        return _arr[i];
    }

    /**
     * Formats the scaled value with the given DecimalFormat pattern and appends the suffix.
     * Example: 1,234,567 with "#.###" scales to 1.234567 and gives "1.235M" under DecimalFormat's
     * default half-even rounding.
     */
    public static String coolPeopleStringWithFormat(People people, String format) {
        String _arr[] = getArrayMultipliers();
        boolean negative = people.getValue() < 0;
        if (negative) {
            people = new People(-people.getValue());
        }


        int i = 0;

        while (people.getValue() >= 1000 && i < _arr.length - 1) {
            i = i + 1;
            people = people.multiply(0.001);
        }

        if (negative) {
            people = new People(-people.getValue());
        }

        DecimalFormat formatter = new DecimalFormat(format);
        return formatter.format(people.getValue()) + _arr[i];
    }

    /**
     * The trailing space in the pattern is a literal suffix, so the unit follows after a space, as
     * in "2.5 M". Below 1000 the string ends with that space.
     */
    public static String coolPeopleString(People people) {
        return coolPeopleStringWithFormat(people, "#.### ");
    }

    public static String coolPeopleString(int value) {
        People people = new People(value);
        return coolPeopleString(people);
    }

    public static String coolPeopleString(double value) {
        People people = new People(value);
        return coolPeopleString(people);
    }

    /**
     * Each search starts one past the previous match, so overlapping matches all count: "aaa"
     * holds "aa" twice.
     */
    public static int countPattern(String str, String pattern) {
        int last = -1;
        int count = 0;

        while ((last = str.indexOf(pattern, last + 1)) != -1) {
            count += 1;
        }
        return count;
    }

    public static JSONObject loadJSONFromAsset() {
        if (json != null) return json;

        try {
            InputStream is = ClickerCoreApplication.getContext().getAssets().open("defaults-sqbd.json");

            // available() is taken as the full asset length, and the buffer is filled with a
            // single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);

            is.close();

            // Decodes the bytes as UTF-8.
            String jsonString = new String(buffer, "UTF-8");

            // A parse failure leaves the cache empty, so the method returns null and tries again
            // on the next call.
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // An I/O failure is not cached either; the next call reopens the asset.
            return null;
        }

        return json;
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app process reach
     * the receiver. Pair each call with unsubcribeFromIntent to release the receiver.
     */
    public static void subscribeToIntent(@NonNull String intentType, @NonNull BroadcastReceiver broadcastReceiver) {
        Context upCastContext = ClickerCoreApplication.getContext();
        IntentFilter intentFilter = new IntentFilter(intentType);
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(upCastContext);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    public static void unsubcribeFromIntent(@NonNull BroadcastReceiver broadcastReceiver) {
        Context upCastContext = ClickerCoreApplication.getContext();
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(upCastContext);
        bManager.unregisterReceiver(broadcastReceiver);
    }

    public static void sendIntent(@NonNull String intentType) {
        sendIntent(intentType, null);
    }

    /**
     * Starts IntentService instead of broadcasting; the type travels in the "intent_type" extra.
     */
    public static void sendIntent(@NonNull String intentType, Bundle additionalInfo) {
        Context context = ClickerCoreApplication.getContext();
        Intent intent = new Intent(context, IntentService.class);

        if (additionalInfo != null) {
            intent.putExtras(additionalInfo);
        }
        // Set after the bundle is copied, so a same-named key in additionalInfo cannot override
        // the type.
        intent.putExtra("intent_type", intentType);
        context.startService(intent);
    }

    /**
     * If clazz has a public constructor taking one String, each value is built from its string
     * form; otherwise the raw JSON value is stored. Example: Double.class turns "12.5" into 12.5.
     * A non-numeric string makes that constructor throw, which surfaces as
     * InvocationTargetException and leaves null for that key. The cast to T is unchecked, so a
     * wrong clazz only fails where the caller reads the map.
     */
    public static <T> Map<String, T> getMapFromJSONObject(JSONObject jsonObject, Class clazz) {
        Map<String, T> map = new HashMap<>();
        Iterator<String> i = jsonObject.keys();

        Constructor constructor = null;

        try {
            constructor = clazz.getConstructor(String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        while (i.hasNext()) {
            String key = i.next();
            Object value = null;
            try {
                if (constructor != null)
                    value = constructor.newInstance(jsonObject.optString(key));
                else
                    value = jsonObject.opt(key);
            } catch (InstantiationException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
            map.put(key, (T) value);
        }
        return map;
    }

    public static PeopleStructure parsePeople(People people, boolean round) {
        return parsePeople(people.getValue(), round);
    }

    /**
     * Splits a value into a base-ten exponent k and an int mantissa below 1,000,000 in magnitude,
     * dividing by 10 until it fits. Example: 123,456,789 becomes 1,234,567.89 with k = 2, stored
     * as 1,234,567, or as 1,234,568 when round is set.
     */
    public static PeopleStructure parsePeople(double value, boolean round) {
        boolean negative = value < 0;
        if (negative) value = -value;
        int k = 0;
        while (value >= 100 * 10000) {
            value = value * 0.1;
            k++;
        }
        if (negative) value = -value;
        // Adding 0.5 before the int cast rounds a positive mantissa to the nearest whole number;
        // without it the cast truncates.
        PeopleStructure structure = new PeopleStructure((int) (value + (round ? 0.5 : 0)), k);

        return structure;
    }

    /**
     * Walks the object tree in place, clamping every Double to the range of checkForMinMaxDouble
     * and recursing into nested objects and arrays. Integers, strings and other values are left
     * untouched. A JSONException stops the walk, and the remaining keys are not visited.
     */
    public static void removeLargeNumbersFromJSONObject(@NonNull JSONObject jsonObject) {
        try {
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                Object object = iterator.next();
                Object jsonObjectEntry = jsonObject.opt((String) object);
                if (jsonObjectEntry == null) {

                } else if (jsonObjectEntry instanceof Double) {
                    // Writes back under the same key, replacing the value instead of adding an
                    // entry.
                    jsonObject.put((String) object, checkForMinMaxDouble((Double) jsonObjectEntry));
                } else if (jsonObjectEntry instanceof JSONObject) {
                    removeLargeNumbersFromJSONObject((JSONObject) jsonObjectEntry);
                } else if (jsonObjectEntry instanceof JSONArray) {
                    removeLargeNumbersFromJSONOArray((JSONArray) jsonObjectEntry);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Array version of the object walk, with the same clamping, recursion and stop on
     * JSONException.
     */
    public static void removeLargeNumbersFromJSONOArray(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object jsonObjectEntry = jsonArray.get(i);
                if (jsonObjectEntry == null) {

                } else if (jsonObjectEntry instanceof Double) {
                    jsonArray.put(i, checkForMinMaxDouble((Double) jsonObjectEntry));
                } else if (jsonObjectEntry instanceof JSONObject) {
                    removeLargeNumbersFromJSONObject((JSONObject) jsonObjectEntry);
                } else if (jsonObjectEntry instanceof JSONArray) {
                    removeLargeNumbersFromJSONOArray((JSONArray) jsonObjectEntry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: 1e200 becomes 1e130 and -1e200 becomes -1e130; values already in range pass through
     * unchanged.
     */
    private static double checkForMinMaxDouble(double input) {
        if (input > MAX_DOUBLE) {
            return MAX_DOUBLE;
        } else if (input < MIN_DOUBLE) {
            return MIN_DOUBLE;
        }

        return input;
    }

    /**
     * Takes a duration in milliseconds and picks the pattern by length: over 10 hours gets
     * two-digit hours, over 1 hour gets single-digit hours, and anything shorter gets minutes and
     * seconds. Example: 5,400,000 ms gives "1:30:00" and 90,000 ms gives "01:30". The value is
     * formatted as a date, so hours wrap at 24: 25 hours shows "01:00:00".
     */
    public static String formatTimeForInterval(long interval) {
        String formatPattern = "mm:ss";
        if (interval > 3600 * 1000 * 10) {
            formatPattern = "HH:mm:ss";
        } else if (interval > 3600 * 1000) {
            formatPattern = "H:mm:ss";
        }

        Date date = new Date(interval);
        DateFormat dateFormat = new SimpleDateFormat(formatPattern);
        // an interval, not a point in time: no local offset
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return dateFormat.format(date);
    }

    /**
     * Mantissa and base-ten exponent pair built by parsePeople.
     */
    public static class PeopleStructure implements  Comparable<PeopleStructure> {
        private int value;
        private int multiplier;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getMultiplier() {
            return multiplier;
        }

        public PeopleStructure(int value, int multiplier) {
            this.value = value;
            this.multiplier = multiplier;
        }

        @Override
        public String toString() {
            String result;
            // Prints the exponent in brackets before the mantissa, as in "[2] 1234567"; a zero
            // exponent prints the mantissa alone.
            if (this.multiplier != 0) result = String.format("[%d] %d", this.multiplier, this.value);
            else result = String.format("%d", this.value);
            return result;
        }

        /**
         * Orders by sign first, then by multiplier (reversed for negative values), and by value
         * only when multipliers are equal. A null argument sorts below any instance.
         */
        @Override
        public int compareTo(PeopleStructure o) {
            int result = -1;
            if (o == null) {
                return 1;
            } else if (o == this) {
                return 0;
            } else if (this.getMultiplier() == o.getMultiplier()) {
                // The subtraction stays in int range for the sub-million mantissas that
                // parsePeople builds.
                int res = this.getValue() - o.getValue();
                if (res < 0) {
                    result = -1;
                } else if (res == 0) {
                    result = 0;
                } else {
                    result = 1;
                }
                return result;
            } else {
                int res = this.getMultiplier() - o.getMultiplier();
                // Example: (5, 3) against (900000, 1) gives res 2, so the first is larger. For
                // (-5, 3) against (-900000, 1) the sign flip gives -1, because the larger exponent
                // is the more negative number.
                if (Integer.signum(this.getValue()) != Integer.signum(o.getValue())) {
                    res = Integer.signum(this.getValue()) - Integer.signum(o.getValue());
                } else if (this.getValue() < 0) {
                    res = -res;
                }
                if (res < 0) {
                    result = -1;
                } else if (res == 0) {
                    result = 0;
                } else {
                    result = 1;
                }
            }

            return result;
        }
    }


}
