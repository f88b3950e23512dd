/*
 * Holds native ad state for a wallpaper detail screen in a ViewModel. adLiveData is a
 * MediatorLiveData exposed read-only through getAdLiveData. getAdObservable returns the loader's
 * result stream, or an empty Observable when no loader is set. refreshDetailAd returns early while
 * the loader is loading, and otherwise detaches the loader as a source of adLiveData.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.keyboard.theme.supercolor.ads.AdmobNativeLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;

import io.reactivex.Observable;

public class WallpaperDetailViewModel extends AndroidViewModel {

    private MediatorLiveData adLiveData;
    private AdmobNativeLoader nativeLoader;

    public WallpaperDetailViewModel(@NonNull Application application) {
        super(application);
        adLiveData = new MediatorLiveData();
    }

    public LiveData getAdLiveData() {
        return adLiveData;
    }

    private Observer adResultObserver = new Observer<NativeAdResult>() {
        @Override
        public void onChanged(NativeAdResult nativeAdResult) {
            // Null results are dropped, so observers of adLiveData keep the last real ad.
            if (nativeAdResult == null) return;

            adLiveData.setValue(nativeAdResult);
        }
    };

    public Observable getAdObservable() {
        // With no loader, the returned Observable completes at once without emitting anything.
        return nativeLoader == null ?
                Observable.empty() :
                nativeLoader.getResults();
    }

    void refreshDetailAd() {

        // An in-flight load is left alone and the refresh is skipped.
        if (nativeLoader != null && nativeLoader.isLoading()) {
            Log.d("DetailFullscreenVM", "refreshDetailAd - already in loading. Skipping.");
            return;
        }

        if (nativeLoader != null)
            adLiveData.removeSource(nativeLoader);
        Log.d("DetailFullscreenVM", "refreshDetailAd - ad request");
    }
}
