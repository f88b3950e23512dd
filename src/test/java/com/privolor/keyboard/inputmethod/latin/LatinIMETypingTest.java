/*
 * Drives the keyboard's input view as a user would, through the LatinIME service, and checks what
 * the touched keys leave in an EditText. Each test gets a fresh activity whose only content is the
 * field, and the KeyboardOnScreen helper attaches the keyboard to that field. Tests feed the
 * keyboard in two ways: key codes through the helper, or raw MotionEvents sent to views whose
 * window positions are read from the laid-out hierarchy. After each step the main looper is
 * drained, so posted work such as long-press timers, panel switches and theme reloads has run
 * before the assertions.
 */
package com.privolor.keyboard.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.InstalledAppRepository;
import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;
import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.ReinitEvent;
import com.privolor.keyboard.ui.widget.QuickOption;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import live.wallpaper.widgets3d.R;

/** Typing: touches at key positions on the keyboard view go through LatinIME into an EditText. */
@RunWith(RobolectricTestRunner.class)
public class LatinIMETypingTest {
    /**
     * The field the keyboard commits text into; every assertion reads its text.
     */
    private EditText field;
    /**
     * Helper that binds the keyboard to the field and sends key codes to it.
     */
    private KeyboardOnScreen keyboard;
    /**
     * Root of the keyboard's views, which holds the key view, the quick options bar and the panel
     * container.
     */
    private View inputView;
    /**
     * Receives the raw touch events in the long-press test.
     */
    private View keyboardView;

    @Before
    public void setUp() {
        // setup() takes the activity to resumed, so the field is attached to a live window before
        // the keyboard binds to it.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        activity.setContentView(field);
        // Created after setContentView so the keyboard binds to a field that is already on screen.
        keyboard = new KeyboardOnScreen(activity, field);
        inputView = keyboard.inputView;
        // Draining the looper runs the keyboard's posted layout work; only then does the lookup on
        // the next line find the key view.
        shadowOf(Looper.getMainLooper()).idle();
        keyboardView = inputView.findViewById(R.id.woke_keyboard_view);
    }

    /**
     * The code may be a character or one of Key's CODE_ constants, so letters and control keys
     * take the same path.
     */
    private void touch(final int code) {
        keyboard.touch(code);
    }

    /**
     * Sends one touch per char, so "hello world" is eleven touches and the space is the space key.
     * Uppercase letters are passed as they are; shift state is set by the caller.
     */
    private void type(final String text) {
        for (final char c : text.toCharArray()) {
            touch(c);
        }
    }

    @Test
    public void holdingAKeyTypesItsMoreKey() {
        // Reads the key from the keyboard that is current now, so its coordinates match the layout
        // on screen.
        final Key key = KeyboardSwitcher.getInstance().getKeyboard().getKey('o');
        // Touching the key's centre keeps the point inside the key even if the edges are adjusted.
        // For example, a key at x=100 with width 40 gives x=120.
        final float x = key.getX() + key.getWidth() / 2f, y = key.getY() + key.getHeight() / 2f;
        final long now = SystemClock.uptimeMillis();
        MotionEvent me = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        keyboardView.dispatchTouchEvent(me);
        // The long-press timeout passes: the more keys open over the key and the up types one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Uses the same down time as the down event, so the view treats the two as one gesture
        // lasting 600 ms.
        me = MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, x, y, 0);
        keyboardView.dispatchTouchEvent(me);
        // The more key is typed instead of the base 'o', which shows that the up event was handled
        // by the opened more keys.
        assertEquals("9", field.getText().toString());
    }

    /** Taps the button of that option on the quick options bar. */
    private void openQuickOption(final QuickOption.Option option) {
        // Reads the option list from the same source as the bar, so a list index is also the bar's
        // adapter position.
        final RecyclerView bar = inputView.findViewById(R.id.quickOptionsRecycler);
        final List<?> options = QuickOption.loadOptions(field.getContext());
        int position = 0;
        // Linear search for the option. If the option is absent, get() throws
        // IndexOutOfBoundsException and the test fails there.
        while (((QuickOption) options.get(position)).getOption() != option) {
            position++;
        }
        // A RecyclerView only binds holders for rows that are laid out, so without the scroll and
        // the idle findViewHolderForAdapterPosition could return null.
        bar.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        bar.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webSearchFromTheQuickOptionsBarSearchesTheTypedQuery() {
        openQuickOption(QuickOption.Option.WebSearch);
        // The web search option shows the panel container, and the typed text goes to the search
        // query instead of the field.
        assertEquals(View.VISIBLE, inputView.findViewById(R.id.quickAppsViewContainer).getVisibility());
        type("cats");
        // Enter submits the query, so the started activity carries "cats" and the field stays
        // empty.
        touch(Key.CODE_ENTER);
        final Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("cats", search.getStringExtra(SearchManager.QUERY));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void aTapOnARowOfTheClipboardPanelTypesIt() {
        ((ClipboardManager) field.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "copied"));
        openQuickOption(QuickOption.Option.Clipboard);
        final ViewGroup panels = inputView.findViewById(R.id.quickAppsViewContainer);
        // Assumes the first child of the container is the clipboard panel and that the row is
        // nested two levels inside it.
        final View row = ((ViewGroup) ((ViewGroup) panels.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // A touch where the row shows on the window: the panel has the keyboard's size.
        final int[] at = new int[2];
        row.getLocationInWindow(at);
        final long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap. Dispatching from the root view
        // sends the event through the whole hierarchy, as a real touch would.
        for (final int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            final MotionEvent me = MotionEvent.obtain(now, now, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0);
            row.getRootView().dispatchTouchEvent(me);
            // Each event is recycled once dispatched, because obtain() takes it from a shared
            // pool.
            me.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("copied", field.getText().toString());
    }

    @Test
    public void touchesTypeHelloWorld() {
        type("hello world");
        assertEquals("hello world", field.getText().toString());
    }

    @Test
    public void deleteShiftSymbolsAndEnter() {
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

    @Test
    public void selectingAThemeRethemesTheKeyboard() {
        // Passes null for the context, which relies on the AppManager instance already existing.
        AppManager.getInstance(null).selectTheme(findTheme(InstalledAppRepository.WHITE_THEME_SHORT_NAME));
        // Selecting a theme alone does not redraw the views; the bus event tells the keyboard
        // views to rebuild with the newly selected theme.
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
        final View wholeView = inputView.findViewById(R.id.wholeView);
        assertEquals(InstalledAppRepository.WHITE_THEME_SHORT_NAME, AppManager.getInstance(null).getCurrentTheme().shortName);
        // Compares the background colour of the root view with the white theme's background
        // drawable, which shows the new theme reached the views.
        assertEquals(((ColorDrawable) field.getContext().getDrawable(R.drawable.theme2_background)).getColor(),
                ((ColorDrawable) wholeView.getBackground()).getColor());
        // Typing after the reset checks that the keyboard still sends text to the field.
        type("ok");
        assertEquals("ok", field.getText().toString());
    }

    /**
     * Searches the installed themes by short name and throws AssertionError with the name when
     * none matches, so a missing theme fails the test clearly.
     */
    private static Theme findTheme(final String shortName) {
        for (final Theme theme : InstalledAppRepository.getInstance().getInstalledApps()) {
            if (shortName.equals(theme.shortName)) {
                return theme;
            }
        }
        throw new AssertionError(shortName);
    }
}
