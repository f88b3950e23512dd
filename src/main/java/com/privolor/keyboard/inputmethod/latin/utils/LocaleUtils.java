/*
 * Builds Locale objects from strings split on underscores, and scores how closely two such strings
 * match on language and country. It also turns a score into a sort key.
 */
package com.privolor.keyboard.inputmethod.latin.utils;

import java.util.Locale;

/**
 * Locales from strings such as "en_US", and how closely two of them match.
 */
public final class LocaleUtils {
    /**
     * The levels rise with closeness, so a larger number is a better match.
     */
    public static final int LOCALE_NO_MATCH = 0;
    public static final int LOCALE_LANGUAGE_MATCH = 10;
    public static final int LOCALE_LANGUAGE_AND_COUNTRY_MATCH = 20;
    public static final int LOCALE_FULL_MATCH = 30;

    private LocaleUtils() {
    }

    public static Locale constructLocaleFromString(final String localeStr) {
        if (localeStr == null) {
            return null;
        }
        // The limit of 3 keeps a variant containing underscores whole: "a_b_c_d" gives language
        // "a", country "b" and variant "c_d".
        final String[] parts = localeStr.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        return parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }

    /** How much of the reference locale ("en_US") the tested one ("en") matches. */
    public static int getMatchLevel(final String referenceLocale, final String testedLocale) {
        if (referenceLocale == null || testedLocale == null) {
            return LOCALE_NO_MATCH;
        }
        // Equal strings match fully, including any variant.
        if (referenceLocale.equals(testedLocale)) {
            return LOCALE_FULL_MATCH;
        }
        final String[] reference = referenceLocale.split("_", 3);
        final String[] tested = testedLocale.split("_", 3);
        // The language parts are compared exactly and case-sensitively, so "en" and "EN" do not
        // match.
        if (!reference[0].equals(tested[0])) {
            return LOCALE_NO_MATCH;
        }
        // "en_US" against "en_US_x" matches on language and country; "en_US" against "en" matches
        // only on language.
        if (reference.length > 1 && tested.length > 1 && reference[1].equals(tested[1])) {
            return LOCALE_LANGUAGE_AND_COUNTRY_MATCH;
        }
        return LOCALE_LANGUAGE_MATCH;
    }

    /** A string that sorts the better matches first. */
    public static String matchLevelToString(final int level) {
        // FULL (30) gives "10", language and country (20) gives "20", language (10) gives "30" and
        // no match (0) gives "40". All are two digits, so string order puts the better matches
        // first.
        return String.valueOf(LOCALE_FULL_MATCH - level + 10);
    }
}
