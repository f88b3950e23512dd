/*
 * Reads the ad settings from a JSON resource that is parsed once per process and cached in a
 * static field. Every getter looks its key up with the JSON opt methods, so a missing key or a
 * failed load yields false, 0, "" or an empty list. The exceptions are an enum's fallback, the
 * roas multiplier, which defaults to 1, and the high-LTV threshold, which defaults to
 * Float.MAX_VALUE. WaveApp must have been created before the first getter call, because loading
 * uses its instance.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.util.Log;

import com.privolor.keyboard.data.WaterfallCountryConfig;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.WaveApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad configuration: limits, enabled placements and switches, read by key from the app's
 * config file (res/raw/ad_config.json). A limit of 0 or less means no limit.
 */
public final class AdConfigHelper {

    public enum RoasMultiplierType {
        LINEAR,
        EXPONENTIAL
    }

    public enum TopbarColor {
        WHITE,
        AUTOCOLOR
    }

    public enum NativeAdType {
        FULL_WIDTH,
        ROUNDED_CORNERS
    }

    public enum CtaColor {
        WHITE,
        TRANSPARENT,
        BLUE
    }

    /**
     * Cached parse result, created on first use by config() and never replaced.
     */
    private static JSONObject config;

    private AdConfigHelper() {
    }

    /**
     * Loaded once per process; an unreadable file leaves every value at its type's default.
     */
    private static synchronized JSONObject config() {
        // Synchronized so threads that ask at the same time do not load the file twice.
        if (config == null) {
            // Needs WaveApp.getInstance to be set, because a null context would fail outside the
            // try block.
            config = load(WaveApp.getInstance());
        }
        return config;
    }

    private static JSONObject load(Context context) {
        // try-with-resources closes the raw resource stream on every path.
        try (InputStream in = context.getResources().openRawResource(R.raw.ad_config)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the stream in 4096-byte chunks until read reports no more data.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e("AdConfigHelper", "load", e);
            // An empty object makes every opt lookup return its default, so ads run with zero
            // limits and disabled switches.
            return new JSONObject();
        }
    }

    static boolean getBoolean(String key) {
        // A missing key gives false, and the string "true" also counts as true.
        return config().optBoolean(key);
    }

    private static long getLong(String key) {
        // A missing key or a non-numeric string gives 0, and numeric strings are parsed.
        return config().optLong(key);
    }

    private static String getString(String key) {
        // A missing key gives "", never null, so getEnum never passes null to valueOf.
        return config().optString(key);
    }

