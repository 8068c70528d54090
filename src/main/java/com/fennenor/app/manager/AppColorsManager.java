/*
 * Stores the app's color settings as Gson JSON strings in a private SharedPreferences file named
 * "AppColors", reached through one lazily created shared instance. Each named getter reads one key
 * through getColor or getColors and turns an UnknownColorKeyException into null. Every read and
 * write first checks the key against the colorKeys whitelist filled by the static block, so only
 * the nine PREF_ constants are accepted. update uses apply, so later reads in the same process see
 * the new value at once.
 */
package com.fennenor.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fennenor.app.model.AppColor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Manage app colors preferences
 */
public class AppColorsManager {

    /**
     * These strings are the SharedPreferences keys themselves, so changing one leaves values saved
     * under the old key unread.
     */
    public static final String APP_TEXT_COLOR = "PREF_APP_TEXT_COLOR";
    public static final String MENU_BACKGROUND_COLOR = "PREF_MENU_BACKGROUND_COLOR";
    public static final String MENU_TEXT_COLOR = "PREF_MENU_TEXT_COLOR";
    public static final String BUTTON_BACKGROUND_COLOR = "PREF_BUTTON_BACKGROUND_COLOR";
    public static final String BUTTON_TEXT_COLOR = "PREF_BUTTON_TEXT_COLOR";
    public static final String HEADER_BACKGROUND_COLOR = "PREF_HEADER_BACKGROUND_COLOR";
    public static final String HEADER_TEXT_COLOR = "PREF_HEADER_TEXT_COLOR";
    public static final String SPINNER_COLOR = "PREF_SPINNER_COLOR";
    public static final String LIST_COLORS = "PREF_LIST_COLORS";

    /**
     * Whitelist used by getColor, getColors and both update methods. LIST_COLORS holds a JSON
     * array and is read through getColors; the other eight hold single objects.
     */
    private static final ArrayList<String> colorKeys = new ArrayList<>();

    static {
        colorKeys.add(APP_TEXT_COLOR);
        colorKeys.add(BUTTON_BACKGROUND_COLOR);
        colorKeys.add(BUTTON_TEXT_COLOR);
        colorKeys.add(HEADER_BACKGROUND_COLOR);
        colorKeys.add(HEADER_TEXT_COLOR);
        colorKeys.add(LIST_COLORS);
        colorKeys.add(MENU_BACKGROUND_COLOR);
        colorKeys.add(MENU_TEXT_COLOR);
        colorKeys.add(SPINNER_COLOR);
    }

    private static AppColorsManager instance;
    private final SharedPreferences mPreferences;

    /**
     * The context passed on the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static AppColorsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppColorsManager(context);
        }
        return instance;
    }

    /**
     * Protected, so callers normally go through getInstance and share one preferences handle.
     */
    protected AppColorsManager(Context context) {
        //Gson preferences
        mPreferences = context.getSharedPreferences(
                "AppColors", Context.MODE_PRIVATE);
    }

    /**
     * Removes every stored color; afterwards each getter reads the empty-string default and
     * returns null.
     */
    public void clear() {
        mPreferences.edit().clear().apply();
    }

    @Nullable
    public AppColor getAppTextColor() {
        try {
            return getColor(APP_TEXT_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public AppColor getMenuBackgroundColor() {
        try {
            return getColor(MENU_BACKGROUND_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public AppColor getMenuTextColor() {
        try {
            return getColor(MENU_TEXT_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public AppColor getButtonBackgroundColor() {
        try {
            return getColor(BUTTON_BACKGROUND_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public AppColor getButtonTextColor() {
        try {
            return getColor(BUTTON_TEXT_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public AppColor getHeaderBackgroundColor() {
        try {
            return getColor(HEADER_BACKGROUND_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the value stored under SPINNER_COLOR; there is no separate highlight key.
     */
    @Nullable
    public AppColor getHighlightColor() {
        try {
            return getColor(SPINNER_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public AppColor getHeaderTextColor() {
        try {
            return getColor(HEADER_TEXT_COLOR);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public ArrayList<AppColor> getListColors() {
        try {
            return getColors(LIST_COLORS);
        } catch (UnknownColorKeyException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Throws for keys outside colorKeys. Returns null for a key that was never written, because
     * the empty-string default is parsed by Gson as null.
     */
    @Nullable
    public AppColor getColor(@NonNull String key) throws UnknownColorKeyException {
        if (!colorKeys.contains(key)) {
            throw new UnknownColorKeyException(key);
        }

        Gson gson = new Gson();
        String json = mPreferences.getString(key, "");
        return gson.fromJson(json, AppColor.class);
    }

    @Nullable
    public ArrayList<AppColor> getColors(@NonNull String key) throws UnknownColorKeyException {
        if (!colorKeys.contains(key)) {
            throw new UnknownColorKeyException(key);
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, which ArrayList.class
        // alone would lose, so Gson builds AppColor objects rather than maps.
        Type type = new TypeToken<ArrayList<AppColor>>() {
        }.getType();
        String json = mPreferences.getString(key, "");
        return gson.fromJson(json, type);
    }

    public void update(@NonNull String key, @Nullable AppColor color) throws UnknownColorKeyException {
        if (!colorKeys.contains(key)) {
            throw new UnknownColorKeyException(key);
        }
        Gson gson = new Gson();
        // A null color is serialized as the text "null", which getColor later reads back as null.
        String json = gson.toJson(color);
        SharedPreferences.Editor prefsEditor = mPreferences.edit();
        prefsEditor.putString(key, json);
        prefsEditor.apply();
    }

    public void update(@NonNull String key, @Nullable ArrayList<AppColor> colors) throws UnknownColorKeyException {
        if (!colorKeys.contains(key)) {
            throw new UnknownColorKeyException(key);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<AppColor>>() {
        }.getType();
        // Written with the same list type that getColors uses to read it back, so both sides agree
        // on the element type.
        String json = gson.toJson(colors, type);
        SharedPreferences.Editor prefsEditor = mPreferences.edit();
        prefsEditor.putString(key, json);
        prefsEditor.apply();
    }


    /**
     * Checked exception whose message is the rejected key, so callers must handle a key outside
     * the whitelist.
     */
    public static class UnknownColorKeyException extends Exception {
        public UnknownColorKeyException(@NonNull String key) {
            super(key);
        }
    }


}
