/*
 * Keeps the app's settings and session state in a SimpleSharedPreferences store: container
 * branding and token, auth and public tokens, user name and photo, locale, SSO and recovery
 * values, audio mute flags, and lists stored as JSON text through Gson. Most setters stage a
 * change, apply it and return this so calls can be chained. Values written through
 * setModuleInstanceStringPreference or setModuleInstanceBooleanPreference also have their key
 * recorded in a comma-separated index, which lets reset remove them all without knowing their
 * names. reset clears session and user data, restores audio defaults and resets the owned
 * FeaturesPreferences; container values are cleared only by resetContainer.
 */
package com.fennenor.app.storage;

import android.content.Context;

import com.fennenor.app.R;
import com.fennenor.app.model.FormField;
import com.fennenor.app.model.PrivacyPolicyLink;
import com.fennenor.app.util.Optional;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import vee.android.lib.SimpleSharedPreferences;

public class AppPreferences {

    private static final String PREFS_BACKOFFICE_URL = "PREFS_BACKOFFICE_URL";
    private static final String PREFS_ENABLED_LOCALES = "PREFS_ENABLED_LOCALES";
    private static final String PREFS_SINGLE_MODULE_APP = "PREFS_SINGLE_MODULE_APP";
    private static final String PREFS_SSO_START_URL = "PREFS_SSO_START_URL";
    private static final String PREFS_SSO_END_URL = "PREFS_SSO_END_URL";
    private static final String PREFS_LOCALE = "PREFS_LOCALE";
    private static final String PREFS_USER_PHOTO = "PREFS_USER_PHOTO";
    private static final String PREFS_RECOVER_PASSWORD_TOKEN = "PREFS_RECOVER_PASSWORD_TOKEN";
    private static final String PREFS_GOOGLE_ANALYTICS_TRACKING_ID = "PREFS_GOOGLE_ANALYTICS_TRACKING_ID";
    private static final String PREFS_PUSH_NOTIFICATIONS_VERSION = "PUSH_NOTIFICATIONS_VERSION";
    private static final String COMPANY_ID_TITLE = "COMPANY_ID_TITLE";
    private static final String PREFS_TERMS_AND_CONDITIONS_FIELD = "PREFS_TERMS_AND_CONDITIONS_FIELD";
    private static final String PREFS_PRIVACY_POLICY_LINKS = "PREFS_PRIVACY_POLICY_LINKS";
    
    /**
     * Returned by getGoogleAnalyticsId whenever no id is stored, including after
     * setGoogleAnalyticsId(null) removes the stored one.
     */
    public static final String DEFAULT_GA_TRACKING_ID = "UA-00000000-0";

    private static final String CONTAINER_TOKEN = "CONTAINER_TOKEN";
    private static final String CONTAINER_NAME = "CONTAINER_NAME";
    private static final String CONTAINER_SLOGAN = "CONTAINER_SLOGAN";
    private static final String CONTAINER_DOMAIN = "CONTAINER_DOMAIN";
    private static final String TOKEN = "TOKEN";
    private static final String LOGIN_STATE = "LOGIN_STATE";
    private static final String NAME = "NAME";
    private static final String PUBLIC_TOKEN = "PUBLIC_TOKEN";
    private static final String PREFS_SUBSCRIBED_CHANNELS = "PREFS_SUBSCRIBED_CHANNELS";
    private static final String APP_SESSION = "APP_SESSION";
    /**
     * The stored key text is MUTE, not the constant's name; changing the string would make saved
     * choices fall back to the muted default.
     */
    private static final String PREFS_MUTE_BACKGROUND_MUSIC = "MUTE";
    private static final String PREFS_MUTE_SOUND_EFFECTS = "PREFS_MUTE_SOUND_EFFECTS";
    /**
     * Holds the index of module-instance keys, e.g. ",A,B" after setting A and then B;
     * clearModuleInstancePreferences removes every key listed here.
     */
    private static final String PREFS_MODULE_INSTANCE = "PREFS_MODULE_INSTANCE";

    private final SimpleSharedPreferences mPreferences;
    private final Context mContext;
    /**
     * Built from the same context and reset together with these preferences in reset.
     */
    private final FeaturesPreferences mFeatures;

    public AppPreferences(Context context) {
        mContext = context;
        mPreferences = new SimpleSharedPreferences(context);
        mFeatures = new FeaturesPreferences(context);
    }

    public Optional<String> getCompanyIdFieldTitle() {
        return getModuleInstanceStringPreference(COMPANY_ID_TITLE);
    }

