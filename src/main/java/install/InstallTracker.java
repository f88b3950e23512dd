package install;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The app's install clock, which the reward chests' unlock times start from.
 */
public class InstallTracker {

    /**
     * The time the app was first installed, in milliseconds; 0 when the package manager can't
     * tell.
     */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("InstallTracker", "getInstallTime", e);
            return 0;
        }
    }
}
