/*
 * Turns an AdMob paid-impression value into revenue events across Firebase Analytics, Facebook app
 * events and Singular, keeping persisted running totals. reportAdImpression delegates with
 * waterfall index -1. For positive values, the waterfall variant logs per-impression events,
 * checks three country-based high-LTV tiers against a stored lifetime total, and adds the
 * impression to that total. It then folds the impression into a separate accumulated-revenue sum
 * that is sent once it reaches 0.001. Both totals live in ThemeSettings, so they persist between
 * calls, and one-time flags stop high-LTV threshold events from repeating. Null or non-positive
 * values skip everything.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.privolor.keyboard.data.WaterfallCountryConfig;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.GDPRHelper;
import com.privolor.livewallpaper.util.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;

public final class AdRevenueManager {


    /**
     * Ad type labels passed as adUnitType. Only adTypeNative, combined with a waterfall index of 0
     * or more, takes the waterfall branch in logUserRevenueEvents.
     */
    public static String adTypeNative = "native";
    public static String adTypeInterstitial = "interstitial";
    public static String adTypeRewarded = "rewarded_video";
    public static String adTypeBanner = "banner";

    public static void reportAdImpression(Context context, AdValue adValue, ResponseInfo responseInfo, String adUnitId, String adUnitType) {
        // An index of -1 means no waterfall, which routes the multiplied revenue to the
        // "user_rev_impression_real_ad_no_waterf" event.
        reportAdImpressionWithWaterfall(context, adValue, responseInfo, adUnitId, adUnitType, -1);
    }

    /**
     * Same as reportAdImpression but also receives info about the waterfall index
     * of the impression
     */
    public static void reportAdImpressionWithWaterfall(Context context, AdValue adValue, ResponseInfo responseInfo, String adUnitId, String adUnitType, int waterfallIndex) {
        Log.d("AdRevenueManager", "onAdImpressionEvent");

        if (adValue != null && adValue.getValueMicros() > 0) {

            logUserRevenueEvents(context, adValue, adUnitType, waterfallIndex);

            // Read once before the tier checks, so all three tiers compare against the total as it
            // stood before this impression.
            float accumulatedHighLtv = ThemeSettings.getFirebaseAccumulatedHighLtv(context);

            // 1st tier

            String country = GDPRHelper.getCountryCode(context);
            // Each tier reads its threshold for the user's country from a different config map
            // key. The first tier also logs per-impression high-LTV events; the other two only
            // send their one-time event.
            float highLtvThreshold = AdConfigHelper.getHighLtvThreshold(country, "high_ltv_countries_map");
            logHighLtvRevenue(context, adValue, highLtvThreshold, accumulatedHighLtv);


            // 2nd tier
            highLtvThreshold = AdConfigHelper.getHighLtvThreshold(country, "high_ltv_2nd_countries_map");
            logTieredHighLtvRevenue(context, adValue, highLtvThreshold, accumulatedHighLtv, "2nd");

            // 3rd tier
            highLtvThreshold = AdConfigHelper.getHighLtvThreshold(country, "high_ltv_3rd_countries_map");
            // The increment below must stay after this call. If it ran earlier, the tier methods
            // would add this impression to a total that already contains it.
            logTieredHighLtvRevenue(context, adValue, highLtvThreshold, accumulatedHighLtv, "3rd");

            // Increment the highLtv
            accumulatedHighLtv += (float) adValue.getValueMicros() / 1_000_000f;
            //persist it
            ThemeSettings.setFirebaseAccumulatedHighLtv(context, accumulatedHighLtv);
            // Runs after the high-LTV bookkeeping and uses a separate stored total, so the two
            // running sums evolve independently.
            reportAccumulatedRevenue(context, adValue, responseInfo, adUnitId);
        } else {
            Log.d("AdRevenueManager", "invalid ad value");
        }

    }

    /**
     * Builds the Singular record from a float amount already in currency units, chaining the ad
     * unit id and the mediation adapter name.
     */
    private static void reportSingularRevenue(float revenue, String adValueCurrencyCode, ResponseInfo responseInfo, String adUnitId) {
        SingularAdData data = new SingularAdData("AdMob", adValueCurrencyCode, revenue);
        data.withAdUnitId(adUnitId).withNetworkName(responseInfo.getMediationAdapterClassName());
        Singular.adRevenue(data);
    }

    private static void reportAccumulatedRevenue(Context context, AdValue adValue, ResponseInfo responseInfo, String adUnitId) {

        double valueMicros = adValue.getValueMicros();
        // convert micros value to currency units
        double usdValue = valueMicros / 1_000_000d;

        // When this flag is on, Singular receives batched sums once the threshold is reached. When
        // it is off, Singular receives each impression individually at the end of this method.
        boolean adRevenueFlag = AdConfigHelper.isAccumulatedSingularRevenueEnabled();

        float ar = ThemeSettings.getAccumulatedAdRevenue(context);
        float sumAr = ar + (float) usdValue;
        final float threshold = 0.001f;

        // Example: a stored 0.0004 plus 0.0003 gives 0.0007, below 0.001, so it is only saved. A
        // following impression of 0.0005 makes 0.0012, which is reported, and the stored sum is
        // reset to 0.
        if (sumAr >= threshold) {
            String currencyCode = adValue.getCurrencyCode();
            // The Facebook purchase needs both a client token and the remote flag, while Singular
            // has its own check below. The sum resets even if neither is enabled.
            if (Utility.hasFacebookClientToken(context) && AdConfigHelper.isFacebookPurchaseEnabled()) {
                /*for FB purchase
                 */
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                logger.logPurchase(new BigDecimal(Float.toString(sumAr)), Currency.getInstance(currencyCode));
            }

            if (Utility.isSingularSdkEnabled(context) && adRevenueFlag) {
                reportSingularRevenue(sumAr, currencyCode, responseInfo, adUnitId);
            }
            // reset acc revenue
            sumAr = 0;
        }

        // in any case persist acc revenue
        ThemeSettings.setAccumulatedAdRevenue(context, sumAr);

        // Per-impression Singular path, taken only when batching is off, so Singular is fed either
        // batched sums or single impressions, never both.
        if (Utility.isSingularSdkEnabled(context) && !adRevenueFlag) {
            reportSingularRevenue((float) usdValue, adValue.getCurrencyCode(), responseInfo, adUnitId);
        }
    }

    /**
     * Log user revenue events on different analytics platforms. These events refer to single user
     * ad impressions revenue and are not applied to accumulated revenues
     */
    private static void logUserRevenueEvents(Context context, AdValue adValue, String adUnitType, int waterfallIndex) {
        double valueMicros = adValue.getValueMicros();
        // convert micros value to currency units
        double usdValue = valueMicros / 1_000_000d;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
        params.putDouble(FirebaseAnalytics.Param.VALUE, usdValue);
        // This plain, unmultiplied event is logged for every positive impression, whatever the ad
        // type.
        FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_real", params);


        // send the multiplied value
        AdConfigHelper.RoasMultiplierType roasType = AdConfigHelper.getRoasMultiplierType();
        double multiplier = AdConfigHelper.getRoasMultiplier();
        Bundle defaultEventBundle = new Bundle();

        double multipliedValue;
        // Example with usdValue 0.5 and multiplier 2: LINEAR gives 1.0, while any other type takes
        // the power formula, 2^0.5 - 1, about 0.414. Under the power formula a multiplier of 1
        // always yields 0.
        if (roasType == AdConfigHelper.RoasMultiplierType.LINEAR) {
            multipliedValue = usdValue * multiplier;
        } else {
            multipliedValue = Math.pow(multiplier, usdValue) - 1;
        }

        defaultEventBundle.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
        defaultEventBundle.putDouble(FirebaseAnalytics.Param.VALUE, multipliedValue);
        FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_real_multiplied", defaultEventBundle);

        // Native impressions with a known index get a per-index event and possibly a tag event.
        // Everything else, including native impressions with index -1, goes to the no-waterfall
        // event. All of these reuse the multiplied bundle.
        if (adUnitType.equals(AdRevenueManager.adTypeNative) && waterfallIndex > -1) {
            FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_real_w" + waterfallIndex, defaultEventBundle);

            // TROAS events
            WaterfallCountryConfig config = AdConfigHelper.getWaterfallCountryConfig();

            LinkedHashMap<String, ?> waterfalls = config.getEnabledWaterfallGroups();
            List<String> troasTags = config.getTroasTags();

            // get the name of the tag based on the index
            List<String> keys = new ArrayList<>(waterfalls.keySet());
            // The index is treated as a position in the enabled groups' key order, which
            // LinkedHashMap keeps as insertion order; for example, index 1 picks the second
            // enabled group's key.
            String waterfallTag = keys.get(waterfallIndex);

            // Only tags listed among the TROAS tags get their own event name.
            if (troasTags.contains(waterfallTag)) {
                FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_real_" + waterfallTag, defaultEventBundle);
            }

        } else {
            FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_real_ad_no_waterf", defaultEventBundle);
        }
    }

    private static void logHighLtvRevenue(Context context, AdValue adValue, float highLtvThreshold, float ar) {
        double valueMicros = adValue.getValueMicros();
        // convert micros value to currency units
        double usdValue = valueMicros / 1_000_000d;

        // Read before any logging, so once the persisted flag is set, the one-time
        // "user_rev_high_ltv" event is not sent again on later calls.
        boolean hasSentFirebaseHighLtvEvent = ThemeSettings.hasSentFirebaseHighLtvEventOnce(context);

        Bundle params = new Bundle();
        Bundle defaultEventBundle = new Bundle();

        params.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
        defaultEventBundle.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
        // The one-time event carries the threshold itself as its value, not the revenue.
        defaultEventBundle.putDouble(FirebaseAnalytics.Param.VALUE, highLtvThreshold);

        // Example with threshold 1.0: a stored 0.9 and an impression of 0.2 miss this branch but
        // hit the next one, logging 1.1. A stored 1.2 hits this branch and logs just the
        // impression's 0.2.
        if (ar >= highLtvThreshold) {
            params.putDouble(FirebaseAnalytics.Param.VALUE, usdValue);
            FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_high_ltv", params);
            if (!hasSentFirebaseHighLtvEvent) {
                FirebaseAnalytics.getInstance(context).logEvent("user_rev_high_ltv", defaultEventBundle);
                ThemeSettings.setHasSentFirebaseHighLtvEventOnce(context, true);
            }
        } else if (ar + usdValue >= highLtvThreshold) {
            // the current transaction pushed the user over the ltv threshold
            params.putDouble(FirebaseAnalytics.Param.VALUE, ar + (float) usdValue);
            FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_high_ltv", params);
            if (!hasSentFirebaseHighLtvEvent) {
                FirebaseAnalytics.getInstance(context).logEvent("user_rev_high_ltv", defaultEventBundle);
                ThemeSettings.setHasSentFirebaseHighLtvEventOnce(context, true);
            }
        }

        // else it's still a low LTV user
    }

    /**
     * Uses the same crossing test as the first tier, but with a flag per tier string. So "2nd" and
     * "3rd" each send "user_rev_high_ltv_" plus the tier once, with the threshold as the value,
     * and no per-impression event is logged.
     */
    private static void logTieredHighLtvRevenue(Context context, AdValue adValue, float highLtvThreshold, float accumulatedRevenue, String tier) {
        double valueMicros = adValue.getValueMicros();
        // convert micros value to currency units
        double usdValue = valueMicros / 1_000_000d;

        boolean hasSentFirebaseHighLtvEvent = ThemeSettings.hasSentFirebaseHighLtvEventOnceFor(context, tier);

        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
        params.putDouble(FirebaseAnalytics.Param.VALUE, highLtvThreshold);

        if (accumulatedRevenue >= highLtvThreshold || accumulatedRevenue + usdValue >= highLtvThreshold) {
            if (!hasSentFirebaseHighLtvEvent) {
                FirebaseAnalytics.getInstance(context).logEvent("user_rev_high_ltv_" + tier, params);
                ThemeSettings.setHasSentFirebaseHighLtvEventOnceFor(context, tier, true);
            }
        }
    }
}
