/*
 * Process-wide singleton whose mutable state field starts as Destroyed until an activity records
 * otherwise; isResumed is true only for Resumed.
 */
package com.privolor.livewallpaper.util;

/**
 * The lifecycle state of the app's own foreground activity, as the activities record it.
 */
public class AppState {
    public enum ActivityState {
        Created, Resumed, Paused, Stopped, Destroyed;

        public boolean isResumed() {
            return this == Resumed;
        }
    }

    private static final AppState instance = new AppState();

    public ActivityState activityState = ActivityState.Destroyed;

    public static AppState getInstance() {
        return instance;
    }
}
