/*
 * Robolectric tests of how AppManager turns the selection saved in default shared preferences into
 * the current keyboard theme. They also check how ApkStatusListener keeps that selection when a
 * theme package is replaced and resets it when the package is removed.
 */
package com.privolor.keyboard;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.privolor.keyboard.model.Theme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppManager.findSelectedTheme: the selected theme when it is listed, else the default one. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerThemeSelectionTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Lists the installed theme apps first, so the built-in themes are known before AppManager
        // looks up the selection.
        InstalledAppRepository.getInstance().fetchInstalledApps("test");
    }

    private void select(final String packageName, final String shortName) {
        // Writes the three keys the selection is read from; commit is synchronous, so the values
        // are in place before AppManager reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("selected.theme.package", packageName)
                .putString("selected.theme.shortname", shortName)
                .putBoolean("selected.theme.isinternal", false).commit();
    }

    @Test
    public void withNothingSelectedTheDefaultThemeLoads() {
        // With no keys stored, the default theme is used.
        final Theme theme = new AppManager(context).getCurrentTheme();
        assertEquals(InstalledAppRepository.DEFAULT_THEME_SHORT_NAME, theme.shortName);
        // Loaded from the app's own resources under the theme1 names.
        assertEquals(context.getColor(live.wallpaper.widgets3d.R.color.theme1_font_color), theme.getRes().keyFontColor.intValue());
    }

    @Test
    public void aListedSelectedThemeLoads() {
        // The app's own package with the white theme's short name, which is a listed built-in
        // theme.
        select(context.getPackageName(), InstalledAppRepository.WHITE_THEME_SHORT_NAME);
        final Theme theme = new AppManager(context).getCurrentTheme();
        assertEquals(InstalledAppRepository.WHITE_THEME_SHORT_NAME, theme.shortName);
        // The white theme reads the theme2 colour resources, just as the default theme reads
        // theme1's.
        assertEquals(context.getColor(live.wallpaper.widgets3d.R.color.theme2_font_color), theme.getRes().keyFontColor.intValue());
    }

    @Test
    public void aMissingSelectedThemeFallsBackToTheDefaultAndIsSavedAsSelected() {
        // A package that is not installed, so the lookup finds no theme.
        select("com.privolor.keyboard.theme.gone", "gone");
        final AppManager appManager = new AppManager(context);
        assertEquals(InstalledAppRepository.DEFAULT_THEME_SHORT_NAME, appManager.getCurrentTheme().shortName);
        // The fallback is also written back: the selection now names the default theme in the
        // app's own package.
        assertEquals(InstalledAppRepository.DEFAULT_THEME_SHORT_NAME, appManager.getSelectedShortName());
        assertEquals(context.getPackageName(), appManager.getSelectedPackage());
    }

    @Test
    public void anUpdateOfTheSelectedThemeKeepsItSelectedAndItsRemovalSelectsTheDefault() {
        // The shared AppManager instance is created before the receiver runs.
        AppManager.createInstance(context);
        select("com.privolor.keyboard.theme.mint_keys", "mint_keys");
        // The broadcasts Android sends the manifest's receiver for a theme package's update and removal.
        final Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.privolor.keyboard.theme.mint_keys"));
        // EXTRA_REPLACING true marks the removal as part of an update, so the selection must stay
        // on mint_keys; the copy leaves removed itself without the extra.
        new ApkStatusListener().onReceive(context, new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        assertEquals("com.privolor.keyboard.theme.mint_keys", PreferenceManager.getDefaultSharedPreferences(context).getString("selected.theme.package", ""));
        // The same intent without the extra is a real removal, so the selection moves to the app's
        // own package.
        new ApkStatusListener().onReceive(context, removed);
        assertEquals(context.getPackageName(), PreferenceManager.getDefaultSharedPreferences(context).getString("selected.theme.package", ""));
    }
}
