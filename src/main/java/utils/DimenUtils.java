/*
 * Each call reads the context's resources afresh, so results follow the current screen density.
 */
package utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to screen pixels with the context's display metrics.
 */
public class DimenUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float dpToPx(Context context, float dp) {
        // Example: at density 2.0, 8 dp gives 16.0 px; the result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    /**
     * The same conversion, with the arguments in the opposite order.
     */
    public static float toPx(float dp, Context context) {
        return dpToPx(context, dp);
    }
}
