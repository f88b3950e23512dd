/*
 * Sends named Firebase Analytics events for daily rewards, the caller-screen animation, wallpaper
 * updates and visual effects. Each public method builds a fixed event name and an optional Bundle
 * of parameters and passes them to logEvent. logEvent catches any exception from the analytics
 * call and logs it rather than letting it propagate. logDailyRewardChestsPrizeCount applies the
 * same try/catch inline instead of calling logEvent.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.utils.StringUtils;

public class FirebaseEventsHelper {
    private FirebaseAnalytics analytics;

    public FirebaseEventsHelper(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    private void logEvent(String event, Bundle params) {
        try {
            analytics.logEvent(event, params);
        } catch (Exception e) {
            Log.e("FirebaseEventsHelper", "sendEvent", e);
        }
    }

    public void logUnityErrorShortname() {
        // Parameterless events pass a null Bundle, which Firebase Analytics accepts as an event
        // with no parameters.
        logEvent("unity_error_shortname", null);
    }
    public void logUnityErrorUpdate() {
        logEvent("unity_error_update", null);
    }
    public void logUnityShortnameUsePreview() {
        logEvent("unity_shortname_use_preview", null);
    }

    public void logDailyRewardChestsPrizeCount(int count) {
        Bundle properties = new Bundle();
        // The count is sent as an int parameter, so it arrives as a number rather than text.
        properties.putInt("count", count);
        try {
            analytics.logEvent("Daily_Reward_Chests_Prize_Count", properties);
        } catch (Exception e) {
            Log.e("FirebaseEventsHelper", "sendEvent", e);
        }
    }
    /**
     * Click and shown share one event name and differ only by the "action" parameter; the daily
     * reward and Caller_Screen_Animation events all follow this pattern.
     */
    public void logDailyRewardNotificationClick() {
        Bundle properties = new Bundle();
        properties.putString("action", "click");
        logEvent("Daily_Reward_Notification", properties);
    }
    public void logDailyRewardNotificationShown() {
        Bundle properties = new Bundle();
        properties.putString("action", "show");
        logEvent("Daily_Reward_Notification", properties);
    }
    public void logDailyRewardMultipleChests() {
        Bundle properties = new Bundle();
        properties.putString("action", "Show_Daily_Reward_Dialog");
        logEvent("Daily_Reward_Multiple_Chests", properties);
    }


    public void logCallerAnimationEnabled() {
        Bundle properties = new Bundle();
        properties.putString("action", "enable");
        logEvent("Caller_Screen_Animation", properties);
    }
    public void logCallerAnimationShown() {
        Bundle properties = new Bundle();
        properties.putString("action", "show");
        logEvent("Caller_Screen_Animation", properties);
    }
    public void logCallerAnimationComeBackTomorrow() {
        Bundle properties = new Bundle();
        properties.putString("action", "Show_Come_Back_Tomorrow");
        logEvent("Caller_Screen_Animation", properties);
    }

    // wallpaper events
    public void logWlpUpdateStart() {
        logEvent("wlp_update_start", null);
    }

    public void logWlpUpdateSuccess() {
        logEvent("wlp_update_success", null);
    }

    // vfx events
    public void logVfxClickApply(String bg, String touch) {
        // Nothing is logged when both values are empty. Otherwise only the non-empty values are
        // added, e.g. bg "stars" with an empty touch logs Vfx_Click_Apply carrying only bg.
        boolean hasBg = StringUtils.isNotEmpty(bg);
        boolean hasTouch = StringUtils.isNotEmpty(touch);
        if (!hasBg && !hasTouch)
            return;
        Bundle properties = new Bundle();
        if (hasBg)
            properties.putString("bg", bg);
        if (hasTouch)
            properties.putString("touch", touch);
        logEvent("Vfx_Click_Apply", properties);
    }
    public void logVfxClickLocked(String vfxName) {
        Bundle properties = new Bundle();
        // vfxName is put into the bundle as given, with no emptiness check, unlike
        // logVfxClickApply.
        properties.putString("vfx_name", vfxName);
        logEvent("Vfx_Click_Locked", properties);
    }
    public void logVfxUnlocked(String vfxName) {
        Bundle properties = new Bundle();
        properties.putString("vfx_name", vfxName);
        logEvent("Vfx_Unlocked", properties);
    }

    public void logShowScreen(String shortname) {
        Bundle properties = new Bundle();
        properties.putString("shortname", shortname);
        // The Screen parameter is fixed to "screen_effects"; only shortname varies between calls.
        properties.putString("Screen", "screen_effects");
        logEvent("Show_Screen", properties);
    }
}
