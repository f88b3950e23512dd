/*
 * Every answer is read fresh on each call from the default preferences or the telephony service;
 * nothing is cached. getCountryCode is getCountry upper-cased, so both are empty together.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The user's consent state and country. The consent state is the one a consent platform leaves in
 * the default preferences under the IAB TCF keys: GDPR applies when IABTCF_gdprApplies is 1, and
 * consent is still required while no TC string has been stored.
 */
public class GDPRHelper {

    private static final String KEY_GDPR_APPLIES = "IABTCF_gdprApplies";
    private static final String KEY_TC_STRING = "IABTCF_TCString";

    public static boolean isPrivacyOptionsRequired(Context context) {
        // A missing key reads as 0, so GDPR counts as not applying until the consent platform has
        // written the flag.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_GDPR_APPLIES, 0) == 1;
    }

    public static boolean isConsentRequired(Context context) {
        // The && short-circuits: outside GDPR the TC string is never read and the answer is false.
        // Inside GDPR, a missing string reads as empty, so consent stays required.
        return isPrivacyOptionsRequired(context)
                && PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_TC_STRING, "").isEmpty();
    }

    /**
     * The network's country, else the SIM's, as the lower-case ISO code; "" when neither is known.
     */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String country = tm.getNetworkCountryIso();
        if (country == null || country.isEmpty()) {
            // An empty network value falls back to the SIM; for example, with no network country
            // and a SIM country of "DE", the result is "de".
            country = tm.getSimCountryIso();
        }
        return country == null ? "" : country.toLowerCase(Locale.US);
    }

    public static String getCountryCode(Context context) {
        return getCountry(context).toUpperCase(Locale.US);
    }
}
