/*
 * Turns each event into a single-pointer copy for tracker 0. It maps pointer down and up to plain
 * down and up and takes the coordinates of the pointer at the action index, then hands the
 * offscreen height to the tracker before every event.
 */
package com.privolor.keyboard.inputmethod.keyboard.internal;

import android.content.Context;
import android.view.MotionEvent;

import com.privolor.keyboard.inputmethod.keyboard.PointerTracker;

/**
 * For touch screens that can't tell fingers apart: every event goes to the first tracker as one
 * pointer.
 */
public class NonDistinctMultitouchHelper {
    private int mOffscreenHeight;

    public void setOffscreenHeight(final int offscreenHeight) {
        mOffscreenHeight = offscreenHeight;
    }

    public void processMotionEvent(final Context context, final MotionEvent me,
            final PointerTracker.KeyEventHandler keyEventHandler) {
        final int action = me.getActionMasked();
        final int single = action == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN
                : action == MotionEvent.ACTION_POINTER_UP ? MotionEvent.ACTION_UP : action;
        final int index = me.getActionIndex();
        // The copy has one pointer, so the tracker's move loop matches it by id 0; it is recycled
        // once the tracker has handled it.
        final MotionEvent event = MotionEvent.obtain(me.getDownTime(), me.getEventTime(), single,
                me.getX(index), me.getY(index), me.getMetaState());
        final PointerTracker tracker = PointerTracker.getPointerTracker(0, keyEventHandler);
        tracker.setOffscreenHeight(mOffscreenHeight);
        tracker.processMotionEvent(context, event, keyEventHandler);
        event.recycle();
    }
}
