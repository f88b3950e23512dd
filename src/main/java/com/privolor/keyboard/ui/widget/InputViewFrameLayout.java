/*
 * Listens on the global bus only while attached and answers ViewSizeEvents aimed at its own class
 * by passing its width and height to the event's callback through LayoutUtil.runOnLayout.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.event.ViewSizeEvent;
import com.privolor.keyboard.utils.LayoutUtil;

/**
 * The keyboard's frame in the input view: it answers the ViewSizeEvent addressed to it with its
 * size once laid out, so the quick panels can size themselves to the keyboard.
 */
public class InputViewFrameLayout extends FrameLayout {

    public InputViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Subscribe
    public void onSizeEvent(final ViewSizeEvent event) {
        // The class must match exactly, so an event aimed at a subclass or superclass is ignored
        // here.
        if (event.targetClass.equals(getClass())) {
            // The width and height are read when the callback runs, not when the event arrives.
            LayoutUtil.runOnLayout(this, () -> event.callback.onSizeReady(getWidth(), getHeight()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps a detached frame from answering,
        // and lets the bus drop its reference to it.
        GlobalEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        GlobalEventBus.unregister(this);
        super.onDetachedFromWindow();
    }
}
