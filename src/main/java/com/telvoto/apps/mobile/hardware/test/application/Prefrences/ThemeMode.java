/*
 * Each instance works on the "NightMode" key of the "ThemeMode" file; apply updates the in-memory
 * copy at once and writes to disk later, so a new instance reads the new value right away.
 */
package com.telvoto.apps.mobile.hardware.test.application.Prefrences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The night-mode flag, kept in SharedPreferences and false until it is set.
 */
public class ThemeMode {
    private final SharedPreferences preferences;

    public ThemeMode(Context context) {
        preferences = context.getSharedPreferences("ThemeMode", Context.MODE_PRIVATE);
    }

    public void setNightModeState(boolean state) {
        preferences.edit().putBoolean("NightMode", state).apply();
    }

    public boolean getNightModeState() {
        return preferences.getBoolean("NightMode", false);
    }
}
