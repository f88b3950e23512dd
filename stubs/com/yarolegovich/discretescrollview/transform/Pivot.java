package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in (com.yarolegovich:discrete-scrollview is not served): the point of an item that a
 * transformer scales about, along X and along Y.
 */
public final class Pivot {
    public enum X {
        LEFT, CENTER, RIGHT;

        void setOn(View view) {
            view.setPivotX(this == LEFT ? 0 : this == CENTER ? view.getWidth() / 2f : view.getWidth());
        }
    }

    public enum Y {
        TOP, CENTER, BOTTOM;

        void setOn(View view) {
            view.setPivotY(this == TOP ? 0 : this == CENTER ? view.getHeight() / 2f : view.getHeight());
        }
    }

    private Pivot() {}
}
