/*
 * Reads and writes the server base addresses and one flag for unpublished wallpapers, each stored
 * as a preference with a built-in default. The CDN, resource CDN and API bases live in the
 * multiprocess preference store, while the keyboard resource CDN and the flag use the plain
 * default preferences. Each getter therefore reads the same store its setter writes.
 * Live-wallpaper addresses are built by appending livewallpaper/ to the CDN or API base, and
 * updateCdn is the only public way to replace the stored CDN base.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.utils.StringUtils;

public class AppSettings {
    public static String getCdnUrl(Context context) {
           return readCdnPreference(context);
    }

    public static String getLivewallpaperUrl(Context context) {
        // Relies on the CDN base ending in a slash, as the default does.
        return getCdnUrl(context) + "livewallpaper/";
    }

    /**
     * The API base is a setting of the multiprocess store, so a run can point it at another host.
     */
    public static String getApiUrl() {
        return getApiUrl(getDefaultApiUrl());
    }

    /** The API base that pref_key_api sets, else the given default host. */
    public static String getApiUrl(String defaultUrl) {
        return MultiprocessPreferences.getDefaultSharedPreferences(WaveApp.getAppContext()).getString("pref_key_api", defaultUrl);
    }

    public static String getLivewallpaperApiUrl() {
        return getApiUrl() + "livewallpaper/";
    }

    public static String readCdnPreference(Context context) {
        // The default applies only while pref_key_cdn has never been written.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString("pref_key_cdn", "https://cdn.service.example/");
    }

    public static boolean isUnpublishedWlpsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_unpublished_wlps", false);
    }

    /**
     * Private, so the CDN base changes only through updateCdn, which drops empty values.
     */
    private static void saveCdnUrl(Context context, String value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString("pref_key_cdn", value).apply();
    }

    public static String getResCdn(Context context) {
       return MultiprocessPreferences.getDefaultSharedPreferences(context).getString("pref_key_res_cdn", "https://cdn.service.example/api/res/");
    }

    public static String getKeyboardResCdn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_res_cdn_keyboard", "https://cdn2.service.example/api/res/");
    }

    public static void saveResCdn(Context context, String value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString("pref_key_res_cdn", value).apply();
    }

    public static void saveKeyboardResCdn(Context context, String value) {
        // Empty values are dropped so the stored keyboard CDN keeps its last value, unlike
        // saveResCdn, which writes whatever it gets.
        if (StringUtils.isEmpty(value)) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_res_cdn_keyboard", value).apply();
    }

    public static String getDefaultApiUrl() {
        return "https://api.service.example/";
    }

    public static void updateCdn(Context context, String imageCdn) {
        if (StringUtils.isEmpty(imageCdn)) {
            return;
        }
        // A value pointing at the API host's images path is replaced by the default API base; any
        // other value is stored as given.
        String updatedUrl = imageCdn.contains("api.service.example/images/") ? getDefaultApiUrl() : imageCdn;
        // Writes only on change, so an unchanged base costs no apply.
        if (!updatedUrl.equals(readCdnPreference(context))) {
            saveCdnUrl(context, updatedUrl);
        }
    }

    public static void setUnpublishedWlpsEnabled(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_key_unpublished_wlps", value).apply();
    }
}
