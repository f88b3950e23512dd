/*
 * Finds theme directories under the app's private files dir, in downloadedKeyboards/ and
 * customThemes/, and turns each one into a Theme through initTheme. Custom themes that belong to
 * this app sit one level deeper, as customThemes/<own package>/<shortname>, and are kept only when
 * they have a non-empty preview image. Directories of other packages are taken whole. The list
 * methods are instance methods on a lazily created shared object, while the path helpers are
 * static.
 */
package com.privolor.keyboard;

import android.content.Context;
import android.util.Log;

import com.privolor.keyboard.model.Theme;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Locates themes stored on disk.
 * Objects get stored following this structure downloadedKeyboards/<packagename> & customThemes/<packagename>
 */
public class AppDiskManager {
	private static AppDiskManager instance;
    private List themes = new ArrayList();

	private AppDiskManager(){}

	/**
	 * Builds a throwaway Theme only to resolve the preview path. Returns false when the path is
	 * null, missing or zero bytes long.
	 */
	public static boolean hasPreviewImage(File dir) {
		Theme theme = new Theme();
		theme.setFile(dir);
		File file = theme.getPreviewImageFile();
		if (file == null || !file.exists() || file.length() == 0) {
			Log.e("ThemeDiskManager", "no preview image file " + dir.getName());
			return false;
		}
		return true;
	}

	/**
	 * Created on the first call and reused after that, with no synchronization.
	 */
	public static AppDiskManager getInstance(){
		if (instance == null){
			instance = new AppDiskManager();
		}
		return instance;
	}

	public static File getThemeDir(Context context, String baseDirName,Theme theme){
		File themeFile = getThemeFile(context, baseDirName, theme.packageName, theme.shortName);
        return themeFile;
	}

	/**
	 * This app's own package gets a nested folder per short name, e.g. files/customThemes/<own
	 * package>/blue. Any other package maps to a single folder, e.g. files/customThemes/<other
	 * package>.
	 */
	public static File getThemeFile(Context context,String baseDirName, String packageName, String shortname) {
		if (packageName.equals(context.getPackageName())) {
			return new File(AppDiskManager.getBaseDir(context, baseDirName), packageName + "/" + shortname);
		}
		return new File(AppDiskManager.getBaseDir(context, baseDirName), packageName);
	}

	public static File getBaseDir(Context context, String baseDirName){
		return new File(context.getFilesDir(), baseDirName);
	}

    /**
     * Every entry under downloadedKeyboards/ is returned, with no preview-image check.
     */
    public List listDownloadedThemes(Context appContext){
        List appDirectories = new ArrayList();
		String baseDirName = "downloadedKeyboards/";
		File dir = AppDiskManager.getBaseDir(appContext, baseDirName);
        // listFiles returns null when the directory does not exist or cannot be read, which gives
        // an empty list.
        File[] downloadedKeyboards = dir.listFiles();
    	if (downloadedKeyboards != null){
            for(File appPackageName : downloadedKeyboards){
				Log.d("ThemeDiskManager", "appDirectories adding " + appPackageName.getAbsolutePath());
				appDirectories.add(appPackageName);
            }
        }
        return appDirectories;
    }

    /**
     * A null context gives an empty list rather than an exception.
     */
    public List listCustomThemeDirs(Context appContext){
    	if (appContext == null)
    		return new ArrayList();
        List appDirectories = new ArrayList();
		String baseDirName = "customThemes/";
		File dir = AppDiskManager.getBaseDir(appContext, baseDirName);
        File[] customThemeDirs = dir.listFiles();
    	if (customThemeDirs != null){
            for(File appPackageName : customThemeDirs){
                // Only the folder named after this app's own package is expanded into its
                // subfolders. Each subfolder is one custom theme.
                if(appPackageName.getName().equals(appContext.getPackageName())) {
                    File[] subFiles = appPackageName.listFiles();
                    if (subFiles != null) {
                        for (File subFile : subFiles) {
							if (AppDiskManager.hasPreviewImage(subFile)){
								Log.d("ThemeDiskManager", "appDirectories adding " + subFile.getAbsolutePath());
                                appDirectories.add(subFile);
							}else{
                                Log.e("ThemeDiskManager", "invalid directory found " + subFile.getAbsolutePath());
							}
                        }
                    }
                }else {
					// Folders of other packages are added without the preview check.
					Log.d("ThemeDiskManager", "appDirectories adding " + appPackageName.getAbsolutePath());
                    appDirectories.add(appPackageName);
				}
            }
        }
        return appDirectories;
    }


    /**
     * Each directory becomes a Theme flagged as custom, in the order the file system listed them.
     */
    public List loadCustomThemes(Context appContext){
		List themesToAdd = new ArrayList();
		// List all custom theme directories and load them as themes
		List appDirs = AppDiskManager.getInstance().listCustomThemeDirs(appContext);
		Theme theme;
		for(Object f: appDirs){
			theme = new Theme().initTheme(appContext, (File) f);
			theme.setCustom(true);
			themesToAdd.add(theme);
		}
		return themesToAdd;
	}

	/**
	 * Unlike loadCustomThemes, these themes are not flagged as custom.
	 */
	public List loadDownloadedThemes(Context appContext){
		List themesToAdd = new ArrayList();
		// List all downloaded theme directories and load them as themes
		List appDirs = AppDiskManager.getInstance().listDownloadedThemes(appContext);
		Theme theme;
		for(Object f: appDirs){
			theme = new Theme().initTheme(appContext, (File) f);
			themesToAdd.add(theme);
		}
		return themesToAdd;
	}
}
