package com.fennenor.app.util;

import android.os.Looper;
import android.util.Log;

public class DebugUtil {

    private static final String TAG = "DebugUtil";

    /**
     * Warns when blocking work (database access) runs on the main thread. It only logs, so
     * callers keep working, e.g. in tests that run everything on the main thread.
     */
    public static void shouldNotRunInMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "Blocking work on the main thread", new Throwable());
        }
    }
}
