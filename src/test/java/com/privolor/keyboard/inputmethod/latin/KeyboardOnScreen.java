/*
 * Builds a LatinIME service with Robolectric and makes the calls the system makes, in the same
 * order: create the service, start input on the field's connection, create the input view, start
 * it and attach it. A static field holds the last instance, so a new one can take the old one down
 * first. touch sends a synthetic down and up at a key's centre.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;

import org.robolectric.Robolectric;

import live.wallpaper.widgets3d.R;

/**
 * The keyboard as the system shows it for a field: LatinIME created and bound to the field's input
 * connection, its input view created, started and added under the field.
 */
public final class KeyboardOnScreen {
    /** The keyboard shown last; the system shows one at a time, so a new one takes it down. */
    private static KeyboardOnScreen shown;

    public final LatinIME ime;
    public final View inputView;

    public KeyboardOnScreen(final Activity activity, final EditText field) {
        if (shown != null) {
            // Off its window and off the bus, so its panels don't answer this keyboard's events.
            final ViewGroup parent = (ViewGroup) shown.inputView.getParent();
            if (parent != null) parent.removeView(shown.inputView);
            // Destroying the old service stops its panels from reacting to events meant for the
            // new keyboard.
            shown.ime.onDestroy();
        }
        shown = this;
        // create runs onCreate; get returns the service instance.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        final EditorInfo editorInfo = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(editorInfo), editorInfo);
        // The view must exist before onStartInputView, which starts it.
        inputView = ime.onCreateInputView();
        ime.onStartInputView(editorInfo, false);
        // Added over the activity's content at full width and natural height.
        activity.addContentView(inputView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** A touch down and up at the centre of the key of that code on the keyboard view. */
    public void touch(final int code) {
        final View keyboardView = inputView.findViewById(R.id.woke_keyboard_view);
        // Looks the key up on the keyboard KeyboardSwitcher currently holds, so the active layout
        // decides its position; a code missing from that layout gives a null key and a
        // NullPointerException.
        final Key key = KeyboardSwitcher.getInstance().getKeyboard().getKey(code);
        // Example: a key at x 100 with width 60 is touched at x 130.
        final float x = key.getX() + key.getWidth() / 2f, y = key.getY() + key.getHeight() / 2f;
        // Down and up share one time, making a tap with no delay between them.
        final long now = SystemClock.uptimeMillis();
        for (final int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Uses metaState 0; each event is recycled after dispatch.
            final MotionEvent me = MotionEvent.obtain(now, now, action, x, y, 0);
            keyboardView.dispatchTouchEvent(me);
            me.recycle();
        }
    }
}
