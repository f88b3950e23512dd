/*
 * The view listens on the global bus only while it is attached to a window, so an event posted
 * while it is detached has no effect. A tap hides it with GONE until the next event.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.squareup.otto.Subscribe;

/**
 * The quick tips over the keys: shown when the quick menu's Quick tips card posts QuickTipsStart,
 * closed by a tap.
 */
public class QuickTipsView extends AppCompatTextView {

    /** Asks for the quick tips to be shown. */
    public static class QuickTipsStart {
    }

    public QuickTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(View.GONE);
            }
        });
    }

    @Subscribe
    public void onQuickTipsStart(QuickTipsStart event) {
        // The tips cover the keys at the keyboard's current height.
        getLayoutParams().height = ResourceUtils.getKeyboardHeight(getContext());
        // Made visible and raised above its siblings, so it lies over the keys in the same parent.
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GlobalEventBus.getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops the bus from keeping a reference to a view that has left
        // the window.
        super.onDetachedFromWindow();
        GlobalEventBus.getBus().unregister(this);
    }
}
