/*
 * Builds ExoPlayer data-source factories for two on-disk caches. Each factory, cache and folder,
 * and the HTTP factory, is kept as a lazily created static for the life of the process. Both
 * public getters chain the same way: an HTTP factory with 4-second timeouts feeds a
 * DefaultDataSource factory. That factory becomes the upstream of a cache-reading factory over
 * either the "downloads" or the "kbcache" folder. Every getter is static synchronized, so lazy
 * creation is serialized on the class lock, and both caches share one StandaloneDatabaseProvider
 * for their index.
 */
package com.privolor.keyboard.utils;

import android.content.Context;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Utility methods for ExoPlayer.
 */
public class ExoplayerUtils {

    private static DataSource.Factory kbCacheDataSourceFactory;
    private static DataSource.Factory downloadDataSourceFactory;
    private static Cache downloadCache;
    private static Cache kbCache;
    private static File cacheDir;
    private static DatabaseProvider databaseProvider;

    public static synchronized DataSource.Factory getDownloadDataSourceFactory(Context context) {
        if (downloadDataSourceFactory == null) {
            // The factory outlives any caller, so only the application context is passed on rather
            // than an Activity.
            context = context.getApplicationContext();
            downloadDataSourceFactory = createCacheFactory(new DefaultDataSource.Factory(context, getHttpDataSourceFactory(context)), getDownloadCache(context));
        }
        return downloadDataSourceFactory;
    }

    /**
     * Reads from the given cache and falls back to the upstream source on a miss; with no write
     * sink it does not fill the cache.
     */
    private static CacheDataSource.Factory createCacheFactory(DataSource.Factory upstreamFactory, Cache cache) {
        // FLAG_IGNORE_CACHE_ON_ERROR makes a cache read error fall back to the upstream source for
        // the rest of that request instead of failing it.
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    public static synchronized DataSource.Factory getKbCacheDataSourceFactory(Context context) {
        if (kbCacheDataSourceFactory == null) {
            context = context.getApplicationContext();
            kbCacheDataSourceFactory = createCacheFactory(new DefaultDataSource.Factory(context, getHttpDataSourceFactory(context)), getKbCache(context));
        }
        return kbCacheDataSourceFactory;
    }

    private static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {	          // also used by the download logic
            databaseProvider = new StandaloneDatabaseProvider(context);
        }
        return databaseProvider;
    }

    private static synchronized Cache getDownloadCache(Context context) {
        // SimpleCache allows only one instance per folder at a time, so each cache is created once
        // and reused.
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getCacheDir(context), "downloads");
            // NoOpCacheEvictor never removes entries, so the folder keeps growing.
            downloadCache =
                    new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    private static synchronized Cache getKbCache(Context context) {
        if (kbCache == null) {
            File kbContentDirectory = new File(getCacheDir(context), "kbcache");
            kbCache =
                    new SimpleCache(kbContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return kbCache;
    }

    private static synchronized File getCacheDir(Context context) {
        if (cacheDir == null) {
            // getExternalFilesDir returns null when shared storage is unavailable, and internal
            // app storage is used instead; whichever folder is chosen is kept for all later calls.
            cacheDir = context.getExternalFilesDir(null);
            if (cacheDir == null) {
                cacheDir = context.getFilesDir();
            }
        }
        return cacheDir;
    }

    private static DataSource.Factory httpDataSourceFactory;

    public static synchronized DataSource.Factory getHttpDataSourceFactory(Context context) {
        
        if (httpDataSourceFactory == null) {
            if (httpDataSourceFactory == null) {
                CookieManager cookieManager = new CookieManager();
                cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
                // Installs a process-wide default cookie handler, used by java.net URL connections
                // in the process, that accepts cookies only from the server that set them.
                CookieHandler.setDefault(cookieManager);
                httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                        .setConnectTimeoutMs(4000)
                        .setReadTimeoutMs(4000);
            }
        }
        return httpDataSourceFactory;
    }
}
