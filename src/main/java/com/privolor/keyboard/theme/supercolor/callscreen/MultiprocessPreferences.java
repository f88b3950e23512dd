/*
 * Gives out SharedPreferences wrappers that keep only a context and a file name and, on every
 * read, edit or listener call, fetch the named file again in MODE_MULTI_PROCESS, which makes
 * Android reload it from disk when another process has changed it. The static getters are aliases:
 * the ones without a name all open multiprocess_preferences, and the named ones open the given
 * file. Wrappers carry no state beyond their name, so callers make a new one per call.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Preferences shared by the app's processes (the app, the keyboard, the wallpaper and call
 * services): each read opens the file in multi-process mode, so a value written by another
 * process is seen on the next read.
 */
public class MultiprocessPreferences {

    private static final String DEFAULT_NAME = "multiprocess_preferences";

    public static MultiprocessSharedPreferences getDefaultSharedPreferences(Context context) {
        return new MultiprocessSharedPreferences(context, DEFAULT_NAME);
    }

    public static MultiprocessSharedPreferences getInstance(Context context) {
        return getDefaultSharedPreferences(context);
    }

    public static MultiprocessSharedPreferences getPreferences(Context context) {
        return getDefaultSharedPreferences(context);
    }

    public static MultiprocessSharedPreferences getPreferences(Context context, String name) {
        return new MultiprocessSharedPreferences(context, name);
    }

    public static MultiprocessSharedPreferences getSharedPreferences(Context context, String name) {
        return getPreferences(context, name);
    }

    public static class MultiprocessSharedPreferences implements SharedPreferences {

        private final Context context;
        private final String name;

        MultiprocessSharedPreferences(Context context, String name) {
            // Falls back to the given context only when there is no application context, so the
            // wrapper normally doesn't keep an activity alive.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.name = name;
        }

        @SuppressWarnings("deprecation")
        private SharedPreferences file() {
            // Fetched on every call rather than cached, since the multi-process reload check only
            // runs when getSharedPreferences is called.
            return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        }

        @Override public Map<String, ?> getAll() { return file().getAll(); }
        @Override public String getString(String key, String defValue) { return file().getString(key, defValue); }
        @Override public Set<String> getStringSet(String key, Set<String> defValues) { return file().getStringSet(key, defValues); }
        @Override public int getInt(String key, int defValue) { return file().getInt(key, defValue); }
        @Override public long getLong(String key, long defValue) { return file().getLong(key, defValue); }
        @Override public float getFloat(String key, float defValue) { return file().getFloat(key, defValue); }
        @Override public boolean getBoolean(String key, boolean defValue) { return file().getBoolean(key, defValue); }
        @Override public boolean contains(String key) { return file().contains(key); }
        /**
         * The editor belongs to the file fetched at this moment; what it writes is picked up by
         * the next read from any process.
         */
        @Override public Editor edit() { return file().edit(); }
        /**
         * Android keeps one instance per file name in a process, so register and unregister reach
         * the same object even though each calls file() anew.
         */
        @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { file().registerOnSharedPreferenceChangeListener(listener); }
        @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { file().unregisterOnSharedPreferenceChangeListener(listener); }
    }
}
