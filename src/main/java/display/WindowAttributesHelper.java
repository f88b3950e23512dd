/*
 * Writes the cutout mode only on API 28 and above, because the field does not exist below it. The
 * caller still has to set the changed attributes on its window.
 */
package display;

import android.os.Build;
import android.view.WindowManager;

/**
 * Sets how a window lays out around a display cutout (WindowManager.LayoutParams
 * LAYOUT_IN_DISPLAY_CUTOUT_MODE_*), on API 28 and above where cutouts exist.
 */
public final class WindowAttributesHelper {
    private WindowAttributesHelper() {}

    public static void setCutoutMode(WindowManager.LayoutParams attributes, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attributes.layoutInDisplayCutoutMode = mode;
        }
    }
}
