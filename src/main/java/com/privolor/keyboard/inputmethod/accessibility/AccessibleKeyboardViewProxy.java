/*
 * Turns touch exploration into typing. One shared instance holds the keyboard view taken from the
 * wrapper, and every hover event passed to it is checked against that view. A hover exit is
 * replayed through the given pointer tracker as a made-up down followed by an up at the exit
 * point, so the key under the lifted finger is typed. setView must come before hover dispatch, or
 * every hover is refused.
 */
package com.privolor.keyboard.inputmethod.accessibility;

import android.view.MotionEvent;
import android.view.View;

import com.privolor.keyboard.inputmethod.keyboard.PointerTracker;
import com.privolor.keyboard.inputmethod.keyboard.ViewKeyboardWrapper;

/**
 * Lets a user who explores by touch type: while touch exploration is on, the keyboard view gets
 * hover events, and lifting the finger off a key (hover exit) types it.
 */
public class AccessibleKeyboardViewProxy {
    private static final AccessibleKeyboardViewProxy sInstance = new AccessibleKeyboardViewProxy();
    private View mView;

    public static AccessibleKeyboardViewProxy getInstance() {
        return sInstance;
    }

    /**
     * The wrapper's keyboard becomes the view for all later hovers, and calling this again
     * replaces it.
     */
    public void setView(final ViewKeyboardWrapper wrapper) {
        mView = wrapper.getKeyboard();
    }

    /** The key under the finger is found again on the next hover, so nothing is kept. */
    public void onKeyboardChanged() {
    }

    public boolean dispatchHoverEvent(final MotionEvent event, final PointerTracker tracker) {
        // When the view handles no key events, including before setView, false tells the caller
        // that the hover was not consumed.
        if (!(mView instanceof PointerTracker.KeyEventHandler)) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
            final PointerTracker.KeyEventHandler handler = (PointerTracker.KeyEventHandler) mView;
            // Down is sent before up, at the same point, so the tracker sees a complete tap; both
            // events keep the hover's times and meta state.
            for (final int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                final MotionEvent me = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), action,
                        event.getX(), event.getY(), event.getMetaState());
                tracker.processMotionEvent(mView.getContext(), me, handler);
                // Each obtained event is recycled once processMotionEvent has returned.
                me.recycle();
            }
        }
        // Hover enter and move are consumed as well, but only the exit types.
        return true;
    }

    /** Touches are explored as hovers; the touches themselves type nothing. */
    public boolean dispatchTouchEvent(final MotionEvent event) {
        return false;
    }
}
