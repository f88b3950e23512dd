package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The resize handle of the input view, with the events of a resize: started from the quick menu,
 * ended (the keyboard is reloaded at its new size) and completed.
 */
public class ResizeKeyboard extends FrameLayout {
    private View inputView;
    private FrameLayout wholeView;

    public static class ResizeStartEvent {
    }

    public static class ResizeEndEvent {
    }

    public static class ResizeCompleteEvent {
    }

    public ResizeKeyboard(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ties the handle to the input view and the part of it that is resized. */
    public void init(final View inputView, final FrameLayout wholeView) {
        this.inputView = inputView;
        this.wholeView = wholeView;
    }
}
