/*
 * Persists the app's flags, counters, selections and reward data as key/value entries and reads
 * them back with fixed defaults. Most keys live in the default SharedPreferences. Reward data, the
 * premium flags, the split11 flag and the ad-free flag live in MultiprocessPreferences, and the
 * Unity wallpaper settings live in the store returned by WaveApp.getPreferences, so a key is only
 * found through the store its own methods use. Structured values (the current reward and the
 * reward list) are stored as Gson JSON strings, and updateRewardItemTimes derives each reward's
 * unlock state from install time and earlier claims. The paired live wallpaper is resolved from a
 * string resource first, then from the loaded ConfigResponse.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.WallpaperDiskManager;
import install.InstallTracker;
import com.privolor.livewallpaper.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keys and getters/setter methods for the app shared preferences
 */
public class ThemeSettings {
	/**
	 * Each constant's string value is the stored key itself, so changing a value makes data saved
	 * under the old key unreachable and reads fall back to their defaults.
	 */
	private static final String KEY_PREF_INSTALL_REFERRER_READ = "key_pref_install_referrer_read";
	private static final String KEY_PREF_CLICK_APPLY_WALLPAPER = "key_pref_click_apply_wallpaper";
	private static final String KEY_PREF_NOTIF_REMIND_WALLPAPER_SHOWN = "key_pref_notif_remind_wallpaper_shown";
	private static final String KEY_PREF_MAIN_SCREEN_SEEN = "key_pref_main_screen_seen";
	private static final String KEY_PREF_RATE_US_DIALOG_SEEN = "key_pref_rate_us_dialog_seen";
	private static final String KEY_PREF_SHOW_NOTIFICATIONS_PERMISSION_RATIONALE = "pref_key_show_notifications_permission_rationale";
	private static final String KEY_PREF_SHOW_NOTIFICATIONS_PHONE_STATE_RATIONALE = "pref_key_show_notifications_phone_state_rationale";
	private static final String KEY_PREF_USER_DOWNLOADED_LW = "key_pref_user_downloaded_lw";
	private static final String KEY_PREF_ALLOW_PREMIUM_FEATURES = "key_pref_allow_premium_features";
	private static final String KEY_PREF_PREMIUM_FEATURES_GRANT_FULL = "key_pref_premium_features_grant_full";
	private static final String KEY_PREF_PREV_INSTALL_COUNT = "key_pref_prev_install_count";
	private static final String KEY_PREF_CLICK_SET_WALLPAPER = "key_pref_click_set_wallpaper";
	private static final String KEY_PREF_CLICK_SET_KEYBOARD = "key_pref_click_set_keyboard";
	private static final String KEY_PREF_CLICK_GET_KEYBOARD = "key_pref_click_get_keyboard";
	private static final String KEY_PREF_CLICK_POPUP_EXIT_APPLY_LW = "key_pref_click_popup_exit_apply_lw";
	private static final String KEY_PREF_ACCUMULATED_AD_REVENUE = "pref_key_accumulated_ad_revenue";

	/**
	 * Per-session "showed" flags; nothing in this class resets them, so they keep their value
	 * until a setter writes false.
	 */
	private static final String KEY_PREF_WLW_PROMO_SHOWED_THIS_SESSION = "key_pref_wlw_promo_showed_this_session";
	private static final String KEY_PREF_EXIT_APP_SHOWED_THIS_SESSION = "key_pref_exit_app_showed_this_session";
	private static final String KEY_PREF_FORGOT_APPLY_KB_SHOWED_THIS_SESSION = "key_pref_forgot_apply_kb_showed_this_session";
	private static final String KEY_PREF_FORGOT_APPLY_LW_SHOWED_THIS_SESSION = "key_pref_forgot_apply_lw_showed_this_session";

	/**
	 * Per-session ad counters, raised through the increment methods below and lowered only by
	 * writing through their public setters.
	 */
	private static final String KEY_PREF_ADS_CLICKS_THIS_SESSION = "key_pref_ads_clicks_this_session";
	private static final String KEY_PREF_NATIVE_ADS_CLICKS_THIS_SESSION = "key_pref_native_ads_clicks_this_session";
	private static final String KEY_PREF_INTERSTITIAL_ADS_CLICKS_THIS_SESSION = "key_pref_interstitial_ads_clicks_this_session";
	private static final String KEY_PREF_ADS_IMPRESSIONS_THIS_SESSION = "key_pref_ads_impressions_this_session";
	private static final String KEY_PREF_INTERST_IMPRESSIONS_THIS_SESSION = "key_pref_interst_impressions_this_session";

	/**
	 * Lifetime click counts whose setters are private, so within this class only the increment
	 * methods change them.
	 */
	private static final String KEY_PREF_NATIVE_AD_CLICK_COUNT = "key_pref_native_ad_click_count";
	private static final String KEY_PREF_INTERSTITIAL_CLICK_COUNT = "key_pref_interstitial_click_count";
	private static final String KEY_PREF_CURR_VISIBLE_SCREEN = "pref_key_curr_visible_screen";
	private static final String KEY_PREF_CURR_INTERST_PLACE = "pref_key_curr_interst_place";

