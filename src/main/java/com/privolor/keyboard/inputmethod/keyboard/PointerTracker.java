/*
 * Turns the motion events of one pointer id into key presses. processMotionEvent dispatches down,
 * move, up and cancel, and each path updates mCurrentKey, the key graphics through the
 * DrawingProxy, the timers through the TimerProxy and the listener callbacks. Trackers live in a
 * static list indexed by pointer id and share the default detector, the listener and the sliding
 * setting, so the static methods act on every finger at once. On down, delete starts the repeat
 * timer and other keys that allow it start the long-press timer; onKeyRepeat and
 * onShowMoreKeysPanel continue from there. While a panel is set, moves and the up go to it, and
 * otherwise the up types mCurrentKey unless it was already repeated.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.MotionEvent;

import com.privolor.keyboard.inputmethod.latin.utils.CoordinateUtils;
import com.privolor.keyboard.theme.supercolor.R;

import java.util.ArrayList;

/**
 * Follows one pointer (finger) over a keyboard view and turns its down, move and up into key
 * presses for the keyboard action listener: the key under the finger when it goes up is typed.
 * A held key with more keys opens them (through the view's long press), and a held delete
 * repeats.
 */
public class PointerTracker {
    /** What the view that owns the trackers gives them. */
    public interface KeyEventHandler {
        KeyDetector getKeyDetector();

        KeyboardActionListener getKeyboardActionListener();

        DrawingProxy getDrawingProxy();

        TimerProxy getTimerProxy();
    }

    /** How a tracker shows its key: pressed state, preview and the more-keys panel. */
    public interface DrawingProxy {
        void invalidateKey(Key key);

        void showKeyPreview(PointerTracker tracker);

        /** Takes the tracker's key preview away after the preview's dismiss delay. */
        void scheduleLongPress(PointerTracker tracker);

        void onKeyEventStart(PointerTracker tracker);

        void onTrackerUpdate(PointerTracker tracker, boolean inDraggingState);

        void showMoreKeys(MoreKeysPanel moreKeysPanel);

        void onMoreKeysShown(MoreKeysPanel moreKeysPanel);

        void dismissMoreKeys(MoreKeysPanel moreKeysPanel);
    }

    /** The long-press and key-repeat timers of a tracker. */
    public interface TimerProxy {
        void startLongPressTimer(PointerTracker tracker);

        void cancelLongPressTimer();

        void startKeyRepeatTimer(PointerTracker tracker);

        void cancelKeyRepeatTimer();
    }

    /**
     * Indexed by pointer id: the tracker at index i always has mPointerId i, because
     * getPointerTracker only appends with the list's size as the id.
     */
    private static final ArrayList<PointerTracker> sTrackers = new ArrayList<>();
    /**
     * Used when the handler is null or gives no detector.
     */
    private static KeyDetector sDefaultKeyDetector;
    /**
     * Starts as EMPTY_LISTENER so the callbacks have a target before any listener is set; the
     * handler's listener takes precedence.
     */
    private static KeyboardActionListener sListener = KeyboardActionListener.EMPTY_LISTENER;
    /**
     * When false, moves never shift the press to another key, so the key hit on down is the one
     * typed on up.
     */
    private static boolean sSlidingKeyInputEnabled = true;
    private static boolean sMainDictionaryAvailable;

    public final int mPointerId;
    private KeyEventHandler mHandler;
    /**
     * The key this pointer presses, or null when the down hit no enabled key, or the key was
     * released, cancelled or taken over by a long press.
     */
    private Key mCurrentKey;
    /**
     * True only after a slide moved the press to another key; cleared on down, up, cancel and
     * releaseAllKeys.
     */
    private boolean mIsInSlidingKeyInput;
    /**
     * Set once onKeyRepeat typed the key, so the up does not type it again; reset on every down.
     */
    private boolean mKeyRepeated;
    /**
     * Non-null while a more-keys panel receives this pointer's moves and up.
     */
    private MoreKeysPanel mMoreKeysPanel;
    /**
     * Added to every y, so hit detection and stored coordinates are in keyboard space, not view
     * space.
     */
    private int mOffscreenHeight;
    /**
     * Last down, move or up position in keyboard coordinates, with the offscreen height already
     * added; used by repeats and to seed a newly shown panel.
     */
    private final int[] mLastCoordinates = CoordinateUtils.newInstance();

