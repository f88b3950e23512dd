/*
 * Keeps one named cooldown in a private preferences file. The restart and alias methods only call
 * start, getRemainingTimeMs or isExpired.
 */
package com.privolor.keyboard.theme;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A cooldown of a fixed length stored under its own key: start (or restart) stamps the current
 * time, and the cooldown is expired once that much time has passed. A cooldown never started is
 * expired.
 */
public class TimeCooldownUtil {

    private final SharedPreferences prefs;
    private final String key;
    private final long cooldownMs;

    public TimeCooldownUtil(Context context, String key, long cooldownMs) {
        // All cooldowns share this one file and are told apart only by their key, so two instances
        // with the same key share the same start time.
        this.prefs = context.getSharedPreferences("time_cooldown_util", Context.MODE_PRIVATE);
        this.key = key;
        this.cooldownMs = cooldownMs;
    }

    public void start() {
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public void restart() {
        start();
    }

    public long getRemainingTimeMs() {
        // A stored 0, which is also the value for a missing entry, means the cooldown was never
        // started.
        long startedAt = prefs.getLong(key, 0);
        if (startedAt == 0) {
            return 0;
        }
        // Started at 1000 with a 500 ms cooldown and checked at 1200, it gives 300; once past
        // 1500, the negative value is clamped to 0.
        return Math.max(0, startedAt + cooldownMs - System.currentTimeMillis());
    }

    public long getRemainingTime() {
        return getRemainingTimeMs();
    }

    public boolean isExpired() {
        return getRemainingTimeMs() == 0;
    }

    public boolean isCooldownExpired() {
        return isExpired();
    }
}
