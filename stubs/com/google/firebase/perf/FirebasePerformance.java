/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served):
 * hands out traces that time themselves locally and log their result instead of uploading it.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
