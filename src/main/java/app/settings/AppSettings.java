/*
 * Stores app flags, counters, short strings and small JSON blobs as static get/set pairs over two
 * key-value stores: PreferenceManager's default SharedPreferences and the store returned by
 * MultiprocessPreferences.getDefaultSharedPreferences. Each setting is a key constant paired with
 * a setter or mark method and a getter, and the getter's default is what callers see before
 * anything is written. Increment methods read the current count, add one and write the result
 * back. Reward chests are kept as a Gson-serialized list, and refreshRewardItems recomputes their
 * unlock state in memory from install and claim times. Paired live wallpaper lookups combine a
 * string resource with ConfigResponse and then ask WallpaperDiskManager whether its resources
 * exist.
 */
package app.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.reward.RewardChest;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.WallpaperDiskManager;

import install.InstallTracker;
import com.google.gson.reflect.TypeToken;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.livewallpaper.util.Utility;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import live.wallpaper.widgets3d.R;

/**
 * Abstract and made only of static members, so it is never instantiated and works as a namespace
 * for the settings accessors.
 */
public abstract class AppSettings {

    /**
     * Tag passed to Log.e when reward parsing or the installed-app count fails.
     */
    static final String TAG = "ThemeSettings";

    /**
     * Each key string is the name under which a value is persisted, so renaming one leaves
     * previously saved values behind under the old name and the getter falls back to its default.
     */
    private static final String KEY_PREF_CLICK_SET_WALLPAPER = "key_pref_click_set_wallpaper";
    private static final String KEY_PREF_CLICK_GET_KEYBOARD = "key_pref_click_get_keyboard";
    /**
     * Package-private rather than private, so other classes in app.settings can use these raw keys
     * directly.
     */
    static final String KEY_PREF_CLICK_SET_KEYBOARD = "key_pref_click_set_keyboard";
    static final String KEY_PREF_CLICK_APPLY_WALLPAPER = "key_pref_click_apply_wallpaper";
    private static final String KEY_PREF_CLICK_POPUP_EXIT_APPLY_LW = "key_pref_click_popup_exit_apply_lw";
    private static final String KEY_PREF_INSTALL_REFERRER_READ = "key_pref_install_referrer_read";
    /**
     * Holds the installed-app count; zero doubles as "not saved yet" for
     * saveFirstTimeTotalInstalledApps.
     */
    private static final String KEY_PREF_PREV_INSTALL_COUNT = "key_pref_prev_install_count";
    private static final String KEY_PREF_TEST_DEEPLINK_COUNT = "key_pref_test_deeplink_count";

    private static final String KEY_PREF_INSTALL_COUNT_JOB_TOTAL_RUNS = "key_pref_install_count_job_total_runs";

    private static final String KEY_PREF_RATE_US_DIALOG_SEEN = "key_pref_rate_us_dialog_seen";
    private static final String KEY_PREF_DAILY_REWARDS_SEEN = "key_pref_daily_rewards_seen";
    private static final String KEY_PREF_MAIN_SCREEN_SEEN = "key_pref_main_screen_seen";
    /**
     * Holds one AppAttrib as a JSON object; getCurrentReward reads it with "{}" as the default.
     */
    private static final String KEY_PREF_CURRENT_REWARD = "key_pref_current_reward";
    /**
     * Holds the reward chest list as a JSON array written by setRewardItems and read by
     * getRewardItems.
     */
    private static final String KEY_PREF_REWARD_ITEMS = "key_pref_reward_items";
    private static final String KEY_PREF_PREMIUM_FEATURES_GRANT_FULL = "key_pref_premium_features_grant_full";
    private static final String KEY_PREF_ALLOW_PREMIUM_FEATURES = "key_pref_allow_premium_features";
    private static final String KEY_PREF_REWARDS_SCREEN_ENABLED = "key_pref_rewards_screen_enabled";
    /**
     * Session counters and the plain click counts below are separate keys; nothing in this class
     * resets either, so a reset only happens when a caller writes a new value through the public
     * session setters.
     */
    private static final String KEY_PREF_ADS_IMPRESSIONS_THIS_SESSION = "key_pref_ads_impressions_this_session";
    private static final String KEY_PREF_ADS_CLICKS_THIS_SESSION = "key_pref_ads_clicks_this_session";
    private static final String KEY_PREF_INTERST_IMPRESSIONS_THIS_SESSION = "key_pref_interst_impressions_this_session";
    private static final String KEY_PREF_INTERSTITIAL_ADS_CLICKS_THIS_SESSION = "key_pref_interstitial_ads_clicks_this_session";
    /**
     * The lifetime interstitial and native click counts have private setters, so code outside this
     * class can change them only by incrementing.
     */
    private static final String KEY_PREF_INTERSTITIAL_CLICK_COUNT = "key_pref_interstitial_click_count";
    private static final String KEY_PREF_NATIVE_ADS_CLICKS_THIS_SESSION = "key_pref_native_ads_clicks_this_session";
    private static final String KEY_PREF_NATIVE_AD_CLICK_COUNT = "key_pref_native_ad_click_count";
    private static final String KEY_PREF_NOTIF_REMIND_WALLPAPER_SHOWN = "key_pref_notif_remind_wallpaper_shown";

