// Stand-in for com.ice.restring.Restring (Restring 1.0), which is not served here. It keeps the
// strings set at run time per language and serves them through wrapped contexts: Resources.getText
// and getString, and the texts and hints of inflated TextViews.
package com.ice.restring;

import android.content.Context;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Restring {

    /** language -> (string resource name -> text) */
    private static final Map<String, Map<String, String>> sStrings = new ConcurrentHashMap<>();
    private static volatile int sVersion = 0;

    /**
     * The strings are kept in memory only: the app asks for no persistence (persist(false)).
     */
    public static void init(Context context, RestringConfig config) {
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