	private static final String KEY_PREF_INSTALL_COUNT_JOB_TOTAL_RUNS = "key_pref_install_count_job_total_runs";

	private static final String KEY_PREF_DEEPLINK_TYPE = "pref_key_deeplink_type";
	private static final String KEY_PREF_DEEPLINK_LW_SHORTNAME = "pref_key_deeplink_lw_shortname";

	private static final String KEY_PREF_DAILY_REWARDS_SEEN = "key_pref_daily_rewards_seen";
	private static final String KEY_PREF_REWARDS_SCREEN_ENABLED = "key_pref_rewards_screen_enabled";
	private static final String KEY_PREF_CURRENT_REWARD = "key_pref_current_reward";
	private static final String KEY_PREF_REWARD_ITEMS = "key_pref_reward_items";

	/**
	 * Public, unlike the other keys, so code outside this class can refer to the same entry.
	 */
	public static final String KEY_PREF_FIREBASE_ACCUMULATED_HIGH_LTV = "pref_key_firebase_accumulated_high_ltv";
	/**
	 * Also used as a prefix: the per-key variant stores under this value plus "_" plus the
	 * caller's key.
	 */
	private static final String KEY_PREF_HAS_SENT_FIREBASE_HIGH_LTV_EVENT_ONCE = "pref_key_has_sent_firebase_high_ltv_event_once";

	/**
	 * Keys for the applied Unity wallpaper, stored through WaveApp.getPreferences rather than the
	 * default preferences.
	 */
	private static final String KEY_PREF_UNITY_WALLPAPER_3D_ENABLED = "pref_key_unity_wallpaper_3d_enabled";
	private static final String KEY_PREF_UNITY_WALLPAPER_VFX_BG_ENABLED = "pref_key_unity_wallpaper_vfx_bg_enabled";
	private static final String KEY_PREF_UNITY_WALLPAPER_VFX_TOUCH_ENABLED = "pref_key_unity_wallpaper_vfx_touch_enabled";
	private static final String KEY_PREF_UNITY_WALLPAPER_PATH = "pref_key_unity_wallpaper_path";
	private static final String KEY_PREF_UNITY_WALLPAPER_SHORTNAME = "pref_key_unity_wallpaper_shortname";

	/**
	 * Preview counterparts of the keys above; all three preview flags default to true, while the
	 * applied VFX flags default to false.
	 */
	private static final String KEY_PREF_UNITY_WALLPAPER_PREVIEW_3D_ENABLED = "pref_key_unity_wallpaper_preview_3d_enabled";
	private static final String KEY_PREF_UNITY_WALLPAPER_PREVIEW_VFX_BG_ENABLED = "pref_key_unity_wallpaper_preview_vfx_bg_enabled";
	private static final String KEY_PREF_UNITY_WALLPAPER_PREVIEW_VFX_TOUCH_ENABLED = "pref_key_unity_wallpaper_preview_vfx_touch_enabled";
	private static final String KEY_PREF_UNITY_WALLPAPER_PREVIEW_PATH = "pref_key_unity_wallpaper_preview_path";
	private static final String KEY_PREF_UNITY_WALLPAPER_PREVIEW_SHORTNAME = "pref_key_unity_wallpaper_preview_shortname";

	/**
	 * Both flags are read and written through MultiprocessPreferences.
	 */
	private static final String KEY_PREF_SPLIT11_ENABLED = "key_pref_split11_enabled";
	private static final String KEY_PREF_AD_FREE = "ad_free";

	private static final String KEY_PREF_VFX_TOUCH_HINT_COMPLETE = "pref_key_vfx_touch_hint_complete";

	/**
	 * These lowercase constants are used as keys verbatim, so each key equals the constant's own
	 * name.
	 */
	private static final String keyboardapp = "keyboardapp";
	private static final String firstbutton = "firstbutton";
	private static final String mainfeature = "mainfeature";
	private static final String color = "color";

	/**
	 * Prefixes joined with a shortname to form one key per item, e.g. shortname "xyz" gives the
	 * key "unlocked_lw_xyz"; the three prefixes keep the three kinds apart for the same shortname.
	 */
	private static final String unlocked_lw = "unlocked_lw_";
	private static final String unlocked_cs = "unlocked_cs_";
	private static final String unlocked_kb = "unlocked_kb_";
	private static final String activate__kb_displayed = "activate__kb_displayed";
	private static final String activate_cs_displayed = "activate_cs_displayed";


	/**
	 * Records the installed-app count only once: a stored 0 means "not yet saved", so the first
	 * call with a positive count stores it (say 57) and every later call sees 57 and returns
	 * early. If the count comes back 0 nothing is stored and a later call tries again.
	 */
	public static void saveFirstTimeInstalledAppCount(Context context) {
		try {
			int prevValue = getPrevInstallCount(context);
			if (prevValue != 0) { // Already saved value once
				return;
			}

			int currValue = Utility.countInstalledApps(context);
			if (currValue > 0) { // Saving only if currValue > 0
				setPrevInstallCount(context, currValue);
			}

		} catch (Exception e) {
			Log.e("ThemeSettings", "saveFirstTimeTotalInstalledApps", e);
		}
	}

