/*
 * Checks that the battery optimization dialog appears only when two conditions hold together: the
 * device maker is on the list and the app's package is still battery-optimized. It also checks
 * that the dialog's two buttons start the right screens. showOn calls the same helper the app uses
 * and drains the main looper. It then looks the fragment up by tag, so a null result means nothing
 * was shown. All three cases reuse one activity and change only the maker and the PowerManager
 * shadow between them.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;
import com.privolor.livewallpaper.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryOptimizationDialogTest {

    private static BatteryOptimizationDialog showOn(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Utility.showBatteryOptimizationDialog(activity, fm);
        // Showing the dialog posts a fragment transaction, and without idling the main looper the
        // tag lookup would find nothing even when the dialog should appear.
        shadowOf(Looper.getMainLooper()).idle();
        return (BatteryOptimizationDialog) fm.findFragmentByTag("BatteryOptimizationDialog");
    }

    @Test
    public void dialogShowsOnlyOnTheNamedMakersWhileTheAppIsOptimized() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        ShadowBuild.setManufacturer("samsung");
        // A maker outside the list gets no dialog, whatever the power manager reports.
        assertNull(showOn(activity));

        ShadowBuild.setManufacturer("Xiaomi");
        // On a listed maker, the PowerManager shadow now says the package already ignores
        // optimizations, so the dialog is skipped again.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations("live.wallpaper.widgets3d", true);
        assertNull(showOn(activity));

        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations("live.wallpaper.widgets3d", false);
        // Only a listed maker together with an optimized package shows the dialog.
        BatteryOptimizationDialog dialog = showOn(activity);
        assertNotNull(dialog);

        // "Learn more" opens Help; OK opens MIUI's battery saver screen for the app
        dialog.requireDialog().findViewById(R.id.txtLearnMore).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // intent fired by OK.
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        dialog.requireDialog().findViewById(R.id.btnOK).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // OK targets the vendor's power-keeper package by component and passes the app's package
        // in the package_name extra.
        assertEquals("com.miui.powerkeeper", settings.getComponent().getPackageName());
        assertEquals("live.wallpaper.widgets3d", settings.getStringExtra("package_name"));
    }
}
