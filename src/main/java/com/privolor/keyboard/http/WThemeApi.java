/*
 * Builds and caches a Retrofit client for the content server's wallpaper, effect, keyboard and
 * call-screen endpoints. The client is rebuilt whenever the API base URL setting changes. Every
 * call goes through OkHttp with HeaderInterceptor, is parsed by Gson with a custom AppAttrib
 * deserializer, and comes back as an RxJava2 Observable that subscribes on the io scheduler.
 */
package com.privolor.keyboard.http;

import com.google.gson.GsonBuilder;
import com.privolor.keyboard.data.CallScreen;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.data.WallpapersListRequest;
import com.privolor.keyboard.model.AppAttribDeserializer;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.VfxServerEffect;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class WThemeApi {

    /**
     * The api and apiBase fields are kept as a pair: api was always built against apiBase.
     */
    private static Api api;
    private static String apiBase;
    /**
     * Created lazily on the first call and reused while the API base setting (AppSettings
     * pref_key_api, else the default host) stays the same.
     */
    public static Api getApi() {
        String base = AppSettings.getApiUrl("https://content.example/");
        if (api == null || !base.equals(apiBase)) {
            // Assigned before createApi because createApi reads this static field as its base URL
            // instead of taking it as a parameter.
            apiBase = base;
            api = (Api) createApi(Api.class);
        }
        return api;
    }

    private static Object createApi(Class c) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE means this interceptor logs nothing; it runs after the header interceptor in
        // the chain.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        Interceptor hi = new HeaderInterceptor();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(hi)
                .addInterceptor(logging)
                .build();

        // Retrofit rejects a base URL that does not end in '/', so the base setting must keep the
        // trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiBase)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapter(AppAttrib.class, new AppAttribDeserializer())
                        .create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(client)
                .build();

        return retrofit.create(c);
    }

    /**
     * Paths are relative to apiBase; list endpoints take a shortname and, most of them, a page
     * number.
     */
    public interface Api {
        @GET("api/wallpapers")
        Observable<List<AppAttrib>> getWallpapers( @Query("shortname") String shortname, @Query("page") int page, @Query("notype[]") String notype, @Query("unpublished") int unpublished);

        @POST("api/top-recc-wallpapers")
        Observable<List<AppAttrib>> getTopRecommendedWallpapers(@Query("shortname") String shortname, @Query("notype[]") String notype, @Body WallpapersListRequest body);

        @GET("api/vfx")
        Observable<List<VfxServerEffect>> getVfxEffects();

        @GET("api/premium-keyboards")
        Observable<List<ThemeAttrib>> getPremiumKeyboards( @Query("shortname") String shortname, @Query("page") int page);

        @GET("api/callscreens")
        Observable<List<CallScreen>> getCallScreens( @Query("shortname") String shortname, @Query("page") int page);

        @GET("api/keyboards")
        Observable<List<ThemeAttrib>> getKeyboards( @Query("shortname") String shortname, @Query("page") int page);

        @GET
        Observable<AppAttrib> getAppByUrl( @Url String url);

    }

}
