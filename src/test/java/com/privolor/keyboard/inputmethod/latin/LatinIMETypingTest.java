package com.privolor.keyboard.inputmethod.latin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.KeyDetector;
import com.privolor.keyboard.inputmethod.keyboard.Keyboard;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardActionListener;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;
import com.privolor.keyboard.inputmethod.keyboard.PointerTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Typing: touches at key positions go through PointerTracker and LatinIME into an EditText. */
@RunWith(RobolectricTestRunner.class)
public class LatinIMETypingTest {
    private LatinIME ime;
    private EditText field;

    /** Stands for the keyboard view: its detector follows the keyboard the switcher shows. */
    private final PointerTracker.KeyEventHandler view = new PointerTracker.KeyEventHandler() {
        @Override public KeyDetector getKeyDetector() {
            final KeyDetector detector = new KeyDetector(0, 0);
            detector.setKeyboard(KeyboardSwitcher.getInstance().getKeyboard(), 0, 0);
            return detector;
        }
        @Override public KeyboardActionListener getKeyboardActionListener() { return ime; }
        @Override public PointerTracker.DrawingProxy getDrawingProxy() { return null; }
        @Override public PointerTracker.TimerProxy getTimerProxy() { return null; }
    };

    @Before
    public void setUp() {
        ime = Robolectric.buildService(LatinIME.class).create().get();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        activity.setContentView(field);
        final EditorInfo editorInfo = new EditorInfo();
        ((android.view.inputmethod.InputMethod) ime.onCreateInputMethodInterface())
                .startInput(field.onCreateInputConnection(editorInfo), editorInfo);
        ime.onStartInputView(editorInfo, false);
    }

    private void touch(final int code) {
        final Keyboard keyboard = KeyboardSwitcher.getInstance().getKeyboard();
        final Key key = keyboard.getKey(code);
        final float x = key.getX() + key.getWidth() / 2f, y = key.getY() + key.getHeight() / 2f;
        final long now = SystemClock.uptimeMillis();
        for (final int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            final MotionEvent me = MotionEvent.obtain(now, now, action, x, y, 0);
            PointerTracker.getPointerTracker(0, view).processMotionEvent(ime, me, view);
            me.recycle();
        }
    }

    private void type(final String text) {
        for (final char c : text.toCharArray()) {
            touch(c);
        }
    }

    @Test
    public void touchesTypeHelloWorld() {
        type("hello world");
        assertEquals("hello world", field.getText().toString());
    }

    @Test
    public void deleteShiftAndSymbols() {
        type("abc");
        touch(Key.CODE_DELETE);
        assertEquals("ab", field.getText().toString());
        touch(Key.CODE_SHIFT);
        type("C");
        type("d");
        assertEquals("shift capitalises one letter", "abCd", field.getText().toString());
        touch(Key.CODE_SWITCH_ALPHA_SYMBOL);
        type("1#");
        touch(Key.CODE_SWITCH_ALPHA_SYMBOL);
        type("e");
        touch(Key.CODE_ENTER);
        assertEquals("abCd1#e\n", field.getText().toString());
    }
}
