/*
 * Collects stateless static helpers used across the app: device and manufacturer checks, dp and
 * ad-size arithmetic, intents that open the Play Store, other apps, system settings and battery
 * screens, window visibility flags, a few dialogs, and plain file reading and writing. Several
 * helpers hard-code the package name live.wallpaper.widgets3d rather than asking the context. Some
 * depend on each other: getVideoPath builds its file name with toFileKey,
 * showBatteryOptimizationDialog filters by isBatteryOptimizationManufacturer, and writeText
 * encodes to UTF-8 before handing off to writeBytes. Failures are mostly logged or swallowed,
 * returning false, null or 0.
 */
package com.privolor.livewallpaper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdSize;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import dailyreward.ui.DailyRewardChestsDialog;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.supercolor.wallpaper.dialog.BatteryOptimizationDialog;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import live.wallpaper.widgets3d.R;

public class Utility {
    /**
     * Tag shared by every log call in this class.
     */
    static String logTag = "Utility";

    public static boolean isXiaomi() {
        // Exact, case-sensitive match; a manufacturer reported as "xiaomi" returns false.
        switch (android.os.Build.MANUFACTURER) {case "Xiaomi": return true; default: return false;}
    }

    public static int dpToPixels(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the physical horizontal dpi over the 160 baseline, not by the density bucket:
        // 10 dp on a screen with xdpi 320 gives round(10 * 2.0) = 20 pixels.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /** Returns only the last segment of names from the com.privolor.keyboard.theme and
     * com.privolor.livewallpaper packages; other text is returned unchanged.
     */
    public static String stripPackagePrefix(String text) {
        // Null and empty input both yield the empty string, not null.
        if (StringUtils.isNullOrEmpty(text)) return "";

        // For example, "com.privolor.livewallpaper.reward.RewardCreature" becomes "RewardCreature".
        // Text ending in a period comes back unchanged.
        if (!text.contains("com.privolor.keyboard.theme.") && !text.contains("com.privolor.livewallpaper.")) return text;
        int lastIndex = text.lastIndexOf(".");
        if (lastIndex < 0) return text;
        lastIndex++; // text after the last period
        if (lastIndex >= text.length()) return text;
        else return text.substring(lastIndex);
    }

    /**
     * The referrer is appended verbatim after "&", so it must already be a key=value pair; a null
     * package yields null, which openUri ignores.
     */
    public static final Uri buildPlayStoreUri(String packageString, String referrer) {
        if (packageString == null) {
            return null;
        }
        String urlString = "http://play.google.com/store/apps/details?id=" + packageString;
        if (referrer != null) {
            urlString = urlString + "&" + referrer;
        }
        return Uri.parse(urlString);
    }

    public static AdSize getAdSize(Activity activity, boolean flexible) {
        // Determine the screen width to use for the ad width.
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp: a 1080-pixel-wide screen at density 3.0 gives 360, so the
        // flexible branch yields a 360 by 100 size.
        int adWidth = (int) (widthPixels / density);
        AdSize adSize;
        if (flexible) {
            int height = 100;
            adSize = new AdSize(adWidth, height);
        } else {
            // Get adaptive ad size
            adSize = AdSize.getPortraitInlineAdaptiveBannerAdSize(activity, adWidth);
        }
        return adSize;
    }

    public static void hideSystemUi(Window window) {
        // Sticky immersive mode lets a swipe reveal the bars temporarily before they hide again,
        // and the layout flags keep content from shifting when they appear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean hasFacebookClientToken(Context context) {
        return !context.getString(R.string.facebook_client_token).isEmpty();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network gives false.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    public static boolean isSingularSdkEnabled(Context context) {
        // Only the exact lowercase resource text "true" enables it; "True" or "1" gives false.
        return context.getString(R.string.singular_sdk_enabled).equals("true");
    }

    public static boolean isBatteryOptimizationManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        return (manufacturer.equals("Xiaomi") || manufacturer.equals("OPPO") || manufacturer.equals("vivo"));
    }

    public static String getVideoPath(Context context, String themeId) {
        // A theme ID of "a.b" produces the API URL followed by "videos/a_b.mp4".
        return AppSettings.getApiUrl() + "videos/" + toFileKey(themeId) + ".mp4";
    }

    public static boolean launchApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // A null launch intent means the package is absent or has no launcher activity,
            // reported as false; exceptions from starting it are logged and also give false.
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }
        return false;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "live.wallpaper.widgets3d", null);
        intent.setData(uri);
        // This start is not inside a try block, so a missing settings activity throws to the
        // caller.
        context.startActivity(intent);
    }

    public static void openBatterySavingSettings(Context context) {
        String manufacturer = Build.MANUFACTURER;
        // Other manufacturers get no action. On Xiaomi a fixed component in com.miui.powerkeeper
        // is targeted, with this package and its label as extras, and a missing activity is only
        // logged.
        if (manufacturer.equals("Xiaomi")) {
            try {
                Intent intent = new Intent();
                ComponentName component = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
                intent.setComponent(component);
                intent.putExtra("package_name", "live.wallpaper.widgets3d");
                intent.putExtra("package_label", context.getString(R.string.app_name));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(logTag, "openBatterySavingSettings", e);
            }
        }
    }

    /**
     * Creates a fresh dialog on every call and adds it under the tag "DailyRewardChestsDialog".
     */
    public static void showRewardChestsDialog(FragmentManager fragmentManager) {
        DailyRewardChestsDialog dialog = new DailyRewardChestsDialog();
        dialog.show(fragmentManager, "DailyRewardChestsDialog");
    }

    public static void openUri(Context context, Uri uri, String tag) {
        if (uri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                // NEW_TASK lets a non-activity context start the viewer. Resolving first skips the
                // start when nothing handles the URI, and any other exception is discarded.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(intent.resolveActivity(context.getPackageManager()) != null){
                    context.startActivity(intent);
                }
            }  catch (Exception e) {}
        }
    }

    public static String readFile(String filePath) {
        try {
            final int BUFFER = 512;
            File inputFile = new File(filePath);
            if (!inputFile.exists() || !inputFile.canRead()) {
                return null;
            }
            InputStream in = new FileInputStream(inputFile);
            BufferedInputStream bin = new BufferedInputStream(in);

            byte[] tempBuff = new byte[BUFFER];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int readCount;
            // Reading stops as soon as available() reports zero. Missing or unreadable files and
            // any I/O error return null, and the bytes are decoded as UTF-8.
            while (bin.available() > 0) {
                readCount = bin.read(tempBuff, 0, BUFFER);
                bytes.write(tempBuff, 0, readCount);
            }
            bin.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            return text;
        } catch (Exception e) {}
        return null;
    }

    public static int countInstalledApps(Context context) {
        int installedAppsCount = 0;
        try {
            List<ApplicationInfo> installedApplications =
                context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            // A null list, an empty list or a thrown exception all leave the count at 0.
            if (installedApplications != null && !installedApplications.isEmpty()) {
                installedAppsCount = installedApplications.size();
            }
        } catch (Exception e) {
            Log.e(logTag, "readTotalInstalledApps", e);
        }
        return installedAppsCount;
    }

    public static void setFullscreen(Window window) {
        // The two flags occupy different bits, so adding them equals OR-ing them.
        window.addFlags(LayoutParams.FLAG_FULLSCREEN + LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static void showBatteryOptimizationDialog(Context context, FragmentManager fragmentManager) {
        // Only Xiaomi, OPPO and vivo devices can reach the dialog.
        if (!isBatteryOptimizationManufacturer()) {
            return;
        }

        // Below API 23 this stays false, so the dialog is shown whenever the manufacturer matches.
        boolean isIgnoringBatteryOptimizations = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isIgnoringBatteryOptimizations =
                powerManager.isIgnoringBatteryOptimizations("live.wallpaper.widgets3d");
            Log.d(logTag,
                "notifyBatteryOptimizationIssues > isIgnoringBatteryOptimizations " + isIgnoringBatteryOptimizations);
        }

        // We are already ignoring battery optimizations on the app, so don't show the dialog.
        if (!isIgnoringBatteryOptimizations) {
            BatteryOptimizationDialog dialog = new BatteryOptimizationDialog();
            dialog.show(fragmentManager, "BatteryOptimizationDialog");
        }
    }

    public static boolean isIgnoringBatteryOptimizations() {
        // Below API 23 there is no battery optimization to be exempt from.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Context context = WaveApp.getAppContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Uses the application context's own package name, whereas the other battery helpers name
        // live.wallpaper.widgets3d directly.
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void requestIgnoreBatteryOptimizations(Context context) {
        // The system asks the user to exempt the app; a device without that screen only logs.
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:live.wallpaper.widgets3d"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(logTag, "requestIgnoreBatteryOptimizations", e);
        }
    }

    /**
     * Replaces the periods of a theme ID with underscores for use in the video path.
     * @param themeId The theme ID.
     * @return The ID with underscores in place of periods.
     */
    public static String toFileKey(String themeId) {
        // Only IDs containing a period are rewritten; others come back as the same string.
        return StringUtils.containsPeriod(themeId) ? themeId.replace(".", "_") : themeId;
    }

    public static void writeText(String path, String textToWrite) {
        try {
            // Encoding errors are logged and nothing is written.
            byte[] bytes = textToWrite.getBytes("UTF-8");
            writeBytes(path, bytes);
        } catch (Exception e) {
            Log.e(logTag, "writeToFile", e);
        }
    }

    public static void writeBytes(String path, byte[] bytes) {
        File file = new File(path);
        // An existing file is reused and a missing one is created first; a creation that fails or
        // is refused logs and returns without writing.
        boolean fileCreated = file.exists();
        if (!fileCreated) {
            try {
                fileCreated = file.createNewFile();
            } catch (Exception e) {
                Log.e(logTag, "writeToFile - Error creating file.", e);
                return;
            }
        }
        if (!fileCreated) {
            Log.w(logTag, "writeToFile - File could not be created.");
            return;
        }

        try {
            // Opening with append set to false truncates the file, so it ends up holding exactly
            // these bytes; write errors are logged without the exception.
            FileOutputStream fos = new FileOutputStream(file, false);
            fos.write(bytes, 0, bytes.length);
            fos.close();
        } catch (Exception e) {
            Log.e(logTag, "writeToFile - Error writing into file.");
        }
    }
}
