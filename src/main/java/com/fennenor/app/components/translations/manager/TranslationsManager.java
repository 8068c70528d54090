/*
 * Keeps translations as a two-level string map serialized to JSON under the "translations"
 * module-instance preference, and initializes Restring with persistence turned off.
 * setTranslations writes the JSON and returns its argument; getTranslations reads it back.
 */
package com.fennenor.app.components.translations.manager;

import android.content.Context;

import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.util.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ice.restring.Restring;
import com.ice.restring.RestringConfig;

import java.lang.reflect.Type;
import java.util.Map;

public class TranslationsManager {

    private AppPreferences mAppPreferences;

    public TranslationsManager(AppPreferences prefs) {
        mAppPreferences = prefs;
    }


    public void init(Context context) {
        RestringConfig config = new RestringConfig.Builder().persist(false).build();
        Restring.init(context, config);
    }


    public Optional<Map<String, Map<String, String>>> getTranslations() {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the nested generic type so Gson knows both map levels hold
        // strings.
        Type type = new TypeToken<Map<String, Map<String, String>>>() {
        }.getType();
        Optional<String> savedTranslations = mAppPreferences.getModuleInstanceStringPreference("translations");
        // A stored value like {"en":{"hi":"Hello"}} yields a map from en to {hi=Hello}; with
        // nothing stored the Optional wraps null.
        return new Optional<>(savedTranslations.isEmpty() ? null : (Map<String, Map<String, String>>) gson.fromJson(savedTranslations.get(), type));
    }

    public Map<String, Map<String, String>> setTranslations(Map<String, Map<String, String>> translations) {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, Map<String, String>>>() {
        }.getType();
        String translationsJson = gson.toJson(translations, type);
        mAppPreferences.setModuleInstanceStringPreference("translations", translationsJson);
        return translations;
    }
}
