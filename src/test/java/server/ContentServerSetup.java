/*
 * Shared by the Robolectric tests and Start: start runs before the screen that reads the settings
 * is built, so the app takes the server's URL from its preferences, and idleUntil then pumps the
 * main looper until the caller's condition holds. Two preference stores are written:
 * MultiprocessPreferences for the app's settings and the default shared preferences for the
 * keyboard's resource CDN.
 */
package server;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the content server stand-in and points the app's API, CDN and resource CDN settings
 * (theme.supercolor.settings.AppSettings), the language packs' S3 endpoint and the GIF API at it. Returns the server's base URL. Also creates
 * Picasso's provider, which Robolectric creates only when its authority is queried.
 */
public final class ContentServerSetup {
    private ContentServerSetup() {}

    /** Runs the main looper while the server answers, until done (at most ~7 s). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // done is checked before each round, so a condition that already holds skips the loop;
        // when the 100 rounds run out it returns without failing and leaves the caller's asserts
        // to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // A final idle runs whatever became due now, including tasks posted during the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String start(Context context) throws Exception {
        String url = ContentServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
        // Every key gets the same base URL, some with their own path: a base U gives U +
        // "api/res/" for resources and U + "s3/" for language packs. commit writes synchronously,
        // so the values are stored before start returns.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_api", url)
                .putString("pref_key_cdn", url)
                .putString("pref_key_res_cdn", url + "api/res/")
                .putString("pref_key_s3_endpoint", url + "s3/")
                .putString("pref_key_giphy_api", url)
                .commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_res_cdn_keyboard", url + "api/res/")
                .commit();
        return url;
    }
}
