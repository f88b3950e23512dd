/*
 * Sizes itself and places its children to match the current keyboard from KeyboardSwitcher plus
 * this view's padding. Without a keyboard it falls back to normal FrameLayout measuring and leaves
 * its children where they are.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class KeyboardHolderView extends FrameLayout {

    public KeyboardHolderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null when no keyboard is current; otherwise the occupied size plus padding. Example:
     * a 1080 by 600 keyboard with 8 px padding on every side gives 1096 by 616.
     */
    public int[] getKeyboardSize() {
        Keyboard keyboard = KeyboardSwitcher.getInstance().getKeyboard();
        int[] res = null;
        if (keyboard != null) {
            int width = keyboard.mOccupiedWidth + getPaddingLeft() + getPaddingRight();
            int height = keyboard.mOccupiedHeight + getPaddingTop() + getPaddingBottom();
            res = new int[]{width, height};
        }
        return res;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int[] measuredSize = getKeyboardSize();

        if (measuredSize == null) {
            return;
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View keyboardView = getChildAt(i);
            int l = 0;
            int t = 0;
            int r = measuredSize[0];
            int b = measuredSize[1];
            // Every child gets the full size at the view's origin, so padding enlarges the
            // children instead of offsetting them.
            keyboardView.layout(l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int[] measuredSize = getKeyboardSize();

        if (measuredSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The measure specs are ignored whenever a keyboard exists.
        setMeasuredDimension(measuredSize[0], measuredSize[1]);

    }

}
