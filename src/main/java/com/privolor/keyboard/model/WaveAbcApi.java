/*
 * Declares the Retrofit endpoints for the keyboard and wallpaper catalogs and a factory that
 * creates clients for them. One shared builder carries an OkHttp client with a header interceptor,
 * basic request logging and 60-second connect, read and write timeouts, plus a Gson converter with
 * a custom AppAttrib deserializer and the RxJava2 adapter, so every call returns a Single.
 * createService rebuilds the Retrofit instance only when the configured API base differs from the
 * cached one.
 */
package com.privolor.keyboard.model;

import com.google.gson.GsonBuilder;
import com.privolor.keyboard.http.HeaderInterceptor;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.ui.boomtext.BackgroundResource;
import com.privolor.livewallpaper.data.AppAttrib;

import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class WaveAbcApi {
    private static final String DEFAULT_API_URL = "https://api.keyboard.example/";
    /**
     * Cached instance and the base it was built with; only the synchronized createService reads or
     * writes them.
     */
    private static Retrofit retrofit;
    private static String apiBase;
    /**
     * Its base URL is replaced on every rebuild, and every built instance shares this one OkHttp
     * client.
     */
    private static final Retrofit.Builder builder = new Retrofit.Builder().baseUrl(DEFAULT_API_URL)
            .client(new OkHttpClient().newBuilder()
                    .addInterceptor(new HeaderInterceptor())
                    .addInterceptor(new HttpLoggingInterceptor()
                            .setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build())
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                    .registerTypeAdapter(AppAttrib.class, new AppAttribDeserializer())
                    .create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

    /**
     * Each method returns a Single, and the request runs when the Single is subscribed.
     */
    public interface KeyboardApi {
        @GET("api/keyboards")
        Single<List<AppAttrib>> getKeyboards();

        /**
         * The leading slash makes Retrofit resolve this path from the host root, dropping any path
         * in the base URL, unlike the relative "api/..." paths.
         */
        @GET("/api/new?v=896")
        Single<List<AppAttrib>> getKeyboardsNew(@Query("page") int page, @Query("size") int size, @Query("paired") int paired, @Query("dev") int dev);

        @GET("/api/top?v=896")
        Single<List<AppAttrib>> getKeyboardsTop(@Query("page") int page, @Query("size") int size, @Query("paired") int paired);

        @GET("api/wallpapers")
        Single<List<AppAttrib>> getWallpapers();

        @GET("api/new-wallpapers")
        Single<List<AppAttrib>> getNewWallpapers(@Query("page") int page, @Query("size") int size);

        @GET("api/top-wallpapers")
        Single<List<AppAttrib>> getTopWallpapers(@Query("page") int page, @Query("size") int size);

        @GET("api/categories-keyboards")
        Single<List<KeyboardCategory>> getKeyboardCategories();

        @GET("api/categories-wallpapers")
        Single<List<KeyboardCategory>> getWallpapersCategories();

        @GET("api/paired")
        Single<List<KeyboardWallpaperPair>> getKeyboardWallpaperPairs(@Query("page") int page, @Query("size") int size);

        @GET("api/boom-texts")
        Single<List<BackgroundResource>> getBoomTexts();
    }


    /**
     * Same two catalogs as above, filtered by the shortname query parameter.
     */
    public interface ThemeApi {
        @GET("api/keyboards")
        Single<List<AppAttrib>> getKeyboards(@Query("shortname") String shortName);

        @GET("api/wallpapers")
        Single<List<AppAttrib>> getWallpapers(@Query("shortname") String shortName);
    }

    /**
     * Builds retrofit on the first call, and again when the API base setting (AppSettings
     * pref_key_api, else the default host) has changed.
     */
    public static synchronized <S> S createService(Class<S> serviceClass) {
        String base = AppSettings.getApiUrl(DEFAULT_API_URL);
        // Services created before a base change keep using the old instance's base.
        if (retrofit == null || !base.equals(apiBase)) {
            apiBase = base;
            retrofit = builder.baseUrl(base).build();
        }
        return retrofit.create(serviceClass);
    }
}