    public AppPreferences setCompanyIdFieldTitle(String companyIdTitle) {
        // A null title removes the value directly without going through the index; if the key was
        // set before, its name stays listed there.
        if (companyIdTitle == null) {
            mPreferences.remove(COMPANY_ID_TITLE).apply();
            return this;
        }

        setModuleInstanceStringPreference(COMPANY_ID_TITLE, companyIdTitle);
        return this;
    }

    public Optional<FormField> getTermsAndConditionsField() {
        Gson gson = new Gson();
        Type type = new TypeToken<FormField>() {}.getType();

        Optional<String> fieldJson = getModuleInstanceStringPreference(PREFS_TERMS_AND_CONDITIONS_FIELD);
        // Gson decodes the stored JSON into a FormField; a missing key gives an empty Optional
        // instead of parsing anything.
        return new Optional<>(fieldJson.isEmpty() ? null : (FormField) gson.fromJson(fieldJson.get(), type));
    }

    public AppPreferences setTermsAndConditionsField(Optional<FormField> field) {
        // An empty field removes the stored JSON, so the getter then reports an empty Optional.
        if (field.isEmpty()) {
            mPreferences.remove(PREFS_TERMS_AND_CONDITIONS_FIELD).apply();
            return this;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<FormField>() {}.getType();
        
        setModuleInstanceStringPreference(PREFS_TERMS_AND_CONDITIONS_FIELD, gson.toJson(field.get(), type));
        return this;
    }

    public ArrayList<PrivacyPolicyLink> getPrivacyPolicyLinks() {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<PrivacyPolicyLink>>() {
        }.getType();

        Optional<String> linksJson = getModuleInstanceStringPreference(PREFS_PRIVACY_POLICY_LINKS);
        // An absent key yields a new empty list. Gson writes a null list as the text null in
        // setPrivacyPolicyLinks, and that text parses back to null here.
        return linksJson.isEmpty() ? new ArrayList<>() : gson.fromJson(linksJson.get(), type);
    }

    public AppPreferences setPrivacyPolicyLinks(ArrayList<PrivacyPolicyLink> links) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<PrivacyPolicyLink>>() {
        }.getType();
        
        setModuleInstanceStringPreference(PREFS_PRIVACY_POLICY_LINKS, gson.toJson(links, type));
        
        return this;
    }

    public Optional<String> getBackofficeUrl() {
        return new Optional<>(mPreferences.getString(PREFS_BACKOFFICE_URL, null));
    }

    public AppPreferences setBackofficeUrl(Optional<String> backofficeUrl) {
        // Each branch only stages a remove or put; the single apply below commits whichever one
        // ran.
        if (backofficeUrl.isEmpty()) {
            mPreferences.remove(PREFS_BACKOFFICE_URL);
        } else {
            mPreferences.putString(PREFS_BACKOFFICE_URL, backofficeUrl.get());
        }
        mPreferences.apply();

        return this;
    }

    private void clearModuleInstancePreferences() {
        String modulesPreferencesString = mPreferences.getString(PREFS_MODULE_INSTANCE, "");
        // Splitting the index ",A,B" gives "", "A" and "B"; each piece, the empty one included, is
        // passed to remove.
        String[] moduleIds = modulesPreferencesString.split(",");
        
        for (String moduleId : moduleIds) {
            mPreferences.remove(moduleId);
        }
        
        mPreferences.apply();
    }

    private void addModuleInstanceKeyPreferenceIfNotExists(String moduleInstancePreferenceKey) {
        String modulesPreferencesString = mPreferences.getString(PREFS_MODULE_INSTANCE, "");

        // A linear scan of the index; an existing match returns without writing anything.
        String[] moduleIds = modulesPreferencesString.split(",");
        for (String moduleId : moduleIds) {
            if (moduleId.equals(moduleInstancePreferenceKey)) {
                return;
            }
        }

        // Appends after a comma, so the first key turns the empty default into ",A" and later keys
        // extend it.
        mPreferences.putString(PREFS_MODULE_INSTANCE, modulesPreferencesString + "," + moduleInstancePreferenceKey);
        mPreferences.apply();
    }

    public Optional<String> getModuleInstanceStringPreference(String preferenceKey) {
        // The contains check turns a missing key into an empty Optional rather than a present
        // null.
        if (!mPreferences.contains(preferenceKey)) {
            return new Optional<>(null);
        }
        
        return new Optional<>(mPreferences.getString(preferenceKey, null));
    }

