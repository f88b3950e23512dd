/*
 * Groups a theme's color, string, integer and fraction resources with the package they belong to.
 * getMap flattens the four lists into a single map keyed by resource name, which applyValue
 * methods such as StringThemeResource's read from.
 */
package com.privolor.keyboard.model.theme;

import com.privolor.keyboard.theme.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeResourceFile {

	public String packageName, shortName;
	public List<ColorThemeResource> colors;
	public List<StringThemeResource> strings;
	public List<IntegerThemeResource> integers;
	public List<FractionThemeResource> fractions;


	/**
	 * Null lists are replaced with empty ones before use. On duplicate names the later list wins
	 * in the order colors, strings, integers, fractions; for example, a string named like a color
	 * replaces the color in the map.
	 */
	public HashMap<String, BaseThemeResource> getMap() {
		if (colors==null) colors = new ArrayList<>();
		if (strings==null) strings = new ArrayList<>();
		if (integers==null) integers = new ArrayList<>();
		if (fractions==null) fractions = new ArrayList<>();
		HashMap<String, BaseThemeResource> map = new HashMap<>();
		for (ColorThemeResource r : colors) {
			map.put(r.resourceName, r);
		}
		for (StringThemeResource r : strings) {
			map.put(r.resourceName, r);
		}
		for (IntegerThemeResource r : integers) {
			map.put(r.resourceName, r);
		}
		for (FractionThemeResource r : fractions) {
			map.put(r.resourceName, r);
		}

		return map;
	}

	/**
	 * Returns this so creation and initialization can be chained.
	 */
	public ThemeResourceFile init() {
		colors = new ArrayList<>();
		strings = new ArrayList<>();
		integers = new ArrayList<>();
		fractions = new ArrayList<>();
		return this;
	}

	/**
	 * A shortName with a dot is taken as a full package name, otherwise the prefix is added, e.g.
	 * "blue" becomes com.privolor.keyboard.theme.blue. Requires shortName to be set when packageName
	 * is empty.
	 */
	public String getPackageName() {
		// The derived name is stored in packageName. Later calls return it even if shortName
		// changes.
		if (StringUtils.isNullOrEmpty(packageName)) {
			if (shortName.contains(".")) packageName = shortName;
			else packageName = "com.privolor.keyboard.theme." + shortName;
		}
		return packageName;
	}
}
