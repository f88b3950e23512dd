/*
 * Adds three fixed headers (version, package and a "unity-ver" value) to each outgoing OkHttp
 * request, adds a country header when one is known, then passes the rebuilt request on down the
 * chain.
 */
package com.privolor.keyboard.http;

import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.utils.GDPRHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.addHeader("api-version", String.valueOf(896));
        requestBuilder.addHeader("api-package", "live.wallpaper.widgets3d");
        requestBuilder.addHeader("unity-ver", String.valueOf(3));
        // The country is looked up twice, once to test it and once for the value; when it is
        // empty, the api-country header is left off.
        if (!GDPRHelper.getCountry(WaveApp.getInstance()).isEmpty())
            requestBuilder.addHeader("api-country", GDPRHelper.getCountry(WaveApp.getInstance()));
        return chain.proceed(requestBuilder.build());
    }
}
