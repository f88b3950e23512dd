/*
 * Declares what a more-keys panel must do for PointerTracker. Once shown, the panel receives the
 * tracker's moves and its up, with keyboard coordinates first mapped through translateX and
 * translateY.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.view.View;

/**
 * A panel of more keys that a long press opens over the keyboard; while it shows, the pointer's
 * moves and its up go to it.
 */
public interface MoreKeysPanel {
    /**
     * Shows the panel in parentView with the middle of its bottom at x, y of the parent keyboard
     * view; the keys it types go to listener.
     */
    void showMoreKeysPanel(View parentView, PointerTracker.DrawingProxy controller, int x, int y,
            KeyboardActionListener listener);

    void dismissMoreKeysPanel();

    boolean isShowingInParent();

    View getContainerView();

    /**
     * Gets coordinates already translated into the panel's space, together with the id of the
     * pointer that opened the panel.
     */
    void onMoveEvent(int x, int y, int pointerId);

    void onUpEvent(int x, int y, int pointerId);

    /** The x of the parent keyboard view in the panel's coordinates. */
    int translateX(int x);

    int translateY(int y);
}
