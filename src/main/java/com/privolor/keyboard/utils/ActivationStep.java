/*
 * Works out how far setup has got for the keyboard whose package is
 * ConstantHelper.keyboardPackage. It returns STEP1 when that keyboard is not among the enabled
 * input methods, STEP2 when it is enabled but not the default, STEP3 when it is the default, and
 * STEP_INVALID for a null context. The boolean helpers all derive from getStep or from a
 * first-time-activation flag kept in default shared preferences. The nested classes are plain
 * value holders with no behaviour.
 */
package com.privolor.keyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public enum ActivationStep {
	STEP1,
	STEP2,
	STEP3,
	STEP_INVALID;

	private static final String KEY_FIRST_TIME_ACTIVATION = "key_first_time_activation";

	public static ActivationStep getStep(Context context) {
		if (context == null) {
			return STEP_INVALID;		
		}
		// The secure setting holds a component name such as "com.example.ime/.ImeService"; cutting
		// at the first slash leaves the package, "com.example.ime".
		String keyboard = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		// The raw value is recorded as a crash key before null is replaced by an empty string,
		// which matches no package and so cannot yield STEP3.
		FirebaseCrashlytics.getInstance().setCustomKey("default_input_method", keyboard);
		if (keyboard == null) {
			keyboard = "";
		}
		int index = keyboard.indexOf("/");
		// With no slash, or a slash at position 0, the string is left whole.
		if (index > 0) {
			keyboard = keyboard.substring(0, index);
		}

		if (isWaveKeyboardAvailable(context)) {
			if (keyboard.equals(ConstantHelper.keyboardPackage)) {
				return STEP3;
			} else {
				return STEP2;
			}
		}
		return STEP1;
	}

	public static boolean isFirstTimeActivationComplete(Context context) {
		// Reads false until setFirstTimeActivationComplete has stored true.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_FIRST_TIME_ACTIVATION, false);
	}

	public static boolean isWaveKeyboardActivated(Context context) {
		ActivationStep step = ActivationStep.getStep(context);
		return ActivationStep.STEP3.equals(step);
	}

	public static boolean isWaveKeyboardAvailable(Context context) {
		if (context == null) {
			return false;
		}
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> enabledInputMethodList = manager.getEnabledInputMethodList();
		for (int i = 0; i < enabledInputMethodList.size(); i++) {
			InputMethodInfo inputMethodInfo = enabledInputMethodList.get(i);
			if (ConstantHelper.keyboardPackage.equals(inputMethodInfo.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWaveKeyboardEnabled(Context context) {
		ActivationStep step = ActivationStep.getStep(context);
		// True for STEP2 and STEP3, that is, enabled whether or not it is the default.
		return !ActivationStep.STEP1.equals(step) && !ActivationStep.STEP_INVALID.equals(step);
	}

	public static void setFirstTimeActivationComplete(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		settings.edit().putBoolean(KEY_FIRST_TIME_ACTIVATION, true).apply();
	}

	public static class InputMethodChanged {
	}

	public static class NavigateToUnlockApplyTheme {
		public String themeName;

		public NavigateToUnlockApplyTheme(String themeName) {
			this.themeName = themeName;
		}
	}

	public static class SwitchTheme {
		public String themeName;

		public SwitchTheme(String themeName) {
			this.themeName = themeName;
		}
	}
}
