package com.privolor.keyboard;

import com.privolor.keyboard.model.Theme;

import java.util.Comparator;

/**
 * Orders themes by the last dot segment of the package name, e.g. "com.privolor.blue" sorts by "blue".
 */
class ThemeSuffixComparator implements Comparator<Theme> {

    public ThemeSuffixComparator() { }

    @Override
    public int compare(Theme app1, Theme app2) {

        String appName =app1.packageName.substring(app1.packageName.lastIndexOf(".")+1);
        String otherAppName = app2.packageName.substring(app2.packageName.lastIndexOf(".")+1);
        return appName.compareTo(otherAppName);

    }

}
