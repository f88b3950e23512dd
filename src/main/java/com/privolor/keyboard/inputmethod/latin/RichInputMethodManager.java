/*
 * Wraps the system's InputMethodManager in one shared instance so callers can find this app's own
 * input method and count its enabled subtypes. init must run before use. Until then the manager is
 * null, and the lookups answer null or false instead of failing.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * This keyboard's entry in the system's input method manager.
 */
public class RichInputMethodManager {
    private static final RichInputMethodManager sInstance = new RichInputMethodManager();

    private Context mContext;
    private InputMethodManager mImm;

    public static RichInputMethodManager getInstance() {
        return sInstance;
    }

    /**
     * Both fields are set here and nowhere else, so getInputMethodInfoOfThisIme and
     * hasMultipleEnabledSubtypes depend on this call having happened.
     */
    public static void init(final Context context) {
        sInstance.mContext = context;
        sInstance.mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** This app's input method as the system lists it, or null. */
    public InputMethodInfo getInputMethodInfoOfThisIme() {
        // Before init there is no manager to ask, so the lookup reports that nothing was found.
        if (mImm == null) {
            return null;
        }
        for (final InputMethodInfo imi : mImm.getInputMethodList()) {
            // The match is by package name, and the first entry from this package wins, so a
            // package with two input methods gets the first the system lists.
            if (imi.getPackageName().equals(mContext.getPackageName())) {
                return imi;
            }
        }
        return null;
    }

    public boolean hasMultipleEnabledSubtypes(final boolean shouldIncludeAuxiliarySubtypes) {
        final InputMethodInfo imi = getInputMethodInfoOfThisIme();
        // A non-null info means mImm was set, so the second call cannot meet a missing manager;
        // "multiple" means at least two enabled subtypes.
        return imi != null && mImm.getEnabledInputMethodSubtypeList(imi, shouldIncludeAuxiliarySubtypes).size() > 1;
    }
}
