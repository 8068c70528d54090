package com.fennenor.app;

/**
 * Hand-written, since aapt does not generate BuildConfig. VERSION_NAME is the app version that
 * PushNotificationsUtil is given.
 */
public final class BuildConfig {
    public static final boolean DEBUG_TOASTS = false;
    public static final String VERSION_NAME = "2.5.0";

    private BuildConfig() {
    }
}
