/*
 * Eager singleton whose manager is set by init; until init runs, isTouchExplorationEnabled returns
 * false.
 */
package com.privolor.keyboard.inputmethod.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Whether the user explores the screen by touch (e.g. with TalkBack).
 */
public class AccessibilityUtils {
    private static final AccessibilityUtils sInstance = new AccessibilityUtils();
    private AccessibilityManager mAccessibilityManager;

    public static AccessibilityUtils getInstance() {
        return sInstance;
    }

    /**
     * init writes into the shared instance, so every getInstance caller sees the manager once it
     * has run.
     */
    public static void init(final Context context) {
        sInstance.mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public boolean isTouchExplorationEnabled() {
        // Touch exploration counts only while accessibility as a whole is enabled, so both checks
        // must be true.
        return mAccessibilityManager != null && mAccessibilityManager.isEnabled()
                && mAccessibilityManager.isTouchExplorationEnabled();
    }
}
