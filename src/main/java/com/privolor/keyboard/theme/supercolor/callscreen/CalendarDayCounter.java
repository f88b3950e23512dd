/*
 * Holds one multiprocess preferences handle for the file name it was constructed with; each read
 * through that handle reopens the file, so values written by other processes show up.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts calendar days in one multiprocess preference file (RewardSettings hands it the reward
 * file "reward_popup"); the counter keeps the file it was made for.
 */
public class CalendarDayCounter {

    private final SharedPreferences preferences;

    public CalendarDayCounter(Context context, String prefFilename) {
        preferences = MultiprocessPreferences.getPreferences(context, prefFilename);
    }
}
