package com.torromex.clickercore.helpers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;

/**
 * This class provides helper methods for working with screen dimension
 */
public final class DimensionHelper {
    /**
     * Static helper; it is never instantiated.
     */
    private DimensionHelper()
    {
    }

    /**
     * Converts dimension in dp to dimension in pixel
     * @param context activity or application context
     * @param dp dimension in dp
     * @return dimension in pixels
     */
    public static float getDimension(@NonNull Context context, float dp) {
        // applyDimension multiplies dp by the display density, so 10 dp at density 2.0 gives 20.0
        // px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Converts dimension in dp to dimension in pixel
     * @param context activity or application context
     * @param dp dimension in dp
     * @return dimension in pixels
     */
    public static int getDimensionPixelSize(@NonNull Context context, float dp) {
        // The cast truncates toward zero instead of rounding, so 10.5 dp at density 1.5 (15.75 px)
        // gives 15.
        return (int) getDimension(context, dp);
    }

    /**
     * Converts dimension in pixels to dimension in dp
     * @param context activity or application context
     * @param pixel size in pixels
     * @return size in dp
     */
    public static float getDensityDimension(@NonNull Context context, float pixel) {
        // Inverse of getDimension, so 30 px at density 1.5 gives 20 dp.
        return pixel / context.getResources().getDisplayMetrics().density;
    }
}
