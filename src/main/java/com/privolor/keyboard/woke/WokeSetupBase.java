/*
 * Keeps a copy of the bundled woke assets in the app's files directory, reinstalling it whenever
 * the bundled woke.stamp differs from the copy saved there, then passes the context to native
 * setup. init must run before runNativeSetup because it sets the context and paths.
 */
package com.privolor.keyboard.woke;

import android.content.Context;
import android.util.Log;

import com.privolor.keyboard.utils.IOUtils;

import java.io.File;

public class WokeSetupBase {
    private static final String TAG = "WokeSetupBase";

    protected static String filesDir;
    protected static String wokeDir;
    protected static String stampPath;
    protected static Context context;

    public static void init(Context ctx){
        context = ctx;
        filesDir = context.getApplicationInfo().dataDir + "/files";
        wokeDir = filesDir + "/woke";
        stampPath = filesDir + "/woke.stamp";
        updateIfOutdated();
    }

    public static void runNativeSetup(){
        nativeWokeSetup(context);
    }

    /**
     * The stamp is copied last, so a failed delete or copy leaves the old stamp or none and the
     * next init tries again.
     */
    private static boolean installAssets() {
        if (!IOUtils.deleteRecursively(new File(wokeDir))){
            return false;
        }
        if (!IOUtils.copyAssetDirectory(context, "woke", filesDir)) {
            return false;
        }
        if (!IOUtils.copyAssetToFile(context, "woke.stamp", stampPath)) {
            return false;
        }
        return true;
    }

    private static void updateIfOutdated() {
        String oldStamp = null;
        File oldStampFile = new File(stampPath);
        if (oldStampFile.exists()) {
            oldStamp = IOUtils.readFileAsString(oldStampFile);
        }
        String newStamp = IOUtils.readAssetAsString(context, "woke.stamp");
        // A missing bundled stamp stops setup with an exception.
        if (newStamp == null){
            throw new RuntimeException(String.format("The app is missing %s file from assets.", "woke.stamp"));
        }
        // With no saved stamp, oldStamp is null, so a first install always runs.
        if (newStamp.equals(oldStamp) == false) {
            Log.i(TAG, "Current woke files are outdated. A complete update is started.");
            if (installAssets() == false) {
                Log.e(TAG, "Error loading Assets into files folder! W.O.K.E SETUP IS INCOMPLETE!");
            } else {
                Log.i(TAG, "Success loading Assets into files folder done! W.O.K.E SETUP IS COMPLETE!");
            }
        } else {
            Log.i(TAG, "Skip loading Assets into files folder!");
        }
    }

    private static native void nativeWokeSetup(Context context);
}
