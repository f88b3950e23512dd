/*
 * Pins the rules of the settings stores. Unlock flags are kept apart by content type and
 * shortname. Premium, ad-free and ad-click counters are written through one class and read through
 * the other, with limits of 5 and 3. Reward chests get unlock times from the install time and from
 * each claim in both the older ThemeSettings store and the newer AppSettings one. Without a paired
 * wallpaper in the config, every paired-wallpaper getter returns the resource default or
 * AppAttrib.EMPTY.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.reward.RewardChest;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.livewallpaper.data.AppAttrib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the two settings stores (ThemeSettings and app.settings.AppSettings) that the
 * sheets and screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unlockFlagsAreKeptPerTypeAndShortname() {
        ThemeSettings.markLwUnlocked(context, "aurora");

        assertTrue(ThemeSettings.isLwUnlocked(context, "aurora"));
        // Other shortnames and other types stay locked, so the flag is keyed by both.
        assertFalse(ThemeSettings.isLwUnlocked(context, "neon_city"));
        assertFalse(ThemeSettings.isCsUnlocked(context, "aurora"));
        assertFalse(ThemeSettings.isKbUnlocked(context, "aurora"));
    }

    @Test
    public void premiumAndAdFreeAreSharedAndAdClicksReachTheCarouselLimit() {
        // unpaid until granted: the preview grants premium, the keyboard sheet reads it
        assertFalse(ThemeSettings.isAdFree(context));
        assertFalse(ThemeSettings.isPremiumFeaturesGrantFull(context));
        // Written through app.settings.AppSettings but read through ThemeSettings, showing both
        // read the same stored flag.
        app.settings.AppSettings.setPremiumFeaturesGrantFull(context, true);
        assertTrue(ThemeSettings.isPremiumFeaturesGrantFull(context));
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean("ad_free", true).apply();
        assertTrue(ThemeSettings.isAdFree(context));

        // the ad loaders count clicks in ThemeSettings; the carousel checks the limit (5) in AppSettings
        for (int i = 0; i < 4; i++) {
            ThemeSettings.incrementAdsClicks(context);
        }
        assertFalse(app.settings.AppSettings.hasReachedAdsClicksLimit(context));
        ThemeSettings.incrementAdsClicks(context);
        assertTrue(app.settings.AppSettings.hasReachedAdsClicksLimit(context));

        // native clicks: the limit (3) counts as reached when met exactly
        ThemeSettings.incrementNativeAdsClicks(context);
        ThemeSettings.incrementNativeAdsClicks(context);
        // Two native clicks are under 3; the third meets the limit exactly and counts as reached.
        assertFalse(ThemeSettings.hasReachedAdClickLimit(context));
        ThemeSettings.incrementNativeAdsClicks(context);
        assertTrue(ThemeSettings.hasReachedAdClickLimit(context));
    }

    @Test
    public void rewardChestsUnlockAfterInstallThenADayAfterEachClaim() throws Exception {
        // Taken before the update, so a first chest whose time has passed counts as unlocked on
        // the line that compares against it.
        long now = System.currentTimeMillis();
        RewardItem first = new RewardItem();
        RewardItem second = new RewardItem();
        RewardItem third = new RewardItem();
        third.forceUnlocked = true;
        ThemeSettings.saveRewardItems(context, Arrays.asList(first, second, third));
        // Saved and read back first, so the times are computed on the stored copies.
        List<RewardItem> items = ThemeSettings.updateRewardItemTimes(context, ThemeSettings.getRewardItems(context));

        long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        // The first chest unlocks 20 minutes after first install; for example, an install at 0
        // gives 1200000 ms.
        assertEquals(installTime + TimeUnit.MINUTES.toMillis(20), items.get(0).unlockTime);
        assertEquals(now >= items.get(0).unlockTime, items.get(0).unlocked);
        // The second chest has no time while the first is unclaimed.
        assertEquals(0, items.get(1).unlockTime);
        assertFalse(items.get(1).unlocked);
        // forceUnlocked opens the third at once and still gives it a positive time.
        assertTrue(items.get(2).unlocked);
        assertTrue(items.get(2).unlockTime > 0);

        // a claim an hour ago: the next chest waits a day from it
        items.get(0).claimed = true;
        // Claimed an hour ago: the next chest opens a day after the claim, 23 hours from now, so
        // it stays locked.
        items.get(0).claimTime = now - TimeUnit.HOURS.toMillis(1);
        ThemeSettings.updateRewardItemTimes(context, items);
        assertEquals(items.get(0).claimTime + TimeUnit.DAYS.toMillis(1), items.get(1).unlockTime);
        assertFalse(items.get(1).unlocked);

        // the newer store: a claim two days ago has opened the next chest
        RewardChest claimed = new RewardChest();
        claimed.claimed = true;
        // Two days ago plus one day is already past, so the newer store marks the next chest
        // unlocked.
        claimed.claimTime = now - TimeUnit.DAYS.toMillis(2);
        app.settings.AppSettings.setRewardItems(context, Arrays.asList(claimed, new RewardChest()));
        List<RewardChest> chests = app.settings.AppSettings.refreshRewardItems(context, app.settings.AppSettings.getRewardItems(context));
        assertTrue(chests.get(1).unlocked);
        assertEquals(claimed.claimTime + TimeUnit.DAYS.toMillis(1), chests.get(1).unlockTime);
    }

    @Test
    public void withoutAPairedWallpaperInTheConfigItIsTheResourceValue() {
        // The config is loaded from the app's own data, which has no paired wallpaper in this
        // setup.
        ConfigResponse config = ConfigResponse.load(context);
        assertFalse(config.hasPairedLW());

        assertEquals("none", ThemeSettings.getPairedLwShortname(context));
        assertSame(AppAttrib.EMPTY, ThemeSettings.getPairedLw(context));
        assertSame(AppAttrib.EMPTY, app.settings.AppSettings.getPairedLwAttrib(context));
        // Without a paired wallpaper, both stores report that its resources are not available.
        assertFalse(ThemeSettings.hasWallpaperResources(context));
        assertFalse(app.settings.AppSettings.isPairedLwResourcesAvailable(context));
    }
}
