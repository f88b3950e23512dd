package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.view.MotionEvent;

import com.privolor.keyboard.inputmethod.latin.utils.CoordinateUtils;

import java.util.ArrayList;

/**
 * Follows one pointer (finger) over a keyboard view and turns its down, move and up into key
 * presses for the keyboard action listener: the key under the finger when it goes up is typed.
 */
public class PointerTracker {
    /** What the view that owns the trackers gives them. */
    public interface KeyEventHandler {
        KeyDetector getKeyDetector();

        KeyboardActionListener getKeyboardActionListener();

        DrawingProxy getDrawingProxy();

        TimerProxy getTimerProxy();
    }

    public interface DrawingProxy {
        void invalidateKey(Key key);
    }

    public interface TimerProxy {
    }

    private static final ArrayList<PointerTracker> sTrackers = new ArrayList<>();
    private static KeyDetector sDefaultKeyDetector;
    private static KeyboardActionListener sListener = KeyboardActionListener.EMPTY_LISTENER;

    public final int mPointerId;
    private KeyEventHandler mHandler;
    private Key mCurrentKey;
    private int mOffscreenHeight;
    private final int[] mLastCoordinates = CoordinateUtils.newInstance();

    private PointerTracker(final int id) {
        mPointerId = id;
    }

    public static PointerTracker getPointerTracker(final int id, final KeyEventHandler handler) {
        while (sTrackers.size() <= id) {
            sTrackers.add(new PointerTracker(sTrackers.size()));
        }
        final PointerTracker tracker = sTrackers.get(id);
        tracker.mHandler = handler;
        return tracker;
    }

    public static void setKeyDetector(final KeyDetector keyDetector) {
        sDefaultKeyDetector = keyDetector;
    }

    public static void setKeyboardActionListener(final KeyboardActionListener listener) {
        sListener = listener;
    }

    /** Lets go of every pressed key without typing it. */
    public static void releaseAllKeys() {
        for (final PointerTracker tracker : sTrackers) {
            tracker.setReleasedKeyGraphics(tracker.mCurrentKey);
            tracker.mCurrentKey = null;
        }
    }

    public static void cancelAllTrackers() {
        releaseAllKeys();
    }

    public void setOffscreenHeight(final int offscreenHeight) {
        mOffscreenHeight = offscreenHeight;
    }

    public Key getKey() {
        return mCurrentKey;
    }

    public void getLastCoordinates(final int[] outCoords) {
        CoordinateUtils.copy(outCoords, mLastCoordinates);
    }

    /** After a long press took the key over, the up no longer types it. */
    public void onLongPressed() {
        setReleasedKeyGraphics(mCurrentKey);
        mCurrentKey = null;
    }

    private KeyDetector keyDetector() {
        final KeyDetector detector = mHandler != null ? mHandler.getKeyDetector() : null;
        return detector != null ? detector : sDefaultKeyDetector;
    }

    private KeyboardActionListener listener() {
        final KeyboardActionListener listener = mHandler != null ? mHandler.getKeyboardActionListener() : null;
        return listener != null ? listener : sListener;
    }

    public void processMotionEvent(final Context context, final MotionEvent me, final KeyEventHandler handler) {
        mHandler = handler;
        final int index = me.getActionIndex();
        final int x = (int) me.getX(index);
        // The view only shows the lower part of a keyboard that is taller than it.
        final int y = (int) me.getY(index) + mOffscreenHeight;
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDownEvent(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                onMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUpEvent(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                onLongPressed();
                listener().onCancelInput();
                break;
        }
    }

    private void onDownEvent(final int x, final int y) {
        CoordinateUtils.set(mLastCoordinates, x, y);
        final KeyDetector detector = keyDetector();
        mCurrentKey = detector == null ? null : detector.detectHitKey(x, y);
        if (mCurrentKey != null && mCurrentKey.isEnabled()) {
            listener().onPressKey(mCurrentKey.getCode(), 0, sTrackers.size() <= 1 || !isAnyOtherPressed());
            setPressedKeyGraphics(mCurrentKey);
        } else {
            mCurrentKey = null;
        }
    }

    /** Sliding onto another key moves the press there. */
    private void onMoveEvent(final int x, final int y) {
        CoordinateUtils.set(mLastCoordinates, x, y);
        if (mCurrentKey == null) {
            return;
        }
        final Key key = keyDetector().detectHitKey(x, y);
        if (key != null && key != mCurrentKey && key.isEnabled()) {
            setReleasedKeyGraphics(mCurrentKey);
            listener().onReleaseKey(mCurrentKey.getCode(), true);
            mCurrentKey = key;
            listener().onPressKey(key.getCode(), 0, true);
            setPressedKeyGraphics(key);
        }
    }

    private void onUpEvent(final int x, final int y) {
        CoordinateUtils.set(mLastCoordinates, x, y);
        final Key key = mCurrentKey;
        mCurrentKey = null;
        if (key == null) {
            return;
        }
        setReleasedKeyGraphics(key);
        final KeyboardActionListener listener = listener();
        if (key.getCode() == Key.CODE_OUTPUT_TEXT && key.getOutputText() != null) {
            listener.onTextInput(key.getOutputText());
        } else {
            listener.onCodeInput(key.getCode(), x, y, false);
        }
        listener.onReleaseKey(key.getCode(), false);
    }

    private boolean isAnyOtherPressed() {
        for (final PointerTracker tracker : sTrackers) {
            if (tracker != this && tracker.mCurrentKey != null) {
                return true;
            }
        }
        return false;
    }

    private void setPressedKeyGraphics(final Key key) {
        key.onPressed();
        if (mHandler != null && mHandler.getDrawingProxy() != null) {
            mHandler.getDrawingProxy().invalidateKey(key);
        }
    }

    private void setReleasedKeyGraphics(final Key key) {
        if (key == null) {
            return;
        }
        key.onReleased();
        if (mHandler != null && mHandler.getDrawingProxy() != null) {
            mHandler.getDrawingProxy().invalidateKey(key);
        }
    }
}
