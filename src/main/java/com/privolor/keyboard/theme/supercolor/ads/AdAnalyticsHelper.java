/*
 * Sends ad events and paid-impression revenue to Firebase Analytics, the Facebook app events
 * logger and Singular. The static reportPaidImpression path needs no instance: it reports revenue
 * to Singular first, then, for positive values, logs raw and currency-unit Firebase events plus a
 * Facebook purchase and custom event. Instance methods cover show and click events per ad format.
 * Most public or package-level log methods delegate to a private send method that builds a Bundle
 * and logs one Firebase event, then add a Singular event when the flag read in the constructor is
 * set. The static adTag, when non-null, adds tagged copies of the revenue events for every caller.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.util.AppState;
import com.privolor.livewallpaper.util.Utility;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Analytics for ads
 */
public class AdAnalyticsHelper {
    /**
     * Shared by all instances and by the static revenue path. When null, the tagged
     * "paid_ad_impression_" and "troas_" events are skipped; otherwise its value is appended
     * verbatim to those event names.
     */
    public static String adTag;
    private String colorName;
    private FirebaseAnalytics analytics;
    private boolean singularEnabled;


    /**
     * Reads the theme color and the Singular flag once. These fields are never reassigned, so
     * later changes to either setting are not seen by this instance.
     */
    public AdAnalyticsHelper(Context c) {
        analytics = FirebaseAnalytics.getInstance(c);
        colorName = ThemeSettings.getColor(c);
        singularEnabled = Utility.isSingularSdkEnabled(c);
    }

