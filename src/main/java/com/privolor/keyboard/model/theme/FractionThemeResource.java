/*
 * Holds a fraction resource as a float, read from Resources or copied by name from another
 * resource set; the last value is kept when a lookup fails.
 */
package com.privolor.keyboard.model.theme;

import android.content.res.Resources;

import java.util.HashMap;

public class FractionThemeResource extends BaseThemeResource {
    public float value;

    public FractionThemeResource(String resourceName) {
        super(resourceName);
    }

    @Override
    public void addTo(ThemeResourceFile themeResourceFile) {
        themeResourceFile.fractions.add(this);
    }

    @Override
    public String getResourceType() {
        return "fraction";
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> index) {
        BaseThemeResource resource = index.get(resourceName);
        if (resource instanceof FractionThemeResource) {
            value = ((FractionThemeResource) resource).value;
            return true;
        } else if (resource != null) {
            throw new RuntimeException("ups, same resource name but incorrect type " + resourceName + " baseThemeResource " + resource.getClass());
        }
        return false;
    }

    public float getValue(Resources res, String packageName) {
        try {
            // Base and parent base are both 1, so '50%' and '50%p' each give 0.5.
            value = res.getFraction(readResourceId(res, packageName), 1, 1);
        } catch (Resources.NotFoundException e) {
        }
        // A missing resource leaves value unchanged, which is 0 if it was never set.
        return value;
    }

    public float get() {
        // Returns the cached value without touching Resources.
        return value;
    }
}
