// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
// usable here: only the members the app calls; it never shows an ad and answers every load through
// the SDK's own failure callback with the no-fill error, posted on the main looper.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
