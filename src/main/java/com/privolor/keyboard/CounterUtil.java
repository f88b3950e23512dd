/*
 * Keeps an integer counter in a named SharedPreferences file, which reads as 1 when unset.
 * incrementCounter stores and returns the next value, e.g. 1 becomes 2.
 */
package com.privolor.keyboard;

import android.content.Context;
import android.content.SharedPreferences;

public class CounterUtil {
    private final SharedPreferences prefs;


    public CounterUtil(Context context, String prefsFile){
        prefs = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
    }

    public int getCooldown() {
        return prefs.getInt("time_cooldown_expired_ms", 1);
    }

    public int incrementCounter() {
        int cooldown = getCooldown() + 1;
        prefs.edit().putInt("time_cooldown_expired_ms", cooldown).apply();
        return cooldown;
    }
}
