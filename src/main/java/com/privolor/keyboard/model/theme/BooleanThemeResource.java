/*
 * Reads an integer resource and exposes it as a boolean, registered with the integer resources and
 * looked up with the integer type.
 */
package com.privolor.keyboard.model.theme;

import android.content.res.Resources;

public class BooleanThemeResource extends IntegerThemeResource {

    private static final String TAG = "IntegerThemeResource";
    public transient boolean is;

    public BooleanThemeResource(String resourceName) {
        super(resourceName);
    }

    @Override
    public void addTo(ThemeResourceFile themeResourceFile) {
        themeResourceFile.integers.add(this);
    }

    public boolean getBoolean(Resources res, String packageName) {
        is = (getValue(res, packageName)) != 0;
        return is;
    }
}
