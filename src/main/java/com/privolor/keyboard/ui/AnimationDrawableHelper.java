/*
 * The resources come from the app itself when the package is its own, else from the installed
 * package. Frames are then looked up by name until one is missing, and every frame gets the same
 * duration from AnimationProperties.
 */
package com.privolor.keyboard.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * Builds frame animations from numbered drawables (prefix1, prefix2, ...) of a package, the way a
 * theme's animation frames are named.
 */
class AnimationDrawableHelper {

    /** Where the frames are: the package, the frames' name prefix and each frame's duration. */
    static class AnimationProperties {
        String packageName;
        String framePrefix;
        int frameDurationMs;
    }

    /**
     * Adds the frames, numbered from 1 up to the first missing number, to the drawable given, or to
     * a new one when it is null. Returns null when the package or its first frame is missing.
     */
    static AnimationDrawable createAnimationDrawable(AnimationDrawable drawable, Context context,
                                                     AnimationProperties properties) {
        Resources resources;
        try {
            // The PackageManager gives access to another installed package's resources; a package
            // that is not installed ends the call with null.
            resources = context.getPackageName().equals(properties.packageName) ? context.getResources()
                    : context.getPackageManager().getResourcesForApplication(properties.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        AnimationDrawable animation = drawable != null ? drawable : new AnimationDrawable();
        int frames = 0;
        // There is no upper bound: the loop stops at the first number whose identifier is 0, so
        // frames named 1, 2 and 4 yield only two frames.
        for (int frame = 1; ; frame++) {
            int id = resources.getIdentifier(properties.framePrefix + frame, "drawable", properties.packageName);
            if (id == 0) {
                break;
            }
            Drawable image = resources.getDrawable(id, null);
            animation.addFrame(image, properties.frameDurationMs);
            frames++;
        }
        // When a non-null drawable was passed in and no frame was found, null is returned and that
        // drawable is left unchanged; when frames were found, they are appended after any it
        // already had.
        return frames == 0 ? null : animation;
    }
}
