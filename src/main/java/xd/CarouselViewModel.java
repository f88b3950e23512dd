/*
 * Reaches the main native ad loader and the ad-free setting through the Application context, so
 * the model holds no reference to an activity.
 */
package xd;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

import io.reactivex.Observable;

/**
 * The carousel's ads, shared by the fragments of its activity: the native ad for the selected
 * wallpaper, from the main native loader (a seen ad is served again only when allowed), and
 * whether ads are hidden for this user (ad-free).
 */
public class CarouselViewModel extends AndroidViewModel {

    public CarouselViewModel(Application application) {
        super(application);
    }

    /**
     * allowSeen is passed straight to the loader; cast only narrows the element type, and an
     * element of any other type fails the stream with ClassCastException.
     */
    public Observable<NativeAdResult> loadNativeAd(boolean allowSeen) {
        return MainAdsLoader.getInstance(getApplication()).getNativeLoader().getNativeAd(allowSeen).cast(NativeAdResult.class);
    }

    /**
     * Read on every call rather than cached, so a change to the setting shows up on the next call.
     */
    public boolean shouldHideAds() {
        return ThemeSettings.isAdFree(getApplication());
    }
}
