/*
 * init must be called before the first ResizeStartEvent, because setHeight lays out wholeView and
 * finishResize lays out inputView. During a drag, the handle is the frame's height plus the
 * suggestion strip. On release, it goes back to MATCH_PARENT.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.squareup.otto.Subscribe;

import live.wallpaper.widgets3d.R;

/**
 * The resize handle of the input view. A ResizeStartEvent (the quick menu's Resize card) shows it
 * over the keyboard: dragging up or down sets the keyboard's height, shown as a frame whose top
 * edge follows the finger. Letting go stores the height as a scale of the default height
 * (ResourceUtils.PREF_KEYBOARD_HEIGHT_SCALE), hides the handle and posts ResizeEndEvent (the
 * keyboard is reloaded at its new size) and ResizeCompleteEvent.
 */
public class ResizeKeyboard extends FrameLayout {
    private View inputView;
    private FrameLayout wholeView;
    /**
     * Pinned to the bottom, so when its height changes, its top edge is what moves.
     */
    private final TextView frame;
    /**
     * downY and startHeight are captured on ACTION_DOWN and serve as the base for every later
     * move.
     */
    private float downY;
    private int startHeight;
    private int height;

    public static class ResizeStartEvent {
    }

    public static class ResizeEndEvent {
    }

    public static class ResizeCompleteEvent {
    }

    public ResizeKeyboard(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        frame = new TextView(context);
        frame.setText(R.string.resize);
        frame.setGravity(Gravity.CENTER_HORIZONTAL);
        frame.setTextColor(Color.WHITE);
        frame.setBackgroundColor(getResources().getColor(R.color.keyboard_resize_frame_color));
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
    }

    /** Ties the handle to the input view and the part of it that is resized. */
    public void init(final View inputView, final FrameLayout wholeView) {
        this.inputView = inputView;
        this.wholeView = wholeView;
    }

    @Subscribe
    public void onResizeStart(final ResizeStartEvent event) {
        setHeight(ResourceUtils.getKeyboardHeight(getContext()));
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    /** The frame takes the new height; the handle grows with it, and the whole view with the handle. */
    private void setHeight(final int keyboardHeight) {
        final int defaultHeight = ResourceUtils.getDefaultKeyboardHeight(getContext());
        // Clamped on every call. With a default of 800 px and scales of 0.5 and 1.5, a request for
        // 1500 becomes 1200 and a request for 300 becomes 400.
        height = Math.max((int) (defaultHeight * ResourceUtils.MIN_KEYBOARD_HEIGHT_SCALE),
                Math.min(keyboardHeight, (int) (defaultHeight * ResourceUtils.MAX_KEYBOARD_HEIGHT_SCALE)));
        frame.getLayoutParams().height = height;
        // The frame is pinned to the bottom, so the extra strip height sits above it.
        getLayoutParams().height = height + getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height);
        wholeView.requestLayout();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                startHeight = height;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are screen-based, so they stay steady while this view resizes
                // under the finger. Moving up lowers rawY and raises the height: with a down point
                // of 1000, a current point of 900 and a start height of 600, the new height is
                // 700.
                setHeight(startHeight + (int) (downY - event.getRawY()));
                break;
            case MotionEvent.ACTION_UP:
                setHeight(startHeight + (int) (downY - event.getRawY()));
                finishResize();
                break;
        }
        // Every event is consumed, so no view under the handle receives touches while it is shown.
        return true;
    }

    private void finishResize() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putFloat(ResourceUtils.PREF_KEYBOARD_HEIGHT_SCALE, height / (float) ResourceUtils.getDefaultKeyboardHeight(getContext()))
                .apply();
        setVisibility(View.GONE);
        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        inputView.requestLayout();
        // apply updates the in-memory preferences at once, so handlers of ResizeEndEvent and
        // ResizeCompleteEvent already read the new scale; End is posted before Complete.
        GlobalEventBus.getBus().post(new ResizeEndEvent());
        GlobalEventBus.getBus().post(new ResizeCompleteEvent());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GlobalEventBus.getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.getBus().unregister(this);
    }
}
