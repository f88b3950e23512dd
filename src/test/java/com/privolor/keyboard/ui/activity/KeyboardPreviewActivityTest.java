/*
 * Starts the preview with the app's own package name as the packageName extra and idles so layout
 * and posted work finish. It then checks that the demo field is shown, has height, and ends above
 * the keyboard's top edge.
 */
package com.privolor.keyboard.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import live.wallpaper.widgets3d.R;

/** The keyboard preview of a theme: its banner answered no fill, the field to type in stays above the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPreviewActivityTest {

    @Test
    public void theFieldIsOnTheScreenAboveTheKeyboard() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, KeyboardPreviewActivity.class).putExtra("packageName", context.getPackageName());
        KeyboardPreviewActivity activity = Robolectric.buildActivity(KeyboardPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View field = activity.findViewById(R.id.editTextDemo);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        // The keyboard's top is the decor height minus the keyboard height: a decor of 800 with a
        // 300 keyboard gives 500, so a field at 400 that is 80 high ends at 480 and passes.
        int keyboardTop = activity.getWindow().getDecorView().getHeight() - ResourceUtils.getKeyboardHeight(activity);
        assertTrue(field.isShown());
        assertTrue(field.getHeight() > 0);
        assertTrue(at[1] + field.getHeight() <= keyboardTop);
    }
}
