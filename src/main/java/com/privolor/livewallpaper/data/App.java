/*
 * Holds an item's identity and, for one unpacked from files, its folder. fromFile tells the two
 * kinds apart by whether that folder is set, and the preview lookup works only for folder items.
 * Subclasses fill the names, and preferences and a typeface cache travel with the item.
 */
package com.privolor.livewallpaper.data;

import android.content.SharedPreferences;
import android.graphics.Typeface;

import java.io.File;
import java.util.Hashtable;

/**
 * An installable item (a keyboard theme or a wallpaper): its package and short name, and, for one
 * unpacked from a download, the folder it lives in.
 */
public abstract class App {
    private static final String[] PREVIEW_FILES = {"preview_img.png", "preview_img.jpg"};

    public String packageName;
    public String shortName;
    /** The folder of an item loaded from files; null for an installed package. */
    public File appDirectory;
    /** The preview image's address on the server, if it has one. */
    public String previewServerFile;
    /**
     * A Hashtable, so each single get or put is synchronized.
     */
    public final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();
    private SharedPreferences prefs;

    public boolean fromFile() {
        return appDirectory != null;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public void setPrefs(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean hasPackageNameAndShortnameEqualTo(final String packageName, final String shortName) {
        // Both arguments must be non-null and match; a null argument never matches, even when the
        // stored name is null too.
        return packageName != null && packageName.equals(this.packageName)
                && shortName != null && shortName.equals(this.shortName);
    }

    /** The preview image in the item's folder (the first that exists), or null without a folder. */
    public File getPreviewImageFile() {
        if (appDirectory == null) {
            return null;
        }
        for (final String name : PREVIEW_FILES) {
            final File file = new File(appDirectory, name);
            if (file.exists()) {
                return file;
            }
        }
        // When neither file exists, the .png path is returned anyway, so callers must check
        // exists() themselves.
        return new File(appDirectory, PREVIEW_FILES[0]);
    }
}