    /**
     * Package-private, and written only through setUserDownloadedLw here, which can store either
     * true or false.
     */
    static final String KEY_PREF_USER_DOWNLOADED_LW = "key_pref_user_downloaded_lw";

    /**
     * Screen and carousel names live in PreferenceManager's default store, unlike the Unity
     * wallpaper keys below.
     */
    private static final String PREF_KEY_CURR_VISIBLE_SCREEN = "pref_key_curr_visible_screen";
    private static final String PREF_KEY_CURR_VISIBLE_CAROUSEL_SHORTNAME = "pref_key_curr_visible_carousel_shortname";
    private static final String PREF_KEY_VFX_TOUCH_HINT_COMPLETE = "pref_key_vfx_touch_hint_complete";
    /**
     * Unity wallpaper settings
     */
    private static final String PREF_KEY_UNITY_WALLPAPER_SHORTNAME = "pref_key_unity_wallpaper_shortname";
    /**
     * Keys for the applied wallpaper; the preview keys below are separate, so writing a preview
     * value never touches the applied one.
     */
    private static final String PREF_KEY_UNITY_WALLPAPER_PATH = "pref_key_unity_wallpaper_path";
    private static final String PREF_KEY_UNITY_WALLPAPER_VFX_BG_ENABLED = "pref_key_unity_wallpaper_vfx_bg_enabled";
    private static final String PREF_KEY_UNITY_WALLPAPER_VFX_TOUCH_ENABLED = "pref_key_unity_wallpaper_vfx_touch_enabled";
    private static final String PREF_KEY_UNITY_WALLPAPER_3D_ENABLED = "pref_key_unity_wallpaper_3d_enabled";
    /**
     * For preview
     */
    private static final String PREF_KEY_UNITY_WALLPAPER_PREVIEW_SHORTNAME = "pref_key_unity_wallpaper_preview_shortname";
    /**
     * Preview keys; their boolean getters default to true, while the applied VFX background and
     * touch getters default to false.
     */
    private static final String PREF_KEY_UNITY_WALLPAPER_PREVIEW_PATH = "pref_key_unity_wallpaper_preview_path";
    private static final String PREF_KEY_UNITY_WALLPAPER_PREVIEW_VFX_BG_ENABLED = "pref_key_unity_wallpaper_preview_vfx_bg_enabled";
    private static final String PREF_KEY_UNITY_WALLPAPER_PREVIEW_VFX_TOUCH_ENABLED = "pref_key_unity_wallpaper_preview_vfx_touch_enabled";
    private static final String PREF_KEY_UNITY_WALLPAPER_PREVIEW_3D_ENABLED = "pref_key_unity_wallpaper_preview_3d_enabled";

