/*
 * Tracks locked effects by whether a marker file named after the effect's title exists under the
 * app's files folder.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;

import com.privolor.livewallpaper.data.VfxServerEffect;

import java.io.File;

/**
 * The effects that wait for a rewarded video before they can be chosen: a marker file named after
 * the effect under files/vfx_locked/. Choosing such an effect asks for the video, and the reward
 * deletes its marker.
 */
public final class VfxFileHelper {
    private static final String LOCKED_DIR = "vfx_locked";

    private VfxFileHelper() {}

    public static boolean isDownloaded(Context context, VfxServerEffect effect) {
        // The "no effect" entry is never locked and is checked without touching the disk.
        return !effect.isNone() && marker(context, effect.getTitle()).exists();
    }

    public static void deleteDownloaded(Context context, String vfxTitle) {
        // Deleting a marker that does not exist does nothing.
        marker(context, vfxTitle).delete();
    }

    private static File marker(Context context, String vfxTitle) {
        return new File(new File(context.getFilesDir(), LOCKED_DIR), vfxTitle);
    }
}
