/*
 * Provides static helpers over the package manager and the default SharedPreferences. One reads
 * the first-install time, and the other two store and test the time of the last daily reward.
 */
package install;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * The app's install clock, which the reward chests' unlock times start from, and the time of the
 * last daily reward (tracking.InstallTracker is the same class).
 */
public class InstallTracker {

    private static final String KEY_PREF_LAST_REWARD_TIME = "key_pref_last_reward_time";

    /**
     * The time the app was first installed, in milliseconds; 0 when the package manager can't
     * tell.
     */
    public static long getInstallTime(Context context) {
        try {
            // firstInstallTime is kept across app updates, so unlock times counted from it do not
            // reset when the app updates.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("InstallTracker", "getInstallTime", e);
            return 0;
        }
    }

    public static void setLastRewardTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(KEY_PREF_LAST_REWARD_TIME, time).apply();
    }

    /**
     * The daily chests show once a day: a day after the last reward, or at once when there was none.
     */
    public static boolean canShowRewards(Context context) {
        long lastRewardTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_PREF_LAST_REWARD_TIME, 0);
        // With no stored time, the default 0 makes this true at once. After a reward at time T it
        // turns true again at T + 86,400,000 ms, which is a full day rather than the next calendar
        // day.
        return System.currentTimeMillis() >= lastRewardTime + TimeUnit.DAYS.toMillis(1);
    }
}
