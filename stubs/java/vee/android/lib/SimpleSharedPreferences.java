// Stand-in for vee.android.lib.SimpleSharedPreferences (a jar that is not served here): the
// default SharedPreferences with puts and removes that are written at once.
package vee.android.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SimpleSharedPreferences {

    private final SharedPreferences mPreferences;

    public SimpleSharedPreferences(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    /**
     * Committed before it returns, like every write here; returns this for chaining.
     */
    public SimpleSharedPreferences putString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
        return this;
    }

    public SimpleSharedPreferences putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
        return this;
    }

    public SimpleSharedPreferences remove(String key) {
        mPreferences.edit().remove(key).commit();
        return this;
    }

    /**
     * Every write is already committed, so there is nothing left to save.
     */
    public void apply() {
    }
}
