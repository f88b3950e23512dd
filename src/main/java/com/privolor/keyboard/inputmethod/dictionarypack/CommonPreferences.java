/*
 * Keeps the dictionary pack's shared data in two places. Static lists live in memory for the whole
 * process, and a private preferences file keeps the selected locale, the selected dictionary and
 * the word list being downloaded. Writes use apply, which returns at once and saves to disk in the
 * background. The locale helpers turn locale strings such as "en_US" into a language code and its
 * own name, and fall back to the device language when no locale is selected.
 */
package com.privolor.keyboard.inputmethod.dictionarypack;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The dictionary pack's shared state: the installed word lists, the enabled dictionaries, the
 * keyboard languages, and the selected dictionary and locale in the common preferences.
 */
public final class CommonPreferences {
    private static final String COMMON_PREFERENCES_NAME = "LatinImeDictPrefs";
    private static final String SELECTED_LOCALE = "selected_locale";
    private static final String SELECTED_DICTIONARY = "selected_dictionary";
    private static final String DOWNLOADING_WORDLIST = "downloading_wordlist";
    /** "zz" stands for no language. */
    private static final String NO_LANGUAGE = "zz";

    /**
     * These lists are process-wide and mutable, are shared by every caller, and are neither saved
     * nor locked here.
     */
    public static final List<WordListPreference> wordLists = new ArrayList<>();
    public static final List<WordListPreference> enabledDictionaries = new ArrayList<>();
    public static final List<String> languages = new ArrayList<>();

    private CommonPreferences() {
    }

    public static SharedPreferences getCommonPreferences(final Context context) {
        // Every caller opens the same named file, so the keys above are shared across the whole
        // pack.
        return context.getSharedPreferences(COMMON_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getSelectedLocale(final SharedPreferences pref) {
        // This is null until a locale has been selected.
        return pref.getString(SELECTED_LOCALE, null);
    }

    public static void setSelectedLocale(final SharedPreferences pref, final String locale) {
        pref.edit().putString(SELECTED_LOCALE, locale).apply();
    }

    /** The title of the dictionary chosen on the input languages screen. */
    public static String getSelectedDictionary(final SharedPreferences pref) {
        return pref.getString(SELECTED_DICTIONARY, null);
    }

    public static void setSelectedDictionary(final SharedPreferences pref, final String title) {
        pref.edit().putString(SELECTED_DICTIONARY, title).apply();
    }

    /** The id of the word list whose download is shown. */
    public static void setDownloadingWordlist(final SharedPreferences pref, final String wordlistId) {
        pref.edit().putString(DOWNLOADING_WORDLIST, wordlistId).apply();
    }

    /** The selected locale, else the device language. */
    public static String getCurrentLanguage(final Context context) {
        final String selected = getSelectedLocale(getCommonPreferences(context));
        // The default locale's string, such as "de_DE", is used as it is.
        return selected != null ? selected : Locale.getDefault().toString();
    }

    /** The language part of a locale string ("en" of "en_US"). */
    public static String getLanguageCode(final String locale) {
        // Null or empty input maps to NO_LANGUAGE instead of reaching indexOf.
        if (locale == null || locale.isEmpty()) {
            return NO_LANGUAGE;
        }
        final int underscore = locale.indexOf('_');
        // A string without an underscore is taken whole: "fr" gives "fr", while "en_US" gives
        // "en".
        return underscore < 0 ? locale : locale.substring(0, underscore);
    }

    /** The language's name in itself, with a capital, e.g. "English" or "Deutsch". */
    public static String getLanguageName(final String locale) {
        final Locale l = new Locale(getLanguageCode(locale));
        // The name is given in the language itself, so "de" gives "Deutsch" whatever the device
        // language is.
        final String name = l.getDisplayLanguage(l);
        // Only the first character is upper-cased, by the language's own case rules. An empty name
        // is returned as it is, because substring(0, 1) would fail on it.
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(l) + name.substring(1);
    }
}