    private PointerTracker(final int id) {
        mPointerId = id;
    }

    /** Starts over with new trackers, e.g. when the keyboard view is set up again. */
    public static void init(final Resources res, final boolean mainKeyboard) {
        sTrackers.clear();
    }

    /** Reads whether sliding from key to key moves the press (MainKeyboardView attribute). */
    public static void setParameters(final TypedArray mainKeyboardViewAttr) {
        sSlidingKeyInputEnabled = mainKeyboardViewAttr.getBoolean(R.styleable.MainKeyboardView_mkvSlidingKeyInputEnabled, true);
    }

    public static void setSlidingKeyInputEnabled(final boolean enabled) {
        sSlidingKeyInputEnabled = enabled;
    }

    public static void setMainDictionaryAvailability(final boolean mainDictionaryAvailable) {
        sMainDictionaryAvailable = mainDictionaryAvailable;
    }

    /**
     * Grows the list up to id, so ids 0 through id all exist; for example, asking for id 2 on an
     * empty list creates trackers 0, 1 and 2. The handler is replaced on every call, so the last
     * caller's handler wins.
     */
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

    /**
     * True while any finger has slid from its first key onto another one.
     */
    public static boolean isAnyInDraggingState() {
        for (final PointerTracker tracker : sTrackers) {
            if (tracker.mIsInSlidingKeyInput) {
                return true;
            }
        }
        return false;
    }

    /** Takes every key preview away. */
    public static void clearAllPreviews() {
        for (final PointerTracker tracker : sTrackers) {
            final DrawingProxy proxy = tracker.drawingProxy();
            if (proxy != null && tracker.mCurrentKey != null) {
                proxy.scheduleLongPress(tracker);
            }
        }
    }

    /** Lets go of every pressed key without typing it. */
    public static void releaseAllKeys() {
        // Clears graphics and state, but sends no onReleaseKey or onCodeInput. Timers keep
        // running, yet onKeyRepeat returns early once mCurrentKey is null.
        for (final PointerTracker tracker : sTrackers) {
            tracker.setReleasedKeyGraphics(tracker.mCurrentKey);
            tracker.mCurrentKey = null;
            tracker.mIsInSlidingKeyInput = false;
        }
    }

