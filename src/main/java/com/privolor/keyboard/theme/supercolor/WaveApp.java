/*
 * Keeps the process's Application instance in a static field that is set in onCreate, so the
 * static accessors only work after the application has been created. It stays registered on the
 * global bus for the whole process. It forwards every AnalyticsEvent to Firebase Analytics, either
 * by the event's name with its params or by its category with action and label as params.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.squareup.otto.Subscribe;

/**
 * The Application: holds the process-wide instance and context, and hands the analytics events
 * that the app and the keyboard post on the global bus on to Firebase Analytics.
 */
public class WaveApp extends Application {

    /**
     * Null until onCreate runs, and getAppContext would then throw a NullPointerException.
     */
    private static WaveApp instance;

    public static WaveApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * The store shared with the wallpaper and keyboard processes.
     */
    public static SharedPreferences getPreferences(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered once per process and kept for its whole life, so analytics events posted from
        // anywhere are logged.
        GlobalEventBus.register(this);
    }

    /**
     * A named event goes out with its params; a categorized one under its category, with the
     * action and label as params.
     */
    @Subscribe
    public void onAnalyticsEvent(AnalyticsEvent event) {
        // A non-null eventName picks the named path and the category fields are ignored.
        if (event.eventName != null) {
            FirebaseAnalytics.getInstance(this).logEvent(event.eventName, event.params);
            return;
        }
        // For example, category "ads", action "click" and label "banner" are logged as event "ads"
        // with params action=click and label=banner.
        Bundle params = new Bundle();
        params.putString("action", event.action);
        params.putString("label", event.label);
        FirebaseAnalytics.getInstance(this).logEvent(event.category, params);
    }
}
