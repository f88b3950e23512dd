/*
 * Loads a theme resource stored as JSON into a typed object, either from a raw resource in a theme
 * package's Resources or from a file picked from a map by resource name. Both public load methods
 * delegate to a private doLocalLoad overload. That overload looks up the concrete class for
 * resourceName in a static table, creates it reflectively and passes it the JSON text. The last
 * loadFromJson argument is false for package resources and true for files. Any exception is
 * printed and leaves data null, so get returns null until a load succeeds.
 */
package com.privolor.keyboard.model.theme;

import android.content.res.Resources;
import android.util.Log;

import com.privolor.keyboard.utils.IOUtils;
import com.privolor.keyboard.woke.LoadedFromJson;
import com.privolor.keyboard.woke.WokeConfig;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class JsonThemeResource<T extends LoadedFromJson> extends BaseThemeResource {

	private static final String TAG = "JsonThemeResource";
	/**
	 * Set only by the doLocalLoad overloads; transient keeps the parsed object out of Java
	 * serialization.
	 */
	private transient T data;

	/**
	 * Maps a resource name to the class created for it; with a name missing here, get returns null
	 * and newInstance throws, which load turns into data null.
	 */
	private static final HashMap<String, Class> RESNAME22CLASS_DICT = new HashMap<String, Class>() {{
		put("woke_config", WokeConfig.class);
	}};

	public JsonThemeResource(String resourceName) {
		super(resourceName);
	}

	@Override public boolean applyValue(HashMap<String, BaseThemeResource> map) {
		return false;
	}

	public T get() {
		return data;
	}

	@Override
	public String getResourceType() {
		return "raw";
	}

	private void doLocalLoad(Resources themePackageResources, String packageName) throws Exception {
		int resourceId = readResourceId(themePackageResources, packageName);
		// An id of 0 means the package has no such raw resource.
		if (resourceId==0) {
			data = null;
			return;
		}

		InputStream is = themePackageResources.openRawResource(resourceId);
		String src = IOUtils.readStreamAsString(is);
		data = (T) RESNAME22CLASS_DICT.get(resourceName).newInstance();
		data.loadFromJson(src, packageName, false);
		Log.d(TAG, "resid " + resourceId + " src:\n" + src);


	}

	public void load(Resources themePackageResources, String packageName) {
		try {
			doLocalLoad(themePackageResources, packageName);
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
	}

	public void load(HashMap<String, File> customPackageResources, String packageName) {
		try {
			doLocalLoad(customPackageResources.get(resourceName), packageName);
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
	}

	private void doLocalLoad(File resourceFile, String packageName) throws Exception {
		// Cleared first so a null, missing or directory file leaves no stale data behind.
		data = null;
		if (resourceFile == null) return;
		if (resourceFile.exists() && !resourceFile.isDirectory()) {
			String src = IOUtils.readFileAsString(resourceFile);
			data = (T) RESNAME22CLASS_DICT.get(resourceName).newInstance();
			data.loadFromJson(src, packageName, true);
			Log.d(TAG, "fpath " + resourceFile + " src:\n" + src);
		}
	}


}