    private static <E extends Enum<E>> E getEnum(Class<E> type, String key, E fallback) {
        try {
            // The match is exact and case-sensitive. "BLUE" gives CtaColor.BLUE, but "blue" or a
            // missing key ("") throws and returns the fallback.
            return Enum.valueOf(type, getString(key));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    // Session limits

    public static long getMaxAdRequestsPerSession() {
        return getLong("max_ad_requests_per_session");
    }

    public static long getMaxLoadedAdsPerSession() {
        return getLong("max_loaded_ads_per_session");
    }

    public static long getMaxImpressionsPerSession() {
        return getLong("max_impressions_per_session");
    }

    public static long getMaxImpressionsPerUserSession() {
        return getLong("max_impressions_per_user_session");
    }

    public static long getMaxInterstitialImpressionsPerSession() {
        return getLong("max_interstitial_impressions_per_session");
    }

    public static long getMaxAdImpressionsPerSession() {
        return getLong("max_ad_impressions_per_session");
    }

    public static int getAdsClicksLimit() {
        // The long is cast to int, so values beyond int range do not keep their value.
        return (int) getLong("ads_clicks_limit");
    }

    public static int getNativeAdClicksLimit() {
        return (int) getLong("native_ad_clicks_limit");
    }

    /**
     * Every how many requests for an ad, while nothing is buffered, a new load starts.
     */
    public static long getPlacementTriggerAdRequests() {
        return getLong("placement_trigger_ad_requests");
    }

    // Native ad buffer and waterfall

    public static List<String> getAllowedPlacementIds() {
        List<String> ids = new ArrayList<>();
        JSONArray array = config().optJSONArray("allowed_placement_ids");
        // A missing or non-array value gives an empty list. optString turns non-string elements
        // into text.
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    public static int getFreshAdsBufferSize() {
        return (int) getLong("fresh_ads_buffer_size");
    }

    public static boolean shouldRetryPlacementsInWaterfall() {
        return getBoolean("retry_placements_in_waterfall");
    }

    public static boolean shouldRestartWaterfallOnFill() {
        return getBoolean("restart_waterfall_on_fill");
    }

    public static boolean shouldSortFreshAds() {
        return getBoolean("sort_fresh_ads");
    }

    public static boolean shouldSortSeenAds() {
        return getBoolean("sort_seen_ads");
    }

    public static boolean shouldAppendSeenAds() {
        return getBoolean("append_seen_ads");
    }

    public static boolean shouldRotateSeenAds() {
        return getBoolean("rotate_seen_ads");
    }

    public static boolean keepSingleSeenAd() {
        return getBoolean("keep_single_seen_ad");
    }

    public static WaterfallCountryConfig getWaterfallCountryConfig() {
        // A missing or non-object value reaches fromJson as null.
        return WaterfallCountryConfig.fromJson(config().optJSONObject("waterfall_country_config"));
    }

    // Native ad refresh on the sheets and screens

    /**
     * How long a native ad stays before the screen checks whether to refresh it.
     */
    public static long getAdRefreshDelayMs() {
        return getLong("ad_refresh_delay_ms");
    }

    /**
     * How often an ad must have been served before the refresh replaces it.
     */
    public static int getAdMaxServeCount() {
        return (int) getLong("ad_max_serve_count");
    }

    public static boolean skipSameAdRender() {
        return getBoolean("skip_same_ad_render");
    }

    // Placements and layout switches

    public static boolean isDownloadNativeAdEnabled() {
        return getBoolean("download_native_ad_enabled");
    }

    public static boolean isNativeAdOnStart() {
        return getBoolean("native_ad_on_start");
    }

    public static boolean isApplyButtonEnabled() {
        return getBoolean("apply_button_enabled");
    }

    public static boolean isApplyWallpaperDialogEnabled() {
        return getBoolean("apply_wallpaper_dialog_enabled");
    }

    public static NativeAdType getNativeAdType() {
        return getEnum(NativeAdType.class, "native_ad_type", NativeAdType.ROUNDED_CORNERS);
    }

    public static CtaColor getCtaColor() {
        return getEnum(CtaColor.class, "cta_color", CtaColor.WHITE);
    }

    public static TopbarColor getTopbarColor() {
        return getEnum(TopbarColor.class, "topbar_color", TopbarColor.WHITE);
    }

    // Revenue reports

    /**
     * The threshold of the country in the map under mapKey; a country not in the map never
     * reaches it.
     */
    public static float getHighLtvThreshold(String country, String mapKey) {
        JSONObject map = config().optJSONObject(mapKey);
        // For example, with {"US":0.5}, "US" gives 0.5f, while "DE", a null country or a missing
        // map give Float.MAX_VALUE.
        if (map == null || country == null || !map.has(country)) {
            return Float.MAX_VALUE;
        }
        // A value that is not numeric gives NaN.
        return (float) map.optDouble(country);
    }

    public static boolean isAccumulatedSingularRevenueEnabled() {
        return getBoolean("accumulated_singular_revenue_enabled");
    }

    public static boolean isFacebookPurchaseEnabled() {
        return getBoolean("facebook_purchase_enabled");
    }

    public static RoasMultiplierType getRoasMultiplierType() {
        return getEnum(RoasMultiplierType.class, "roas_multiplier_type", RoasMultiplierType.LINEAR);
    }

    public static double getRoasMultiplier() {
        // Defaults to 1 when absent, unlike the other numbers, which default to 0.
        return config().optDouble("roas_multiplier", 1d);
    }
}
