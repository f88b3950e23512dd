/*
 * Exposes ad state to the customization screen as LiveData. The constructor creates the native ad
 * loader and starts its load, then feeds it into nativeAdLiveData through nativeAdObserver. It
 * also maps the app-wide interstitial loader's status stream into interstitialStatusLiveData. The
 * field nativeAdLoader is shared by the constructor, the observer and getNativeAdObservable.
 * Because initNativeAdLoader creates it lazily and caches it, repeated calls reuse one loader and
 * one load request.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.ads.AdAnalyticsParams;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AdmobInterstitialLoader;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativeLoader;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.ads.SplitNativeFullscreenStartAndFill;

import io.reactivex.Observable;

import java.util.ArrayList;

public class CustomizationViewModel extends AndroidViewModel {
    private AdmobInterstitialLoader interstitialLoader;
    private AdmobNativeLoader nativeAdLoader;

    private MediatorLiveData interstitialStatusLiveData;
    private MediatorLiveData nativeAdLiveData;
    /**
     * Forwards only non-null, non-error results, so observers of nativeAdLiveData never receive a
     * failed result; after an error the last good value stays in place.
     */
    private final Observer nativeAdObserver = new Observer<NativeAdResult>() {
        @Override
        public void onChanged(NativeAdResult result) {
            if (result == null || result.isError()) {
                // no usable ad: attach a loader if none exists yet
                if (nativeAdLoader == null) {
                    nativeAdLiveData.addSource(initNativeAdLoader(), nativeAdObserver);
                }
            } else {
                nativeAdLiveData.setValue(result);
            }
        }
    };

    public CustomizationViewModel(@NonNull Application application) {
        super(application);
        Application app = getApplication();
        this.getAppString(R.string.new_ads_fb_native_customization);

        // The load is already requested here, before the mediator exists; MediatorLiveData only
        // observes its sources while it has active observers, so results are delivered once the
        // screen observes.
        AdmobNativeLoader loader = initNativeAdLoader();

        nativeAdLiveData = new MediatorLiveData<>();
        nativeAdLiveData.addSource(loader, nativeAdObserver);

        // The interstitial loader is obtained from MainAdsLoader.getInstance rather than
        // constructed here, so its status can change from ad activity outside this screen.
        interstitialLoader = MainAdsLoader.getInstance(app).getInterstitialLoader();

        interstitialStatusLiveData = new MediatorLiveData<>();
        interstitialStatusLiveData.addSource(interstitialLoader.getStatus(), new Observer<AdStatus>() {
            @Override
            public void onChanged(AdStatus adStatus) {
                Log.d("CustomizationViewModel", "customizationInterstitial status changed " + adStatus);
                // Only CLOSED is mapped, and every other status is just logged, so this LiveData
                // only ever holds false or has no value yet.
                if (AdStatus.CLOSED.equals(adStatus)) {
                    interstitialStatusLiveData.setValue(false);
                }
            }
        });
    }

    private String getAppString(@StringRes int id) {
        return getApplication().getString(id);
    }

    LiveData getNativeAdLiveData() {
        return nativeAdLiveData;
    }

    /**
     * Returns an empty stream when no loader exists, so subscribers complete immediately instead
     * of receiving null.
     */
    Observable getNativeAdObservable() {
        if (nativeAdLoader == null) {
            return Observable.empty();
        } else {
            return nativeAdLoader.getResults();
        }
    }

    LiveData getInterstitialStatusLiveData() {
        return interstitialStatusLiveData;
    }

    private AdmobNativeLoader initNativeAdLoader() {
        if (nativeAdLoader == null) {
            // The split flag only selects the numeric argument, 1 when enabled and 0 otherwise.
            boolean enableHuskyAds = SplitNativeFullscreenStartAndFill.getInstance().enabled;
            String adProviderId = getAppString(R.string.admob_native_apply_keyboard);
            nativeAdLoader = new AdmobNativeLoader(getApplication(),
                    adProviderId,
                    "admob_native_apply_keyboard",
                    enableHuskyAds ? 1 : 0,
                    AdAnalyticsParams.builder()
                              .withSource("detail_kb")
                              .build(),
                    new ArrayList<>());
            // loadAd runs only when the loader is first created; later calls return the same
            // loader without starting a new request.
            nativeAdLoader.loadAd();
        }
        return nativeAdLoader;
    }
}
