/*
 * Converts dip sizes to pixels using the display density of the given context.
 */
package com.fennenor.app.util;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtil {

    /**
     * Converts a size in dips to pixels, rounded.
     */
    public static int dipsToPixels(Context context, int dips) {
        // Rounds to the nearest pixel: at density 1.5, 10 dips gives 15 pixels, and 3 dips gives
        // 4.5, which rounds to 5.
        return Math.round(pxFromDp(context, dips));
    }

    public static float pxFromDp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
