package com.fennenor.app.manager;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics, read on every call so a rotation is reflected.
 */
public class ScreenManager {

    private final Context mContext;

    public ScreenManager(Context context) {
        mContext = context;
    }

    /**
     * The Android density bucket of the screen, e.g. "xhdpi" for 320 dpi.
     */
    public String getDensity() {
        int dpi = getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    public int getDeviceWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getDeviceHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private DisplayMetrics getDisplayMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }
}
