/*
 * Turns a subtype's locale string into a Locale and names its language for display at three
 * lengths, with the first letter upper-cased.
 */
package com.privolor.keyboard.inputmethod.latin.utils;

import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/**
 * Names of a keyboard subtype's language for the space bar, in three lengths.
 */
public final class SubtypeLocaleUtils {
    private SubtypeLocaleUtils() {
    }

    /**
     * A null subtype or null locale string falls back to the device's default locale.
     */
    private static Locale locale(final InputMethodSubtype subtype) {
        final Locale locale = subtype == null ? null : LocaleUtils.constructLocaleFromString(subtype.getLocale());
        return locale != null ? locale : Locale.getDefault();
    }

    /** "English (United States)". */
    public static String getFullDisplayName(final InputMethodSubtype subtype) {
        final Locale locale = locale(subtype);
        // The name is written in the subtype's own language; for example, a French subtype gives
        // "français (France)", which becomes "Français (France)".
        return capitalize(locale.getDisplayName(locale), locale);
    }

    /** "English". */
    public static String getMiddleDisplayName(final InputMethodSubtype subtype) {
        final Locale locale = locale(subtype);
        return capitalize(locale.getDisplayLanguage(locale), locale);
    }

    /** "En". */
    public static String getShortDisplayName(final InputMethodSubtype subtype) {
        final Locale locale = locale(subtype);
        // This is the bare language code, so "en" becomes "En".
        return capitalize(locale.getLanguage(), locale);
    }

    private static String capitalize(final String s, final Locale locale) {
        // Only the first character is upper-cased, using the locale's own rules, and an empty name
        // is returned unchanged.
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(locale) + s.substring(1);
    }
}
