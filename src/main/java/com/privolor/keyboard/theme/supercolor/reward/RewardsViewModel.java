package com.privolor.keyboard.theme.supercolor.reward;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativeLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import live.wallpaper.widgets3d.R;

/**
 * The daily reward chests' state, shared through the activity by the chests dialog and the
 * dialogs it opens (ask to watch, leave warning, reward animation): the chests from the settings,
 * the requests as UI states, and the screen's native ad.
 */
public class RewardsViewModel extends AndroidViewModel {

    /**
     * One request to the chests dialog. A consumed state is not delivered again.
     */
    public static class UiState {
        public boolean loading;
        public boolean closeRequested;
        public boolean showAdRequested;
        public boolean closeAnimationRequested;
        private boolean consumed;

        public void consume() {
            consumed = true;
        }
    }

    private final BehaviorSubject<UiState> uiState = BehaviorSubject.create();
    private List<RewardChest> rewardChests = new ArrayList<>();
    private AdmobNativeLoader nativeAdLoader;

    public RewardsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Starts the native ad of the chests screen, once.
     */
    public void initialize() {
        if (nativeAdLoader != null) return;
        nativeAdLoader = new AdmobNativeLoader(getApplication(), getApplication().getString(R.string.admob_native_dailyreward), "admob_native_dailyreward");
        nativeAdLoader.loadAd();
    }

    public Observable<NativeAdResult> getDailyRewardNativeAd() {
        return nativeAdLoader != null ? nativeAdLoader.getResults() : Observable.empty();
    }

    public Observable<UiState> getUiStateStream() {
        return uiState.filter(state -> !state.consumed);
    }

    /**
     * Reads the chests from the settings and brings their unlock times up to date.
     */
    public void loadRewards() {
        UiState loading = new UiState();
        loading.loading = true;
        uiState.onNext(loading);
        rewardChests = AppSettings.refreshRewardItems(getApplication(), AppSettings.getRewardItems(getApplication()));
        AppSettings.setRewardItems(getApplication(), rewardChests);
        uiState.onNext(new UiState());
    }

    public List<RewardChest> getRewardChests() {
        return rewardChests;
    }

    public void onChestOpened() {
        AnalyticsEvent.sendEvent("daily_reward_chest_opened");
    }

    /**
     * The chest's item is the user's: the chest is stored as opened, rewarded and claimed now.
     */
    public void claimReward(RewardChest rewardChest) {
        rewardChest.opened = true;
        rewardChest.rewarded = true;
        rewardChest.claimed = true;
        rewardChest.claimTime = System.currentTimeMillis();
        AppSettings.setRewardItems(getApplication(), rewardChests);
    }

    /** The user agreed to watch the rewarded ad for the chosen chest. */
    public void requestAd() {
        UiState state = new UiState();
        state.showAdRequested = true;
        uiState.onNext(state);
    }

    /** The user leaves with chests unclaimed. */
    public void confirmLeave() {
        UiState state = new UiState();
        state.closeRequested = true;
        uiState.onNext(state);
    }

    /** The reward animation is done with. */
    public void closeAnimation() {
        UiState state = new UiState();
        state.closeAnimationRequested = true;
        uiState.onNext(state);
    }

    /**
     * Leaves no request pending for the next chests dialog.
     */
    public void onDialogClosed() {
        uiState.onNext(new UiState());
    }
}
