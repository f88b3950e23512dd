/*
 * Gives the whole process one lazily created Otto Bus, with empty nested classes that serve as
 * event types. post always delivers on the main thread. It runs inline when already on the main
 * looper and otherwise queues the post through a main-thread Handler. register and unregister log
 * bus exceptions instead of throwing them.
 */
package com.privolor.keyboard.theme;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.otto.Bus;

public class GlobalEventBus {

    public static class Event {
        public static class Interstitial {
            public static class Show {}
        }

        public static class DeepLinkDialog {}
    }


    private static Bus bus;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Bus getBus() {
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }

    public static Bus getInstance() {
        return getBus();
    }

    // Events are always delivered on the main thread
    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getBus().post(event);
        }
        else {
            // From a background thread delivery is queued, so subscribers run later, after post
            // has returned.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getBus().post(event);
                }
            });
        }
    }

    public static void register(Object object) {
        try {
            getBus().register(object);
        }
        catch (Exception e) {
            Log.e("GlobalEventBus", "register", e);
        }
    }

    public static void unregister(Object object) {
        try {
            getBus().unregister(object);
        }
        catch (Exception e) {
            Log.e("GlobalEventBus", "unregister", e);
        }
    }
}
