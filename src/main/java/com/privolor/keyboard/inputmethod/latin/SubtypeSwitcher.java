/*
 * Gives the rest of the keyboard the current language subtype and locale, and decides whether the
 * space bar should name the language and whether the shortcut key shows. Every query asks the
 * system afresh and keeps no subtype of its own. When the system reports nothing, or init has not
 * run, the built-in en_US keyboard subtype stands in. init also sets up RichInputMethodManager,
 * which needsToDisplayLanguage relies on.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.privolor.keyboard.inputmethod.latin.utils.LocaleUtils;

import java.util.Locale;

/**
 * The keyboard's current subtype (language), from the system or the one this keyboard declares.
 */
public class SubtypeSwitcher {
    /**
     * One shared instance; its context stays null until init, and every query copes with that.
     */
    private static final SubtypeSwitcher sInstance = new SubtypeSwitcher();
    /** The subtype of res/xml/method.xml, for when the system reports none. */
    private static final InputMethodSubtype DEFAULT_SUBTYPE = new InputMethodSubtype.InputMethodSubtypeBuilder()
            .setSubtypeLocale("en_US").setSubtypeMode("keyboard").build();

    private Context mContext;

    public static SubtypeSwitcher getInstance() {
        return sInstance;
    }

    /**
     * This also initialises RichInputMethodManager, so calling this alone is enough for
     * needsToDisplayLanguage to work.
     */
    public static void init(final Context context) {
        sInstance.mContext = context;
        RichInputMethodManager.init(context);
    }

    public InputMethodSubtype getCurrentSubtype() {
        // With no context yet, the manager stays null and the default subtype is used below.
        final InputMethodManager imm = mContext == null ? null
                : (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        final InputMethodSubtype subtype = imm == null ? null : imm.getCurrentInputMethodSubtype();
        // The result is never null, so getCurrentSubtypeLocale can call getLocale without a check.
        return subtype != null ? subtype : DEFAULT_SUBTYPE;
    }

    public Locale getCurrentSubtypeLocale() {
        // For example, a subtype locale "en_US" becomes Locale("en", "US").
        return LocaleUtils.constructLocaleFromString(getCurrentSubtype().getLocale());
    }

    /** The special (shortcut) key is on when the system offers a shortcut input method. */
    public boolean isSpecialKeyEnabled() {
        final InputMethodManager imm = mContext == null ? null
                : (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no context or manager this answers false, so the shortcut key stays off.
        return imm != null && !imm.getShortcutInputMethodsAndSubtypes().isEmpty();
    }

    /** The space bar names the language when the user has more than one to switch between. */
    public boolean needsToDisplayLanguage(final InputMethodSubtype keyboardSubtype) {
        // Auxiliary subtypes count toward "more than one", and a null subtype, or one that is not
        // the current subtype, never shows the language.
        return keyboardSubtype != null && keyboardSubtype.equals(getCurrentSubtype())
                && RichInputMethodManager.getInstance().hasMultipleEnabledSubtypes(true);
    }
}
