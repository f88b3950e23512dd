/*
 * Base of the theme resources: each one is a resource name with a numeric id resolved later, and
 * subclasses supply the resource type and how a value is copied by name from another set. Ids come
 * either from a name-to-id map through applyResourceId, which leaves the id unchanged for absent
 * names, or from Resources through readResourceId.
 */
package com.privolor.keyboard.model.theme;

import android.content.res.Resources;
import android.util.Log;

import com.privolor.data.CustomResFileName;

import java.util.HashMap;

public abstract class BaseThemeResource implements CustomResFileName {
    private static final String TAG = "BaseThemeResource";
    public static final boolean DEBUG = true;

    public String resourceName;
    /**
     * Transient fields are skipped by serialization; an id of 0 means unresolved, and
     * readResourceId repeats the lookup on each call until it gets a non-zero id.
     */
    public transient int resourceId;
    public transient String packageName;

    public BaseThemeResource(String resourceName) {
        this.resourceName = resourceName;
    }

    public void applyResourceId(HashMap<String, Integer> index) {
        if (index.containsKey(resourceName)) {
            resourceId = index.get(resourceName);
            if (DEBUG) Log.d(TAG, "applyResourceId for " + resourceName + " is " + resourceId);
        }
    }

    public abstract String getResourceType();

    abstract public boolean applyValue(HashMap<String, BaseThemeResource> indey);

    public int readResourceId(Resources res, String packageName) {
        if (resourceId == 0)
            resourceId = res.getIdentifier(resourceName, getResourceType(), packageName);
        return resourceId;
    }

    public void addTo(ThemeResourceFile themeResourceFile) {
    }

    public void release() {
    }
}
