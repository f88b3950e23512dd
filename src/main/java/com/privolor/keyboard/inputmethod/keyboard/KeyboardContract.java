/*
 * Sets out what the service and its helpers ask of the main keyboard view. KeyboardSwitcher hands
 * it keyboards and the action listener, MoreKeysKeyboard.Builder reads its current keyboard, and
 * KeyTimerHandler calls onLongPress when a long-press timer fires. reinit and onSettingsChanged
 * default to reloading the drawing and rereading the settings.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.graphics.Paint;

import com.privolor.keyboard.inputmethod.latin.SuggestedWords;

/**
 * What the service and the input view need of the view that shows the main keyboard and takes
 * its touches.
 */
public interface KeyboardContract {
    void setKeyboard(Keyboard keyboard);

    /**
     * MoreKeysKeyboard.Builder takes the id, gap and visual attributes of a more-keys keyboard
     * from this; a null result makes it use a fresh alphabet id and no gap.
     */
    Keyboard getKeyboard();

    void setKeyboardActionListener(KeyboardActionListener listener);

    /** Rebuilds the keyboard's drawing, e.g. for a new theme. */
    void reloadKeyboard();

    /** Reads the keyboard settings again. */
    void loadSettings();

    default void reinit() {
        // An implementation needing more than a redraw on reinit overrides this.
        reloadKeyboard();
    }

    default void onSettingsChanged() {
        loadSettings();
    }

    void reset();

    void onKeyboardHidden();

    void setSpecialKeyEnabled(boolean enabled);

    void updateSpacebarDisplay(boolean showSpacebarKeyLabel, boolean showGestureEditingHint, boolean popUpOnlyOnSpacebar);

    void setShowSpacebarHint(boolean show);

    void setKeyPreviewConfig(boolean previewEnabled, int delay);

    boolean isKeyPreviewEnabled();

    void setSlidingKeyInputPreviewEnabled(boolean enabled);

    void setTrackingEnabled(boolean isSlidingKeyInputEnabled, boolean isGestureEnabled, boolean isLongPressShiftEnabled);

    void setMainDictionaryAvailability(boolean mainDictionaryAvailable);

    void onShowSuggestions(SuggestedWords suggestedWords);

    void postShowSuggestions();

    void startIdleAnimation();

    void startPressAnimation();

    void onStartAnimationBegin();

    void onStartAnimationComplete();

    Paint createKeyPaint(Key key);

    boolean isMoreKeysShowing();

    boolean isMoreKeysOrDragging();

    /** A long press on the tracker's key: its more keys or its long-press action. */
    void onLongPress(PointerTracker tracker);

    boolean isLongPressPending();

    void cancelLongPress();

    void cancelKeyTimers();
}
