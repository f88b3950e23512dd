/*
 * Keeps per-install activity data for statistics and sends a daily-active analytics event only
 * when a 14-hour cooldown has run out. A lazily created shared instance reads the default shared
 * preferences and the app's version code, and builds two named session counters and the cooldown
 * from the same context. sendDailyActiveEvent restarts the cooldown before it posts the event.
 */
package com.privolor.keyboard.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.CounterUtil;
import com.privolor.keyboard.theme.TimeCooldownUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class UserActivity {

    /**
     * Stays 0 when the package lookup fails.
     */
    private int appVersionCode;

    /**
     * The first caller's context builds the instance, and contexts passed in later calls are
     * ignored.
     */
    public static UserActivity getInstance(Context context) {
        if (instance == null) {
            instance = new UserActivity(context);
        }
        return instance;
    }

    private static UserActivity instance;
    /**
     * A weak reference, so holding this object does not keep the context alive.
     */
    private final WeakReference contextRef;
    private final CounterUtil sessionCounter;
    private final CounterUtil deepLinkSessionCounter;
    TimeCooldownUtil dailyActiveCooldown;
    SharedPreferences prefs;
    /**
     * Each constant's name() is used as a preference key, so renaming a constant changes the
     * stored key.
     */
    enum PrefKey {
        install_date_ms,
        last_active_ms,
        first_install_version,
        seen_trial_fullscreen,
    }

    public UserActivity(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        contextRef = new WeakReference(context);
        sessionCounter = new CounterUtil(context, "user_activity_session_counter");
        deepLinkSessionCounter = new CounterUtil(context, "user_activity_deep_link_session_counter");
        // After a restart at hour 0, the next event can be sent from hour 14 on.
        dailyActiveCooldown = new TimeCooldownUtil(context, "daily_active_counter", TimeUnit.HOURS.toMillis(14));
    }

    public long getInstallDateMs() {
        // Returns 0 when no install date has been stored.
        return prefs.getLong(PrefKey.install_date_ms.name(), 0);
    }

    public void sendDailyActiveEvent() {
        if (dailyActiveCooldown.isCooldownExpired()) {
            // The cooldown is restarted first, so the new 14-hour window starts when the event is
            // sent.
            dailyActiveCooldown.restart();
            AnalyticsEvent.sendEvent("DailyActiveUserUniversal");
        } else {
            Log.d("UserActivity", "isActiveUniversal() not sending event yet, remaining " + TimeUnit.MILLISECONDS.toHours(dailyActiveCooldown.getRemainingTimeMs()) + " hours");
        }
    }
}
