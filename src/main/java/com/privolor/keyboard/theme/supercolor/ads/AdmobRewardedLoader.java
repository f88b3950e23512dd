/*
 * Loads and shows one rewarded ad at a time. Progress is reported as AdStatus values on one
 * SingleLiveEvent, and rewards are delivered on another. load requests an ad only when the loader
 * is enabled, has a placement, its context is alive, it is not already LOADING and it holds no ad.
 * loadCallback stores the ad, wires the full-screen and paid callbacks and emits READY. show
 * presents the ad and posts the reward. Dismissal or a show failure clears the held ad, and
 * dismissal can trigger a reload after 100 ms. Statuses use setValue, so calls and callbacks
 * belong on the main thread.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.SingleLiveEvent;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.lang.ref.WeakReference;

public class AdmobRewardedLoader {
    /**
     * Built with the no-arg constructor, so placementId is null and load returns at the placement
     * check without requesting an ad.
     */
    public static final AdmobRewardedLoader shared =
            new AdmobRewardedLoader();

    /**
     * A weak reference, so that holding the loader does not keep a context alive; callers of get()
     * must handle null.
     */
    private WeakReference<Context> contextRef;
    private boolean disabled;
    private SingleLiveEvent<AdStatus> statusEvents;
    private SingleLiveEvent<RewardItem> rewardEvents;
    private String placementId;
    /**
     * When set, each dismissal schedules a fresh load.
     */
    private boolean reloadOnDismiss;
    private boolean pendingShow;
    private RewardedAd rewardedAd;
    private AdAnalyticsHelper analyticsHelper;
    private Handler mainHandler =
            new Handler(Looper.getMainLooper());

    private final FullScreenContentCallback fullScreenCallback =
            new FullScreenContentCallback() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // Stays empty if the context has been collected, so the click is still logged,
                    // without a screen name.
                    String currAppVisible = "";
                    Context context =
                            contextRef.get();
                    if (context != null) {
                        ThemeSettings.incrementAdsClicks(context);
                        currAppVisible =
                                ThemeSettings
                                        .getCurrVisibleScreen(context);
                    }
                    analyticsHelper.logRewardedClick(currAppVisible);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    statusEvents.setValue(AdStatus.CLOSED);
                    // The held ad is dropped after showing, so isAdLoaded turns false and the next
                    // load fetches a new one.
                    rewardedAd = null;
                    if (AdmobRewardedLoader.this.reloadOnDismiss) {
                        // Posted to the main looper 100 ms later. load then passes its rewardedAd
                        // check, because the ad was just cleared.
                        mainHandler.postDelayed(() -> {
                            AdmobRewardedLoader.this.load();
                        }, 100);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Clearing the ad lets a later load request a replacement instead of
                    // re-emitting READY.
                    rewardedAd = null;
                    statusEvents.setValue(AdStatus.ERROR);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    statusEvents.setValue(AdStatus.OPENED);
                    String currAppVisible = "";
                    Context context =
                            contextRef.get();
                    if (context != null) {
                        ThemeSettings.incrementAdsImpressions(context);
                        currAppVisible =
                                ThemeSettings
                                        .getCurrVisibleScreen(context);
                    }
                    analyticsHelper.logRewardedShow(currAppVisible);
                }
            };

    private final RewardedAdLoadCallback loadCallback =
            new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    rewardedAd = null;
                    // ERROR replaces LOADING, so a later load is no longer blocked by the
                    // already-loading check.
                    statusEvents.setValue(AdStatus.ERROR);
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    super.onAdLoaded(rewardedAd);
                    rewardedAd  = ad;
                    // The full-screen callback is attached before READY is emitted, so a READY
                    // observer that calls show at once still gets dismissal and click callbacks.
                    rewardedAd.setFullScreenContentCallback(fullScreenCallback);
                    statusEvents.setValue(AdStatus.READY);
                    if (rewardedAd != null) {
                        rewardedAd.setOnPaidEventListener(adValue -> {
                            Context context;
                            // The context may be null here if it has been collected. The report
                            // takes it as it is.
                            context = contextRef.get();
                            AdRevenueManager
                                    .reportAdImpression(context, adValue,
                                            rewardedAd.getResponseInfo(),
                                            rewardedAd.getAdUnitId(),
                                            AdRevenueManager.adTypeRewarded);
                        });
                    }
                }
            };

    /**
     * Sets up only the event streams; context, helper and placement stay unset.
     */
    public AdmobRewardedLoader() {
        initEvents();
    }

    public AdmobRewardedLoader(Context context,
                               String adUnitId,
                               boolean reloadOnDismiss) {
        contextRef =
                new WeakReference<>(context);
        disabled = false;
        pendingShow = pendingShow;
        analyticsHelper =
                new AdAnalyticsHelper(context);

        placementId = adUnitId;
        this.reloadOnDismiss = reloadOnDismiss;

        initEvents();
    }

    private AdManagerAdRequest buildRequest() {
        AdManagerAdRequest.Builder builder =
                new AdManagerAdRequest.Builder();
        return builder.build();
    }

    private void initEvents() {
        statusEvents =
                new SingleLiveEvent<>();
        // Every instance starts in CREATED, so isLoadingAd is false until load runs.
        statusEvents.setValue(AdStatus.CREATED);

        rewardEvents =
                new SingleLiveEvent<>();
    }

    private void postReward(RewardItem rewardItem) {
        rewardEvents.setValue(rewardItem);
    }

    public LiveData<RewardItem> getRewardEvents() {
        return rewardEvents;
    }

    public LiveData<AdStatus> getStatus() {
        return statusEvents;
    }

    public boolean isAdLoaded() {
        return rewardedAd != null;
    }

    public boolean isLoadingAd() {
        // True only between load's request and the load callback's READY or ERROR.
        return AdStatus.LOADING.equals(statusEvents.getValue());
    }

    public void load() {
        if (disabled) return;

        if (StringUtils.isNullOrEmpty(placementId)) return;

        Context context =
                contextRef.get();
        if (context == null) {
            return;
        }

        // Prevents duplicate requests while one is in flight.
        if (AdStatus.LOADING.equals(statusEvents.getValue())) {
            return; // already loading
        }
        if (rewardedAd != null) {
            // loaded ad ready for display
            statusEvents.setValue(AdStatus.READY);
            return;
        }

        // reset
        rewardedAd = null;
        statusEvents.setValue(AdStatus.LOADING);

        AdManagerAdRequest adRequest =
                buildRequest();
        RewardedAd.load(context, placementId, adRequest, loadCallback);
    }

    public void show(Activity activity) {
        if (rewardedAd == null) {
            return;
        }
        // Does nothing without a loaded ad. Otherwise the reward is forwarded to rewardEvents when
        // the user earns it.
        rewardedAd.show(activity, (rewardItem) -> postReward(rewardItem));
    }
}
