/*
 * Builds the theme list in fetchInstalledApps and publishes it by swapping one volatile reference,
 * so readers see either the old list or the new one whole. getTheme and isInstalled fetch lazily
 * only while the list is empty. Every fetch adds the two built-in themes, so after the first fetch
 * they reuse the list until fetchInstalledApps is called again.
 */
package com.privolor.keyboard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.model.theme.ThemeResourceDict;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.utils.ConstantHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The keyboard themes the user can choose: the two that ship with the app (green, the default,
 * and white), the themes downloaded or made in the editor (folders, AppDiskManager) and the
 * installed theme packages.
 */
public class InstalledAppRepository {
    public static final String DEFAULT_THEME_SHORT_NAME = "wave.keyboard.green";
    public static final String WHITE_THEME_SHORT_NAME = "wave.keyboard.white";
    private static final String TAG = "InstalledAppRepository";

    private static InstalledAppRepository instance;

    /**
     * Starts empty, which is what triggers the lazy fetch; each fetch replaces the list rather
     * than editing it.
     */
    private volatile List<Theme> installedApps = Collections.emptyList();

    public static InstalledAppRepository getInstance() {
        if (instance == null) {
            instance = new InstalledAppRepository();
        }
        return instance;
    }

    private static Context context() {
        return WaveApp.getAppContext();
    }

    /** The list of the last fetch. */
    public List<Theme> getInstalledApps() {
        return installedApps;
    }

    /** Lists the themes again; reason only goes to the log. */
    public void fetchInstalledApps(final String reason) {
        Log.d(TAG, "fetchInstalledApps " + reason);
        final Context context = context();
        // This order is the lookup order of getTheme: green, white, downloaded, custom, then
        // installed packages.
        final List<Theme> themes = new ArrayList<>();
        themes.add(getDefaultTheme());
        themes.add(builtInTheme(context, WHITE_THEME_SHORT_NAME, ThemeResourceDict.getWhiteResources()));
        themes.addAll(AppDiskManager.getInstance().loadDownloadedThemes(context));
        themes.addAll(AppDiskManager.getInstance().loadCustomThemes(context));
        // Flags 0 asks only for basic package info; only packages whose name starts with
        // ConstantHelper.waveThemePackage become themes.
        for (final PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.startsWith(ConstantHelper.waveThemePackage)) {
                final Theme theme = new Theme(context);
                theme.packageName = info.packageName;
                theme.shortName = Theme.getShortName(info.packageName);
                themes.add(theme);
            }
        }
        installedApps = themes;
    }

    /** The green theme that ships with the app, with its resources under the theme1_ names. */
    public Theme getDefaultTheme() {
        return builtInTheme(context(), DEFAULT_THEME_SHORT_NAME, ThemeResourceDict.getGreenResources());
    }

    private static Theme builtInTheme(final Context context, final String shortName,
            final java.util.HashMap<String, Integer> resources) {
        final Theme theme = new Theme(context);
        // Both built-ins carry the app's own package name, so they differ only by short name and
        // override map.
        theme.packageName = context.getPackageName();
        theme.shortName = shortName;
        theme.setOverrideMap(resources);
        return theme;
    }

    /** The listed theme of this package (the first), or null. */
    public static Theme getTheme(final String packageName) {
        final InstalledAppRepository repository = getInstance();
        if (repository.installedApps.isEmpty()) {
            repository.fetchInstalledApps("getTheme");
        }
        // The first match wins, so asking for the app's own package returns the green default
        // rather than the white theme.
        for (final Theme theme : repository.installedApps) {
            if (theme.packageName.equals(packageName)) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Whether the package is installed on the device, or a listed theme (e.g. a downloaded one)
     * has that package or short name.
     */
    public static boolean isInstalled(final String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which falls through to the listed themes.
            context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            final InstalledAppRepository repository = getInstance();
            if (repository.installedApps.isEmpty()) {
                repository.fetchInstalledApps("isInstalled");
            }
            for (final Theme theme : repository.installedApps) {
                // Matching on shortName as well means a built-in short name such as
                // WHITE_THEME_SHORT_NAME counts as installed.
                if (packageName.equals(theme.packageName) || packageName.equals(theme.shortName)) {
                    return true;
                }
            }
            return false;
        }
    }
}
