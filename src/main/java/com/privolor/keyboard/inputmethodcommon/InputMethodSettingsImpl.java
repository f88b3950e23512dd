/*
 * Builds and refreshes one preference entry listing the enabled subtypes of this app's own input
 * method. init finds the input method whose package matches the context and adds the entry only
 * when that method declares more than one subtype, then fills it in. Later calls to setTitleId,
 * setSummaryId and updatePreference rewrite the title, summary and icon on that same entry. Until
 * init has added the entry, every update does nothing.
 */
package com.privolor.keyboard.inputmethodcommon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;

class InputMethodSettingsImpl implements InputMethodSettingsInterface {
    private Preference preference;
    private InputMethodManager inputMethodManager;
    private Context context;
    private InputMethodInfo inputMethodInfo;
    private CharSequence summary;
    private int summaryId;
    private int titleId;
    private Drawable icon;
    private int iconId;

    /**
     * Joins the display names of the enabled subtypes with ", ", so two subtypes give "English
     * (US), French". Returns null if any argument is missing and an empty string when no subtype
     * is enabled.
     */
    private static String getEnabledSubtypesLabel(
            Context context, InputMethodManager inputMethodManager, InputMethodInfo inputMethodInfo) {
        if (context == null || inputMethodManager == null || inputMethodInfo == null) return null;

        final List<InputMethodSubtype> enabledSubtypes = inputMethodManager.
                getEnabledInputMethodSubtypeList(inputMethodInfo, true);
        final StringBuilder sb = new StringBuilder();
        final int N = enabledSubtypes.size();
        for (int i = 0; i < N; ++i) {
            InputMethodSubtype subtype = enabledSubtypes.get(i);
            if (sb.length() > 0) {
                sb.append(", ");
            }
            final CharSequence label = subtype.getDisplayName(
                    context, inputMethodInfo.getPackageName(),
                    inputMethodInfo.getServiceInfo().applicationInfo);
            sb.append(label);
        }

        return sb.toString();
    }

    /**
     * Returns the first listed input method whose package equals the app's own package, or null if
     * the app's input method is not listed.
     */
    private static InputMethodInfo findCurrentInputMethod(final Context context,
                                                          final InputMethodManager imm) {
        final List<InputMethodInfo> inputMethods = imm.getInputMethodList();
        for (int i = 0; i < inputMethods.size(); i++) {
            if (inputMethods.get(i).getPackageName().equals(context.getPackageName())) {
                return inputMethods.get(i);
            }
        }
        return null;
    }

    public boolean init(Context context, PreferenceScreen preferenceScreen) {
        this.context = context;
        inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodInfo = findCurrentInputMethod(context, inputMethodManager);

        // Only refresh when the input method has more than one subtype.
        if (inputMethodInfo != null && inputMethodInfo.getSubtypeCount() > 1) {
            preference = new Preference(context);
            preferenceScreen.addPreference(preference);
            updatePreference();
            return true;
        }
        return false;
    }

    public void setSummaryId(final int summaryId) {
        this.summaryId = summaryId;
        updatePreference();
    }

    public void setTitleId(final int titleId) {
        this.titleId = titleId;
        updatePreference();
    }

    public void updatePreference() {
        // Stays null before init runs, and also when init found too few subtypes.
        if (preference == null) return;
        // A non-zero title resource takes priority over the stored text title.
        if (titleId != 0) {
            preference.setTitle(titleId);
        } else if (!TextUtils.isEmpty(summary)) {
            preference.setTitle(summary);
        }
        String entry = getEnabledSubtypesLabel(context, inputMethodManager, inputMethodInfo);
        // An empty label keeps whatever summary the entry already shows.
        if (!TextUtils.isEmpty(entry)){
            preference.setSummary(entry);
        }
        if (iconId != 0) {
            preference.setIcon(iconId);
        } else if (icon != null) {
            preference.setIcon(icon);
        }
    }
}
