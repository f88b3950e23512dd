/*
 * Wraps a Google Mobile Ads interstitial: it requests an ad, shows it in an activity and publishes
 * each lifecycle step as an AdStatus through a LiveData and a serialized BehaviorSubject, which
 * are updated together. loadAd checks per-session impression caps before it sends a request. The
 * load callback stores the ad and attaches the full-screen callback and a paid-event listener.
 * When the ad is shown it moves from loadedAd to shownAd. On dismissal the status becomes CLOSED,
 * the time since any click is reported, and with autoReload a new load is posted.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.privolor.keyboard.settings.UserSettings;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatisticsWorker;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class AdmobInterstitialLoader {

    /**
     * Built with the no-argument constructor, so only the status fields are set and the context,
     * ad unit, placement and analytics fields stay unset.
     */
    public static final AdmobInterstitialLoader instance = new AdmobInterstitialLoader();
    private MutableLiveData<AdStatus> statusLiveData;
    private Subject<AdStatus> statusSubject;
    private InterstitialAd loadedAd;
    /**
     * Held weakly, so get() may return null; loadAd and the callbacks skip their context work when
     * it does.
     */
    private WeakReference<Context> contextRef;
    private String adUnitId;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String placement;
    private AdAnalyticsParams analyticsParams = AdAnalyticsParams.DEFAULT;
    private boolean autoReload;
    private AdAnalyticsHelper analyticsHelper;
    /**
     * Wall-clock time of the last click on the shown ad, or 0 when there was none; it is reset
     * after dismissal, so each click is reported at most once.
     */
    private long clickTimeMillis;
    /**
     * The ad being or last displayed; paid events read their response info and ad unit from this,
     * not from loadedAd.
     */
    private InterstitialAd shownAd;


    public AdmobInterstitialLoader(@NonNull Context context,
                                   @NonNull String adUnitId, String placement, boolean autoReload,
                                   AdAnalyticsParams adAnalyticsParams) {

        this.contextRef = new WeakReference<>(context);
        this.placement = placement;
        this.autoReload = autoReload;
        if(adAnalyticsParams != null){
            this.analyticsParams = adAnalyticsParams;
        }
        this.analyticsHelper = new AdAnalyticsHelper(context);
        this.adUnitId = adUnitId;
        statusLiveData = new MutableLiveData<>();
        // postValue delivers asynchronously, so getValue may still return null right after
        // construction, while the subject holds CREATED at once.
        statusLiveData.postValue(AdStatus.CREATED);
        // BehaviorSubject replays the latest status to new subscribers; toSerialized lets onNext
        // be called from several threads.
        statusSubject = BehaviorSubject.<AdStatus>create().toSerialized();
        statusSubject.onNext(AdStatus.CREATED);
    }

    private AdmobInterstitialLoader() {
        statusLiveData = new MutableLiveData<>();
        statusLiveData.postValue(AdStatus.CREATED);
        statusSubject = BehaviorSubject.<AdStatus>create().toSerialized();
        statusSubject.onNext(AdStatus.CREATED);
    }

    private final FullScreenContentCallback fullScreenCallback =new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    clickTimeMillis = System.currentTimeMillis();
                    Context cxt = contextRef.get();
                    String interstPlace = "";
                    if(cxt != null){
                      ThemeSettings.incrementAdsClicks(cxt);
                      ThemeSettings.incrementInterstitialClickCount(cxt);
                      ThemeSettings.incrementInterstitialAdsClicks(cxt);
                        // Only the non-startup placement sets the session click cooldown in
                        // UserSettings.
                        if(placement.equals("admob_interstitial_nonstartup")){
                            UserSettings.setSessionInterstitialClickCooldown(cxt, true);
                        }
                      ThemeSettings.saveFirstTimeInstalledAppCount(cxt);
                      StatisticsWorker.enqueue(cxt);
                      interstPlace = ThemeSettings.getCurrInterstPlace(cxt);
                    }
                    // Still logged when the context is gone, with an empty place string.
                    analyticsHelper.logInterstitialClick(analyticsParams.source, interstPlace);
                    super.onAdClicked();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    statusLiveData.setValue(AdStatus.CLOSED);
                    statusSubject.onNext(AdStatus.CLOSED);
                    // Must run before clickTimeMillis is reset on the next line, otherwise it
                    // reads 0 and reports nothing.
                    reportDisplayTime();
                    clickTimeMillis = 0;
                    if(autoReload){
                        // Posted on the main looper because loadAd calls LiveData.setValue, which
                        // must run on the main thread.
                        mainHandler.postDelayed(() -> loadAd(),100L);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing loadedAd makes isReady false and showAd a no-op until the next load
                    // completes.
                    shownAd = loadedAd;
                    loadedAd = null;
                    Context cxt = contextRef.get();
                    String interstPlace = "";
                    if(cxt != null){
                        ThemeSettings.incrementInterstImpressions(cxt);
                        ThemeSettings.incrementAdsImpressions(cxt);
                        interstPlace = ThemeSettings.getCurrInterstPlace(cxt);
                    }
                    analyticsHelper.logInterstitialShow(analyticsParams.source, interstPlace);
                }
            };

    private final InterstitialAdLoadCallback loadCallback= new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd ad) {
            loadedAd = ad;
            loadedAd.setFullScreenContentCallback(fullScreenCallback);
            loadedAd.setOnPaidEventListener(value -> {
                // Revenue is reported only after an ad has been shown, against that shown ad.
                if(shownAd != null){
                    AdRevenueManager.reportAdImpression(contextRef.get(), value, shownAd.getResponseInfo(),
                            shownAd.getAdUnitId(), AdRevenueManager.adTypeInterstitial);
                }
            });
            statusLiveData.setValue(AdStatus.READY);
            statusSubject.onNext(AdStatus.READY);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            Log.e("AdmobInterstitialLoader", "adListener - onAdFailedToLoad " + loadAdError.getCode());
            // Discards any ad kept from an earlier successful load.
            loadedAd = null;
            statusLiveData.setValue(AdStatus.ERROR);
            statusSubject.onNext(AdStatus.ERROR);
        }
    };


    private void reportDisplayTime() {
        Context c = contextRef.get();
        if (c == null) {
            return;
        }
        // No click during this display, so there is no elapsed time to send.
        if (clickTimeMillis <= 0) {
            return;
        }
        // For example, a click at 10,000 ms and dismissal at 13,500 ms give 3,500 ms, which
        // toSeconds truncates to 3.
        long diff = System.currentTimeMillis() - clickTimeMillis;
        // Counts interstitial and native ad clicks together.
        int clickCount = ThemeSettings.getInterstitialClickCount(c)
                + ThemeSettings.getNativeAdClickCount(c);
        analyticsHelper.sendElapsedTimeSinceAdClick(placement,
                TimeUnit.MILLISECONDS.toSeconds(diff), clickCount);
    }

    public LiveData<AdStatus> getStatus() {
        return statusLiveData;
    }

    public Observable<AdStatus> getStatusStream() {
        return statusSubject;
    }

    public boolean isFailed() {
        // Reads the LiveData value, so it reflects only statuses already delivered.
        return AdStatus.ERROR.equals(statusLiveData.getValue());
    }

    public boolean isReady() {
        // The status stays READY after a show until dismissal, so the null check is what rules out
        // an ad that was already used.
        if(loadedAd == null) {
            return false;
        }
        return AdStatus.READY.equals(statusLiveData.getValue());
    }

    public void loadAd() {
        Context cxt = contextRef.get();
        // Skip loading once the per-session impression caps are exceeded
        if(cxt != null){
            int impressionsCount = ThemeSettings.getInterstImpressionsThisSession(cxt);
            long maxInterstImprPerSession = AdConfigHelper.getMaxInterstitialImpressionsPerSession();
            // The comparison is strict: with a cap of 3, a count of 3 still loads and a count of 4
            // stops. A cap of 0 or below means no limit. A skipped load leaves the status
            // unchanged.
            if(maxInterstImprPerSession > 0 && impressionsCount > maxInterstImprPerSession)
                return;
        }
        if(cxt != null){
            int impressionsCount = ThemeSettings.getAdsImpressionsThisSession(cxt);
            long maxAdImprPerSession = AdConfigHelper.getMaxAdImpressionsPerSession();
            if(maxAdImprPerSession > 0 && impressionsCount > maxAdImprPerSession)
                return;
        }

        // Without a context no request is made and observers keep the previous status.
        if (cxt == null) {
            return;
        }
        // LOADING is published before the request, and loadCallback then moves it to READY or
        // ERROR.
        statusLiveData.setValue(AdStatus.LOADING);
        statusSubject.onNext(AdStatus.LOADING);
        AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
        InterstitialAd.load(cxt, adUnitId, request, loadCallback);

    }

    public void showAd(Activity activity) {
        // With no loaded ad nothing is shown or logged, and the status does not change.
        if(loadedAd != null){
          loadedAd.show(activity);
          analyticsHelper.logActivityStateOnInterstitialShow();
        }
    }
}
