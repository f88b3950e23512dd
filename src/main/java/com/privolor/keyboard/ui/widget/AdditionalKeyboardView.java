package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * The part of the input view above the keys (suggestions, quick options and the panel pager).
 */
public class AdditionalKeyboardView extends FrameLayout {
    private ViewPager pager;
    private RelativeLayout pagerContainer;

    /** Posted when a tab of the pager becomes visible. */
    public static class TabVisible {
    }

    public AdditionalKeyboardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachPager(final ViewPager pager, final RelativeLayout pagerContainer) {
        this.pager = pager;
        this.pagerContainer = pagerContainer;
    }

    /** Lays the strip out again, e.g. after the theme or the layout changed. */
    public void refreshLayout() {
        requestLayout();
        invalidate();
    }
}