    /**
     * Report paid impression revenue to different analytics
     */
    public static void reportPaidImpression(Context c, AdValue adValue, ResponseInfo responseInfo, String adUnitId) {
        Log.d("AdAnalyticsHelper", "onAdImpressionEvent");

        // Runs before the value check, so Singular receives every impression, including ones with
        // zero or negative micros. It is called whether or not Singular is enabled, since this
        // static path has no access to the instance flag.
        reportSingularAdRevenue(adValue, responseInfo, adUnitId);

        // Stops here for zero or negative values, so none of the Firebase or Facebook events below
        // are logged for them.
        if (adValue.getValueMicros() <= 0) {
            Log.d("AdAnalyticsHelper", "ad value invalid");
            return;
        }

        // report to Firebase by default
        Bundle bundle1 = new Bundle();
        bundle1.putLong("valuemicros", adValue.getValueMicros());
        bundle1.putString("currency", adValue.getCurrencyCode());
        bundle1.putString("precision", String.valueOf(adValue.getPrecisionType()));
        bundle1.putString("adunitid", adUnitId);

        if (responseInfo != null) {
            bundle1.putString("network", responseInfo.getMediationAdapterClassName());
        }
        // The same bundle is reused for the tagged event below, so both events carry identical
        // parameters.
        FirebaseAnalytics.getInstance(c).logEvent("paid_ad_impression", bundle1);

        if (AdAnalyticsHelper.adTag != null) {
            FirebaseAnalytics.getInstance(c).logEvent("paid_ad_impression_" + AdAnalyticsHelper.adTag, bundle1);
        }
        // AdValue reports micros, so 2500 micros becomes 0.0025 in the ad's own currency code,
        // which is not necessarily dollars.
        double dollars = adValue.getValueMicros() / 1_000_000d;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
        params.putDouble(FirebaseAnalytics.Param.VALUE, dollars);
        FirebaseAnalytics.getInstance(c).logEvent("user_rev_impression_real", params);

        if (AdAnalyticsHelper.adTag != null) {
            FirebaseAnalytics.getInstance(c).logEvent("troas_" + AdAnalyticsHelper.adTag + "_user_rev_impression_real", params);
        }

        /*for FB purchase
         */
        AppEventsLogger logger = AppEventsLogger.newLogger(c);
        // Building the BigDecimal from the decimal string keeps 0.0025 as exactly 0.0025 rather
        // than the long binary expansion the double constructor would produce.
        logger.logPurchase(new BigDecimal(Double.toString(dollars)), Currency.getInstance(adValue.getCurrencyCode()));
        Bundle example = new Bundle();

        example.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, adValue.getCurrencyCode());
        // Sent for every positive impression alongside the purchase above, carrying the same
        // amount as the event's value with only the currency as a parameter.
        logger.logEvent("user_rev_impression", dollars, example);
    }

    /**
     * Converts micros to currency units and sends them to Singular under the "AdMob" network
     * label. The mediation adapter class name is added only when response info is present.
     */
    private static void reportSingularAdRevenue(AdValue adValue, ResponseInfo responseInfo, String adUnitId) {
        // convert micros value to currency units
        double usdValue = adValue.getValueMicros() / 1_000_000d;
        SingularAdData data = new SingularAdData("AdMob", adValue.getCurrencyCode(), usdValue);
        data.withAdUnitId(adUnitId);
        if (responseInfo != null) {
            data.withNetworkName(responseInfo.getMediationAdapterClassName());
        }
        Singular.adRevenue(data);
    }

    // Sending events

    private void sendNativeClickEvent(String color, int clicks, String position) {
        // Each private send method wraps its work in a try. Any exception while building or
        // logging the event is written to the log and never thrown to the caller.
        try {
            // A color that StringUtils treats as empty is replaced with "nocolor", so the event's
            // color parameter is never blank.
            if (StringUtils.isEmpty(color)) {
                color = "nocolor";
            }
            Bundle params = new Bundle();
            params.putString("color", color);
            params.putInt("count", clicks);
            params.putString("place", position);

            analytics.logEvent("click_admob_native", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendEvent", e);
        }
    }

    private void sendInterstitialClickEvent(String activity, String adCat) {
        try {
            Bundle params = new Bundle();
            params.putString("action", activity);
            params.putString("place", adCat);
            analytics.logEvent("click_admob_interstitial", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendEventAdmobInterstitialClick", e);
        }
    }

    private void sendInterstitialShowEvent(String activity, String adCat) {
        try {
            Bundle params = new Bundle();
            params.putString("action", activity);
            params.putString("place", adCat);
            analytics.logEvent("show_admob_interstitial", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendEventAdmobInterstitialShow", e);
        }
    }

    private void sendNativeShowEvent(String color, String position) {
        try {
            if (StringUtils.isEmpty(color)) {
                color = "nocolor";
            }
            Bundle params = new Bundle();
            params.putString("color", color);
            params.putString("place", position);

            analytics.logEvent("show_admob_native", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendEventAdmobNativeShow", e);
        }
    }

    private void sendRewardedClickEvent(String adCat) {
        try {
            Bundle params = new Bundle();
            params.putString("place", adCat);
            analytics.logEvent("click_admob_rewarded", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendEventAdmobRewardedClick", e);
        }
    }

    private void sendRewardedShowEvent(String adCat) {
        try {
            Bundle params = new Bundle();
            params.putString("place", adCat);
            analytics.logEvent("show_admob_rewarded", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendEventAdmobRewardedShow", e);
        }
    }


    /**
     * Generic single-parameter event, used by logActivityStateOnInterstitialShow and
     * onNativeClick.
     */
    private void sendStringEvent(String eventName, String key, String value) {
        try {
            Bundle params = new Bundle();
            params.putString(key, value);
            analytics.logEvent(eventName, params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendEvent", e);
        }
    }


    /**
     * log the activity state during admob interstitial so it can be called from any acitivty safely
     * will not log if activity is resumed
     */
    void logActivityStateOnInterstitialShow() {
        try {
            AppState.ActivityState currActivityState = AppState.getInstance().activityState;
            // Nothing is logged when no state has been recorded yet or the activity is resumed.
            // The event therefore only records interstitials shown while the activity is in some
            // other state, sent under that state's enum name.
            if (currActivityState == null) return;
            if (currActivityState.isResumed()) return;
            sendStringEvent("app_state_on_interstitial_show", "state", currActivityState.name());
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "activityStateOnAdmobInterstitialShow", e);
        }
    }

    /**
     * Call stub for BANNER ADS
     */

    public void logBannerClick(String location) {
        // Banner events go only to Firebase; unlike the other ad formats, no Singular event is
        // sent for banners.
        try {
            Bundle params = new Bundle();
            params.putString("place", location);
            analytics.logEvent("click_admob_banner", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "onAdmobBannerClick", e);
        }
    }

    public void logBannerShow(String location) {
        try {
            Bundle params = new Bundle();
            params.putString("place", location);
            analytics.logEvent("show_admob_banner", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "onAdmobBannerShow", e);
        }
    }


    /**
     * Call stubs for INTERSTITIAL ADS
     */
    void logInterstitialClick(String context, String location) {
        // The Firebase event is logged first, then the Singular event only when the constructor
        // found Singular enabled. The interstitial-show, native and rewarded methods follow the
        // same pattern.
        sendInterstitialClickEvent(context, location);
        if (singularEnabled) {
            Singular.event("Interstitial_Click");
        }
    }


    void logInterstitialShow(String context, String location) {
        sendInterstitialShowEvent(context, location);
        if (singularEnabled) {
            Singular.event("Interstitial_Show");
        }
    }

    /**
     * Call stub for NATIVE ADS
     */
    public void onNativeClick(int maxPossibleScrolls, String location) {
        // Uses the color captured in the constructor, not the current setting, and sends
        // maxPossibleScrolls as the "count" parameter.
        sendNativeClickEvent(colorName, maxPossibleScrolls, location);
        // Only an exact value of 4 triggers the extra event, which is logged with fb_level "4"
        // through the generic string sender.
        if (4 == maxPossibleScrolls) {
            sendStringEvent("fb_mobile_level_achieved", "fb_level", String.valueOf(4));
        }

        if (singularEnabled) {
            Singular.event("Native_Click");
        }

    }

    public void onNativeShow(String location) {
        sendNativeShowEvent(colorName, location);
        if (singularEnabled) {
            Singular.event("Native_Show");
        }


    }

    /**
     * Call stubs for REWARDED ADS
     *
     * @param location of ad
     */

    void logRewardedClick(String location) {
        sendRewardedClickEvent(location);
        if (singularEnabled) {
            Singular.event("Rewarded_Click");
        }
    }

    void logRewardedShow(String location) {
        sendRewardedShowEvent(location);
        if (singularEnabled) {
            Singular.event("Rewarded_Show");
        }
    }

    /**
     * Custom events that happen after the ad click
     */

    /**
     * report an event along with how much time was spent after the ad click
     *
     * @param adClickedContext    name of the context where the ad was clicked
     * @param previousAdSessionMs elapsed time
     * @param overallClicks       global ad clicks count
     */
    public void sendElapsedTimeSinceAdClick(String adClickedContext, long previousAdSessionMs, int overallClicks) {
        // Sends the three arguments as "name", "duration" and "clicks_total" on a single
        // "ad_time_spent" event. The duration is passed through unchanged.
        try {
            Bundle params = new Bundle();
            params.putString("name", adClickedContext);
            params.putLong("duration", previousAdSessionMs);
            params.putInt("clicks_total", overallClicks);
            analytics.logEvent("ad_time_spent", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendElapsedTimeSinceAdClick", e);
        }
    }

}
