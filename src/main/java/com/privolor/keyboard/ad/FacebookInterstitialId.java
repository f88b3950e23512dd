/*
 * Holds the single interstitial placement, which getInterstitialId always returns. isEnabled
 * starts true and can be changed only from within this package.
 */
package com.privolor.keyboard.ad;

public enum FacebookInterstitialId {
    Wave_Interstitial("");

    private static final String TAG = "FacebookInterstitialId";
    public String placementId;
    boolean isEnabled = true;
    FacebookInterstitialId(String placementId) {
        this.placementId = placementId;
    }

    public static FacebookInterstitialId getInterstitialId() {
        return Wave_Interstitial;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
