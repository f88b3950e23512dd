/*
 * Stores reward progress in the "reward_popup" preference file through MultiprocessPreferences: a
 * first-day timestamp, a separate first-time timestamp, an all-claimed flag and the chosen
 * creature's name. Each reader falls back to -1, false or the empty string when its key is absent,
 * and each writer ends with apply(). A reward counts as available once the current time reaches
 * one day after the stored first day, until markAllRewardsClaimed sets the flag. The first-time
 * timestamp feeds only the day count.
 */
package com.privolor.livewallpaper.reward;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.callscreen.CalendarDayCounter;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.util.concurrent.TimeUnit;

public class RewardSettings {

    private static final String PREF_FILENAME = "reward_popup";
    private static final String KEY_REWARD_CLAIMED_ALL_REWARDS = "key_reward_claimed_all_rewards";
    private static final String TEST_KEY_REWARD_FIRST_DAY = "key_pref_reward_first_time_millis";
    private static final String KEY_REWARD_FIRST_DAY = "key_reward_first_day";
    public static final String KEY_PREF_REWARD_CREATURE = "key_pref_reward_creature";
    /**
     * Returns whole days elapsed since the first-time timestamp, truncated: 47 hours after it
     * gives 1. A missing (negative) value gives -1, and a timestamp 30 hours in the future gives
     * -1 through truncation toward zero.
     */
    public static int getDaysSinceFirstTime(Context context) {
        long firstDayMillis = getFirstTimeMillis(context);
        if (firstDayMillis < 0) {
            return -1;
        }
        long days = System.currentTimeMillis() - firstDayMillis;
        int daysCount = (int) TimeUnit.MILLISECONDS.toDays(days);
        return daysCount;
    } // end getDaysSinceFirstTime -------------------------------------------

    public static boolean isAllRewardsClaimed(Context context) {
        return MultiprocessPreferences.getPreferences(context, PREF_FILENAME).getBoolean(KEY_REWARD_CLAIMED_ALL_REWARDS, false);
    }

    public static boolean isRewardAvailable(Context context) {
        if (isAllRewardsClaimed(context)) return false;

        long rewardDayMillis = getNextRewardTime(context);
        return System.currentTimeMillis() >= rewardDayMillis;
    }

    public static CalendarDayCounter getDayCounter(Context context) {
        return new CalendarDayCounter(context, PREF_FILENAME);
    }

    /**
     * With no first day saved, the stored -1 becomes 86,399,999, a moment long past, so
     * isRewardAvailable then reports true until all rewards are claimed.
     */
    public static long getNextRewardTime(Context context) {
        return getFirstDay(context) + TimeUnit.DAYS.toMillis(1);
    }

    public static RewardCreature getRewardCreature(Context context) {
        String creatureName = MultiprocessPreferences.getPreferences(context, PREF_FILENAME).getString(KEY_PREF_REWARD_CREATURE, "");
        RewardCreature creature;
        // On first use the current split icon's creature is saved, so later calls resolve the same
        // name through createWithName instead of consulting SplitRewardIcon again.
        if (StringUtils.isNullOrEmpty(creatureName)) {
            creature = SplitRewardIcon.getCurrent().rewardCreature;
            RewardSettings.saveRewardCreature(context, creature);
        } else {
            creature = RewardCreature.createWithName(creatureName);
        }
        return creature;
    }

    public static long getFirstTimeMillis(Context context) {
        return MultiprocessPreferences.getPreferences(context, PREF_FILENAME).getLong(TEST_KEY_REWARD_FIRST_DAY, -1);
    }

    public static long getFirstDay(Context context) {
        return MultiprocessPreferences.getPreferences(context, PREF_FILENAME).getLong(KEY_REWARD_FIRST_DAY, -1);
    }

    public static void markAllRewardsClaimed(Context context) {
        MultiprocessPreferences.getPreferences(context, PREF_FILENAME).edit().putBoolean(KEY_REWARD_CLAIMED_ALL_REWARDS, true).apply();
    }

    public static void saveRewardCreature(Context context, RewardCreature rewardCreature) {
        MultiprocessPreferences.getPreferences(context, PREF_FILENAME).edit().putString(KEY_PREF_REWARD_CREATURE, rewardCreature.name).apply();
    }

    public static void saveFirstTimeMillis(Context context, long firstTimeMillis) {
        MultiprocessPreferences.getPreferences(context, PREF_FILENAME).edit().putLong(TEST_KEY_REWARD_FIRST_DAY, firstTimeMillis).apply();
    }

    public static void saveFirstDay(Context context, long firstDayMillis) {
        MultiprocessPreferences.getPreferences(context, PREF_FILENAME).edit().putLong(KEY_REWARD_FIRST_DAY, firstDayMillis).apply();
    }
}
