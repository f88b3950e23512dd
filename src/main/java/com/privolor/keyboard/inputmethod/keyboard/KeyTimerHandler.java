/*
 * Schedules long-press and key-repeat callbacks for pointer trackers as delayed handler messages,
 * each carrying its PointerTracker as the message object. When a message comes due, handleMessage
 * calls the tracker back for a repeat, or the keyboard view back for a long press, but only while
 * the view held by the wrapper still exists. Besides the message queue, the only state is the
 * repeat flag: it picks the repeat delay, and every cancel clears it.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.res.TypedArray;
import android.os.Message;

import com.privolor.keyboard.inputmethod.latin.utils.StaticInnerHandlerWrapper;
import com.privolor.keyboard.theme.supercolor.R;

/**
 * The long-press and key-repeat timers of a keyboard view, with the delays of its
 * MainKeyboardView attributes.
 */
public class KeyTimerHandler extends StaticInnerHandlerWrapper<KeyboardContract> implements PointerTracker.TimerProxy {
    private static final int MSG_REPEAT_KEY = 1;
    private static final int MSG_LONGPRESS_KEY = 2;

    private final int mKeyRepeatStartTimeout;
    private final int mKeyRepeatInterval;
    private final int mLongPressKeyTimeout;
    private boolean mInKeyRepeat;

    public KeyTimerHandler(final KeyboardContract outerInstance, final TypedArray mainKeyboardViewAttr) {
        super(outerInstance);
        // Delays are in milliseconds, as sendMessageDelayed takes them; an attribute missing from
        // the array falls back to 400, 50 and 400.
        mKeyRepeatStartTimeout = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_mkvKeyRepeatStartTimeout, 400);
        mKeyRepeatInterval = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_mkvKeyRepeatInterval, 50);
        mLongPressKeyTimeout = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_mkvLongPressKeyTimeout, 400);
    }

    @Override
    public void handleMessage(final Message msg) {
        final KeyboardContract keyboardView = getOuterInstance();
        // The view is gone, so the pending tracker is dropped instead of being called.
        if (keyboardView == null) {
            return;
        }
        final PointerTracker tracker = (PointerTracker) msg.obj;
        switch (msg.what) {
            case MSG_REPEAT_KEY:
                // Set before onKeyRepeat runs, so any startKeyRepeatTimer made from then on waits
                // the short interval instead of the start timeout.
                mInKeyRepeat = true;
                tracker.onKeyRepeat();
                break;
            case MSG_LONGPRESS_KEY:
                keyboardView.onLongPress(tracker);
                break;
        }
    }

    @Override
    public void startKeyRepeatTimer(final PointerTracker tracker) {
        // With the defaults the first repeat comes 400 ms after the start and later ones 50 ms
        // apart, until cancelKeyRepeatTimer resets the flag.
        sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY, tracker), mInKeyRepeat ? mKeyRepeatInterval : mKeyRepeatStartTimeout);
    }

    @Override
    public void cancelKeyRepeatTimer() {
        mInKeyRepeat = false;
        removeMessages(MSG_REPEAT_KEY);
    }

    public boolean isInKeyRepeat() {
        return mInKeyRepeat;
    }

    @Override
    public void startLongPressTimer(final PointerTracker tracker) {
        // At most one long-press message is ever queued, so starting the timer for a new key drops
        // the old one.
        cancelLongPressTimer();
        sendMessageDelayed(obtainMessage(MSG_LONGPRESS_KEY, tracker), mLongPressKeyTimeout);
    }

    @Override
    public void cancelLongPressTimer() {
        removeMessages(MSG_LONGPRESS_KEY);
    }

    public boolean isLongPressPending() {
        // True from startLongPressTimer until the message is handled or cancelled.
        return hasMessages(MSG_LONGPRESS_KEY);
    }

    public void cancelKeyTimers() {
        cancelKeyRepeatTimer();
        cancelLongPressTimer();
    }

    public void cancelAllTimers() {
        cancelKeyTimers();
    }

    public void removeAllPendingMessages() {
        // A null token removes every message and posted callback of this handler, of both kinds,
        // and the flag is reset to match.
        removeCallbacksAndMessages(null);
        mInKeyRepeat = false;
    }
}
