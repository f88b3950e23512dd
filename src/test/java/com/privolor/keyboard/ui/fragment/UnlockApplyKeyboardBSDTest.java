/*
 * Walks the keyboard theme's unlock and apply sheet through its two CTA clicks. The content server
 * starts, Main is set up, and a NavigateToUnlockApplyTheme event for "neon_keys" makes Main show
 * the sheet. The first click goes through the rewarded ad, whose no fill unlocks the theme. The
 * theme then downloads on a background thread while the CTA turns to Apply. The second click
 * selects the theme in AppManager and removes the sheet. A fresh KeyboardOnScreen must then load
 * that theme from files, checked by its key colour and the first pixel of its background.
 */
package com.privolor.keyboard.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.inputmethod.latin.KeyboardOnScreen;
import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainControllers;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.utils.ActivationStep;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import live.wallpaper.widgets3d.R;
import server.ContentServerSetup;

/**
 * The keyboard theme's unlock and apply sheet, shown by Main for the activation sheet's next step:
 * the rewarded ad answers no fill and the theme unlocks, its package downloads from the content
 * server stand-in, and Apply selects it, so the keyboard then loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockApplyKeyboardBSDTest {

    /**
     * Runs only the main-looper tasks already queued; work the download posts from its own thread
     * is queued later, which is why idleUntil sleeps between rounds.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the download's background thread post its statuses until the CTA shows the label. */
    private static void idleUntil(TextView cta, String label) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds. It returns quietly on a timeout,
        // leaving the asserts that follow to report it. contentEquals compares styled text as well
        // as plain strings.
        for (int i = 0; i < 200 && !(cta.getVisibility() == View.VISIBLE && label.contentEquals(cta.getText())); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @Test
    public void aLockedThemeUnlocksOnNoFillDownloadsAndIsAppliedToTheKeyboard() throws Exception {
        // The application context is the one ThemeSettings, the files check and the server setup
        // all share.
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ContentServerSetup.start(context);
        Main main = MainControllers.setup().get();
        idle();

        // Posting this step on the global bus is what makes Main show the sheet; the idle lets the
        // fragment transaction commit.
        GlobalEventBus.getBus().post(new ActivationStep.NavigateToUnlockApplyTheme("neon_keys"));
        idle();
        UnlockApplyKeyboardBSD sheet = (UnlockApplyKeyboardBSD) main.getSupportFragmentManager().findFragmentByTag("UnlockApplyKeyboardBSD");
        assertTrue(sheet.getDialog().isShowing());
        TextView cta = sheet.getDialog().findViewById(R.id.cta);
        // A locked theme shows an OK CTA with the rewarded-ad icon beside it.
        assertEquals(main.getString(R.string.ok), cta.getText().toString());
        assertEquals(View.VISIBLE, sheet.getDialog().findViewById(R.id.rewarded_ad_icon).getVisibility());

        cta.performClick();
        // The Apply label only appears after both the unlock and the download, so this waits on
        // the whole chain.
        idleUntil(cta, main.getString(R.string.apply));
        // the video's loading dialog, shown while the ad loaded, closed on the no fill
        assertNull(sheet.getChildFragmentManager().findFragmentByTag("UnlockWithVideoLoadingDialog"));
        assertTrue(ThemeSettings.isKbUnlocked(context, "neon_keys"));
        // The package is unpacked under downloadedKeyboards/<short name> in the files folder.
        assertTrue(new File(context.getFilesDir(), "downloadedKeyboards/neon_keys/resources.json").isFile());
        assertEquals(main.getString(R.string.apply), cta.getText().toString());
        assertEquals(View.GONE, sheet.getDialog().findViewById(R.id.rewarded_ad_icon).getVisibility());

        cta.performClick();
        idle();
        // Apply removes the sheet as well as selecting the theme.
        assertFalse(sheet.isAdded());
        AppManager appManager = AppManager.getInstance(null);
        // The selection is kept both as the short name and as the package, the keyboard theme
        // prefix followed by that short name.
        assertEquals("neon_keys", appManager.getSelectedShortName());
        assertEquals("com.privolor.keyboard.theme.neon_keys", appManager.getSelectedPackage());

        // A new keyboard reads the selection when it starts, which proves the choice was persisted
        // and not only held by the sheet.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        KeyboardOnScreen keyboard = new KeyboardOnScreen(activity, field);
        idle();

        Theme theme = AppManager.getInstance(keyboard.ime).getCurrentTheme();
        assertEquals("neon_keys", theme.shortName);
        // fromFile is true because the theme comes from the downloaded files and not from a
        // bundled resource.
        assertTrue(theme.fromFile());
        assertEquals(0xFF00E5FF, theme.getRes().keyFontColor.intValue());
        // the keyboard's background is the theme package's background.png
        BitmapDrawable background = (BitmapDrawable) keyboard.inputView.findViewById(R.id.wholeView).getBackground();
        assertEquals(0xFF1A0F3D, background.getBitmap().getPixel(0, 0));
    }
}