    public void setModuleInstanceStringPreference(String preferenceKey, String preferenceValue) {
        // The key is registered in the index before the value is written, so reset will remove it.
        addModuleInstanceKeyPreferenceIfNotExists(preferenceKey);

        mPreferences.putString(preferenceKey, preferenceValue);
        mPreferences.apply();
    }

    public void removeModuleInstancePreference(String preferenceKey) {
        // Only the value is removed; the key's name stays in the index.
        mPreferences.remove(preferenceKey);
        mPreferences.apply();
    }

    public Optional<Boolean> getModuleInstanceBooleanPreference(String preferenceKey) {
        // Without this check a missing key would read as false, indistinguishable from a stored
        // false.
        if (!mPreferences.contains(preferenceKey)) {
            return new Optional<>(null);
        }

        return new Optional<>(mPreferences.getBoolean(preferenceKey, false));
    }

    public void setModuleInstanceBooleanPreference(String preferenceKey, boolean preferenceValue) {
        addModuleInstanceKeyPreferenceIfNotExists(preferenceKey);

        mPreferences.putBoolean(preferenceKey, preferenceValue);
        mPreferences.apply();
    }

    public String getPushNotificationsVersion() {
        // Empty string when no version has been saved.
        return mPreferences.getString(PREFS_PUSH_NOTIFICATIONS_VERSION, "");
    }

    public AppPreferences setPushNotificationsVersion(String version) {
        mPreferences.putString(PREFS_PUSH_NOTIFICATIONS_VERSION, version).apply();
        return this;
    }

    public void resetContainer() {
        mPreferences.remove(CONTAINER_NAME).remove(CONTAINER_SLOGAN).remove(CONTAINER_DOMAIN).remove(CONTAINER_TOKEN).apply();
    }

    public void reset() {
        // Clears the Crashlytics user id before the stored user data is dropped.
        FirebaseCrashlytics.getInstance().setUserId("");
        clearModuleInstancePreferences();
        
        // Analytics id, subscribed channels, enabled locales, SSO URLs, recovery token, push
        // version and container values are not removed here.
        mPreferences
                .remove(APP_SESSION)
                .remove(PREFS_BACKOFFICE_URL)
                .remove(PREFS_SINGLE_MODULE_APP)
                .remove(TOKEN)
                .remove(LOGIN_STATE)
                .remove(PREFS_LOCALE)
                .remove(NAME)
                .remove(PUBLIC_TOKEN)
                .remove(PREFS_USER_PHOTO);

        // Puts back the same defaults the getters use when nothing is stored: music muted, sound
        // effects on.
        setBackgroundMusicMuted(true);
        setSoundFXMuted(false);

        mFeatures.reset();
    }

    public boolean isSingleModuleApp() {
        return mPreferences.getBoolean(PREFS_SINGLE_MODULE_APP, false);
    }

    public AppPreferences setSingleModuleApp(boolean isSingleModuleApp) {
        mPreferences.putBoolean(PREFS_SINGLE_MODULE_APP, isSingleModuleApp).apply();
        return this;
    }

    public String getGoogleAnalyticsId() {
        return mPreferences.getString(PREFS_GOOGLE_ANALYTICS_TRACKING_ID, DEFAULT_GA_TRACKING_ID);
    }

    public AppPreferences setGoogleAnalyticsId(String gaTrackingId) {
        if (gaTrackingId == null) {
            mPreferences.remove(PREFS_GOOGLE_ANALYTICS_TRACKING_ID).apply();
            return this;
        }

        mPreferences.putString(PREFS_GOOGLE_ANALYTICS_TRACKING_ID, gaTrackingId).apply();
        return this;
    }

    public FeaturesPreferences getFeatures() {
        return mFeatures;
    }

    public boolean hasHardCodedContainerToken() {
        // True only when the container_token string resource is non-empty.
        return mContext.getString(R.string.container_token).length() > 0;
    }

    public String getHardCodedContainerToken() {
        return mContext.getString(R.string.container_token);
    }

    public AppPreferences startSession() {
        // Every call replaces the session with a fresh random UUID.
        mPreferences.putString(APP_SESSION, UUID.randomUUID().toString()).apply();
        return this;
    }

    public String getSession() {
        // Lazily creates a session the first time it is read, so the fallback empty string is not
        // returned after this check.
        if (!mPreferences.contains(APP_SESSION)) {
            startSession();
        }

        return mPreferences.getString(APP_SESSION, "");
    }

    public boolean hasContainerToken() {
        // Both checks matter: contains alone accepts a stored empty string, and the length check
        // alone would pass on the resource fallback of getContainerToken.
        return mPreferences.contains(CONTAINER_TOKEN) && getContainerToken().length() > 0;
    }

