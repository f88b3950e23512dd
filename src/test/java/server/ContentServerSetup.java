package server;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * Starts the content server stand-in and points the app's API, CDN and resource CDN settings
 * (theme.supercolor.settings.AppSettings) at it. Returns the server's base URL. Also creates
 * Picasso's provider, which Robolectric creates only when its authority is queried.
 */
public final class ContentServerSetup {
    private ContentServerSetup() {}

    public static String start(Context context) throws Exception {
        String url = ContentServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_api", url)
                .putString("pref_key_cdn", url)
                .putString("pref_key_res_cdn", url + "api/res/")
                .putString("pref_key_s3_endpoint", url + "s3/")
                .commit();
        return url;
    }
}
