/*
 * Drives call-screen themes end to end under Robolectric. The first test opens the themes screen
 * from Main's drawer and waits for the list that ContentServerSetup serves. It then unlocks and
 * downloads the first theme through the sheet's button and applies it. Finally it runs
 * PhoneCallService and broadcasts phone-state changes to see the overlay appear and go away. The
 * second test checks that applying on a listed manufacturer closes the sheet but leaves a
 * battery-optimisation prompt showing, and the third checks which settings keep a ringing call
 * from showing anything. All tests share the application from setUp and move work forward by
 * idling the main looper.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.supercolor.DrawerBSD;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainControllers;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.helper.stats.SessionStats;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.livewallpaper.data.WallpaperDiskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.ContentServerSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Call-screen themes from Main's drawer: the list from the content server stand-in, unlock (the
 * rewarded ad answers no fill), download, apply, and the overlay that PhoneCallService shows while
 * a call rings.
 */
@RunWith(RobolectricTestRunner.class)
public class CallscreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test below expects overlay drawing to be allowed, so it is granted before each
        // one.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Builds the system phone-state broadcast with the given state and number, sends it through
     * the context, then idles the main looper so receivers have run before the caller looks at
     * windows; a null number is stored as a null extra, as the idle case does.
     */
    private static void ring(Context context, String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The overlay windows on screen: views that hold the caller's number. */
    private List<View> overlays() {
        // The ArrayList constructor copies the shadow window manager's views, so removeIf below
        // only filters the copy; any window without the number field is dropped, leaving just
        // call-screen overlays.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews());
        views.removeIf(view -> view.findViewById(R.id.callscreen_number) == null);
        return views;
    }

    @Test
    public void aThemeFromTheDrawerUnlocksDownloadsAppliesAndShowsWhileACallRings() throws Exception {
        ContentServerSetup.start(app);
        Main main = MainControllers.setup().get();
        // Lets Main finish its posted start-up work before the drawer button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.drawer_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer is a bottom-sheet fragment found by its tag, and the call-screens entry lives
        // in its dialog, not in Main's own layout.
        Dialog drawer = ((DrawerBSD) main.getSupportFragmentManager().findFragmentByTag("DrawerBSD")).getDialog();
        drawer.findViewById(R.id.drawer_callscreens).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer entry only starts an activity; Robolectric records the intent, and the test
        // builds CallscreensCarouselActivity from that same intent so any extras carry over.
        Intent intent = shadowOf(main).getNextStartedActivity();
        CallscreensCarouselActivity screen = Robolectric.buildActivity(CallscreensCarouselActivity.class, intent).setup().get();

        // the stand-in's four call screens, over two pages
        RecyclerView list = screen.findViewById(R.id.callscreens_list);
        // The list fills asynchronously from the server; idleUntil keeps pumping until four items
        // are bound, and the assert after it gives a plain failure if they never arrive.
        ContentServerSetup.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount());

        // forest_mist, the first in the list: locked, so the sheet asks for the rewarded video
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idling lets the click's fragment transaction commit, so the sheet can be found by its
        // tag on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        UnlockApplyCallscreenBSD sheet = (UnlockApplyCallscreenBSD) screen.getSupportFragmentManager().findFragmentByTag("UnlockApplyCallscreenBSD");
        TextView cta = sheet.getDialog().findViewById(R.id.cta);
        assertEquals(screen.getString(R.string.ok), cta.getText().toString());
        // Checked first so that the later true result can only come from the sheet's unlock path.
        assertFalse(ThemeSettings.isCsUnlocked(app, "forest_mist"));

        // no fill: the sheet's error path unlocks and downloads the package
        cta.performClick();
        // Waits for two things, the package on disk and the button relabelled to apply, since
        // unlocking, downloading and relabelling finish at different times.
        ContentServerSetup.idleUntil(() -> WallpaperDiskManager.callerThemeExists(app, "forest_mist")
                && screen.getString(R.string.apply).equals(cta.getText().toString()));
        assertTrue(ThemeSettings.isCsUnlocked(app, "forest_mist"));
        assertTrue(new File(app.getFilesDir(), "callerThemes/forest_mist/" + PhoneCallService.BACKGROUND_FILE).isFile());

        // The same button, now reading apply, stores the theme and turns call screens on.
        cta.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CallerSettings.isCallscreenEnabled(app));
        assertEquals("forest_mist", CallerSettings.getCallscreenTheme(app));
        // The shadow application records started services in order; the next one must be
        // PhoneCallService, checked by class name.
        assertEquals(PhoneCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the started service shows the theme with the number while the call rings
        Robolectric.buildService(PhoneCallService.class).create().startCommand(0, 1);
        ring(app, TelephonyManager.EXTRA_STATE_RINGING, "+1 555 0100");
        List<View> overlays = overlays();
        assertEquals(1, overlays.size());
        assertEquals("+1 555 0100", ((TextView) overlays.get(0).findViewById(R.id.callscreen_number)).getText().toString());
        ImageView background = overlays.get(0).findViewById(R.id.callscreen_background);
        // The cast fails unless the background holds a bitmap drawable, and the width pins which
        // bitmap was loaded into it.
        assertEquals(36, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());

        // An idle state with no number must take the overlay down again.
        ring(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void applyOnAListedMakerWithTheAppOptimisedLeavesTheBatteryPromptShowing() throws Exception {
        // Sets a manufacturer the app lists; SessionStats.batteryPromptsShown is static, so it is
        // reset to zero to keep an earlier test's count from carrying over.
        ShadowBuild.setManufacturer("Xiaomi");
        SessionStats.batteryPromptsShown = 0;
        // Unlocked and with its folder present, the theme needs no reward or download, so the
        // sheet opens straight on apply.
        ThemeSettings.markCsUnlocked(app, "forest_mist");
        // mkdirs returns false when the folder already exists, so this assert also fails if an
        // earlier run left it behind.
        assertTrue(new File(app.getFilesDir(), "callerThemes/forest_mist").mkdirs());
        ContentServerSetup.start(app);
        CallscreensCarouselActivity screen = Robolectric.buildActivity(CallscreensCarouselActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.callscreens_list);
        ContentServerSetup.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UnlockApplyCallscreenBSD sheet = (UnlockApplyCallscreenBSD) screen.getSupportFragmentManager().findFragmentByTag("UnlockApplyCallscreenBSD");
        TextView cta = sheet.getDialog().findViewById(R.id.cta);
        assertEquals(screen.getString(R.string.apply), cta.getText().toString());

        cta.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After apply, the unlock sheet must be gone while the battery prompt stays on screen.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("UnlockApplyCallscreenBSD"));
        DialogFragment prompt = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BatteryOptimizationDialog");
        assertTrue(prompt.getDialog().isShowing());
    }

    @Test
    public void aRingingCallShowsNothingWhileCallScreensAreOffOrNoDownloadedThemeIsChosen() {
        // Only neon_ring gets a folder, so golden_frame below counts as not downloaded.
        assertTrue(new File(app.getFilesDir(), "callerThemes/neon_ring").mkdirs());
        // One service instance, created without a start command, serves all four cases below in
        // turn.
        Robolectric.buildService(PhoneCallService.class).create();

        // no theme chosen
        CallerSettings.setCallscreenEnabled(app, true);
        // Enabled but with no theme chosen, a ring must add no overlay.
        ring(app, TelephonyManager.EXTRA_STATE_RINGING, "100");
        assertTrue(overlays().isEmpty());

        // a theme that is not on disk
        CallerSettings.setCallscreenTheme(app, "golden_frame");
        ring(app, TelephonyManager.EXTRA_STATE_RINGING, "100");
        assertTrue(overlays().isEmpty());

        // call screens off
        CallerSettings.setCallscreenTheme(app, "neon_ring");
        CallerSettings.setCallscreenEnabled(app, false);
        ring(app, TelephonyManager.EXTRA_STATE_RINGING, "100");
        assertTrue(overlays().isEmpty());

        // on again: it shows
        CallerSettings.setCallscreenEnabled(app, true);
        // With the theme on disk, chosen and enabled, all conditions hold and exactly one overlay
        // appears.
        ring(app, TelephonyManager.EXTRA_STATE_RINGING, "100");
        assertEquals(1, overlays().size());
    }
}
