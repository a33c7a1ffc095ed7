/*
 * Reads and writes booleans in the default shared preferences through the application Context held
 * statically by App.
 */
package yuku.afw.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import yuku.afw.App;

/**
 * The app's default shared preferences, reached without a Context.
 */
public class Preferences {
    private static SharedPreferences get() {
        return PreferenceManager.getDefaultSharedPreferences(App.context);
    }

    public static boolean getBoolean(String key, boolean def) {
        return get().getBoolean(key, def);
    }

    /**
     * apply() writes to disk in the background; a getBoolean right after already sees the new
     * value.
     */
    public static void setBoolean(String key, boolean value) {
        get().edit().putBoolean(key, value).apply();
    }
}
