/*
 * Verifies that preferences flipped in the advanced settings screen are seen by a keyboard started
 * afterwards. startKeyboard builds a throwaway host activity holding an edit field and wraps it in
 * KeyboardOnScreen to get a LatinIME. The test reads that keyboard's settingsValues once before
 * the taps and once, from a new keyboard, after them.
 */
package com.privolor.keyboard.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.privolor.keyboard.inputmethod.latin.KeyboardOnScreen;
import com.privolor.keyboard.inputmethod.latin.LatinIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The advanced settings as the quick menu's card starts them: a flipped preference reaches the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsActivityTest {

    private static LatinIME startKeyboard() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        host.setContentView(field);
        // Each call builds a new keyboard, so the second call reads the settings as they stand
        // after the taps.
        return new KeyboardOnScreen(host, field).ime;
    }

    /** Taps the list row whose preference has the given key. */
    private static void tap(ListView list, String key) {
        for (int position = 0; position < list.getCount(); position++) {
            Object item = list.getItemAtPosition(position);
            if (item instanceof android.preference.Preference
                    && key.equals(((android.preference.Preference) item).getKey())) {
                // performItemClick needs the on-screen child, so the adapter position is turned
                // into a child index: position 5 with first visible 2 is child 3.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
                return;
            }
        }
        // A key with no row fails the test here instead of passing without any tap.
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void aFlippedPreferenceChangesTheKeyboardsSettings() {
        // Before any tap, the language switch key is off.
        assertFalse(startKeyboard().settingsValues.isLanguageSwitchKeyEnabled());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedSettingsActivity.class);
        Activity activity = Robolectric.buildActivity(AdvancedSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        tap(list, "pref_show_language_switch_key");
        // Tapping popup_on turns the key preview off, while the first tap turned the language
        // switch key on.
        tap(list, "popup_on");

        LatinIME ime = startKeyboard();
        assertTrue(ime.settingsValues.isLanguageSwitchKeyEnabled());
        assertFalse(ime.settingsValues.keyPreviewEnabled);
    }
}
