/*
 * Adds up an AnimationDrawable's frame durations to get the length of one pass.
 */
package utils;

import android.graphics.drawable.AnimationDrawable;

public class AnimationUtils {
    /** One run of the animation: the sum of its frames' durations, in milliseconds. */
    public static long getTotalDuration(AnimationDrawable animation) {
        // Example: frames of 100, 200 and 50 ms give 350; an animation with no frames gives 0.
        long total = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            total += animation.getDuration(i);
        }
        return total;
    }
}
