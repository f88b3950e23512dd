/*
 * Static helpers that derive names for the widgets app and read premium-app details from the
 * stored ConfigResponse, plus a check of the installed keyboard's version. Each premium getter
 * reloads the config and handles absent data in its own way: the preview gives "", the title gives
 * null when the config reports empty, and the URL and video fall back to fixed addresses.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.livewallpaper.util.Utility;

public class ThemeUtils {

    private static String logTag = "ThemeUtils";

    public static String getWidgetsPackageName() {
        return "live.wallpaper.widgets3d";
    }

    public static String getWidgetsAppName() {
        return Utility.stripPackagePrefix("live.wallpaper.widgets3d");
    }

    public static String getWidgetsPackageKey() {
        // replaceAll takes a regex, so the dot is escaped to replace literal dots with
        // underscores.
        return getWidgetsAppName().replaceAll("\\.", "_");
    }
    public static String getPremiumAppPreview(Context context) {
        ConfigResponse configResponse = ConfigResponse.load(context);

        //check for null values of object and inner objects
        if (configResponse == null || configResponse.getPremiumApp() == null || TextUtils.isEmpty(configResponse.getPremiumApp().getPreview())) {
            return "";
        }

        return configResponse.getPremiumApp().getPreview();
    }

    public static String getPremiumAppTitle(Context context) {
        ConfigResponse configResponse = ConfigResponse.load(context);

        if (configResponse.isEmpty()) {
            return null;
        }

        return configResponse.getPremiumApp().getTitle();
    }

    public static String getPremiumAppUrl(Context context) {
        ConfigResponse configResponse = ConfigResponse.load(context);

        // Any exception from the chain, including a NullPointerException when the config or
        // premium app is absent, returns the fixed store address instead.
        try {
            return configResponse.getPremiumApp().getUrl();
        } catch (Exception e) {
            return "https://play.google.com/store/apps/details?id=com.privolor.livewallpaper";
        }

    }

    public static String getPremiumAppPreviewVideo(Context context) {
        ConfigResponse configResponse = ConfigResponse.load(context);

        //check for null values of object and inner objects
        if (configResponse == null || configResponse.getPremiumApp() == null || TextUtils.isEmpty(configResponse.getPremiumApp().getPreviewVideo())) {
            return "https://cdn.example/api/sys-files/premium_app_promo_video.mp4";
        }

        return configResponse.getPremiumApp().getPreviewVideo();
    }

    public static String getWidgetsAppDisplayName() {
        String appName = getWidgetsAppName();
        return appName;
    }

    /**
     * Checks whether the installed keyboard app is older than the minimum supported version.
     */
    public static boolean isKeyboardVersionBelowMinimum(Context context) {
        AppVersion keyboardVersion = null;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(Constants.KEYBOARD_PACKAGE_NAME, 0);
            keyboardVersion = new AppVersion(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(logTag, "isKeyboardVersionBelowMinimum", ex);
        }

        // A missing keyboard package leaves keyboardVersion null, and that absence counts as not
        // below the minimum.
        if (keyboardVersion == null)
            return false;

        // An invalid or empty versionName compares equal and also returns false. E.g. "1.61.9" and
        // "1.62" (patch -1) are older than 1.62.6 and give true, while "1.62.6-debug" becomes
        // 1.62.6 and gives false.
        return keyboardVersion.isOlderThan(new AppVersion("1.62.6"));
    }
}