    /**
     * Writes true only; no method in this class stores false for this key, so once marked the flag
     * stays set.
     */
    public static void markClickSetWallpaper(@NonNull Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PREF_CLICK_SET_WALLPAPER, true)
                .apply();
    }

    /**
     * Returns false until markClickSetWallpaper has run.
     */
    public static boolean isClickSetWallpaper(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_CLICK_SET_WALLPAPER, false);
    }

    /**
     * Same one-way pattern: only true is ever written for this key.
     */
    public static void markClickGetKeyboard(@NonNull Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PREF_CLICK_GET_KEYBOARD, true)
                .apply();
    }

    public static boolean isClickGetKeyboard(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_CLICK_GET_KEYBOARD, false);
    }

    /**
     * One-way flag under a package-visible key; isClickSetKeyboard reads false until this runs.
     */
    public static void markClickSetKeyboard(@NonNull Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PREF_CLICK_SET_KEYBOARD, true)
                .apply();
    }

    public static boolean isClickSetKeyboard(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_CLICK_SET_KEYBOARD, false);
    }

    /**
     * One-way flag; isClickApplyWallpaper stays false until this is called.
     */
    public static void markClickApplyWallpaper(@NonNull Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PREF_CLICK_APPLY_WALLPAPER, true)
                .apply();
    }

    public static boolean isClickApplyWallpaper(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_CLICK_APPLY_WALLPAPER, false);
    }

    /**
     * One-way flag for the exit popup apply action.
     */
    public static void markClickPopupExitApplyLw(@NonNull Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PREF_CLICK_POPUP_EXIT_APPLY_LW, true)
                .apply();
    }

    public static boolean isClickPopupExitApplyLw(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_CLICK_POPUP_EXIT_APPLY_LW, false);
    }

    public static void setKeyboardApp(@NonNull Context context, String value) {
        // Null and "" are skipped, so the stored value cannot be cleared through this method and
        // the previous value stays in place.
        if (value != null && !"".equals(value)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("keyboardapp", value).apply();
        }
    }

    @NonNull
    public static String getKeyboardApp(@NonNull Context context) {
        // Returns "" until a non-empty value has been set once.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("keyboardapp", "");
    }

    public static void setColor(@NonNull Context context, String value) {
        // Empty input is ignored; commit writes synchronously, unlike the apply calls used for
        // most other keys.
        if (StringUtils.isEmpty(value)) return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("color", value).commit();
    }

    public static String getColor(@NonNull Context context) {
        // Default is the literal "nocolor" rather than "", so callers test against that string to
        // detect an unset value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("color", "nocolor");
    }

    public static void setMainFeature(@NonNull Context context, String value) {
        // Empty values are dropped, so the previous main feature stays stored.
        if (StringUtils.isEmpty(value)) return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mainfeature", value).apply();
    }

    public static String getMainFeature(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("mainfeature", "");
    }

    /**
     * Exact, case-sensitive match on "lw"; the "" default and any other value give false.
     */
    public static boolean isLwMainFeature(@NonNull Context context) {
        return "lw".equals(getMainFeature(context));
    }

    public static void setFirstButton(@NonNull Context context, String value) {
        // Empty values are ignored, leaving any earlier first-button value in place.
        if (StringUtils.isEmpty(value)) return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("firstbutton", value).apply();
    }

    public static String getFirstButton(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("firstbutton", "");
    }

    /**
     * Unlike the mark methods, this takes a value, so the flag can be turned back to false.
     */
    public static void setUserDownloadedLw(@NonNull Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PREF_USER_DOWNLOADED_LW, value)
                .apply();
    }

    public static boolean isUserDownloadedLw(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_PREF_USER_DOWNLOADED_LW, false);
    }

    /**
     * Stored through MultiprocessPreferences, and isInstallReferrerRead reads through the same
     * accessor; reading this key via PreferenceManager would not go through that accessor.
     */
    public static void markInstallReferrerRead(@NonNull Context context) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PREF_INSTALL_REFERRER_READ, true)
                .apply();
    }

    public static boolean isInstallReferrerRead(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_INSTALL_REFERRER_READ, false);
    }

    /**
     * A stored 0 is treated by saveFirstTimeTotalInstalledApps as "not saved", so writing 0 here
     * re-enables the first-time save.
     */
    public static void setPrevInstallCount(@NonNull Context context, int value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_PREV_INSTALL_COUNT, value).apply();
    }

    public static int getPrevInstallCount(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(KEY_PREF_PREV_INSTALL_COUNT, 0);
    }

    /**
     * Plain overwrite; counting runs is left to the caller, which reads the old value first.
     */
    public static void setInstallCountJobTotalRuns(@NonNull Context context, int value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_INSTALL_COUNT_JOB_TOTAL_RUNS, value).apply();
    }

    public static int getInstallCountJobTotalRuns(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(KEY_PREF_INSTALL_COUNT_JOB_TOTAL_RUNS, 0);
    }

    /**
     * Reads, adds one and commits synchronously before returning; with 4 stored it writes and
     * returns 5, and with nothing stored it returns 1.
     */
    public static int incrementTestDeeplinkCount(@NonNull Context context) {
        int newCount = PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_TEST_DEEPLINK_COUNT, 0) + 1;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_TEST_DEEPLINK_COUNT, newCount).commit();
        return newCount;
    }

    /**
     * Saves the total number of installed applications, only if none has been saved yet.
     */
    public static void saveFirstTimeTotalInstalledApps(@NonNull Context context) {
        try {
            // Zero is the only value that counts as first time, so any saved positive count makes
            // later calls return at once.
            boolean isFirstTime = getPrevInstallCount(context) == 0;
            if (!isFirstTime) return;

            int totalInstalledApps = Utility.countInstalledApps(context);
            // A count of zero or less is not stored, which keeps the stored value at 0 so the next
            // call tries again.
            if (totalInstalledApps <= 0) return;

            setPrevInstallCount(context, totalInstalledApps);
        } catch (Exception e) {
            // Any failure, including one from Utility.countInstalledApps, is logged and swallowed;
            // the stored count is left unchanged.
            Log.e(TAG, "saveFirstTimeTotalInstalledApps", e);
        }
    }

    public static void setRateUsDialogSeen(@NonNull Context context, boolean value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PREF_RATE_US_DIALOG_SEEN, value)
                .apply();
    }

    public static boolean isRateUsDialogSeen(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_RATE_US_DIALOG_SEEN, false);
    }

    public static void setDailyRewardsSeen(@NonNull Context context, boolean value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PREF_DAILY_REWARDS_SEEN, value)
                .apply();
    }

    public static boolean isDailyRewardsSeen(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_DAILY_REWARDS_SEEN, false);
    }

    public static void setMainScreenSeen(@NonNull Context context, boolean value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PREF_MAIN_SCREEN_SEEN, value)
                .apply();
    }

    public static boolean isMainScreenSeen(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_MAIN_SCREEN_SEEN, false);
    }

    @NonNull
    public static AppAttrib getCurrentReward(@NonNull Context context) {
        // With nothing stored, "{}" parses to an AppAttrib built with its field defaults rather
        // than to AppAttrib.EMPTY.
        String stringData = MultiprocessPreferences.getDefaultSharedPreferences(context).getString(KEY_PREF_CURRENT_REWARD, "{}");
        Gson gson = new Gson();
        // EMPTY is returned only when Gson throws while parsing the stored string.
        AppAttrib result = AppAttrib.EMPTY;
        try {
            result = gson.fromJson(stringData, AppAttrib.class);
        } catch (Exception e) {
            Log.e(TAG, "readCurrentReward", e);
        }
        return result;
    }

    public static void setRewardItems(@NonNull Context context, @NonNull List<RewardChest> items) {
        // Serializes the whole list each time, so the stored array is replaced, not merged.
        String stringData = new Gson().toJson(items);
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString(KEY_PREF_REWARD_ITEMS, stringData).apply();
    }

    @NonNull
    public static List<RewardChest> getRewardItems(@NonNull Context context) {
        // The "[]" default parses to an empty list when nothing has been saved.
        String stringData = MultiprocessPreferences.getDefaultSharedPreferences(context).getString(KEY_PREF_REWARD_ITEMS, "[]");
        try {
            // The anonymous TypeToken subclass carries the generic type, so Gson builds
            // RewardChest elements instead of generic maps.
            return new Gson().fromJson(
                stringData, new TypeToken<ArrayList<RewardChest>>() {}.getType()
            );
        } catch (Exception e) {
            // On a parse failure both the exception and the raw stored string are sent to
            // FirebaseHelper, then an empty list is returned.
            FirebaseHelper.logException(e);
            FirebaseHelper.log("readRewardItems", stringData);
            return new ArrayList<>();
        }
    }

    /**
     * Grant-full and allow-premium are two independent flags, both false until set.
     */
    public static boolean isPremiumFeaturesGrantFull(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_PREMIUM_FEATURES_GRANT_FULL, false);
    }

    public static void setPremiumFeaturesGrantFull(@NonNull Context context, boolean value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_PREMIUM_FEATURES_GRANT_FULL, value).apply();
    }

    public static boolean isAllowPremiumFeatures(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_ALLOW_PREMIUM_FEATURES, false);
    }

    public static void setAllowPremiumFeatures(@NonNull Context context, boolean value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_ALLOW_PREMIUM_FEATURES, value).apply();
    }

    @NonNull
    public static List<RewardChest> refreshRewardItems(@NonNull Context context, @NonNull List<RewardChest> currentItems) {
        // The list is changed in place and the same instance is returned; nothing is saved here,
        // so a caller that wants the new state kept must pass the result to setRewardItems.
        long now = System.currentTimeMillis();
        // First-chest deadline: install time plus 20 minutes, so an install at time T gives T +
        // 1,200,000 ms.
        long deadlineMins20 = InstallTracker.getInstallTime(context) + TimeUnit.MINUTES.toMillis(20);
        long durationIntervalHrs24 = TimeUnit.HOURS.toMillis(24);

        // The first chest depends only on install time; it unlocks at or after the deadline, or
        // when forceUnlocked is set.
        if (currentItems.size() > 0) {
            RewardChest item = currentItems.get(0);
            // An unlockTime of 0 means unset and is filled in with the deadline; a non-zero value
            // is kept but is not used for the first chest's unlock test.
            if (item.unlockTime == 0) item.unlockTime = deadlineMins20;
            // The non-short-circuit | still gives a plain OR of the two booleans, so forceUnlocked
            // alone unlocks the chest before the 20 minutes pass.
            item.unlocked = (now >= deadlineMins20) | item.forceUnlocked;
        }
        if (currentItems.size() > 1) {
            // Each item unlocks 24h after the previous one was claimed
            for (int i = 1; i < currentItems.size(); i++) {
                RewardChest prevItem = currentItems.get(i - 1);
                RewardChest item = currentItems.get(i);
                // The unlock time is derived once, from the previous chest's claim time, and only
                // while it is still unset; a claim at T + 1 h gives T + 25 h.
                if (prevItem.claimTime > 0 && item.unlockTime <= 0) {
                    item.unlockTime = prevItem.claimTime + durationIntervalHrs24;
                }
                if (item.unlockTime > 0) {
                    // Strict > here, while the first chest uses >=; with unlockTime T + 25 h the
                    // chest is still locked at exactly that instant.
                    boolean unlockTimeReached = now > item.unlockTime;
                    // Both conditions are required, so a chest whose time has passed stays locked
                    // while the previous chest's claimed flag is false, and a chest with no
                    // unlockTime keeps whatever unlocked value it already had.
                    item.unlocked = unlockTimeReached & prevItem.claimed;
                }
                // Forcing overrides the time and claim checks, and an unset unlock time is stamped
                // with the current time so the item carries a positive unlockTime afterwards.
                if (item.forceUnlocked) {
                    item.unlocked = true;
                    if (item.unlockTime <= 0) {
                        item.unlockTime = System.currentTimeMillis();
                    }
                }
            }
        }

        return currentItems;
    }

    public static void enableRewardsScreen(@NonNull Context context) {
        // Writes true only; no method in this class stores false for this key.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_REWARDS_SCREEN_ENABLED, true).apply();
    }

    public static boolean isRewardsScreenEnabled(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_REWARDS_SCREEN_ENABLED, false);
    }

    /**
     * Plain overwrite used by incrementAdsImpressions and by any caller that resets the session
     * count.
     */
    public static void setAdsImpressionsThisSession(@NonNull Context context, int value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_ADS_IMPRESSIONS_THIS_SESSION, value).apply();
    }

    public static int getAdsImpressionsThisSession(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(KEY_PREF_ADS_IMPRESSIONS_THIS_SESSION, 0);
    }

    /**
     * Read, add one, write: with 2 stored it writes and returns 3.
     */
    public static int incrementAdsImpressions(@NonNull Context context) {
        int newCount = getAdsImpressionsThisSession(context) + 1;
        setAdsImpressionsThisSession(context, newCount);
        return newCount;
    }

    /**
     * Kept in the default preferences, where the ad loaders count clicks (ThemeSettings.incrementAdsClicks).
     */
    public static void setAdsClicksThisSession(@NonNull Context context, int value) {
        // hasReachedAdsClicksLimit compares against the count written here.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_ADS_CLICKS_THIS_SESSION, value).apply();
    }

    public static int getAdsClicksThisSession(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_ADS_CLICKS_THIS_SESSION, 0);
    }

    /**
     * With 1 stored it writes 2 and returns 2; the write uses apply, so the value is in memory at
     * once and reaches disk later.
     */
    public static int incrementAdsClicks(@NonNull Context context) {
        int newCount = getAdsClicksThisSession(context) + 1;
        setAdsClicksThisSession(context, newCount);
        return newCount;
    }

    public static void setInterstImpressionsThisSession(@NonNull Context context, int value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_INTERST_IMPRESSIONS_THIS_SESSION, value).apply();
    }

    public static int getInterstImpressionsThisSession(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(KEY_PREF_INTERST_IMPRESSIONS_THIS_SESSION, 0);
    }

    /**
     * Same read-add-write pattern for the interstitial impression counter in
     * MultiprocessPreferences.
     */
    public static int incrementInterstImpressions(@NonNull Context context) {
        int newCount = getInterstImpressionsThisSession(context) + 1;
        setInterstImpressionsThisSession(context, newCount);
        return newCount;
    }

    public static void setInterstitialAdsClicksThisSession(@NonNull Context context, int value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_INTERSTITIAL_ADS_CLICKS_THIS_SESSION, value).apply();
    }

    public static int getInterstitialAdsClicksThisSession(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(KEY_PREF_INTERSTITIAL_ADS_CLICKS_THIS_SESSION, 0);
    }

    /**
     * With 0 stored the first call stores and returns 1.
     */
    public static int incrementInterstitialAdsClicks(@NonNull Context context) {
        int newCount = getInterstitialAdsClicksThisSession(context) + 1;
        setInterstitialAdsClicksThisSession(context, newCount);
        return newCount;
    }

    public static int getInterstitialClickCount(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(KEY_PREF_INTERSTITIAL_CLICK_COUNT, 0);
    }

    /**
     * Private, so from outside the count can only grow through incrementInterstitialClickCount.
     */
    private static void setInterstitialClickCount(@NonNull Context context, int value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_INTERSTITIAL_CLICK_COUNT, value).apply();
    }

    /**
     * Returns the new total, for example 7 after a stored 6.
     */
    public static int incrementInterstitialClickCount(@NonNull Context context) {
        int newCount = getInterstitialClickCount(context) + 1;
        setInterstitialClickCount(context, newCount);
        return newCount;
    }

    public static void setNativeAdsClicksThisSession(@NonNull Context context, int value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_NATIVE_ADS_CLICKS_THIS_SESSION, value).apply();
    }

    public static int getNativeAdsClicksThisSession(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(KEY_PREF_NATIVE_ADS_CLICKS_THIS_SESSION, 0);
    }

    /**
     * Same pattern for native clicks this session; it does not touch the lifetime native click
     * count.
     */
    public static int incrementNativeAdsClicks(@NonNull Context context) {
        int newCount = getNativeAdsClicksThisSession(context) + 1;
        setNativeAdsClicksThisSession(context, newCount);
        return newCount;
    }

    public static int getNativeAdClickCount(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(KEY_PREF_NATIVE_AD_CLICK_COUNT, 0);
    }

    /**
     * Private setter; incrementNativeAdClickCount is the only writer here.
     */
    private static void setNativeAdClickCount(@NonNull Context context, int value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_NATIVE_AD_CLICK_COUNT, value).apply();
    }

    /**
     * Adds one to the lifetime native click count and returns it, for example 10 after a stored 9.
     */
    public static int incrementNativeAdClickCount(@NonNull Context context) {
        int newCount = getNativeAdClickCount(context) + 1;
        setNativeAdClickCount(context, newCount);
        return newCount;
    }

    public static boolean hasReachedAdsClicksLimit(@NonNull Context context) {
        // Uses >=, so with a limit of 3 it turns true on the third click; a limit of 0 or less
        // makes it true even before any click.
        return getAdsClicksThisSession(context) >= AdConfigHelper.getAdsClicksLimit();
    }

    public static String getBestAppText(Context context) {
        // Reads the best_app_text string resource through the given context, so the text follows
        // that context's locale.
        return context.getString(R.string.best_app_text);
    }

    /**
     * One-way flag in the default store; isNotifRemindWallpaperShown stays false until this runs.
     */
    public static void markNotifRemindWallpaperShown(@NonNull Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PREF_NOTIF_REMIND_WALLPAPER_SHOWN, true)
                .apply();
    }

    public static boolean isNotifRemindWallpaperShown(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_PREF_NOTIF_REMIND_WALLPAPER_SHOWN, false);
    }

    @NonNull
    public static String getVisibleScreen(@NonNull Context context) {
        // Returns "" until a screen name has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString(PREF_KEY_CURR_VISIBLE_SCREEN, "");
    }

    /**
     * Overwrites unconditionally, so passing "" makes the getter indistinguishable from the unset
     * state.
     */
    public static void setVisibleScreen(@NonNull Context context, @NonNull String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(PREF_KEY_CURR_VISIBLE_SCREEN, value).apply();
    }

    @NonNull
    public static String getVisibleCarouselShortname(@NonNull Context context) {
        // Returns "" until a carousel shortname has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString(PREF_KEY_CURR_VISIBLE_CAROUSEL_SHORTNAME, "");
    }

    public static void setVisibleCarouselShortname(@NonNull Context context, @NonNull String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(PREF_KEY_CURR_VISIBLE_CAROUSEL_SHORTNAME, value).apply();
    }

    public static boolean isVfxTouchHintComplete(@NonNull Context context) {
        // Defaults to false, so the hint counts as incomplete until it is set to true.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_VFX_TOUCH_HINT_COMPLETE, false);
    }

    public static void setVfxTouchHintComplete(@NonNull Context context, boolean value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_VFX_TOUCH_HINT_COMPLETE, value).apply();
    }

    @NonNull
    public static String getUnityWallpaperShortname(@NonNull Context context) {
        // Shortname of the applied wallpaper, "" when unset; the path key is stored separately, so
        // callers update both.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(PREF_KEY_UNITY_WALLPAPER_SHORTNAME, "");
    }

    public static void setUnityWallpaperShortname(@NonNull Context context, @NonNull String value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_UNITY_WALLPAPER_SHORTNAME, value).apply();
    }

    @NonNull
    public static String getUnityWallpaperPath(@NonNull Context context) {
        // Returns "" until a path has been saved.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(PREF_KEY_UNITY_WALLPAPER_PATH, "");
    }

    public static void setUnityWallpaperPath(@NonNull Context context, @NonNull String value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_UNITY_WALLPAPER_PATH, value).apply();
    }

    public static boolean isUnityWallpaperVfxBgEnabled(@NonNull Context context) {
        // Applied VFX background and touch default to false, while 3D below defaults to true.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UNITY_WALLPAPER_VFX_BG_ENABLED, false);
    }

    public static void setUnityWallpaperVfxBgEnabled(@NonNull Context context, boolean value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_UNITY_WALLPAPER_VFX_BG_ENABLED, value).apply();
    }

    public static boolean isUnityWallpaperVfxTouchEnabled(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UNITY_WALLPAPER_VFX_TOUCH_ENABLED, false);
    }

    public static void setUnityWallpaperVfxTouchEnabled(@NonNull Context context, boolean value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_UNITY_WALLPAPER_VFX_TOUCH_ENABLED, value).apply();
    }

    public static boolean isUnityWallpaper3dEnabled(@NonNull Context context) {
        // Defaults to true, so 3D counts as on until explicitly turned off.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UNITY_WALLPAPER_3D_ENABLED, true);
    }

    public static void setUnityWallpaper3dEnabled(@NonNull Context context, boolean value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_UNITY_WALLPAPER_3D_ENABLED, value).apply();
    }

    @NonNull
    public static String getUnityWallpaperPreviewShortname(@NonNull Context context) {
        // Preview shortname, "" until set; kept apart from the applied shortname key.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(PREF_KEY_UNITY_WALLPAPER_PREVIEW_SHORTNAME, "");
    }

    public static void setUnityWallpaperPreviewShortname(@NonNull Context context, @NonNull String value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_UNITY_WALLPAPER_PREVIEW_SHORTNAME, value).apply();
    }

    @NonNull
    public static String getUnityWallpaperPreviewPath(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(PREF_KEY_UNITY_WALLPAPER_PREVIEW_PATH, "");
    }

    public static void setUnityWallpaperPreviewPath(@NonNull Context context, @NonNull String value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_UNITY_WALLPAPER_PREVIEW_PATH, value).apply();
    }

    public static boolean isUnityWallpaperPreviewVfxBgEnabled(@NonNull Context context) {
        // All three preview booleans default to true, unlike the applied VFX flags.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UNITY_WALLPAPER_PREVIEW_VFX_BG_ENABLED, true);
    }

    public static void setUnityWallpaperPreviewVfxBgEnabled(@NonNull Context context, boolean value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_UNITY_WALLPAPER_PREVIEW_VFX_BG_ENABLED, value).apply();
    }

    public static boolean isUnityWallpaperPreviewVfxTouchEnabled(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UNITY_WALLPAPER_PREVIEW_VFX_TOUCH_ENABLED, true);
    }

    public static void setUnityWallpaperPreviewVfxTouchEnabled(@NonNull Context context, boolean value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_UNITY_WALLPAPER_PREVIEW_VFX_TOUCH_ENABLED, value).apply();
    }

    public static boolean isUnityWallpaperPreview3dEnabled(@NonNull Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UNITY_WALLPAPER_PREVIEW_3D_ENABLED, true);
    }

    public static void setUnityWallpaperPreview3dEnabled(@NonNull Context context, boolean value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_UNITY_WALLPAPER_PREVIEW_3D_ENABLED, value).apply();
    }

    public static void setSplit11Enabled(@NonNull Context context, boolean value) {
        // The key is an inline literal rather than a constant, so any reader must use the exact
        // same string.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean("key_pref_split11_enabled", value).apply();
    }

    public static boolean isPairedLwResourcesAvailable(@NonNull Context context) {
        // Uses the same fallback as getPairedLw, so the config shortname is checked when the
        // resource is empty or "none".
        String shortname = getPairedLw(context);
        // Only an empty shortname stops the check here. Any other value, including "none", goes on
        // to the disk lookup under "com.privolor.livewallpaper." plus the shortname.
        if (StringUtils.isEmpty(shortname)) return false;
        return WallpaperDiskManager.appResourcesExist(context, "com.privolor.livewallpaper." + shortname, shortname);
    }

    @NonNull
    public static String getPairedLw(@NonNull Context context) {
        // The string resource is checked first; a non-empty value other than "none" is returned
        // without loading ConfigResponse.
        String lwShortname = context.getString(R.string.pairedlw);
        // Config is consulted only for an empty or "none" resource value.
        if (StringUtils.isEmpty(lwShortname) || "none".equals(lwShortname)) {
            ConfigResponse resp = ConfigResponse.load(context);
            // The config shortname is taken only when the response, its pairedLW and a non-empty
            // shortname are all present.
            if (resp != null && resp.pairedLW != null && StringUtils.isNotEmpty(resp.pairedLW.shortname)) {
                lwShortname = resp.pairedLW.shortname;
            }
        }
        // When the config has no usable shortname the resource value comes back as is, so callers
        // can receive "" or "none".
        return lwShortname;
    }

    @NonNull
    public static AppAttrib getPairedLwAttrib(@NonNull Context context) {
        // Reads the config alone and ignores the pairedlw string resource, so it can disagree with
        // getPairedLw when the resource names a wallpaper.
        ConfigResponse resp = ConfigResponse.load(context);
        if (resp != null && resp.pairedLW != null && StringUtils.isNotEmpty(resp.pairedLW.shortname)) {
            return resp.pairedLW;
        }
        // AppAttrib.EMPTY is returned when there is no config, no pairedLW or an empty shortname.
        return AppAttrib.EMPTY;
    }
}
