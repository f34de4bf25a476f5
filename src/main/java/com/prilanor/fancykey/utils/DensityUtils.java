/*
 * Turns dp and sp lengths into whole pixels using the system display metrics.
 */
package com.prilanor.fancykey.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts dp and sp to pixels with the display's metrics.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 2.0, 1.3dp gives 2.6 and returns 3.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    public static int spToPx(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()));
    }
}
