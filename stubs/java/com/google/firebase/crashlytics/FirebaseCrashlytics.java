// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics: Firebase cannot start here
// (no Firebase project), so reports are logged and the user id and keys kept in memory.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private final Map<String, String> mCustomKeys = new ConcurrentHashMap<>();
    private volatile String mUserId = "";

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "Non-fatal (user " + mUserId + ", keys " + mCustomKeys + ")", throwable);
    }

    public void setUserId(String identifier) {
        mUserId = identifier == null ? "" : identifier;
    }

    public void setCustomKey(String key, String value) {
        mCustomKeys.put(key, value == null ? "" : value);
    }
}