    public String getContainerToken() {
        // Falls back to the container_token string resource when nothing is stored.
        return mPreferences.getString(CONTAINER_TOKEN, mContext.getString(R.string.container_token));
    }

    public AppPreferences setContainerToken(String containerToken) {
        // Records the token as the Crashlytics custom key "container" before saving it.
        FirebaseCrashlytics.getInstance().setCustomKey("container", containerToken);
        mPreferences.putString(CONTAINER_TOKEN, containerToken).apply();
        return this;
    }

    public String getContainerName() {
        // Falls back to the app_name string resource until a container name is saved.
        return mPreferences.getString(CONTAINER_NAME, mContext.getString(R.string.app_name));
    }

    public AppPreferences setContainerName(String containerName) {
        mPreferences.putString(CONTAINER_NAME, containerName).apply();
        return this;
    }

    public String getContainerDomain() {
        // Falls back to a fixed domain string until a container domain is saved.
        return mPreferences.getString(CONTAINER_DOMAIN, "www.domain.example");
    }

    public AppPreferences setContainerDomain(String containerDomain) {
        mPreferences.putString(CONTAINER_DOMAIN, containerDomain).apply();
        return this;
    }

    public String getContainerSlogan() {
        // Falls back to the funniest_way_to_learn string resource until a slogan is saved.
        return mPreferences.getString(CONTAINER_SLOGAN, mContext.getString(R.string.funniest_way_to_learn));
    }

    public AppPreferences setContainerSlogan(String containerSlogan) {
        mPreferences.putString(CONTAINER_SLOGAN, containerSlogan).apply();
        return this;
    }

    public boolean hasAuthToken() {
        // Reports presence only; a stored empty token still counts.
        return mPreferences.contains(TOKEN);
    }

    public String getAuthToken() {
        return mPreferences.getString(TOKEN, "");
    }

    public AppPreferences setAuthToken(String token) {
        // Saving an auth token also drops any pending password-recovery token; the remove is
        // staged and committed by the apply on the next line.
        mPreferences.remove(PREFS_RECOVER_PASSWORD_TOKEN);
        mPreferences.putString(TOKEN, token).apply();
        
        return this;
    }

    public String getName() {
        return mPreferences.getString(NAME, "");
    }

    public AppPreferences setName(String name) {
        mPreferences.putString(NAME, name).apply();
        // Mirrors the name into Crashlytics as the custom key "Name".
        FirebaseCrashlytics.getInstance().setCustomKey("Name", name);
        return this;
    }

    public List<String> getSubscribedChannels() {
        Gson gson = new GsonBuilder().create();
        String json = mPreferences.getString(PREFS_SUBSCRIBED_CHANNELS, "[]");
        // Blank text or the literal null, which Gson writes for a null list, is treated as an
        // empty array.
        if (json.trim().length() == 0 || json.trim().equals("null")) {
            json = "[]";
        }

        // Arrays.asList returns a fixed-size list, so callers cannot add or remove channels on it.
        return Arrays.asList(gson.fromJson(json, String[].class));
    }

    public AppPreferences setSubscribedChannels(List<String> subscribedChannels) {
        Gson gson = new GsonBuilder().create();
        mPreferences.putString(PREFS_SUBSCRIBED_CHANNELS, gson.toJson(subscribedChannels)).apply();
        return this;
    }

    public boolean hasPublicToken() {
        return mPreferences.contains(PUBLIC_TOKEN);
    }

    public String getPublicToken() {
        return mPreferences.getString(PUBLIC_TOKEN, "");
    }

    public AppPreferences setPublicToken(String publicToken) {
        mPreferences.putString(PUBLIC_TOKEN, publicToken).apply();
        return this;
    }

    public String getPhotoUrl() {
        return mPreferences.getString(PREFS_USER_PHOTO, "");
    }

    public AppPreferences setPhotoUrl(String photoUrl) {
        mPreferences.putString(PREFS_USER_PHOTO, photoUrl).apply();
        return this;
    }

    public boolean hasPhotoUrl() {
        // Reports presence only, so a stored empty URL counts as a photo.
        return mPreferences.contains(PREFS_USER_PHOTO);
    }

    public java.util.Locale getUiLocale() {
        String localeCode = getCulture();
        // E.g. "pt_br" becomes Locale("pt", "BR"); a code without an underscore, such as "en",
        // becomes a language-only Locale.
        String[] localeData = localeCode.split("_");

        return localeData.length > 1 ? new java.util.Locale(localeData[0], localeData[1].toUpperCase()) : new java.util.Locale(localeData[0]);
    }

