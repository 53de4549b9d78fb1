package com.garvalix.quran_hakim.model.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes int values in the app's default shared preferences.
 */
public class PreferenceController {

    private SharedPreferences preferences;

    private PreferenceController(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Wraps the default preferences of the context's application.
     */
    public static PreferenceController getInstance(Context context) {
        return new PreferenceController(context.getApplicationContext());
    }

    /**
     * Returns 0 for a key that was never persisted.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void persist(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
