/*
 * Reads and writes small ad-related counters and flags as static helpers keyed by fixed preference
 * names. The two click counters live in MultiprocessPreferences. The interstitial placement count
 * and the click-cooldown flag live in the default SharedPreferences. Each increment reads the
 * current value and then writes value plus one as a separate edit with apply.
 */
package com.privolor.keyboard.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;

public class UserSettings {
	/**
	 * Defaults to 0 when the key has never been written.
	 */
	public static int getAdsClicksThisSession(Context context) {
		return MultiprocessPreferences.getInstance(context).getInt(
				"key_pref_ads_clicks_this_session", 0);
	}

	public static int getNativeAdsClicksThisSession(Context context) {
		return MultiprocessPreferences.getInstance(context).getInt(
				"key_pref_native_ads_clicks_this_session", 0);
	}

	public static int getPlaceToShowInterstitialCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("place_to_show_interstitial_count", 0);
	}

	/**
	 * Returns the new count; for example, a stored 2 becomes 3 and 3 is returned.
	 */
	public static int incrementAdsClicksThisSession(Context context) {
		int clicksCount = getAdsClicksThisSession(context);
		clicksCount++;
		setAdsClicksThisSession(context, clicksCount);
		return clicksCount;
	}

	public static int incrementNativeAdsClicksThisSession(Context context) {
		int clicksCount = getNativeAdsClicksThisSession(context);
		clicksCount++;
		setNativeAdsClicksThisSession(context, clicksCount);
		return clicksCount;
	}

	/**
	 * Unlike the click counters, this increment returns nothing; callers read the count again when
	 * they need it.
	 */
	public static void incrementPlaceToShowInterstitialCount(Context context)  {
		int count = getPlaceToShowInterstitialCount(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("place_to_show_interstitial_count", count + 1).apply();
	}

	/**
	 * False until setSessionInterstitialClickCooldown stores true.
	 */
	public static boolean isSessionInterstitialClickCooldown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("session_interstitial_click_cooldown", false);
	}

	/**
	 * Writes 0 rather than removing the key, which getPlaceToShowInterstitialCount reads the same
	 * way as a missing key.
	 */
	public static void resetPlaceToShowInterstitialCount(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("place_to_show_interstitial_count", 0).apply();
	}

	public static void setAdsClicksThisSession(Context context, int clicksCount) {
		MultiprocessPreferences.getInstance(context).edit().putInt(
				"key_pref_ads_clicks_this_session", clicksCount).apply();
	}

	public static void setNativeAdsClicksThisSession(Context context, int clicksCount) {
		MultiprocessPreferences.getInstance(context).edit().putInt(
				"key_pref_native_ads_clicks_this_session", clicksCount).apply();
	}

	public static void setSessionInterstitialClickCooldown(Context context, boolean b) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("session_interstitial_click_cooldown", b).apply();
	}
}
