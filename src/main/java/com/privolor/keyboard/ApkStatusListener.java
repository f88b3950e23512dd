/*
 * Receives package broadcasts and keeps theme state in step with what is installed. Every
 * broadcast refetches the installed-app list and ends by posting a wholeThemeReset ReinitEvent. An
 * added package whose name contains "com.privolor" posts NewThemeInstalled and logs a Firebase
 * event chosen by the kind of package. Removing the currently selected theme package, unless it is
 * being replaced, switches the selection to the repository's default theme. Subclasses can react
 * to both theme changes through the onThemeChanged hook.
 */
package com.privolor.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.keyboard.theme.utils.Utils;
import com.privolor.keyboard.ui.ReinitEvent;
import com.privolor.keyboard.utils.ConstantHelper;

public class ApkStatusListener extends BroadcastReceiver {

    /**
     * Event type posted on the global bus when a matching package is installed.
     */
    public static class NewThemeInstalled {}

    public static class NewThemeDownloaded {}

    /**
     * Event type that carries the name of a saved theme.
     */
    public static class NewThemeSaved {
        public String themeName;

        public NewThemeSaved(String themeName) {
            this.themeName = themeName;
        }
    }

    /**
     * Empty hook, called after a wave theme package is installed or after the selected theme's
     * package is removed.
     */
    protected void onThemeChanged(Context context) {}

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ApkStatusListener", "onReceive " + Utils.intentToString(intent));

        String action = intent.getAction().toString();
        // Runs for every broadcast, whatever the action, before either branch is checked.
        InstalledAppRepository.getInstance().fetchInstalledApps("apkstatus");
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            try {
                String fullPackageName = intent.getData().toString();
                // Strips the scheme from the data URI, e.g. "package:com.privolor.x" gives
                // "com.privolor.x".
                String pack = fullPackageName.substring(fullPackageName.lastIndexOf(":") + 1);
                // Only packages whose name contains "com.privolor" post NewThemeInstalled or log an
                // install event.
                if (pack.contains("com.privolor")) {
                    GlobalEventBus.getBus().post(new NewThemeInstalled());
                    Bundle b = new Bundle();
                    // The Firebase bundle uses this app's own label as the key and the installed
                    // package name as the value.
                    String applicationName = context.getResources().getString(context.getApplicationContext().getApplicationInfo().labelRes);
                    b.putString(applicationName, pack);
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

                    // The first match wins. The theme package is matched by substring and the
                    // keyboard package by exact equality, so a theme whose name contains the
                    // keyboard package name still logs as a theme. Only the theme case calls
                    // onThemeChanged.
                    if (pack.contains(ConstantHelper.waveThemePackage)) {
                        firebaseAnalytics.logEvent("Keyboard_Theme_Installed", b);
                        onThemeChanged(context);
                    } else if (pack.contentEquals(ConstantHelper.keyboardPackage)) {
                        firebaseAnalytics.logEvent("Wave_Keyboard_Installed", b);
                    } else if (pack.contains(ConstantHelper.wallpaperPackage)) {
                        firebaseAnalytics.logEvent("Wave_LW_Installed", b);
                    } else if (pack.contains(Constants.jellyBearCrushPackage)) {
                        firebaseAnalytics.logEvent("JellyBearCrush_Installed", b);
                    }
                }
            } catch (Exception ex) {
                // Any failure in the install branch is printed and swallowed, so the broadcast
                // still reaches the reinit post at the end.
                ex.printStackTrace();
            }
        }
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String fullPackageName = intent.getData().toString();
            String packAge = fullPackageName.substring(fullPackageName.lastIndexOf(":") + 1);
            fullPackageName = packAge.toString();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // This reads the same preference key that AppManager.saveSelectedTheme writes. When
            // nothing is stored, the comparison is made against "wave.keyboard.green".
            String selectedPackage = prefs.getString("selected.theme.package", "wave.keyboard.green");
            // EXTRA_REPLACING is true when the package is being updated, not uninstalled, so the
            // selection is kept in that case.
            if (fullPackageName.equals(selectedPackage) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                AppManager am = AppManager.getInstance(context);
                InstalledAppRepository appRepo = InstalledAppRepository.getInstance();
                // selectTheme persists the default theme as the selection and makes AppManager
                // resolve it again.
                am.selectTheme(appRepo.getDefaultTheme());
                onThemeChanged(context);
            }
        }

        // Posted for every received broadcast, whether or not either branch matched.
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
    }
}
