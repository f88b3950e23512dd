/*
 * Opens the customization screen and checks what its font and effects tabs write to the theme
 * preferences. setUp fills the installed-app repository and creates the AppManager instance before
 * building the activity. It registers this test on the global bus first, so ReinitEvents posted
 * during setup and clicks land in reinits. tearDown unregisters so a later test's events do not
 * reach this instance. fontRow scrolls a font's row into view before returning it, because
 * ListView only has children for visible rows.
 */
package com.privolor.keyboard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.InstalledAppRepository;
import com.privolor.keyboard.inputmethod.latin.KeyboardOnScreen;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.Font;
import com.privolor.keyboard.ui.ReinitEvent;
import com.privolor.keyboard.woke.WokeKeyboardView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import live.wallpaper.widgets3d.R;

/**
 * The customization screen as the quick menu's card starts it: the font page's choice becomes the
 * keyboard theme's font and the restarted keyboard's typeface, the effects page stores its
 * switches and picked colours.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizationSettingsActivityTest {
    private CustomizationSettingsActivity activity;
    /**
     * Every ReinitEvent seen since setUp, oldest first; tests read the last one or compare counts.
     */
    private final List<ReinitEvent> reinits = new ArrayList<>();

    @Subscribe
    public void onReinit(ReinitEvent event) {
        reinits.add(event);
    }

    @Before
    public void setUp() {
        InstalledAppRepository.getInstance().fetchInstalledApps("test");
        AppManager.createInstance(RuntimeEnvironment.getApplication());
        GlobalEventBus.getBus().register(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomizationSettingsActivity.class);
        activity = Robolectric.buildActivity(CustomizationSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        GlobalEventBus.getBus().unregister(this);
    }

    private SharedPreferences themePrefs() {
        return AppManager.getInstance(activity).getThemePrefs();
    }

    private static Font enabledFont() {
        // Returns the first enabled font, or null if none is, in which case the name check would
        // throw NullPointerException.
        for (Object font : AppManager.getInstance(null).getFontList()) {
            if (((Font) font).getEnabled()) {
                return (Font) font;
            }
        }
        return null;
    }

    /** The row of the font whose file is the given one, scrolled into view. */
    private View fontRow(ListView list, String fileName) {
        // Every adapter item is cast to FontData, so an item of any other type throws
        // ClassCastException.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Object data = list.getAdapter().getItem(position);
            if (fileName.equals(((com.privolor.keyboard.ui.FontData) data).font.getName())) {
                list.setSelection(position);
                // setSelection only scrolls, so the looper is idled to lay out the rows before a
                // child is fetched; the index is position minus first visible.
                shadowOf(Looper.getMainLooper()).idle();
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row for " + fileName);
    }

    @Test
    public void theFontPageSelectsTheFontTheKeyboardDrawsWith() {
        TabLayout tabs = activity.findViewById(R.id.tab_layoutCustomize);
        assertEquals(3, tabs.getTabCount());
        ListView list = activity.findViewById(R.id.listFonts);
        // Rows take no taps while custom fonts are off.
        fontRow(list, "Comic_Sans_MS.ttf").performClick();
        // The key keeps its empty default because the click did nothing.
        assertEquals("", themePrefs().getString("default.font.key.name", ""));

        // Turns custom fonts on, after which the same row click takes effect.
        activity.findViewById(R.id.rlFontCustom).performClick();
        fontRow(list, "Comic_Sans_MS.ttf").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(themePrefs().getBoolean("font.settings.custom.activation", false));
        // The chosen font is stored as local/ plus its file name.
        assertEquals("local/Comic_Sans_MS.ttf", themePrefs().getString("default.font.key.name", ""));
        assertEquals("Comic_Sans_MS.ttf", enabledFont().getName());
        // The choice posts a wholeThemeReset as its latest event.
        assertEquals(ReinitEvent.Type.wholeThemeReset, reinits.get(reinits.size() - 1).getType());

        // The font that is already chosen, chosen again: nothing changes and the screen stays.
        int events = reinits.size();
        fontRow(list, "Comic_Sans_MS.ttf").performClick();
        assertEquals(events, reinits.size());
        assertEquals("local/Comic_Sans_MS.ttf", themePrefs().getString("default.font.key.name", ""));
        assertFalse(activity.isFinishing());

        // The keyboard started again draws its keys with the face loaded from that font file.
        final KeyboardOnScreen keyboard = new KeyboardOnScreen(activity, new EditText(activity));
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame below requires the key paint to use this very Typeface object, not just an
        // equal one.
        final Typeface chosen = AppManager.getInstance(activity).getLocalTypeface("Comic_Sans_MS.ttf");
        assertNotNull(chosen);
        assertSame(chosen, ((WokeKeyboardView) keyboard.inputView.findViewById(R.id.woke_keyboard_view)).createKeyPaint(null).getTypeface());
    }

    @Test
    public void theEffectsPageStoresItsSwitchesAndThePickedColour() {
        TabLayout tabs = activity.findViewById(R.id.tab_layoutCustomize);
        // Tab index 2 is the third tab, the effects page.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.rlEffectsCustom).performClick();
        activity.findViewById(R.id.rlBold).performClick();
        // Turning custom effects on sets effects.settings.default, and the bold row then stores
        // its own switch.
        assertTrue(themePrefs().getBoolean("effects.settings.default", false));
        assertTrue(themePrefs().getBoolean("font.settings.bold.key", false));

        activity.findViewById(R.id.imageViewDropShadowColor).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the picker stores a colour key; the test checks only that the key exists, not
        // its value.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(themePrefs().contains("font.settings.drop.shadow.colorKeyBottomLayer.key"));

        // Custom effects off again clears every effect.
        activity.findViewById(R.id.rlEffectsCustom).performClick();
        // The default passed here is true, so the check fails unless bold is stored as false; a
        // missing key would also fail it.
        assertFalse(themePrefs().getBoolean("font.settings.bold.key", true));
    }
}
