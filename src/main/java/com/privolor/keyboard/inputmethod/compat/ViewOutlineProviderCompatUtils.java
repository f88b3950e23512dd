/*
 * Clips the view's outline, and so the shadow drawn from it, to the area below the visible top
 * inset. The provider installed on the view is also the InsetsUpdater that is returned, and the
 * caller feeds it the input method's insets. Only a change in the visible top inset invalidates
 * the outline, and the next getOutline reads the stored value.
 */
package com.privolor.keyboard.inputmethod.compat;

import android.graphics.Outline;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Keeps the input view's outline (and so its shadow) to the part of it that is visible.
 */
public final class ViewOutlineProviderCompatUtils {
    private ViewOutlineProviderCompatUtils() {
    }

    public interface InsetsUpdater {
        void setInsets(InputMethodService.Insets insets);
    }

    /**
     * Replaces any outline provider the view had; the caller keeps the returned updater to pass in
     * insets.
     */
    public static InsetsUpdater setInsetsOutlineProvider(final View view) {
        final InsetsOutlineProvider provider = new InsetsOutlineProvider(view);
        view.setOutlineProvider(provider);
        return provider;
    }

    private static final class InsetsOutlineProvider extends ViewOutlineProvider implements InsetsUpdater {
        private final View mView;
        /**
         * This starts at 0, so until insets arrive the outline covers the whole view.
         */
        private int mLastVisibleTopInsets;

        InsetsOutlineProvider(final View view) {
            mView = view;
        }

        @Override
        public void setInsets(final InputMethodService.Insets insets) {
            // Equal values are skipped, so insets computed again with no change don't rebuild the
            // outline.
            if (insets.visibleTopInsets != mLastVisibleTopInsets) {
                mLastVisibleTopInsets = insets.visibleTopInsets;
                mView.invalidateOutline();
            }
        }

        @Override
        public void getOutline(final View view, final Outline outline) {
            // With a top inset of 200 on a 1080 by 800 view, the outline is the rectangle from
            // (0,200) to (1080,800).
            outline.setRect(0, mLastVisibleTopInsets, view.getWidth(), view.getHeight());
        }
    }
}
