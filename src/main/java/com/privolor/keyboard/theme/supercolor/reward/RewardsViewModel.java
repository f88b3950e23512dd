/*
 * Holds the chest list, a per-dialog prize counter and a lazily created native ad loader for the
 * daily reward dialog, and publishes UI requests as UiState values on a BehaviorSubject. The
 * dialog calls initialize and then loadRewards, which emits a loading state, reads or builds the
 * chests, refreshes and stores them, and emits a ready state. The side dialogs call requestAd,
 * closeAnimation or confirmLeave, each emitting one state whose flag the dialog handles and then
 * consumes; onDialogClosed logs the prize count and resets it.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativeLoader;
import com.privolor.keyboard.theme.supercolor.ads.AdmobRewardedLoader;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.helper.FirebaseEventsHelper;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.WallpaperDiskManager;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import jd.WallpaperStore;

/**
 * The daily reward chests' state, shared through the activity by DailyRewardChestsDialog and the
 * dialogs it opens (AskWatchDialog, LeaveWarningDialog, RewardAnimationFragment), which ask for
 * its actions through the UiState stream.
 */
public class RewardsViewModel extends AndroidViewModel {

    /** One state of the chests screen; the dialog consumes each request once. */
    public static class UiState {
        public final boolean loading;
        public final boolean closeRequested;
        public final boolean showAdRequested;
        public final boolean closeAnimationRequested;
        /**
         * Not final and read by the stream's filter, so a consumed state is skipped when the
         * subject replays it to a new subscriber.
         */
        private boolean consumed;

        UiState(boolean loading, boolean closeRequested, boolean showAdRequested, boolean closeAnimationRequested) {
            this.loading = loading;
            this.closeRequested = closeRequested;
            this.showAdRequested = showAdRequested;
            this.closeAnimationRequested = closeAnimationRequested;
        }

        public void consume() {
            consumed = true;
        }
    }

    /**
     * Keeps only the latest state and replays it on subscribe, so a dialog recreated after
     * rotation sees the last request unless it was consumed.
     */
    private final BehaviorSubject<UiState> uiState = BehaviorSubject.create();
    private final FirebaseEventsHelper events;
    private List<RewardChest> rewardChests = new ArrayList<>();
    /**
     * Null until initialize runs; getDailyRewardNativeAd needs initialize to have been called
     * first.
     */
    private AdmobNativeLoader nativeLoader;
    /**
     * Chests opened since the last onDialogClosed.
     */
    private int prizeCount;

    public RewardsViewModel(@NonNull Application application) {
        super(application);
        events = new FirebaseEventsHelper(application);
    }

    /** Starts the dialog's native ad once for this view model and logs that the dialog shows. */
    public void initialize() {
        Context context = getApplication();
        // Created once, so reopening the dialog while this view model lives reuses the loader
        // without requesting another ad; the event is logged on every call.
        if (nativeLoader == null) {
            nativeLoader = new AdmobNativeLoader(context, context.getString(R.string.admob_native_dailyreward), "admob_native_dailyreward");
            nativeLoader.loadAd();
        }
        events.logDailyRewardMultipleChests();
    }

    /**
     * Reads the stored chests, one per wallpaper of the content list when none are stored yet,
     * and brings their unlock times up to date (AppSettings.refreshRewardItems).
     */
    public void loadRewards() {
        Context context = getApplication();
        // Loading true is emitted before the work and loading false after it, both synchronously
        // on the calling thread.
        emit(new UiState(true, false, false, false));
        List<RewardChest> chests = AppSettings.getRewardItems(context);
        // Only an empty stored list is rebuilt from the wallpaper list; a null wallpaper list
        // leaves it empty.
        if (chests.isEmpty()) {
            List<AppAttrib> wallpapers = WallpaperStore.getInstance().getWallpapers(context);
            if (wallpapers != null) {
                for (AppAttrib wallpaper : wallpapers) {
                    RewardChest chest = new RewardChest();
                    chest.item = wallpaper;
                    // owned is true when the wallpaper's resources are already on disk.
                    chest.owned = WallpaperDiskManager.appResourcesExist(context, wallpaper.packageName, wallpaper.shortname);
                    chests.add(chest);
                }
            }
        }
        rewardChests = AppSettings.refreshRewardItems(context, chests);
        // The refreshed list is both kept in memory and stored, so the next loadRewards reads it
        // back instead of rebuilding.
        AppSettings.setRewardItems(context, rewardChests);
        emit(new UiState(false, false, false, false));
    }

    public List<RewardChest> getRewardChests() {
        return rewardChests;
    }

    /**
     * The chest's wallpaper is the user's: it is unlocked and kept as the current reward, and the
     * chest is stored as claimed, so the next chest's 24 hours start now.
     */
    public void claimReward(RewardChest chest) {
        Context context = getApplication();
        chest.opened = true;
        chest.rewarded = true;
        chest.claimed = true;
        chest.claimTime = System.currentTimeMillis();
        // Requires chest.item to be set, so the grid's EMPTY filler chest must not be claimed.
        ThemeSettings.markLwUnlocked(context, chest.item.packageName);
        ThemeSettings.setCurrentReward(context, chest.item);
        // The chest must be one of rewardChests for its new flags to reach storage, since only
        // that list is refreshed and saved.
        AppSettings.setRewardItems(context, AppSettings.refreshRewardItems(context, rewardChests));
    }

    public void onChestOpened() {
        prizeCount++;
    }

    public void onDialogClosed() {
        events.logDailyRewardChestsPrizeCount(prizeCount);
        prizeCount = 0;
    }

    /** AskWatchDialog: the user agreed to watch the rewarded ad. */
    public void requestAd() {
        emit(new UiState(false, false, true, false));
    }

    /** RewardAnimationFragment: the reward was seen. */
    public void closeAnimation() {
        emit(new UiState(false, false, false, true));
    }

    /** LeaveWarningDialog: the user leaves with chests still closed. */
    public void confirmLeave() {
        emit(new UiState(false, true, false, false));
    }

    /** The states not consumed yet; the last one is replayed to a new subscriber. */
    public Observable<UiState> getUiStateStream() {
        // The filter runs per emission, so consume() only hides a state from later replays, not
        // from observers that already received it.
        return uiState.filter(state -> !state.consumed);
    }

    public Observable<NativeAdResult> getDailyRewardNativeAd() {
        return nativeLoader.getResults();
    }

    /** The rewarded ad that unlocks content (MainAdsLoader's). */
    public AdmobRewardedLoader getAdController() {
        // The rewarded loader is the process-wide one, not owned by this view model, so other
        // screens share its loaded ad.
        return MainAdsLoader.getInstance(getApplication()).getRewardedLoader();
    }

    private void emit(UiState state) {
        // Emits on the calling thread; subscribers that touch views rely on callers being on the
        // main thread or on observing there.
        uiState.onNext(state);
    }
}
