// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
// usable here: only the members the app calls; it answers every load through the SDK's own failure
// callback with the no-fill error, posted on the main looper, unless a test made rewarded loads
// fill (fillLoads).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/** Created by the stand-in only while a test makes loads fill; otherwise every load ends in no fill. */
public abstract class RewardedAd {

    /** The reward of the ads that loads fill with; null (the default) answers no fill. */
    private static RewardItem fill;

    /** For a test's own call only: later loads fill with an ad granting reward; null restores no fill. */
    public static void fillLoads(RewardItem reward) {
        fill = reward;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        if (fill == null) {
            LoadAdError.postNoFill(callback::onAdFailedToLoad);
        } else {
            RewardedAd ad = new FilledAd(adUnitId, fill);
            LoadAdError.postAnswer(() -> callback.onAdLoaded(ad));
        }
    }

    public abstract String getAdUnitId();

    public abstract ResponseInfo getResponseInfo();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);

    /** A test's filled ad: shown, it grants its reward and closes, earning no paid event. */
    private static final class FilledAd extends RewardedAd {
        private final String adUnitId;
        private final RewardItem reward;
        private FullScreenContentCallback callback;

        FilledAd(String adUnitId, RewardItem reward) {
            this.adUnitId = adUnitId;
            this.reward = reward;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public ResponseInfo getResponseInfo() {
            return null;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void setOnPaidEventListener(OnPaidEventListener listener) {
        }

        @Override
        public void show(Activity activity, OnUserEarnedRewardListener listener) {
            if (callback != null) callback.onAdShowedFullScreenContent();
            listener.onUserEarnedReward(reward);
            if (callback != null) callback.onAdDismissedFullScreenContent();
        }
    }
}
