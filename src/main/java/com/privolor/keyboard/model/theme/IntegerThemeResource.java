/*
 * Holds an integer resource, filled either from Resources by id or copied from a same-named
 * integer entry of another resource set; the boolean resource builds on this class.
 */
package com.privolor.keyboard.model.theme;

import android.content.res.Resources;
import android.util.Log;

import java.util.HashMap;

public class IntegerThemeResource extends BaseThemeResource {
    public int value;
    private static final String TAG = "IntegerThemeResource";

    public IntegerThemeResource(String resourceName) {
        super(resourceName);
    }

    @Override
    public void addTo(ThemeResourceFile themeResourceFile) {
        themeResourceFile.integers.add(this);
    }

    @Override
    public String getResourceType() {
        return "integer";
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> index) {
        BaseThemeResource resource = index.get(resourceName);
        // instanceof also accepts the boolean subclass, so boolean and integer entries copy into
        // each other.
        if (resource instanceof IntegerThemeResource) {
            value = ((IntegerThemeResource) resource).value;
            return true;
        } else if (resource != null) {
            throw new RuntimeException("ups, same resource name but incorrect type " + resourceName + " baseThemeResource " + resource.getClass());
        }
        return false;
    }

    public int getValue(Resources res, String packageName) {
        try {
            // An unresolved id of 0 makes getInteger throw NotFoundException, which is logged and
            // leaves the previous value in place.
            value = res.getInteger(readResourceId(res, packageName));
            if (DEBUG) Log.d(TAG, "found integer " + value);
        } catch (Resources.NotFoundException e) {
            if (DEBUG) Log.e(TAG, e.getMessage());
        }
        return value;
    }
}
