package com.fennenor.app.util;

import android.content.Context;

import com.fennenor.app.SeiMaisApplication;
import com.ice.restring.Restring;

import java.util.Locale;
import java.util.Map;

/**
 * Strings for code that has a Context but no Activity: resource strings go through Restring, so
 * server translations replace them, and free-form translation keys are read from the stored
 * translations.
 */
public class ResourceProvider {

    private final Context mContext;

    public ResourceProvider(Context context) {
        mContext = Restring.wrapContext(context);
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * The server translation of key for the current language, else the resource string. Locale
     * keys are matched by their first segment ("pt_BR" serves "pt"), as the landing screen
     * registers them.
     */
    public String getString(String key, int fallbackResId) {
        Optional<Map<String, Map<String, String>>> translations =
                SeiMaisApplication.getInstance().getTranslationsManager().getTranslations();

        if (!translations.isEmpty()) {
            String language = Locale.getDefault().getLanguage();
            for (Map.Entry<String, Map<String, String>> entry : translations.get().entrySet()) {
                String value = entry.getValue().get(key);
                if (value != null && entry.getKey().split("_")[0].equals(language)) {
                    return value;
                }
            }
        }

        return getString(fallbackResId);
    }
}