    public static void cancelAllTrackers() {
        for (final PointerTracker tracker : sTrackers) {
            // Timers are cancelled first, so none fires for a key that releaseAllKeys is about to
            // clear.
            tracker.cancelTimers();
            tracker.mMoreKeysPanel = null;
        }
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

    /** A long press took the key over: its up types nothing. */
    public void onLongPressed() {
        // Clearing mCurrentKey is what stops onUpEvent from typing the key, and it makes a pending
        // onKeyRepeat return early.
        cancelTimers();
        setReleasedKeyGraphics(mCurrentKey);
        mCurrentKey = null;
    }

    /** The pointer's further moves and its up go to the panel. */
    public void onShowMoreKeysPanel(final MoreKeysPanel panel) {
        // The held key is released first, so the panel owns the rest of the gesture.
        onLongPressed();
        mMoreKeysPanel = panel;
        // The panel gets one move at the finger's current position right away, before any further
        // move arrives.
        panel.onMoveEvent(panel.translateX(CoordinateUtils.x(mLastCoordinates)),
                panel.translateY(CoordinateUtils.y(mLastCoordinates)), mPointerId);
    }

    /** The key-repeat timer fired: the held key is typed again. */
    public void onKeyRepeat() {
        // Each call types the key once more and starts the timer again, so repeats go on until an
        // up, a cancel or a slide to another key cancels the timer.
        final Key key = mCurrentKey;
        if (key == null) {
            return;
        }
        mKeyRepeated = true;
        // isRepeat is true here, and the listener gets the last known coordinates rather than a
        // fresh event position.
        listener().onCodeInput(key.getCode(), CoordinateUtils.x(mLastCoordinates), CoordinateUtils.y(mLastCoordinates), true);
        final TimerProxy timer = timerProxy();
        if (timer != null) {
            timer.startKeyRepeatTimer(this);
        }
    }

    private KeyDetector keyDetector() {
        // The handler's detector wins over the static default; the result is null only when
        // neither is set.
        final KeyDetector detector = mHandler != null ? mHandler.getKeyDetector() : null;
        return detector != null ? detector : sDefaultKeyDetector;
    }

    private KeyboardActionListener listener() {
        final KeyboardActionListener listener = mHandler != null ? mHandler.getKeyboardActionListener() : null;
        return listener != null ? listener : sListener;
    }

    private DrawingProxy drawingProxy() {
        return mHandler != null ? mHandler.getDrawingProxy() : null;
    }

    private TimerProxy timerProxy() {
        return mHandler != null ? mHandler.getTimerProxy() : null;
    }

    public void processMotionEvent(final Context context, final MotionEvent me, final KeyEventHandler handler) {
        mHandler = handler;
        // For down and up, x and y come from the action index, so the caller must pass the tracker
        // whose pointer is at that index.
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
                // A move event carries every pointer, so only the sample whose id matches this
                // tracker is used. For example, with fingers 0 and 1 down, tracker 1 reads the
                // index that holds pointer id 1.
                for (int i = 0; i < me.getPointerCount(); i++) {
                    if (me.getPointerId(i) == mPointerId) {
                        onMoveEvent((int) me.getX(i), (int) me.getY(i) + mOffscreenHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUpEvent(x, y);
                break;
            // Cancel undoes everything without typing: timers stop, any panel is dismissed through
            // the proxy, the key is released, and the listener gets onCancelInput rather than
            // onReleaseKey.
            case MotionEvent.ACTION_CANCEL:
                cancelTimers();
                if (mMoreKeysPanel != null) {
                    final DrawingProxy proxy = drawingProxy();
                    if (proxy != null) {
                        proxy.dismissMoreKeys(mMoreKeysPanel);
                    }
                    mMoreKeysPanel = null;
                }
                setReleasedKeyGraphics(mCurrentKey);
                mCurrentKey = null;
                mIsInSlidingKeyInput = false;
                listener().onCancelInput();
                break;
        }
    }

    private void onDownEvent(final int x, final int y) {
        CoordinateUtils.set(mLastCoordinates, x, y);
        // A down resets the repeat and slide flags, so state from an earlier gesture of this
        // pointer id does not carry over.
        mKeyRepeated = false;
        mIsInSlidingKeyInput = false;
        final KeyDetector detector = keyDetector();
        final Key key = detector == null ? null : detector.detectHitKey(x, y);
        // A down on a gap or a disabled key leaves no current key, so later moves are ignored and
        // the up types nothing.
        if (key == null || !key.isEnabled()) {
            mCurrentKey = null;
            return;
        }
        mCurrentKey = key;
        final DrawingProxy proxy = drawingProxy();
        if (proxy != null) {
            proxy.onKeyEventStart(this);
        }
        // The last argument is true only when no other tracker holds a key; isAnyOtherPressed
        // skips this tracker, so setting mCurrentKey just before does not matter.
        listener().onPressKey(key.getCode(), 0, !isAnyOtherPressed());
        setPressedKeyGraphics(key);
        final TimerProxy timer = timerProxy();
        if (timer != null) {
            // Delete repeats from the start and never opens more keys; other keys start the
            // long-press timer only when they allow it.
            if (key.getCode() == Key.CODE_DELETE) {
                timer.startKeyRepeatTimer(this);
            } else if (key.isLongPressEnabled()) {
                timer.startLongPressTimer(this);
            }
        }
    }

    /** Sliding onto another key moves the press there. */
    private void onMoveEvent(final int x, final int y) {
        CoordinateUtils.set(mLastCoordinates, x, y);
        if (mMoreKeysPanel != null) {
            mMoreKeysPanel.onMoveEvent(mMoreKeysPanel.translateX(x), mMoreKeysPanel.translateY(y), mPointerId);
            return;
        }
        // Moves do nothing without a pressed key, for example after a long press without a panel.
        // With sliding off, the press stays on the first key.
        if (mCurrentKey == null || !sSlidingKeyInputEnabled) {
            return;
        }
        final Key key = keyDetector().detectHitKey(x, y);
        // Moving within the same key, or onto a gap or a disabled key, changes nothing.
        if (key != null && key != mCurrentKey && key.isEnabled()) {
            // Switching keys cancels the old key's timers, sends onReleaseKey with withSliding
            // true, and presses the new key with isSinglePointer always true.
            cancelTimers();
            setReleasedKeyGraphics(mCurrentKey);
            listener().onReleaseKey(mCurrentKey.getCode(), true);
            mCurrentKey = key;
            mIsInSlidingKeyInput = true;
            listener().onPressKey(key.getCode(), 0, true);
            setPressedKeyGraphics(key);
            final DrawingProxy proxy = drawingProxy();
            if (proxy != null) {
                proxy.onTrackerUpdate(this, true);
            }
            // A slide onto a key starts no repeat timer, not even for delete; only the long-press
            // timer, and only for keys that allow it.
            if (key.isLongPressEnabled() && timerProxy() != null) {
                timerProxy().startLongPressTimer(this);
            }
        }
    }

    private void onUpEvent(final int x, final int y) {
        CoordinateUtils.set(mLastCoordinates, x, y);
        cancelTimers();
        mIsInSlidingKeyInput = false;
        if (mMoreKeysPanel != null) {
            final MoreKeysPanel panel = mMoreKeysPanel;
            mMoreKeysPanel = null;
            // After a more-keys panel, the up goes to the panel in its own coordinates and no key
            // is typed here.
            panel.onUpEvent(panel.translateX(x), panel.translateY(y), mPointerId);
            return;
        }
        final Key key = mCurrentKey;
        // The key is cleared before the listener runs, so other trackers checking
        // isAnyOtherPressed from the callbacks see it as released.
        mCurrentKey = null;
        if (key == null) {
            return;
        }
        setReleasedKeyGraphics(key);
        final KeyboardActionListener listener = listener();
        // A repeated key was typed while it was held.
        if (!mKeyRepeated) {
            // A text key commits its whole output text; a text key without text falls back to its
            // code.
            if (key.getCode() == Key.CODE_OUTPUT_TEXT && key.getOutputText() != null) {
                listener.onTextInput(key.getOutputText());
            } else {
                // The up position, not the down position, goes to the listener.
                listener.onCodeInput(key.getCode(), x, y, false);
            }
        }
        // onReleaseKey is sent even when a repeated key was not typed on up.
        listener.onReleaseKey(key.getCode(), false);
    }

    private void cancelTimers() {
        final TimerProxy timer = timerProxy();
        if (timer != null) {
            timer.cancelLongPressTimer();
            timer.cancelKeyRepeatTimer();
        }
    }

    private boolean isAnyOtherPressed() {
        // Reads the shared list, so it sees keys held by pointers of every handler.
        for (final PointerTracker tracker : sTrackers) {
            if (tracker != this && tracker.mCurrentKey != null) {
                return true;
            }
        }
        return false;
    }

    private void setPressedKeyGraphics(final Key key) {
        key.onPressed();
        final DrawingProxy proxy = drawingProxy();
        if (proxy != null) {
            proxy.invalidateKey(key);
            proxy.showKeyPreview(this);
        }
    }

    private void setReleasedKeyGraphics(final Key key) {
        // Accepts null, so callers can pass mCurrentKey without checking it first.
        if (key == null) {
            return;
        }
        key.onReleased();
        final DrawingProxy proxy = drawingProxy();
        if (proxy != null) {
            proxy.invalidateKey(key);
            proxy.scheduleLongPress(this);
        }
    }
}
