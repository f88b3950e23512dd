/*
 * Covers Main's launcher start, its drawer and its exit events. Every launch goes through
 * MainControllers, so a second launch in a test destroys the first Main and removes it from the
 * shared event bus. The drawer test opens the drawer again for each row, because choosing a row
 * dismisses it; each row either starts an activity, updates the view model's open screen, or only
 * closes the drawer.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.about.AboutActivity;
import com.privolor.keyboard.theme.supercolor.callscreen.CallscreensCarouselActivity;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Runs posted work on the main looper, such as the drawer's transactions and click handlers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launches Main and idles so the first layout and fragment work are done before a test asserts
     * on views.
     */
    private static Main launch() {
        Main main = MainControllers.setup().get();
        idle();
        return main;
    }

    /**
     * Fails unless the drawer fragment exists and its dialog is showing, then returns the dialog
     * whose views hold the rows.
     */
    private static Dialog openDrawer(Main main) {
        main.findViewById(R.id.drawer_button).performClick();
        idle();
        DrawerBSD drawer = (DrawerBSD) main.getSupportFragmentManager().findFragmentByTag("DrawerBSD");
        assertNotNull(drawer);
        assertTrue(drawer.getDialog().isShowing());
        return drawer.getDialog();
    }

    @Test
    public void launcherShowsTheWallpapersContainerAndTheDrawerButton() {
        Main main = launch();
        // Checks that the test runs with the app's own Application class, which the app's code
        // depends on.
        assertTrue(RuntimeEnvironment.getApplication() instanceof WaveApp);
        assertNotNull(main.findViewById(R.id.wallpapers_container));
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawer_button).getVisibility());
    }

    @Test
    public void drawerOpensWithItsRowsAndTheyLeadToTheirScreens() {
        Main main = launch();
        Dialog drawer = openDrawer(main);
        // These four rows are always visible, whatever the consent state.
        for (int id : new int[]{R.id.drawer_my_wallpapers, R.id.drawer_callscreens, R.id.drawer_help, R.id.drawer_about}) {
            assertEquals(View.VISIBLE, drawer.findViewById(id).getVisibility());
        }
        // no consent platform has asked for consent: the settings row stays hidden
        assertEquals(View.GONE, drawer.findViewById(R.id.drawer_settings).getVisibility());

        drawer.findViewById(R.id.drawer_about).performClick();
        idle();
        // The About row starts AboutActivity and dismisses the drawer, as the next check shows.
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertFalse(drawer.isShowing());

        openDrawer(main).findViewById(R.id.drawer_callscreens).performClick();
        idle();
        assertEquals(CallscreensCarouselActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Gets the view model from the provider scoped to Main, so this is the instance Main
        // itself uses.
        MainViewModel viewModel = new ViewModelProvider(main).get(MainViewModel.class);
        openDrawer(main).findViewById(R.id.drawer_help).performClick();
        idle();
        // The Help row records HELP as the open screen and also starts HelpActivity.
        assertEquals(MainViewModel.Screen.HELP, viewModel.getOpenScreen().getValue());
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        openDrawer(main).findViewById(R.id.drawer_my_wallpapers).performClick();
        idle();
        // My wallpapers starts no activity; it only closes the drawer and stays in Main.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("DrawerBSD"));
    }

    @Test
    public void exitEventsFromTheSheetsCloseMain() {
        Main main = launch();
        // The bus delivers the event while post runs, so Main is finishing as soon as post
        // returns.
        GlobalEventBus.getInstance().post(new Main.ExitEvent());
        assertTrue(main.isFinishing());

        // The second launch destroys the first Main, so only the new one receives ExitAppEvent.
        Main other = launch();
        GlobalEventBus.getInstance().post(new Main.ExitAppEvent());
        assertTrue(other.isFinishing());
    }
}
