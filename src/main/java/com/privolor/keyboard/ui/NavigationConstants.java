package com.privolor.keyboard.ui;

/**
 * Application-wide navigation constants
 */
public class NavigationConstants {

    /**
     * Application-wide theme selection constants
     */
    public static final class ThemeSelection {

    }
}
