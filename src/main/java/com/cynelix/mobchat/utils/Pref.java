/*
 * Static helpers over one private SharedPreferences file, "mobchat_pref", that read and write
 * string and boolean values by key. Getters return the given default when the key is missing.
 * Setters use apply, so the new value can be read at once while the disk write finishes in the
 * background.
 */
package com.cynelix.mobchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

    private static final String PREF_NAME = "mobchat_pref";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Reading a key that was stored as a string throws ClassCastException rather than returning
     * the default.
     */
    public static boolean getValueboolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setValueboolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
