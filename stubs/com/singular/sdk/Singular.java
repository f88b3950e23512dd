// Stand-in for the Singular SDK (com.singular.sdk), which no registry here serves: only the members
// the app calls. There is no attribution server to report to, so events and ad revenue are only
// written to the log.
package com.singular.sdk;

import android.util.Log;

public final class Singular {
    private Singular() {
    }

    public static boolean event(String name) {
        Log.d("Singular", "event " + name);
        return true;
    }

    public static void adRevenue(SingularAdData data) {
        Log.d("Singular", "adRevenue " + data.revenue + " " + data.currency + " " + data.adUnitId);
    }
}
