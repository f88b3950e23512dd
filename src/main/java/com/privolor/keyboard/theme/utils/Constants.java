/*
 * Holds shared string values; the keyboard package is taken from ConstantHelper, and the private
 * constructors keep both classes from being instantiated.
 */
package com.privolor.keyboard.theme.utils;

import com.privolor.keyboard.utils.ConstantHelper;

/**
 * Package names and analytics screen names that several keyboard classes share.
 */
public final class Constants {
    /** The package of the keyboard app. */
    public static final String KEYBOARD_PACKAGE_NAME = ConstantHelper.keyboardPackage;
    /** Part of the package name of the partner game whose install is reported. */
    public static final String jellyBearCrushPackage = "jellybearcrush";

    private Constants() {
    }

    /** Screen names for analytics events. */
    public static final class ScreenAnalytics {
        /**
         * Changing one of these strings changes what every caller reports for that screen.
         */
        public static final String FAVORITES_BAR = "favorites_bar";
        public static final String QUICK_OPTIONS_BAR = "quick_options_bar";
        public static final String GIPHY_ITEM = "giphy_item";
        public static final String GIPHY_SEARCH = "giphy_search";

        private ScreenAnalytics() {
        }
    }
}
