/*
 * Panel view for a more-keys keyboard. showMoreKeysPanel records the controller and listener,
 * places the panel's container so its bottom centre sits on the touch point, and asks the
 * controller to show it. Move events, given in panel coordinates by translateX and translateY,
 * press the key nearest the pointer. On the up event that key is typed through the listener, and
 * the panel is dismissed whether or not a key was chosen.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a more-keys keyboard in a panel over the parent keyboard view; the key under the pointer
 * when it goes up is typed and the panel closes.
 */
public class MoreKeysKeyboardView extends KeyboardView implements MoreKeysPanel {
    /** The keyboard view the panel is shown over, while it shows. */
    public View mParentKeyboardView;
    /**
     * Set on show; while it is null, dismissing does nothing.
     */
    private PointerTracker.DrawingProxy mController;
    private KeyboardActionListener mListener = KeyboardActionListener.EMPTY_LISTENER;
    private Key mCurrentKey;
    /**
     * The panel's origin in parent coordinates from the last show; translateX and translateY
     * subtract it.
     */
    private int mOriginX;
    private int mOriginY;

    public MoreKeysKeyboardView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * The more key nearest in x to the pointer; the pointer may also be up to one key height
     * below the panel, where it is when the panel opens over the held key.
     */
    private Key detectKey(final int x, final int y) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return null;
        }
        final int touchX = x - getPaddingLeft();
        final int touchY = y - getPaddingTop();
        // The band reaches one common key height above and below the panel; outside it no key is
        // chosen, and the pressed key is released.
        if (touchY < -keyboard.mMostCommonKeyHeight || touchY > keyboard.mOccupiedHeight + keyboard.mMostCommonKeyHeight) {
            return null;
        }
        Key nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (final Key key : keyboard.getKeys()) {
            // Only horizontal distance to each key's centre counts, and ties keep the earlier key.
            // Keys 100 wide at 0, 100 and 200 have centres 50, 150 and 250, so a touch at x 120
            // picks the second key, and one past the right edge picks the last.
            final int distance = Math.abs(touchX - (key.getX() + key.getWidth() / 2));
            if (distance < nearestDistance) {
                nearest = key;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /** Draws the keys again with the current theme. */
    public void refreshKeys() {
        loadTheme();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Exactly the keyboard plus padding, whatever size the parent offers.
        setMeasuredDimension(keyboard.mOccupiedWidth + getPaddingLeft() + getPaddingRight(),
                keyboard.mOccupiedHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public void showMoreKeysPanel(final View parentView, final PointerTracker.DrawingProxy controller,
            final int x, final int y, final KeyboardActionListener listener) {
        mController = controller;
        mListener = listener;
        final View container = getContainerView();
        container.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The middle of the panel's bottom goes to x, y, kept inside the parent's width.
        final int parentWidth = parentView != null ? parentView.getWidth() : Integer.MAX_VALUE;
        final int width = container.getMeasuredWidth();
        // Clamped on the right first and then on the left, so a panel wider than the parent starts
        // at 0. With parent width 1080, panel width 300 and x 1000, the panel starts at 780
        // instead of 850; with no parent view, only the left bound applies.
        mOriginX = Math.max(0, Math.min(x - width / 2, parentWidth - width));
        mOriginY = y - container.getMeasuredHeight();
        container.setX(mOriginX);
        container.setY(mOriginY);
        controller.showMoreKeys(this);
        controller.onMoreKeysShown(this);
    }

    @Override
    public void dismissMoreKeysPanel() {
        if (mController != null) {
            mController.dismissMoreKeys(this);
        }
    }

    @Override
    public boolean isShowingInParent() {
        return getContainerView().getParent() != null;
    }

    @Override
    public View getContainerView() {
        // The wrapping container when there is one, so placement and dismissal move the whole
        // container.
        return getParent() instanceof View ? (View) getParent() : this;
    }

    @Override
    public int translateX(final int x) {
        // Turns a parent x into a panel x by removing the origin and, inside a container, this
        // view's offset within it.
        return x - mOriginX - (getContainerView() != this ? getLeft() : 0);
    }

    @Override
    public int translateY(final int y) {
        return y - mOriginY - (getContainerView() != this ? getTop() : 0);
    }

    @Override
    public void onMoveEvent(final int x, final int y, final int pointerId) {
        final Key key = detectKey(x, y);
        if (key != mCurrentKey) {
            if (mCurrentKey != null) {
                mCurrentKey.onReleased();
                invalidateKey(mCurrentKey);
            }
            mCurrentKey = key;
            if (key != null) {
                key.onPressed();
                invalidateKey(key);
            }
        }
    }

    @Override
    public void onUpEvent(final int x, final int y, final int pointerId) {
        // The up position gets one last hit test, so lifting over a different key types that key.
        onMoveEvent(x, y, pointerId);
        final Key key = mCurrentKey;
        // Cleared first, so the next panel starts with no pressed key.
        mCurrentKey = null;
        if (key != null) {
            key.onReleased();
            // The -1 coordinates mean no touch position is given; the release is reported after
            // the code input.
            mListener.onCodeInput(key.getCode(), -1, -1, false);
            mListener.onReleaseKey(key.getCode(), false);
        }
        dismissMoreKeysPanel();
    }
}
