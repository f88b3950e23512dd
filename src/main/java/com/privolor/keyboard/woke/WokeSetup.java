/*
 * Prepares the woke files on startup: base setup installs the bundled assets, then a directory
 * under /data/local/tmp, if present, replaces them once per process, before the JNI helper and
 * native setup run.
 */
package com.privolor.keyboard.woke;

import android.content.Context;
import android.util.Log;

import com.privolor.keyboard.utils.IOUtils;

import java.io.File;

public class WokeSetup extends WokeSetupBase {
    private static final String TAG2 = "WokeSetup";

    private static boolean synced = false;

    public static void init(Context context){
        WokeSetupBase.init(context);
        syncExternallyOnce();
        WokeJniUtils.init();
        WokeSetupBase.runNativeSetup();
    }

    private static void syncExternally(){
        boolean copied = false;
        // When present, wokeDir is deleted and this directory is copied under filesDir, leaving
        // the saved stamp unchanged.
        File externalDir = new File("/data/local/tmp/woke");
        if (externalDir.exists()){
            IOUtils.deleteRecursively(new File(wokeDir));
            IOUtils.copyRecursively("/data/local/tmp/woke", filesDir);
            copied = true;
            Log.d(TAG2, "syncExternally copied dir");
        }
        if (!copied){
            Log.d(TAG2, "syncExternally no external dir found");
        }
    }

    private static void syncExternallyOnce() {
        if (!synced){
            syncExternally();
            synced = true;
        } else {
            Log.d(TAG2, "syncExternally already sync'd");
        }
    }

}
