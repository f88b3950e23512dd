/*
 * Holds a theme's string value. The value comes from either the theme package's Resources, through
 * getValue, or from a same-named entry in a resource map, through applyValue. addTo registers the
 * object in a ThemeResourceFile's strings list.
 */
package com.privolor.keyboard.model.theme;

import android.content.res.Resources;
import android.util.Log;

import java.util.HashMap;

public class StringThemeResource extends BaseThemeResource {

	private static final String TAG = "StringThemeResource";
	public String value;

	public StringThemeResource(String resourceName, String value) {
		super(resourceName);
		this.value = value;
	}

	public StringThemeResource(String resourceName) {
		super(resourceName);
	}

	@Override
	public void addTo(ThemeResourceFile resources) {
		resources.strings.add(this);

	}

	@Override
	public boolean applyValue(HashMap<String, BaseThemeResource> map) {
		BaseThemeResource baseThemeResource = map.get(resourceName);
		if (baseThemeResource instanceof StringThemeResource) {
			value = ((StringThemeResource) baseThemeResource).value;
			Log.d(TAG, "applyValue "+value+" for "+resourceName);
			return true;
		} else if (baseThemeResource!=null) {
			throw new RuntimeException("ups, same resource name but incorrect type " +
					resourceName + " baseThemeResource "+baseThemeResource.getClass());
		}

		return false;
	}

	@Override
	public String getResourceType() {
		return "string";
	}

	/**
	 * If the lookup throws NotFoundException, the error is logged and the previously held value,
	 * possibly null, is returned.
	 */
	public String getValue(Resources themePackageResources, String packageName) {
		try {
			this.value = themePackageResources.getString(readResourceId(themePackageResources, packageName));
			Log.d(TAG, "found string "+value);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return this.value;
	}
}
