/*
 * Writes one tab-separated log line per touch event: time, masked action, pointer id and position.
 */
package com.privolor.keyboard.inputmethod.latin.utils;

import android.util.Log;
import android.view.MotionEvent;

/**
 * Logs touch events for a usability study when that mode is on.
 */
public final class UsabilityStudyLogUtils {
    private static final String TAG = "UsabilityStudy";

    private UsabilityStudyLogUtils() {
    }

    public static void writeMotionEvent(final MotionEvent me) {
        // The action index picks the pointer that this event is about, for example the finger just
        // lifted.
        final int index = me.getActionIndex();
        // Fields are tab-separated so the log can be read as columns.
        Log.i(TAG, me.getEventTime() + "\t" + me.getActionMasked() + "\t" + me.getPointerId(index)
                + "\t" + me.getX(index) + "\t" + me.getY(index));
    }
}
