/*
 * Checks the ad loaders when every load comes back with the no-fill error. Native and rewarded
 * loaders report the failure through their observers, and their loading flags clear once the
 * looper is drained. A keyboard sheet keeps its native ad slot empty and hidden. The ad config
 * limits interstitials per session and allows only the enabled native placements, and the ad-free
 * preference turns the keyboard's ads off.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.privolor.keyboard.ad.AdManager;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainControllers;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.ui.fragment.ActivateKeyboardBSD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad layer against the SDK stand-in, which answers every load with the no-fill error.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsNoFillTest {
    /**
     * The test application, which the loaders and preferences use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nativeLoadFailureReachesTheCallerAndTheSheetKeepsItsSlotHidden() {
        // Built directly with the set wallpaper unit id and its key, outside MainAdsLoader.
        AdmobNativeLoader loader = new AdmobNativeLoader(context,
                context.getString(R.string.admob_native_set_wallpaper), "admob_native_set_wallpaper");
        List<NativeAdResult> results = new ArrayList<>();
        // observeForever needs no lifecycle owner, so every result is recorded in order.
        loader.observeForever(results::add);
        loader.loadAd();
        // The loader counts as loading until the error callback has run.
        assertTrue(loader.isLoading());
        // The failure arrives as posted work, so it reaches the observer only after the idle.
        idle();
        assertEquals(1, results.size());
        assertTrue(results.get(0).isError());
        assertFalse(loader.isAdReady());
        assertFalse(loader.isLoading());

        // Main is needed as a host, because the sheet is shown with its fragment manager.
        Main main = MainControllers.setup().get();
        ActivateKeyboardBSD sheet = ActivateKeyboardBSD.newInstance("com.example.theme");
        sheet.show(main.getSupportFragmentManager(), "ActivateKeyboardBSD");
        idle();
        ViewGroup slot = sheet.getDialog().findViewById(R.id.native_ad_container);
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());
        // The shared native loader stays empty, which is why the slot has no child.
        assertTrue(MainAdsLoader.getInstance(context).getNativeLoader().isFreshEmpty());
    }

    @Test
    public void rewardedLoadFailureReachesTheListener() {
        // The rewarded loader shared through MainAdsLoader, the same one Main uses.
        AdmobRewardedLoader loader = MainAdsLoader.getInstance(context).getRewardedLoader();
        List<AdStatus> statuses = new ArrayList<>();
        loader.getStatus().observeForever(statuses::add);
        loader.load();
        assertTrue(loader.isLoadingAd());
        idle();
        // Only the last status is checked, because statuses such as loading may have come before
        // it.
        assertEquals(AdStatus.ERROR, statuses.get(statuses.size() - 1));
        assertFalse(loader.isAdLoaded());
        assertFalse(loader.isLoadingAd());
    }

    @Test
    public void configLimitsPlacementsAndAdFree() {
        // The per-session interstitial cap (3 in the ad config) stops a load only past the cap.
        AdmobInterstitialLoader interstitial = new AdmobInterstitialLoader(context,
                context.getString(R.string.admob_interstitial_nonstartup), "admob_interstitial_nonstartup", false,
                AdAnalyticsParams.DEFAULT);
        // At 4 impressions, which is above the cap, no load is sent, so no no-fill failure is
        // recorded.
        ThemeSettings.setInterstImpressionsThisSession(context, 4);
        interstitial.loadAd();
        idle();
        assertFalse(interstitial.isFailed());
        // At 3, exactly the cap, the load is sent, gets no fill, and the loader reports a failure.
        ThemeSettings.setInterstImpressionsThisSession(context, 3);
        interstitial.loadAd();
        idle();
        assertTrue(interstitial.isFailed());

        // Only the enabled placements are allowed.
        AdmobNativeBufferedLoader main = MainAdsLoader.getInstance(context).getNativeLoader();
        // The main native placement is enabled in the config, so its request is allowed.
        main.requestLoad();
        assertTrue(main.isPlacementAllowed());
        // A loader built with a placement id that the config does not list, which the config
        // refuses.
        AdmobNativeBufferedLoader other = AdmobNativeBufferedLoader.newBuilder(context)
                .setAdUnitId("admob_native_other").setOverridePlacementId("ca-app-pub-0000000000000000/0000000099").build();
        other.requestLoad();
        assertFalse(other.isPlacementAllowed());
        // Drains work posted by the two requests, so nothing from them runs during later steps.
        idle();

        // The ad-free flag turns the keyboard's ads off.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean("ad_free", true).commit();
        assertFalse(AdManager.shouldShowAds(context));
    }
}
