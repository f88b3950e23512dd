/*
 * Loads AdMob native ads for one placement and publishes each outcome twice: as this LiveData's
 * value and on an Rx result stream. createLoader builds an AdLoader whose native-ad callback goes
 * through handleAdLoaded, and whose listener handles failures, clicks, impressions and closes.
 * loadAd sends a request and, for the first load of one backup unit, starts a performance trace
 * that the success or failure callback stops. Clicks and impressions update ThemeSettings
 * counters, analytics and the status stream, and paid events go to AdRevenueManager.
 * changePlacement swaps the AdLoader, so later loadAd calls use the new placement.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.privolor.keyboard.theme.supercolor.helper.stats.SessionStats;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatisticsWorker;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdmobNativeLoader
        extends MutableLiveData<NativeAdResult> {
    /**
     * Built with the private constructor, so every subject is completed at once and subscribers
     * only see completion. adLoader stays null, so isLoading reports false.
     */
    public static final AdmobNativeLoader EMPTY =
            new AdmobNativeLoader();

    private AdAnalyticsParams analyticsParams =
            AdAnalyticsParams.DEFAULT;
    private AdAnalyticsHelper analyticsHelper;
    /**
     * BehaviorSubject replays the latest result to late subscribers. It is serialized so that
     * emissions from different callback threads are ordered.
     */
    private Subject<NativeAdResult> resultSubject;
    /**
     * Cleared at the start of loadAd and set in handleAdLoaded. Together with the LiveData value,
     * it lets isAdReady ignore an old result while a new request is pending.
     */
    private boolean loaded;
    private AdLoader adLoader;
    /**
     * Handed to setAdChoicesPlacement when the loader is built; defaults to 1.
     */
    private int adCount = 1;
    /**
     * Makes sure only the first loadAd on the traced unit creates a trace; later loads clear
     * loadTrace instead.
     */
    private boolean firstLoad = true;
    private Trace loadTrace;
    /**
     * Wall-clock millis of the latest click, with zero meaning none. reportLoadDuration measures
     * from it when the ad closes, and onAdClosed then resets it.
     */
    private long lastClickTime;
    private Context context;
    private String placementId;
    private String adUnitId;
    private Subject<AdStatus> statusSubject;
    private Subject<AdEvent> eventSubject;
    /**
     * Lists of placement ids. The index of the first group that contains a loaded placement is
     * sent with its revenue report, and -1 is sent when no group matches.
     */
    private List<List<String>> placementGroups;

    private AdmobNativeLoader() {
        resultSubject =
                BehaviorSubject.<NativeAdResult>create().toSerialized();
        // Completing right away makes this instance emit nothing but onComplete.
        resultSubject.onComplete();
        statusSubject =
                BehaviorSubject.<AdStatus>create().toSerialized();
        statusSubject.onComplete();
        eventSubject =
                PublishSubject.<AdEvent>create().toSerialized();
        eventSubject.onComplete();
    }

    public AdmobNativeLoader(Context context,
                             String placementId,
                             String adUnitId) {
        this(context,
                placementId,
                adUnitId,
                1,
                AdAnalyticsParams.DEFAULT,
                new ArrayList<>());
    }

    public AdmobNativeLoader(Context context,
                             String placementId,
                             String adUnitId,
                             int adCount,
                             AdAnalyticsParams params,
                             List<List<String>> placementGroups) {
        this.context = context;
        this.resultSubject =
                BehaviorSubject
                        .<NativeAdResult>create().toSerialized();
        this.statusSubject =
                BehaviorSubject
                        .<AdStatus>create().toSerialized();
        this.eventSubject =
                PublishSubject.<AdEvent>create().toSerialized();
        this.adCount = adCount;
        this.adUnitId = adUnitId;
        this.analyticsHelper =
                new AdAnalyticsHelper(context);
        this.placementGroups = placementGroups;
        // A null params leaves the DEFAULT set in the field initializer.
        if (params != null)
            this.analyticsParams = params;
        // createLoader is the only place the placementId field is assigned.
        createLoader(placementId);
    }

    private void reportRevenue(
            NativeAdResultAdmobUnified nativeAd,
            NativeAd ad, String placementId,
            int placementGroupIndex,
            AdValue adValue) {
        // Stores the revenue on the published result before reporting, so holders of that result
        // can read it later.
        nativeAd.revenueMicros = adValue.getValueMicros();
        AdRevenueManager.reportAdImpressionWithWaterfall(context, adValue,
                ad.getResponseInfo(), placementId,
                AdRevenueManager.adTypeNative,
                placementGroupIndex);
    }

    private void createLoader(String placementId) {
        this.placementId = placementId;
        // The forNativeAd lambda captures the argument, so ads from this builder keep the
        // placement they were requested with even after changePlacement. The log lines instead
        // read the field, which holds the current placement.
        adLoader = new AdLoader.Builder(context,
                placementId).
                forNativeAd(ad -> handleAdLoaded(placementId, ad)).
                withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        Log.d("AdmobNativeLoader", "onAdClicked placementId = " + AdmobNativeLoader.this.placementId);
                        eventSubject.onNext(AdEvent.OPEN);

                        // Kept so that reportLoadDuration can time how long the user stayed away
                        // once the ad closes.
                        lastClickTime = System.currentTimeMillis();
                        ThemeSettings.incrementAdsClicks(context);
                        int nativeAdClicks = ThemeSettings.incrementNativeAdClickCount(context);
                        ThemeSettings.incrementNativeAdsClicks(context);
                        ThemeSettings.saveFirstTimeInstalledAppCount(context);
                        StatisticsWorker.enqueue(context);
                        String currAppVisible =
                                ThemeSettings.getCurrVisibleScreen(context);
                        analyticsHelper.onNativeClick(nativeAdClicks, currAppVisible);
                        statusSubject.onNext(AdStatus.CLICK);
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d("AdmobNativeLoader", "onAdClosed placementId = " + AdmobNativeLoader.this.placementId);
                        // Runs before lastClickTime is cleared, since it needs the click time.
                        reportLoadDuration(context);
                        lastClickTime = 0;
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d("AdmobNativeLoader", "onAdFailedToLoad errorCode " + adError.getCode() + " placementId = " + AdmobNativeLoader.this.placementId);
                        // loadTrace is null unless this request was the traced one.
                        if (loadTrace != null) {
                            loadTrace.putAttribute("load_success", "false");
                            loadTrace.stop();
                        }
                        // Failures publish the shared error instance, so isAdReady returns false
                        // through isError.
                        publish(NativeAdResultError.INSTANCE);
                    }

                    @Override
                    public void onAdImpression() {
                        Log.d("AdmobNativeLoader", "onAdImpression placementId = " + AdmobNativeLoader.this.placementId);
                        String currAppVisible =
                                ThemeSettings.getCurrVisibleScreen(context);
                        analyticsHelper.onNativeShow(currAppVisible);
                        statusSubject.onNext(AdStatus.IMPRESSION);
                        ThemeSettings.incrementAdsImpressions(context);
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d("AdmobNativeLoader", "onAdOpened placementId = " + AdmobNativeLoader.this.placementId);
                        super.onAdOpened();
                    }
                }).
                withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(adCount)
                        .build()).build();
    }

    private void handleAdLoaded(String placementId,
                                NativeAd ad) {
        Log.d("AdmobNativeLoader", "onAdLoaded placementId = " + this.placementId);
        loaded = true;
        if (loadTrace != null) {
            loadTrace
                    .putAttribute("load_success", "true");
            loadTrace.stop();
        }
        // Index of the first group containing this placement, or -1.
        int i = -1;
        if (placementGroups != null &&
                !placementGroups.isEmpty()) {
            // Stops at the first match. For example, groups [[a],[b,c]] and placement c give i =
            // 1.
            for (int j = 0; j < placementGroups.size(); j++) {
                if (placementGroups.get(j).contains(placementId)) {
                    i = j;
                    break;
                }
            }
        }
        // The paid-event lambda needs an effectively final copy, because i is reassigned inside
        // the loop.
        int groupIndex = i;
        NativeAdResultAdmobUnified nativeAd =
                NativeAdResultAdmobUnified.builder()
                        .withNativeAd(false, ad)
                        .build();
        // Paid events can arrive after publish; each one updates the already published result.
        ad.setOnPaidEventListener(adValue ->
                reportRevenue(nativeAd, ad, placementId, groupIndex, adValue));
        publish(nativeAd);
    }

    private void reportLoadDuration(Context context) {
        if (context == null) {
            return;
        }
        // After a close, or with no click at all, the time is zero, so a close with no earlier
        // click sends nothing.
        if (lastClickTime <= 0) {
            return;
        }
        // For example, a click at 10,000 ms and a close at 42,500 ms give 32,500 ms, which
        // toSeconds truncates to 32.
        long elapsed =
                System.currentTimeMillis() - lastClickTime;
        // Despite the name, this sums the stored interstitial and native click counts.
        int nativeAdClickCount =
                ThemeSettings
                        .getInterstitialClickCount(context) +
                        ThemeSettings
                                .getNativeAdClickCount(context);
        analyticsHelper.sendElapsedTimeSinceAdClick(
                adUnitId,
                TimeUnit.MILLISECONDS.toSeconds(elapsed),
                nativeAdClickCount);
    }

    private void publish(NativeAdResult nativeAdResult) {
        // LiveData.setValue must run on the main thread. The same object then goes to the result
        // subject.
        setValue(nativeAdResult);
        resultSubject.onNext(nativeAdResult);
    }

    public Observable<AdEvent> getEvents() {
        return eventSubject;
    }

    public Observable<NativeAdResult> getResults() {
        // Only results are moved to the main thread. Event and status subscribers receive items on
        // the thread that emitted them.
        return resultSubject.observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AdStatus> getStatuses() {
        return statusSubject;
    }

    public boolean isAdReady() {
        if (!loaded) {
            return false;
        }
        NativeAdResult nativeAdResult =
                getValue();
        // Null before the first result, so nothing counts as ready until a load completes.
        return nativeAdResult != null &&
                !nativeAdResult.isError();
    }

    public boolean isLoading() {
        return adLoader != null && adLoader.isLoading();
    }

    public void loadAd() {
        loaded = false;
        AdManagerAdRequest adManagerAdRequest =
                new AdManagerAdRequest.Builder().build();
        if (firstLoad &&
                adUnitId.equals(
                        "admob_backup_native_home")) {
            // The first app session gets its own trace name, so its response time is recorded
            // apart.
            String traceName =
                    SessionStats.isFirstSession(context) ?
                            "f_backup_native_response" :
                            "backup_native_response";
            loadTrace =
                    FirebasePerformance.getInstance().newTrace(traceName);
            loadTrace.start();
            firstLoad = false;
        } else {
            // Cleared so that callbacks for an untraced request do not tag or stop a trace that an
            // earlier load already stopped.
            loadTrace = null;
        }
        adLoader.loadAd(adManagerAdRequest);
    }

    /**
     * Rebuilds the loader without sending a request, so the caller must call loadAd afterwards.
     * Callbacks from the replaced loader still publish into this instance.
     */
    public void changePlacement(String newPlacementId) {
        Log.d("AdmobNativeLoader", "replacing placementId " + placementId + " with placementId " + newPlacementId);
        createLoader(newPlacementId);
    }
}
