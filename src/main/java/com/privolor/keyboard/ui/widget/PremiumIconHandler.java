/*
 * Cycles a case number through 1, 2, 3 in preferences shared across processes under the
 * "wich_case" key. With the default of 1, successive calls store 2, 3, 1, 2, and so on.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;

public class PremiumIconHandler {

    public static final String WICH_CASE = "wich_case";
    private static final int CASES = 3;

    public interface IconReadyListener {
    }

    public static void advanceWichCase(Context context) {
        MultiprocessPreferences.MultiprocessSharedPreferences multiprocessSharedPreferences = MultiprocessPreferences.getPreferences(context);
        int wichCase = multiprocessSharedPreferences.getInt(WICH_CASE, 1);
        // Any stored value of 3 or more wraps to 1; smaller values, including 0, are just
        // incremented.
        wichCase = wichCase >= CASES ? 1 : wichCase + 1;
        multiprocessSharedPreferences.edit().putInt(WICH_CASE, wichCase).apply();
    }


}
