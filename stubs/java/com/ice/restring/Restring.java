// Stand-in for com.ice.restring.Restring (Restring 1.0), which is not served here. It keeps the
// strings set at run time per language and serves them through wrapped contexts: Resources.getText
// and getString, and the texts and hints of inflated TextViews.
package com.ice.restring;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Restring {

    private static final String PREFS_NAME = "Restring";
    private static final String KEY_SEPARATOR = "|";

    /** language -> (string resource name -> text) */
    private static final Map<String, Map<String, String>> sStrings = new ConcurrentHashMap<>();
    private static SharedPreferences sStore;
    private static volatile int sVersion = 0;

    /**
     * With persist on, the strings stored by earlier runs are loaded back.
     */
    public static void init(Context context, RestringConfig config) {
        sStore = config.isPersist()
                ? context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                : null;
        if (sStore == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : sStore.getAll().entrySet()) {
            String storeKey = entry.getKey();
            int separator = storeKey.indexOf(KEY_SEPARATOR);
            if (separator > 0 && entry.getValue() instanceof String) {
                put(storeKey.substring(0, separator), storeKey.substring(separator + 1), (String) entry.getValue());
            }
        }
    }

    /**
     * The wrapped context reads strings of the current language (Locale.getDefault()) from what
     * was set here, and everything else from the base context.
     */
    public static Context wrapContext(Context base) {
        if (base instanceof RestringContextWrapper) {
            return base;
        }
        return new RestringContextWrapper(base);
    }

    public static void setString(String language, String key, String value) {
        put(language, key, value);
        if (sStore != null) {
            sStore.edit().putString(language + KEY_SEPARATOR + key, value).apply();
        }
    }

    private static void put(String language, String key, String value) {
        sStrings.computeIfAbsent(language, l -> new ConcurrentHashMap<>()).put(key, value);
        sVersion++;
    }

    /**
     * Strings set for the current language, by resource name; empty when none were set.
     */
    static Map<String, String> getCurrentStrings() {
        Map<String, String> strings = sStrings.get(Locale.getDefault().getLanguage());
        return strings == null ? new ConcurrentHashMap<String, String>() : strings;
    }

    /**
     * Grows whenever a string is set, so cached lookups know when to rebuild.
     */
    static int getVersion() {
        return sVersion;
    }
}
