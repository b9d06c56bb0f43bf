/*
 * Reads and writes strings and booleans in one private SharedPreferences file, opening it again on
 * every call. getInstance hands out one lazily created shared object, though the public
 * constructor also allows separate ones, and all of them use the same file.
 */
package com.drabedex.android.erge.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    /**
     * The shared instance is created by the first getInstance call and keeps that call's Context;
     * later arguments are ignored.
     */
    private static PrefsStore prefsStore;
    private Context context;
    private static final String PREFRENCE_NAME = "SurfingScene_prefenrences";

    public static PrefsStore getInstance(Context context) {
        if (prefsStore == null)
            prefsStore = new PrefsStore(context);
        return prefsStore;
    }

    public PrefsStore(Context context) {
        this.context = context;
    }

    public void putString(String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFRENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is dropped.
        edit.commit();
    }

    public String getString(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFRENCE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as an empty string.
        return sharedPreferences.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFRENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public boolean getBoolean(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFRENCE_NAME, Context.MODE_PRIVATE);
        // A key never written reads as true, not false.
        return sharedPreferences.getBoolean(key, true);
    }
}
