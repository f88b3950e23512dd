/*
 * Checks QuickAppsLayout panels against a real LatinIME service whose input is bound to an
 * EditText. setUp starts input on the field's connection and attaches a QuickAppsLayout to the
 * activity. Each test then posts QuickOptionsSelected types on the global bus and idles the main
 * looper. Type 7 shows a ClipboardLayout whose first entry, tapped, types the clip and hides the
 * host. Type 3 routes keys into WebSearchLayout's search box until type 4 gives them back to the
 * field.
 */
package com.privolor.keyboard.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.theme.GlobalEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quick-apps panels, opened by QuickOptionsSelected events on the bus, with the keyboard running. */
@RunWith(RobolectricTestRunner.class)
public class QuickAppsLayoutTest {
    private Activity activity;
    private EditText field;
    private LatinIME ime;
    private QuickAppsLayout panels;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        activity.setContentView(field);
        // The service is only created, never bound; starting input through its interface hands it
        // the field's connection, so onCodeInput commits into the field.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        final EditorInfo editorInfo = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(editorInfo), editorInfo);
        panels = new QuickAppsLayout(activity, null);
        activity.addContentView(panels, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @After
    public void tearDown() {
        // Detached, the panel host leaves the shared bus.
        ((ViewGroup) panels.getParent()).removeView(panels);
    }

    private void post(final int type) {
        GlobalEventBus.getBus().post(new QuickAppsLayout.QuickOptionsSelected(type));
        // Bus delivery and the panel changes it causes run on the main looper, so each post is
        // followed by an idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clipboardPanelTypesTheTappedTextAndCloses() {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "copied"));
        post(7);
        final ClipboardLayout clipboard = (ClipboardLayout) panels.getChildAt(0);
        ((LinearLayout) clipboard.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("copied", field.getText().toString());
        // The host is hidden with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, panels.getVisibility());
    }

    @Test
    public void webSearchTakesTheKeysUntilItIsClosed() {
        post(3);
        ime.onCodeInput('h', 0, 0, false);
        ime.onCodeInput('i', 0, 0, false);
        // searchEdit is static on WebSearchLayout, so it is read without a reference to the panel.
        assertEquals("hi", WebSearchLayout.searchEdit.getText().toString());
        // While search is open the keys reach only its box; the editor stays empty.
        assertEquals("", field.getText().toString());
        post(4);
        ime.onCodeInput('o', 0, 0, false);
        // After type 4 the next key lands in the editor again.
        assertEquals("o", field.getText().toString());
    }
}
