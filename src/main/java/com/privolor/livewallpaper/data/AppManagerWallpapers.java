/*
 * Serves wallpaper lookups from the list kept by WallpapersRepository, and keeps a comma-separated
 * list of shared wallpaper package names in the default shared preferences. It also turns both
 * lists into URL query fragments. getInstalledApps, getAppByPackageName, isAppInstalled and
 * removeApp all work on the same repository list object. removeApp locks that list, which is the
 * same monitor fetchInstalledApps holds while rebuilding it.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppManagerWallpapers {
    private static final String TAG = "AppManagerWallpapers";

    App mSelectedApp;
    private final Context mContext;
    private final SharedPreferences preferences;
    private static AppManagerWallpapers instance;

    public AppManagerWallpapers(Context context){
        this.mContext = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    /**
     * Creates the instance on the first call only; later calls return it and ignore the context
     * they pass.
     */
    public static AppManagerWallpapers getInstance(Context app) {
        if (instance == null) {
            instance = new AppManagerWallpapers(app);
        }
        return instance;
    }

    private String getSharedWallpapers() {
        return preferences.getString("shared_wallpapers", "");
    }

    //if already there dont add it
    public void addSharedWallpaper(String packageName) {
        // The check is a substring match, so a name that appears inside an already stored entry
        // counts as present and is not added.
        String installed = getSharedWallpapers();
        if (installed.contains(packageName))
            return;

        String format;
        // New names go to the front: adding "b" when "a" is stored gives "b,a".
        if (installed.isEmpty())
            format = packageName;
        else
            format = packageName + "," + installed;

        preferences.edit().putString("shared_wallpapers", format).apply();
    }

    public SharedPreferences appSharedPreferences() {
        // With no selected app, falls back to a private preferences file named after this app's
        // package.
        SharedPreferences pref = mSelectedApp == null ?
                mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE) :
                mSelectedApp.getPrefs();
        return pref;
    }

    public App getDefaultApp() {
        return null;
    }

    public LiveWallpaper getAppByPackageName(String packageName) {
        // Linear scan of the repository list; returns null when no wallpaper has that package
        // name.
        for (LiveWallpaper item : getInstalledApps()) {
            if (item.packageName.equals(packageName))
                return item;
        }
        return null;
    }

    public List<LiveWallpaper> getInstalledApps() {
        return WallpapersRepository.get().getInstalledApps();
    }

    public String getSharedWallpapersString() {
        String sharedWallpapers = getSharedWallpapers();

        // A stored "b,a" gives "?shared_ct=b,a"; nothing stored gives an empty string.
        String result = sharedWallpapers.isEmpty() ? "" : "?shared_ct=" + sharedWallpapers;
        return result;
    }

    public String installedAppsString(boolean fromRss) {
        // fromRss chooses "?" to start a query or "&" to append to an existing one.
        String symbol = fromRss ? "?" : "&";
        String format = symbol + "local=";
        List<String> apps = AppManagerWallpapers.installedApps(mContext);
        StringBuffer sb = new StringBuffer(format);
        boolean installed = false;
        for (int i = 0; i < apps.size(); i++) {
            installed = true;
            String theme = apps.get(i);
            // Keeps only the text after the last dot, so "com.privolor.livewallpaper.foo" adds "foo";
            // every entry except the last gets a trailing comma.
            String f = (i == apps.size() - 1) ? theme.substring(theme.lastIndexOf(".") + 1) : theme.substring(theme.lastIndexOf(".") + 1) + ',';
            sb.append(f);
        }
        // With no installed wallpapers this returns "" rather than a bare "&local=". Sorted
        // packages "com.x.bar" and "com.x.foo" give "&local=bar,foo".
        if (!installed) {
            return "";
        }
        return sb.toString();
    }

    public boolean isAppInstalled(String packageName) {
        return getAppByPackageName(packageName) != null;
    }


    public boolean removeApp(App app, String packageName) {
        if (getInstalledApps() == null)
            return false;
        // Locks the repository's own list, so the scan and removal cannot overlap a rebuild in
        // fetchInstalledApps. Entries are matched with isEqual, only the first match is removed,
        // and packageName appears only in the log.
        synchronized (getInstalledApps()) {
            Log.d(TAG, "removeTheme from " + packageName);
            App foundApp = null;
            for (LiveWallpaper item : getInstalledApps()) {
                if (item.isEqual(app)) {
                    foundApp = item;
                    break;
                }
            }
            if (foundApp != null)
                getInstalledApps().remove(foundApp);
            return foundApp != null;
        }
    }

    public static List<String> installedApps(Context context) {
        return installedApps(context, "com.privolor.livewallpaper.");
    }

    /**
     * Collects the package name of every wallpaper in the repository list, sorted alphabetically.
     */
    public static List<String> installedApps(Context context, String startSub) {
        List<String> installedPackages = new ArrayList<>();
        for (LiveWallpaper item : getInstance(context).getInstalledApps()) {
            installedPackages.add(item.packageName);
        }
        Collections.sort(installedPackages);
        return installedPackages;
    }

}
