/*
 * A single eagerly created instance that records a wall-clock start time when start is called.
 */
package com.privolor.keyboard.theme.supercolor;

import androidx.annotation.NonNull;

public class Profiler {
    /**
     * Created when the class loads, so getInstance returns the same object every time.
     */
    private static final Profiler instance = new Profiler();
    private long startTime;

    private Profiler() {}

    public static Profiler getInstance() {
        return instance;
    }

    public void logElapsed(@NonNull String text) {
        System.currentTimeMillis();
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }
}