	/**
	 * Returns 0 when nothing was saved yet, the same value the save method treats as "not saved".
	 */
	public static int getPrevInstallCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_PREV_INSTALL_COUNT, 0);
	}

	public static void setPrevInstallCount(Context context, int currValue) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_PREV_INSTALL_COUNT, currValue).apply();
	}

	/**
	 * Overwrites the stored total; any summing of new revenue into it is left to the caller, which
	 * should read with the getter first.
	 */
	public static void setAccumulatedAdRevenue(Context context, float accumulatedAdRevenue) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(KEY_PREF_ACCUMULATED_AD_REVENUE, accumulatedAdRevenue).apply();
	}

	public static float getAccumulatedAdRevenue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(KEY_PREF_ACCUMULATED_AD_REVENUE, 0);
	}


	/**
	 * The mark methods here and below only ever write true, so these one-way flags cannot be
	 * cleared through this class.
	 */
	public static void markInstallReferrerRead(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_INSTALL_REFERRER_READ, true).apply();
	}

	public static boolean isInstallReferrerRead(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_INSTALL_REFERRER_READ, false);
	}

	public static void markClickApplyWallpaper(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_CLICK_APPLY_WALLPAPER, true).apply();
	}

	public static boolean isClickApplyWallpaper(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_CLICK_APPLY_WALLPAPER, false);
	}

	public static void markNotifRemindWallpaperShown(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_NOTIF_REMIND_WALLPAPER_SHOWN, true).apply();
	}

	public static boolean isNotifRemindWallpaperShown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_NOTIF_REMIND_WALLPAPER_SHOWN, false);
	}

	/**
	 * Unlike the mark methods, this setter and the seen setters below accept false, so the flag
	 * can be cleared.
	 */
	public static void setMainScreenSeen(Context context, boolean isSeen) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_MAIN_SCREEN_SEEN, isSeen).apply();
	}

	public static boolean isMainScreenSeen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_MAIN_SCREEN_SEEN, false);
	}

	public static boolean isRateUsDialogSeen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_RATE_US_DIALOG_SEEN, false);
	}

	public static void setRateUsDialogSeen(Context context, boolean isSeen) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_RATE_US_DIALOG_SEEN, isSeen).apply();
	}

	/**
	 * Session-scoped "showed" flags for the reminder dialogs; all default to false.
	 */
	public static boolean isForgotApplyKbShowedThisSession(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_FORGOT_APPLY_KB_SHOWED_THIS_SESSION, false);
	}

	public static void setForgotApplyKbShowedThisSession(Context context, boolean isSeen) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_FORGOT_APPLY_KB_SHOWED_THIS_SESSION, isSeen).apply();
	}

	public static boolean isForgotApplyLwShowedThisSession(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_FORGOT_APPLY_LW_SHOWED_THIS_SESSION, false);
	}

	public static void setForgotApplyLwShowedThisSession(Context context, boolean isSeen) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_FORGOT_APPLY_LW_SHOWED_THIS_SESSION, isSeen).apply();
	}

	public static boolean isExitAppShowedThisSession(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_EXIT_APP_SHOWED_THIS_SESSION, false);
	}

	public static void setExitAppShowedThisSession(Context context, boolean isSeen) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_EXIT_APP_SHOWED_THIS_SESSION, isSeen).apply();
	}

	/**
	 * Both rationale flags default to false until a setter writes true.
	 */
	public static boolean isShowNotificationsPermissionRationale(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_SHOW_NOTIFICATIONS_PERMISSION_RATIONALE, false);
	}

	public static void setShowNotificationsPermissionRationale(Context context, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_SHOW_NOTIFICATIONS_PERMISSION_RATIONALE, value).apply();
	}

	public static boolean isShowNotificationsPhoneStateRationale(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_SHOW_NOTIFICATIONS_PHONE_STATE_RATIONALE, false);
	}

	public static void setShowNotificationsPhoneStateRationale(Context context, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_SHOW_NOTIFICATIONS_PHONE_STATE_RATIONALE, value).apply();
	}

	public static void setDailyRewardsSeen(Context context, boolean isSeen) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_DAILY_REWARDS_SEEN, isSeen).apply();
	}

	public static boolean isDailyRewardsSeen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_DAILY_REWARDS_SEEN, false);
	}

	/**
	 * One-way switch: written only as true, and reads default to false until then.
	 */
	public static void markRewardsScreenEnabled(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_REWARDS_SCREEN_ENABLED, true).apply();
	}

	public static boolean isRewardsScreenEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_REWARDS_SCREEN_ENABLED, false);
	}

	/**
	 * The reward is stored as Gson JSON in the multiprocess store, and getCurrentReward parses it
	 * back from the same key.
	 */
	public static void setCurrentReward(Context context, AppAttrib currentReward) {
		String strCurrentReward = new Gson().toJson(currentReward);
		MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString(KEY_PREF_CURRENT_REWARD, strCurrentReward).apply();
	}

	/**
	 * An absent key yields the default "{}", which Gson parses into a new AppAttrib with default
	 * field values rather than AppAttrib.EMPTY; EMPTY is returned only when parsing throws.
	 */
	public static AppAttrib getCurrentReward(Context context) {
		String strCurrentReward = MultiprocessPreferences.getDefaultSharedPreferences(context).getString(KEY_PREF_CURRENT_REWARD, "{}");
		AppAttrib currentReward = AppAttrib.EMPTY;
		try {
			currentReward = new Gson().fromJson(strCurrentReward, AppAttrib.class);
		} catch (Exception e) {
			Log.e("ThemeSettings", "readCurrentReward", e);
		}
		return currentReward;
	}

	/**
	 * Replaces the whole stored list with the JSON of the given list; there is no per-item update.
	 */
	public static void saveRewardItems(Context context, List<RewardItem> rewardItems) {
		String strRewardItems = new Gson().toJson(rewardItems);
		MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString(KEY_PREF_REWARD_ITEMS, strRewardItems).apply();
	}

	/**
	 * Returns a raw List holding RewardItem objects; with no stored entry the default "[]" gives
	 * an empty list.
	 */
	public static List getRewardItems(Context context) {
		List<RewardItem> rewardItems = null;
		String strRewardItems = MultiprocessPreferences.getDefaultSharedPreferences(context).getString(KEY_PREF_REWARD_ITEMS, "[]");
		try {
			rewardItems = new Gson().fromJson(strRewardItems, new TypeToken<ArrayList<RewardItem>>() {
			}.getType());
		} catch (Exception e) {
			FirebaseHelper.recordException(e);
			FirebaseHelper.setCustomKey("readRewardItems", strRewardItems);
			rewardItems = new ArrayList<>();
		}
		return rewardItems;
	}

	/**
	 * Mutates the items in place and returns the same list, chaining unlocks in list order: item 0
	 * unlocks 20 minutes after install, and each later item unlocks a day after the previous one
	 * was claimed. Example: install at T gives item 0 the unlockTime T + 1,200,000 ms; if item 0
	 * is claimed at C, item 1 gets C + 86,400,000 ms and unlocks once the current time passes that
	 * while item 0 is claimed.
	 */
	public static List updateRewardItemTimes(Context context, List<RewardItem> rewardItems) {
		long currTime = System.currentTimeMillis();
		long installTime = InstallTracker.getInstallTime(context); // RewardItem unlocked only after 20mins of installing the app

		// Twenty minutes is 1,200,000 ms; item 0's unlocked state is computed from this
		// install-based time, not from its stored unlockTime.
		long installPlus20Mins = installTime + TimeUnit.MINUTES.toMillis(20);
		// One day is 86,400,000 ms, the gap between one claim and the next item's unlock.
		long day = TimeUnit.HOURS.toMillis(24);
		if (rewardItems.size() > 0) {
			RewardItem item0 = rewardItems.get(0);
			// An unlockTime of 0 means "never set"; a stored non-zero value is kept.
			if (item0.unlockTime == 0) {
				item0.unlockTime = installPlus20Mins;
			}
			// Non-short-circuit OR of two booleans: a force-unlocked item is unlocked regardless
			// of time, and item 0 unlocks at exactly installPlus20Mins because the test is >=.
			item0.unlocked = (currTime >= installPlus20Mins) | item0.forceUnlocked;
		}
		if (rewardItems.size() > 1) {
			for (int i = 1; i < rewardItems.size(); i++) {
				RewardItem prevItem = rewardItems.get(i - 1);
				RewardItem currItem = rewardItems.get(i);
				// The unlock time is derived only once, from the stored claimTime of the item
				// before it; an existing positive unlockTime is never moved.
				if (prevItem.claimTime > 0 && currItem.unlockTime <= 0) {
					currItem.unlockTime = prevItem.claimTime + day;
				}
				// While unlockTime is still unset, the item's stored unlocked value is left as it
				// was.
				if (currItem.unlockTime > 0) {
					boolean currReached = currTime > currItem.unlockTime;
					// Both conditions are needed: the previous item must be claimed and the
					// current time must be strictly past unlockTime, so a passed time alone does
					// not unlock.
					currItem.unlocked = prevItem.claimed & currReached;
				}
				// Runs after the time check so a forced unlock always wins; an unset unlockTime is
				// stamped with a fresh clock reading rather than currTime.
				if (currItem.forceUnlocked) {
					currItem.unlocked = true;
					if (currItem.unlockTime <= 0) {
						currItem.unlockTime = System.currentTimeMillis();
					}
				}
			}
		}
		return rewardItems;
	}

	public static void setHasSentFirebaseHighLtvEventOnce(Context context, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_HAS_SENT_FIREBASE_HIGH_LTV_EVENT_ONCE, value).apply();
	}

	/**
	 * Global once-only flag; the per-key methods below use separate derived keys and never read
	 * this one.
	 */
	public static boolean hasSentFirebaseHighLtvEventOnce(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_HAS_SENT_FIREBASE_HIGH_LTV_EVENT_ONCE, false);
	}

	/**
	 * Builds the key as base + "_" + key, e.g. key "d1" gives
	 * "pref_key_has_sent_firebase_high_ltv_event_once_d1", so each key has its own independent
	 * flag.
	 */
	public static void setHasSentFirebaseHighLtvEventOnceFor(Context context, String key, boolean boolValue) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_HAS_SENT_FIREBASE_HIGH_LTV_EVENT_ONCE + "_" + key, boolValue).apply();

	}

	public static boolean hasSentFirebaseHighLtvEventOnceFor(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_HAS_SENT_FIREBASE_HIGH_LTV_EVENT_ONCE + "_" + key, false);
	}

	/**
	 * Stored as a float that defaults to 0f; the setter overwrites, so the caller does any
	 * accumulating.
	 */
	public static void setFirebaseAccumulatedHighLtv(Context context, float value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(KEY_PREF_FIREBASE_ACCUMULATED_HIGH_LTV, value).apply();
	}

	public static float getFirebaseAccumulatedHighLtv(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(KEY_PREF_FIREBASE_ACCUMULATED_HIGH_LTV, 0f);
	}

	/**
	 * Overwrites the run count; any incrementing is done by the caller.
	 */
	public static void setInstallCountJobTotalRuns(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_INSTALL_COUNT_JOB_TOTAL_RUNS, value).apply();
	}

	public static int getInstallCountJobTotalRuns(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_INSTALL_COUNT_JOB_TOTAL_RUNS, 0);
	}
	/**
	 * Premium flags are kept in MultiprocessPreferences, so the default preferences never hold
	 * these values.
	 */
	public static boolean isAllowPremiumFeatures(Context context) {
		return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_ALLOW_PREMIUM_FEATURES, false);
	}

	public static void setAllowPremiumFeatures(Context context, boolean allowPremiumFeatures) {
		MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_ALLOW_PREMIUM_FEATURES, allowPremiumFeatures).apply();
	}

	public static boolean isPremiumFeaturesGrantFull(Context context) {
		return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_PREMIUM_FEATURES_GRANT_FULL, false);
	}

	public static void setPremiumFeaturesGrantFull(Context context, boolean grantFull) {
		MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_PREMIUM_FEATURES_GRANT_FULL, grantFull).apply();
	}

	/**
	 * Writes the key that skipEmptyNativeAd reads, despite the different method name.
	 */
	public static void setSplit11Enabled(Context context, boolean enabled) {
		MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_SPLIT11_ENABLED, enabled).apply();
	}

	/**
	 * The split 11 flag: when on, a sheet hides its native ad slot while no fresh ad is buffered.
	 */
	public static boolean skipEmptyNativeAd(Context context) {
		return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_SPLIT11_ENABLED, false);
	}

	/**
	 * Read from the same multiprocess key as the keyboard's AdManager.isAdFree.
	 */
	public static boolean isAdFree(Context context) {
		return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_AD_FREE, false);
	}

	/**
	 * For example, a shortname of abc is checked under the sku com.privolor.livewallpaper.abc.
	 */
	public static boolean hasWallpaperResources(Context context) {
		String pairedLwShortname = getPairedLwShortname(context);
		// An empty shortname returns false without touching disk.
		if(StringUtils.isEmpty(pairedLwShortname)){
			return false;
		}
		// The sku is the fixed package prefix joined with the shortname, and the shortname is
		// passed again as the resource name.
		String sku = "com.privolor.livewallpaper." + pairedLwShortname;
		return WallpaperDiskManager.appResourcesExist(context, sku, pairedLwShortname);
	}

	/**
	 * The string resource wins unless it is empty or "none"; only then is the loaded
	 * ConfigResponse consulted. If the config also lacks a shortname, the resource value itself,
	 * possibly "" or "none", is returned unchanged.
	 */
	public static String getPairedLwShortname(Context context) {
		String pairedLwShortname = context.getString(R.string.pairedlw);
		if (StringUtils.isEmpty(pairedLwShortname) || "none".equals(pairedLwShortname)) {
			ConfigResponse configResponse = ConfigResponse.load(context);
			if (configResponse != null && configResponse.pairedLW != null && StringUtils.isNotEmpty(configResponse.pairedLW.shortname)) {
				pairedLwShortname = configResponse.pairedLW.shortname;
			}
		}
		return pairedLwShortname;
	}

	/**
	 * Uses only the loaded config and ignores the string resource, so it can differ from
	 * getPairedLwShortname; AppAttrib.EMPTY comes back when the config, its pairedLW or its
	 * shortname is missing.
	 */
	public static AppAttrib getPairedLw(Context context) {
		AppAttrib pairedLaw = AppAttrib.EMPTY;
		ConfigResponse configResponse = ConfigResponse.load(context);
		if (configResponse != null && configResponse.pairedLW != null && StringUtils.isNotEmpty(configResponse.pairedLW.shortname)) {
			pairedLaw = configResponse.pairedLW;
		}
		return pairedLaw;
	}

	/**
	 * Returns "" when the main feature was never set.
	 */
	public static String getMainFeature(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(mainfeature, "");
	}

	/**
	 * Empty values are ignored, so once a value is set it cannot be cleared through this setter.
	 */
	public static void setMainFeature(Context context, String mainFeature) {
		if(StringUtils.isEmpty(mainFeature)){
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(mainfeature, mainFeature).apply();
	}

	/**
	 * True only when the stored value is exactly "lw"; an unset value ("") gives false.
	 */
	public static boolean isLiveWallpaperMainFeature(Context context) {
		return "lw".equals(getMainFeature(context));
	}

	public static String getFirstButton(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(firstbutton, "");
	}

	/**
	 * Same rule as setMainFeature: empty input is dropped and the previous value stays.
	 */
	public static void setFirstButton(Context context, String firstButton) {
		if(StringUtils.isEmpty(firstButton)){
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(firstbutton, firstButton).apply();
	}

	public static String getKeyboardApp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(keyboardapp, "");
	}

	/**
	 * Null and "" are dropped, keeping any earlier value.
	 */
	public static void setKeyboardApp(Context context, String keyboardApp) {
		if(keyboardApp == null || "".equals(keyboardApp)){
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(keyboardapp, keyboardApp).apply();
	}

	/**
	 * Session counters store plain ints and default to 0.
	 */
	public static void setAdsClicksThisSession(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_ADS_CLICKS_THIS_SESSION, value).apply();
	}

	public static int getAdsClicksThisSession(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_ADS_CLICKS_THIS_SESSION, 0);
	}

	public static void setNativeAdsClicksThisSession(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_NATIVE_ADS_CLICKS_THIS_SESSION, value).apply();
	}

	public static int getNativeAdsClicksThisSession(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_NATIVE_ADS_CLICKS_THIS_SESSION, 0);
	}

	public static void setInterstitialAdsClicksThisSession(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_INTERSTITIAL_ADS_CLICKS_THIS_SESSION, value).apply();
	}

	public static int getInterstitialAdsClicksThisSession(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_INTERSTITIAL_ADS_CLICKS_THIS_SESSION, 0);
	}

	public static void setAdsImpressionsThisSession(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_ADS_IMPRESSIONS_THIS_SESSION, value).apply();
	}

	public static int getAdsImpressionsThisSession(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_ADS_IMPRESSIONS_THIS_SESSION, 0);
	}

	public static void setInterstImpressionsThisSession(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_INTERST_IMPRESSIONS_THIS_SESSION, value).apply();
	}

	public static int getInterstImpressionsThisSession(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_INTERST_IMPRESSIONS_THIS_SESSION, 0);
	}

	public static boolean isWlwPromoShowedThisSession(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_WLW_PROMO_SHOWED_THIS_SESSION, false);
	}

	public static void setWlwPromoShowedThisSession(Context context, boolean isShowed) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_WLW_PROMO_SHOWED_THIS_SESSION, isShowed).apply();
	}

	public static void setUserDownloadedLw(Context context, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_USER_DOWNLOADED_LW, value).apply();
	}

	public static boolean isUserDownloadedLw(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_USER_DOWNLOADED_LW, false);
	}


	public static void markClickSetWallpaper(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_CLICK_SET_WALLPAPER, true).apply();
	}

	public static boolean isClickSetWallpaper(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_CLICK_SET_WALLPAPER, false);
	}

	public static void markClickSetKeyboard(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_CLICK_SET_KEYBOARD, true).apply();
	}

	public static boolean isClickSetKeyboard(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_CLICK_SET_KEYBOARD, false);
	}

	public static void markClickGetKeyboard(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_CLICK_GET_KEYBOARD, true).apply();
	}

	public static boolean isClickGetKeyboard(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_CLICK_GET_KEYBOARD, false);
	}

	public static void markClickPopupExitApplyLw(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_CLICK_POPUP_EXIT_APPLY_LW, true).apply();
	}

	public static boolean isClickPopupExitApplyLw(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_CLICK_POPUP_EXIT_APPLY_LW, false);
	}

	/**
	 * Each increment reads, adds one, writes back and returns the new value: a stored 2 becomes 3
	 * and 3 is returned. The read and the write are separate calls, and apply updates the
	 * in-memory value right away, so an immediate re-read sees the new count.
	 */
	public static int incrementNativeAdsClicks(Context context) {
		int clicks = getNativeAdsClicksThisSession(context);
		setNativeAdsClicksThisSession(context, ++clicks);
		return clicks;
	}

	public static int incrementInterstitialAdsClicks(Context context) {
		int clicks = getInterstitialAdsClicksThisSession(context);
		setInterstitialAdsClicksThisSession(context, ++clicks);
		return clicks;
	}

	public static int incrementAdsClicks(Context context) {
		int clicks = getAdsClicksThisSession(context);
		setAdsClicksThisSession(context, ++clicks);
		return clicks;
	}

	public static int incrementAdsImpressions(Context context) {
		int impressions = getAdsImpressionsThisSession(context);
		setAdsImpressionsThisSession(context, ++impressions);
		return impressions;
	}

	public static int incrementInterstImpressions(Context context) {
		int interstImpressions = getInterstImpressionsThisSession(context);
		setInterstImpressionsThisSession(context, ++interstImpressions);
		return interstImpressions;
	}

	/**
	 * Lifetime interstitial clicks; only incrementInterstitialClickCount changes this value.
	 */
	public static int getInterstitialClickCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_INTERSTITIAL_CLICK_COUNT, 0);
	}

	private static void setInterstitialClickCount(Context context, int count) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_INTERSTITIAL_CLICK_COUNT, count).apply();
	}

	public static int incrementInterstitialClickCount(Context context) {
		int interstitialClickCount = getInterstitialClickCount(context);
		setInterstitialClickCount(context, ++interstitialClickCount);
		return interstitialClickCount;
	}

	/**
	 * Lifetime native clicks, distinct from the per-session native count used by
	 * hasReachedAdClickLimit.
	 */
	public static int getNativeAdClickCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_NATIVE_AD_CLICK_COUNT, 0);
	}

	private static void setNativeAdClickCount(Context context, int count) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_NATIVE_AD_CLICK_COUNT, count).apply();
	}

	public static int incrementNativeAdClickCount(Context context) {
		int nativeAdClickCount = getNativeAdClickCount(context);
		setNativeAdClickCount(context, ++nativeAdClickCount);
		return nativeAdClickCount;
	}

	/**
	 * Returns "" when no place has been recorded.
	 */
	public static String getCurrInterstPlace(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PREF_CURR_INTERST_PLACE, "");
	}

	/**
	 * A null context is ignored here and in the three setters below, while the matching getters
	 * have no such check.
	 */
	public static void setCurrInterstPlace(Context context, String value) {
		if (context == null) {
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_PREF_CURR_INTERST_PLACE, value).apply();
	}

	public static String getCurrVisibleScreen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PREF_CURR_VISIBLE_SCREEN, "");
	}

	public static void setCurrVisibleScreen(Context context, String value) {
		if (context == null) {
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_PREF_CURR_VISIBLE_SCREEN, value).apply();
	}

	/**
	 * Deeplink type and live-wallpaper shortname are stored as separate strings and both default
	 * to "".
	 */
	public static String getDeeplinkType(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PREF_DEEPLINK_TYPE, "");
	}

	public static void setDeeplinkType(Context context, String value) {
		if (context == null) {
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_PREF_DEEPLINK_TYPE, value).apply();
	}

	public static String getDeeplinkLwShortname(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PREF_DEEPLINK_LW_SHORTNAME, "");
	}

	public static void setDeeplinkLwShortname(Context context, String value) {
		if (context == null) {
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_PREF_DEEPLINK_LW_SHORTNAME, value).apply();
	}

	/**
	 * Applied-wallpaper flags default to 3D on, background VFX off and touch VFX off.
	 */
	public static void setUnityWallpaper3dEnabled(Context context, boolean value) {
		WaveApp.getPreferences(context).edit().putBoolean(KEY_PREF_UNITY_WALLPAPER_3D_ENABLED, value).apply();
	}

	public static boolean isUnityWallpaper3dEnabled(Context context) {
		return WaveApp.getPreferences(context).getBoolean(KEY_PREF_UNITY_WALLPAPER_3D_ENABLED, true);
	}

	public static void setUnityWallpaperVfxBgEnabled(Context context, boolean value) {
		WaveApp.getPreferences(context).edit().putBoolean(KEY_PREF_UNITY_WALLPAPER_VFX_BG_ENABLED, value).apply();
	}

	public static boolean isUnityWallpaperVfxBgEnabled(Context context) {
		return WaveApp.getPreferences(context).getBoolean(KEY_PREF_UNITY_WALLPAPER_VFX_BG_ENABLED, false);
	}

	public static void setUnityWallpaperVfxTouchEnabled(Context context, boolean value) {
		WaveApp.getPreferences(context).edit().putBoolean(KEY_PREF_UNITY_WALLPAPER_VFX_TOUCH_ENABLED, value).apply();
	}

	public static boolean isUnityWallpaperVfxTouchEnabled(Context context) {
		return WaveApp.getPreferences(context).getBoolean(KEY_PREF_UNITY_WALLPAPER_VFX_TOUCH_ENABLED, false);
	}

	public static void setUnityWallpaperPath(Context context, String path) {
		WaveApp.getPreferences(context).edit().putString(KEY_PREF_UNITY_WALLPAPER_PATH, path).apply();
	}

	public static void setUnityWallpaperShortname(Context context, String shortname) {
		WaveApp.getPreferences(context).edit().putString(KEY_PREF_UNITY_WALLPAPER_SHORTNAME, shortname).apply();
	}

	/**
	 * Path and shortname default to "" when never set.
	 */
	public static String getUnityWallpaperPath(Context context) {
		return WaveApp.getPreferences(context).getString(KEY_PREF_UNITY_WALLPAPER_PATH, "");
	}

	public static String getUnityWallpaperShortname(Context context) {
		return WaveApp.getPreferences(context).getString(KEY_PREF_UNITY_WALLPAPER_SHORTNAME, "");
	}

	/**
	 * Preview flags all default to true, so a preview enables every effect until told otherwise.
	 */
	public static void setUnityWallpaperPreview3dEnabled(Context context, boolean value) {
		WaveApp.getPreferences(context).edit().putBoolean(KEY_PREF_UNITY_WALLPAPER_PREVIEW_3D_ENABLED, value).apply();
	}

	public static boolean isUnityWallpaperPreview3dEnabled(Context context) {
		return WaveApp.getPreferences(context).getBoolean(KEY_PREF_UNITY_WALLPAPER_PREVIEW_3D_ENABLED, true);
	}

	public static void setUnityWallpaperPreviewVfxBgEnabled(Context context, boolean value) {
		WaveApp.getPreferences(context).edit().putBoolean(KEY_PREF_UNITY_WALLPAPER_PREVIEW_VFX_BG_ENABLED, value).apply();
	}

	public static boolean isUnityWallpaperPreviewVfxBgEnabled(Context context) {
		return WaveApp.getPreferences(context).getBoolean(KEY_PREF_UNITY_WALLPAPER_PREVIEW_VFX_BG_ENABLED, true);
	}

	public static void setUnityWallpaperPreviewVfxTouchEnabled(Context context, boolean value) {
		WaveApp.getPreferences(context).edit().putBoolean(KEY_PREF_UNITY_WALLPAPER_PREVIEW_VFX_TOUCH_ENABLED, value).apply();
	}

	public static boolean isUnityWallpaperPreviewVfxTouchEnabled(Context context) {
		return WaveApp.getPreferences(context).getBoolean(KEY_PREF_UNITY_WALLPAPER_PREVIEW_VFX_TOUCH_ENABLED, true);
	}

	public static void setUnityWallpaperPreviewPath(Context context, String value) {
		WaveApp.getPreferences(context).edit().putString(KEY_PREF_UNITY_WALLPAPER_PREVIEW_PATH, value).apply();
	}

	public static void setUnityWallpaperPreviewShortname(Context context, String value) {
		WaveApp.getPreferences(context).edit().putString(KEY_PREF_UNITY_WALLPAPER_PREVIEW_SHORTNAME, value).apply();
	}

	/**
	 * Preview path and shortname default to "" and are independent of the applied wallpaper's
	 * values.
	 */
	public static String getUnityWallpaperPreviewPath(Context context) {
		return WaveApp.getPreferences(context).getString(KEY_PREF_UNITY_WALLPAPER_PREVIEW_PATH, "");
	}

	public static String getUnityWallpaperPreviewShortname(Context context) {
		return WaveApp.getPreferences(context).getString(KEY_PREF_UNITY_WALLPAPER_PREVIEW_SHORTNAME, "");
	}

	/**
	 * Returns "nocolor" when no color was ever stored.
	 */
	public static String getColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(color, "nocolor");
	}


	public static void setColor(Context context, String value) {
		if(StringUtils.isEmpty(value)){
			return;
		}
		// Uses commit, a synchronous write, unlike most setters here that use apply; empty input
		// is dropped before it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(color, value).commit();
	}

	/**
	 * The default is false, so a shortname that was never marked reads as locked.
	 */
	public static boolean isLwUnlocked(Context context, String shortname) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(unlocked_lw + shortname, false);
	}

	public static void markLwUnlocked(Context context, String shortname) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(unlocked_lw + shortname, true).apply();
	}

	public static boolean isCsUnlocked(Context context, String shortname) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(unlocked_cs + shortname, false);
	}

	public static void markCsUnlocked(Context context, String shortname) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(unlocked_cs + shortname, true).apply();
	}

	public static boolean isKbUnlocked(Context context, String shortname) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(unlocked_kb + shortname, false);
	}

	public static void markKbUnlocked(Context context, String shortname) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(unlocked_kb + shortname, true).apply();
	}

	/**
	 * Compares the per-session native click count, not the lifetime count or the all-ads count,
	 * with the configured limit; the limit is reached at equality, e.g. a limit of 3 and 3 clicks
	 * gives true.
	 */
	public static boolean hasReachedAdClickLimit(Context context) {
		return getNativeAdsClicksThisSession(context) >= AdConfigHelper.getNativeAdClicksLimit();
	}

	/**
	 * One-way flags: only the mark methods write them, and only as true.
	 */
	public static boolean isActivateKbDisplayed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(activate__kb_displayed, false);
	}

	public static void markActivateKbDisplayed(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(activate__kb_displayed, true).apply();
	}

	public static boolean isActivateCsDisplayed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(activate_cs_displayed, false);
	}

	public static void markActivateCsDisplayed(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(activate_cs_displayed, true).apply();
	}

	/**
	 * The setter accepts false, so unlike the activate flags this one can be cleared.
	 */
	public static boolean isVfxTouchHintComplete(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_VFX_TOUCH_HINT_COMPLETE, false);
	}

	public static void setVfxTouchHintComplete(Context context, boolean isComplete) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_VFX_TOUCH_HINT_COMPLETE, isComplete).apply();
	}

	/**
	 * Uses an inline key rather than a constant and a synchronous commit, then returns the new
	 * count: a stored 4 is written as 5 and 5 is returned.
	 */
	public static int incrementTestDeeplinkCount(Context context) {
		int testDeeplinkCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("key_pref_test_deeplink_count", 0);
		testDeeplinkCount++;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("key_pref_test_deeplink_count", testDeeplinkCount).commit();
		return testDeeplinkCount;
	}
}
