package com.fennenor.app.util;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtil {

    /**
     * Despite the name, callers pass a size in dips (a 1-unit stroke) and get it back in pixels,
     * rounded.
     */
    public static int pixelsToDips(Context context, int dips) {
        return Math.round(pxFromDp(context, dips));
    }

    public static float pxFromDp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
