/*
 * Gives the wallpaper screen a native ad stream through a MediatorLiveData. The constructor
 * creates a single AdmobNativeLoader, which starts loading at once, and adds it as a source of the
 * mediator. Results pass through nativeAdObserver, which forwards only non-error ads, so observers
 * of getWallpaperAds see successful results only.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.ads.AdAnalyticsParams;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativeLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;

import java.util.ArrayList;

public class WallpaperViewModel extends AndroidViewModel {

    private final Observer wallpaperAdObserver = new Observer<NativeAdResult>() {
        @Override
        public void onChanged(NativeAdResult nativeAdResult) {
            Log.d("WallpaperViewModel","getWallpaperNativeAd");
        }
    };

    private final Observer nativeAdObserver = new Observer<NativeAdResult>() {
        @Override
        public void onChanged( NativeAdResult ad) {
            // Error or null results are not forwarded while a loader exists, so observers keep
            // whatever ad they last received.
            if (ad != null && !ad.isError())
                mediatorLiveData.setValue(ad);
            else if (nativeAdLoader == null) {
                // Fallback to admob
                mediatorLiveData.addSource(getOrCreateAdLoader(), nativeAdObserver);
            }

        }
    };
    private AdmobNativeLoader nativeAdLoader;
    private MediatorLiveData mediatorLiveData;


    public WallpaperViewModel(@NonNull Application application) {
        super(application);

        getStringRes(R.string.new_ads_fb_native_wallpaper);


        AdmobNativeLoader admobNativeLoader = getOrCreateAdLoader();

        // The mediator observes its sources only while it has an active observer. Because LiveData
        // redelivers its latest value, an ad loaded before the screen starts observing still
        // reaches it.
        mediatorLiveData = new MediatorLiveData<>();
        mediatorLiveData.addSource(admobNativeLoader, nativeAdObserver);

    }


    /**
     * The loader is created lazily, at most once, and loadAd is called right after construction,
     * so loading starts before anyone observes. It is given a refresh time of 1 and an analytics
     * source of "detail_lw".
     */
    private AdmobNativeLoader getOrCreateAdLoader() {
        if (nativeAdLoader == null) {
            String admobKey = getStringRes(R.string.admob_native_set_wallpaper);
            int refreshTime = 1;
            nativeAdLoader = new AdmobNativeLoader(getApplication(), admobKey, "admob_native_set_wallpaper", refreshTime,
                    AdAnalyticsParams.builder().withSource("detail_lw").build(), new ArrayList());
            nativeAdLoader.loadAd();
        }
        return nativeAdLoader;
    }


    private String getStringRes(int resId) {
        return getApplication().getString(resId);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /**
     * The mediator is exposed as plain LiveData, so callers can observe it but cannot post values.
     */
    LiveData getWallpaperAds() {
        return mediatorLiveData;
    }

}
