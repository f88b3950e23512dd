/*
 * Stand-in for Firebase Performance's URL instrumentation (firebase-perf is not served): opens the
 * stream as URL.openStream does, with no network metrics.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