    public String getCulture() {
        // A culture set by setCulture wins over the device default.
        String code = mPreferences.getString(PREFS_LOCALE, null);
        if (code != null) {
            return code;
        }

        // The device default "en_US" gives "en_US"; any part after the second, such as a variant,
        // is dropped.
        String[] localeData = java.util.Locale.getDefault().toString().split("_");

        return localeData.length > 1 ? localeData[0] + "_" + localeData[1].toUpperCase() : localeData[0];
    }

    public AppPreferences setCulture(String code) {
        mPreferences.putString(PREFS_LOCALE, code).apply();
        return this;
    }

    /**
     * Used by updateEnabledCultures to keep a culture already chosen.
     */
    private boolean hasStoredCulture() {
        return mPreferences.contains(PREFS_LOCALE);
    }

    public Optional<String> getRecoverPassword() {
        // Empty Optional when no recovery token is stored.
        return new Optional<>(mPreferences.getString(PREFS_RECOVER_PASSWORD_TOKEN, null));
    }

    public void setRecoverPassword(Optional<String> value) {
        if (value.isEmpty()) {
            mPreferences.remove(PREFS_RECOVER_PASSWORD_TOKEN);
        } else {
            mPreferences.putString(PREFS_RECOVER_PASSWORD_TOKEN, value.get());
        }
        mPreferences.apply();
    }

    public Optional<String> getSsoStartUrl() {
        return new Optional<>(mPreferences.getString(PREFS_SSO_START_URL, null));
    }

    public Optional<String> getSsoEndUrl() {
        return new Optional<>(mPreferences.getString(PREFS_SSO_END_URL, null));
    }

    public void setSsoUrls(Optional<String> startUrl, Optional<String> endUrl) {
        // Start and end URLs are handled independently, so one can be cleared while the other is
        // stored; one apply commits both.
        if (startUrl.isEmpty()) {
            mPreferences.remove(PREFS_SSO_START_URL);
        } else {
            mPreferences.putString(PREFS_SSO_START_URL, startUrl.get());
        }

        if (endUrl.isEmpty()) {
            mPreferences.remove(PREFS_SSO_END_URL);
        } else {
            mPreferences.putString(PREFS_SSO_END_URL, endUrl.get());
        }

        mPreferences.apply();
    }

    public void updateEnabledCultures(ArrayList<com.fennenor.app.model.Locale> cultures) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<com.fennenor.app.model.Locale>>() {
        }.getType();

        String localesJson = gson.toJson(cultures, type);
        // The enabled list is saved before the culture choice, so getEnabledLocales reflects it
        // even when a culture already exists.
        mPreferences.putString(PREFS_ENABLED_LOCALES, localesJson);
        mPreferences.apply();

        if (hasStoredCulture()) {
            return;
        }

        // With device language "pt" and codes "en_US", "pt_BR", "pt_PT", the prefix match picks
        // "pt_BR", the first match in list order.
        String language = mContext.getResources().getConfiguration().locale.getLanguage();
        for (com.fennenor.app.model.Locale locale : cultures) {
            if (!locale.getCode().startsWith(language)) {
                continue;
            }

            setCulture(locale.getCode());
            return;
        }

        // No code matches the device language, so the first enabled culture is used; an empty list
        // makes get(0) throw IndexOutOfBoundsException.
        setCulture(cultures.get(0).getCode());
    }

    public ArrayList<com.fennenor.app.model.Locale> getEnabledLocales() {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<com.fennenor.app.model.Locale>>() {
        }.getType();

        // Before any list is saved the empty default is parsed, and Gson returns null for empty
        // input.
        return gson.fromJson(mPreferences.getString(PREFS_ENABLED_LOCALES, ""), type);
    }

    public boolean isBackgroundMusicMuted() {
        // Defaults to muted when nothing is stored.
        return mPreferences.getBoolean(PREFS_MUTE_BACKGROUND_MUSIC, true);
    }

    public AppPreferences setBackgroundMusicMuted(boolean isMuted) {
        mPreferences.putBoolean(PREFS_MUTE_BACKGROUND_MUSIC, isMuted).apply();
        return this;
    }

    public boolean isSoundFXMuted() {
        // Defaults to unmuted when nothing is stored.
        return mPreferences.getBoolean(PREFS_MUTE_SOUND_EFFECTS, false);
    }

    public AppPreferences setSoundFXMuted(boolean isMuted) {
        mPreferences.putBoolean(PREFS_MUTE_SOUND_EFFECTS, isMuted).apply();
        return this;
    }
}
