package com.midarex.foodak2020.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * First-run flags: the app's onboarding and the Fooders Hub intro are shown until they are
 * cleared. Java, so callers may use both the property and the accessor form.
 */
public class PreferencesHelper {

    private static final String PREFERENCES = "foodak_first_run";
    private static final String KEY_FIRST_TIME = "first_time";
    private static final String KEY_FIRST_TIME_FOODER = "first_time_fooder";

    private final SharedPreferences preferences;

    public PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean getFirstTime() {
        return preferences.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        preferences.edit().putBoolean(KEY_FIRST_TIME, firstTime).apply();
    }

    public boolean getFirstTimeFooder() {
        return preferences.getBoolean(KEY_FIRST_TIME_FOODER, true);
    }

    public void setFirstTimeFooder(boolean firstTimeFooder) {
        preferences.edit().putBoolean(KEY_FIRST_TIME_FOODER, firstTimeFooder).apply();
    }
}
