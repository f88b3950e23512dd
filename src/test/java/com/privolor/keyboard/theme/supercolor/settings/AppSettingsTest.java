/*
 * Checks the URL bases that AppSettings builds from stored settings: the default live-wallpaper
 * base, an empty CDN falling back to the default, a custom CDN, a CDN under the API host being
 * replaced by the API base, the API preference and the keyboard resource CDN. A second test
 * registers a subscriber on GlobalEventBus and calls sendDailyActiveEvent three times to see that
 * only one event goes out within the cooldown.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;

import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.statistics.UserActivity;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cdnAndApiBasesFollowTheirSettings() {
        assertEquals("https://cdn.service.example/livewallpaper/", AppSettings.getLivewallpaperUrl(context));

        // An empty value does not blank the base; the getter falls back to the default CDN root.
        AppSettings.updateCdn(context, "");
        assertEquals("https://cdn.service.example/", AppSettings.getCdnUrl(context));

        AppSettings.updateCdn(context, "http://127.0.0.1:8080/");
        // The live-wallpaper URL is the CDN base with "livewallpaper/" appended, so it follows
        // whatever CDN is stored.
        assertEquals("http://127.0.0.1:8080/livewallpaper/", AppSettings.getLivewallpaperUrl(context));

        // an image CDN under the API host is replaced by the API base
        AppSettings.updateCdn(context, "https://api.service.example/images/");
        assertEquals(AppSettings.getDefaultApiUrl(), AppSettings.getCdnUrl(context));

        assertEquals("https://api.service.example/livewallpaper/", AppSettings.getLivewallpaperApiUrl());
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString("pref_key_api", "http://127.0.0.1:8080/").commit();
        // The API base is read from the shared preference on each call, even though this getter
        // takes no context.
        assertEquals("http://127.0.0.1:8080/livewallpaper/", AppSettings.getLivewallpaperApiUrl());

        AppSettings.saveKeyboardResCdn(context, "");
        assertEquals("https://cdn2.service.example/api/res/", AppSettings.getKeyboardResCdn(context));
    }

    public static class Events {
        final List<AnalyticsEvent> received = new ArrayList<>();

        @Subscribe
        public void on(AnalyticsEvent event) {
            received.add(event);
        }
    }

    @Test
    public void dailyActiveEventIsSentOncePerCooldown() {
        Events events = new Events();
        GlobalEventBus.register(events);
        UserActivity activity = new UserActivity(context);
        activity.sendDailyActiveEvent();
        activity.sendDailyActiveEvent();
        // A new UserActivity must also be held back, so the cooldown is not kept in the object
        // itself.
        new UserActivity(context).sendDailyActiveEvent();
        // Unregistered before asserting, so the bus keeps no reference to this subscriber after
        // the test.
        GlobalEventBus.unregister(events);

        assertEquals(1, events.received.size());
        assertEquals("DailyActiveUserUniversal", events.received.get(0).category);
    }
}
