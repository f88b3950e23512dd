/*
 * Starts the enable-keyboard tutorial, checks that its switch_to_animate view exists, and checks
 * that tapping OK finishes the activity.
 */
package com.privolor.keyboard.ui.activity;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import live.wallpaper.widgets3d.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnableKeyboardActivityTest {

    @Test
    public void okButtonClosesTheTutorial() {
        EnableKeyboardActivity activity = Robolectric.buildActivity(EnableKeyboardActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.switch_to_animate));
        View ok = activity.findViewById(R.id.btnOk);
        ok.performClick();
        // Idles the main looper so any work posted by the click runs before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
