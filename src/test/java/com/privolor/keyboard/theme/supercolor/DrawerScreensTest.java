/*
 * Runs the screens that Main's drawer leads to and checks each one's content and navigation. Each
 * drawer row is clicked on a live Main; the intent Main tries to start is taken from the shadow
 * activity and used to build the target activity, so extras and component come from the app's own
 * code. Settings, Help and About are checked in one running Main, so the order matters: the
 * re-created Main must not start Settings again before the next row is opened. The second test
 * builds each settings host activity on its own and walks into the My data screen and back out.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.supercolor.about.AboutActivity;
import com.privolor.keyboard.theme.supercolor.about.CreditsDialog;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;
import com.privolor.keyboard.theme.supercolor.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's rows, run from Main: each opens its screen, and the About screen's links and
 * credits work.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Runs everything posted to the main looper, such as fragment transactions, dialog showing and
     * click handlers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the drawer row and starts the activity that Main was asked to start. */
    private static Activity openFromDrawer(Main main, int rowId, Class<? extends Activity> expected) {
        main.findViewById(R.id.drawer_button).performClick();
        idle();
        // The drawer is a bottom sheet dialog fragment, so its rows live in its dialog and not in
        // Main's own views.
        View row = ((DrawerBSD) main.getSupportFragmentManager().findFragmentByTag("DrawerBSD")).getDialog().findViewById(rowId);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the activity from the intent Main produced, so extras that Main set reach the
        // screen as they would on a device.
        Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return screen;
    }

    @Test
    public void eachDrawerRowOpensItsScreen() {
        // the settings row shows where GDPR applies
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("IABTCF_gdprApplies", 1).commit();
        // Builds Main through MainControllers, so the content server answers and any earlier Main
        // is destroyed first.
        ActivityController<Main> controller = MainControllers.setup();
        Main main = controller.get();
        idle();

        SettingsActivity settings = (SettingsActivity) openFromDrawer(main, R.id.drawer_settings, SettingsActivity.class);
        // The Settings host shows the settings fragment in its content container.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content) instanceof prefs.SettingsFragment);
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        // a re-created Main keeps its view model but does not open Settings again
        main = controller.recreate().get();
        idle();
        // Null here means recreation did not replay the earlier drawer choice, even though the
        // view model survived.
        assertNull(shadowOf(main).getNextStartedActivity());

        HelpActivity help = (HelpActivity) openFromDrawer(main, R.id.drawer_help, HelpActivity.class);
        assertTrue(((TextView) help.findViewById(R.id.help_text)).getText().length() > 0);

        AboutActivity about = (AboutActivity) openFromDrawer(main, R.id.drawer_about, AboutActivity.class);
        about.findViewById(R.id.TermsOfService).performClick();
        // The About links start ACTION_VIEW intents with fixed addresses, checked here as exact
        // strings.
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.sample-publisher.example/terms-and-conditions.html", terms.getDataString());
        about.findViewById(R.id.WaveLink).performClick();
        assertEquals("http://www.sample-vendor.example", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.Credits).performClick();
        idle();
        // The credits dialog is found by the tag it was shown with, and it must be showing after
        // the idle.
        CreditsDialog credits = (CreditsDialog) about.getSupportFragmentManager().findFragmentByTag("CreditsDialog");
        assertTrue(credits.getDialog().isShowing());
        RecyclerView list = credits.getDialog().findViewById(R.id.libraries);
        // The list has one row per library credited, 20 in all.
        assertEquals(20, list.getAdapter().getItemCount());
        // The positive button dismisses the dialog, so the fragment manager no longer holds the
        // tag after idle.
        credits.getDialog().findViewById(R.id.pos_btn).performClick();
        idle();
        assertNull(about.getSupportFragmentManager().findFragmentByTag("CreditsDialog"));
    }

    @Test
    public void settingsOpensMyDataAndBackReturnsToTheList() {
        // Both settings hosts share the same layout ids and fragment tags, so one loop body checks
        // both.
        for (Class<? extends AppCompatActivity> host : new Class[]{SettingsActivity.class, com.privolor.keyboard.theme.supercolor.settings.ThemeSettingsActivity.class}) {
            AppCompatActivity settings = Robolectric.buildActivity(host).setup().get();
            idle();
            settings.findViewById(R.id.my_data).performClick();
            idle();
            // A click on the My data row replaces the content fragment and sets the title.
            assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content) instanceof mydata.MyDataFragment);
            assertEquals("My data", settings.getSupportActionBar().getTitle());
            assertEquals(View.VISIBLE, settings.findViewById(R.id.my_data_consent).getVisibility());

            // The first back pops the My data fragment and brings back the fragment tagged
            // SettingsFragment along with its title.
            settings.onBackPressed();
            idle();
            assertEquals(settings.getSupportFragmentManager().findFragmentByTag("SettingsFragment"),
                    settings.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content));
            assertEquals("Settings", settings.getSupportActionBar().getTitle());
            assertTrue(settings.findViewById(R.id.my_data).isShown());

            // With no fragment left to pop, the second back finishes the activity.
            settings.onBackPressed();
            assertTrue(settings.isFinishing());
        }
    }
}
