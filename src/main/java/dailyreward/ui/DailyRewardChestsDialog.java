/*
 * Runs a full-screen daily reward screen that deals up to two unclaimed reward chests among empty
 * fillers in a four-cell, two-column grid and hands them to ChestAdapter. Picking a chest asks
 * whether to watch a rewarded ad. The ad's reward callback only sets a flag, and onResume turns
 * that flag into opening the chosen chest. The adapter reports back through ChestListener, and
 * claims are forwarded to the activity-scoped RewardsViewModel, whose UI-state stream (subscribed
 * from onStart to onStop) asks this dialog to close, play the ad or pop the chest animation.
 * Leaving while opened chests remain unclaimed goes through LeaveWarningDialog instead of closing
 * at once.
 */
package dailyreward.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResultAdmobUnified;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativePresenter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.privolor.keyboard.theme.supercolor.reward.RewardAnimationFragment;
import com.privolor.keyboard.theme.supercolor.reward.RewardChest;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;

import feedback.FeedbackPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import live.wallpaper.widgets3d.R;

import app.settings.AppSettings;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import install.InstallTracker;

/**
 * Acts as the adapter's ChestListener, so chest picks, openings, reveals and claims all come back
 * through the overrides below.
 */
public class DailyRewardChestsDialog extends DialogFragment implements ChestAdapter.ChestListener {

    private TextView titleText;
    private TextView subtitleText;
    private RecyclerView chestList;
    private ViewGroup adContainer;
    private View closeButton;

    /**
     * True when pickEligibleChests returned at least one chest.
     */
    private boolean hasEligibleChests;
    /**
     * Raised by both onChestOpening and onRewardClaimed; the first raise stores the last reward
     * time, and any value above zero arms the leave warning.
     */
    private int chestsOpened;
    /**
     * Compared with chestCount in hasPendingChests; chestCount counts only real chests, never the
     * EMPTY fillers.
     */
    private int rewardedCount;
    private int chestCount;
    private boolean chestsDone;
    /**
     * Set by the rewarded ad's reward callback and consumed in onResume, once the dialog is back
     * in front after the full-screen ad.
     */
    private boolean pendingOpen = false;
    /**
     * Stays -1 until the adapter reports a pick.
     */
    private int selectedIndex = -1;

    private ChestAdapter chestAdapter;
    private FeedbackPlayer feedback;
    private RewardedAd rewardAd;
    private RewardsViewModel rewardsViewModel;
    /**
     * Emptied in onStop with clear rather than dispose, so onStart can add new subscriptions to
     * the same container.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public DailyRewardChestsDialog() {
        chestsDone = false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press first pops a child fragment such as the chest animation, then warns if opened
        // chests are still unclaimed, and only otherwise closes.
        return new Dialog(requireActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                    return;
                }
                if (chestsOpened > 0 && hasPendingChests()) {
                    showLeaveWarning();
                    return;
                }
                resetAndDismiss();
            }
        };
    }

    @Override
    public void onChestSelected(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        showAskWatchDialog();
    }

    @Override
    public void onChestOpening() {
        // Only the first opening in a session stores the timestamp.
        if (chestsOpened == 0) {
            InstallTracker.setLastRewardTime(getContext(), System.currentTimeMillis());
        }
        chestsOpened++;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedback = new FeedbackPlayer(getContext());
        loadRewardAd();
        // Scoped to the activity, so LeaveWarningDialog and this dialog work on the same view
        // model instance.
        rewardsViewModel = ViewModelProviders.of(requireActivity()).get(RewardsViewModel.class);
        rewardsViewModel.initialize();
        refreshRewards();
        // setStyle runs before the dialog is built, so onCreateDialog picks up this theme through
        // getTheme.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content view is set, which
        // happens after this method returns the inflated view.
        if (getShowsDialog() && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_daily_reward_multiple_chests_no_bg, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the chests as done when exactly one chest was opened.
        if (hasEligibleChests && !chestsDone && (chestsOpened > 0 && chestsOpened < 2)) {
            chestsDone = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter only exists once onViewCreated has run.
        if (chestAdapter != null) {
            chestAdapter.clear();
        }
        feedback.stop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag first means the chest is opened once per ad reward, not on every later
        // resume.
        if (pendingOpen) {
            pendingOpen = false;
            notifyChestChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        subscribeToViewModel();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposables != null) disposables.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = view.findViewById(R.id.title);
        subtitleText = view.findViewById(R.id.subtitle);
        chestList = view.findViewById(R.id.chests);
        adContainer = view.findViewById(R.id.adView);
        closeButton = view.findViewById(R.id.close);

        // Counters restart whenever a new view is built.
        chestsOpened = 0;
        rewardedCount = 0;
        chestCount = 0;

        List<RewardChest> rewardChests = pickEligibleChests();
        hasEligibleChests = !rewardChests.isEmpty();
        chestCount = rewardChests.size();
        if (hasEligibleChests) {
            // Pads with EMPTY chests to four cells; with 2 eligible chests, 2 fillers are added
            // and shuffled, so chestCount stays 2 while the grid shows 4. This relies on
            // pickEligibleChests returning a mutable ArrayList.
            while(rewardChests.size()<4) {
                rewardChests.add(RewardChest.EMPTY);
            }
            Collections.shuffle(rewardChests);
        }
        if (hasEligibleChests) {
            feedback.start();
        } else {
            // With nothing eligible the adapter gets an empty list and the header switches to the
            // all-claimed texts.
            chestsDone = true;
            showAllClaimed();
            feedback.stop();
        }

        chestAdapter = new ChestAdapter(requireContext(), this, rewardChests);

        // 2 columns
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        chestList.setAdapter(chestAdapter);
        chestList.setLayoutManager(layoutManager);
        closeButton.setOnClickListener(v -> onCloseClicked(v));

        AppSettings.setDailyRewardsSeen(getContext(), true);
    }

    @Override
    public void onRewardRevealed(int chestIndex, String rewardName) {
        // A reward name of "nothing" in any letter case shows the losing text; any other name is
        // put into the winning text.
        chestsDone = true;
        onChestRewardIndex(chestIndex);
        if (rewardName.toLowerCase().equals("nothing")) {
            subtitleText.setText(getString(R.string.daily_reward_you_lose));
        } else {
            subtitleText.setText(getString(R.string.daily_reward_you_win, rewardName));
        }
        subtitleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.daily_chests_dialog_subtitle_claimed));
    }

    private void onChestRewardIndex(int chestIndex) {
    }

    @Override
    public void onRewardClaimed(RewardChest rewardChest) {
        // Repeats the first-opening timestamp logic of onChestOpening; both paths raise
        // chestsOpened.
        if (chestsOpened == 0) {
            InstallTracker.setLastRewardTime(getContext(), System.currentTimeMillis());
        }

        chestsOpened++;
        rewardedCount++;

        // The view model records the opening and the claim before the animation is added on top.
        rewardsViewModel.onChestOpened();
        rewardsViewModel.claimReward(rewardChest);
        showRewardAnimation(rewardChest);
        feedback.playFeedback(1);
    }

    /**
     * For example, 2 real chests with 1 claimed gives 1 < 2, so chests are still pending.
     */
    private boolean hasPendingChests() {
        return rewardedCount < chestCount;
    }

    /**
     * Called only from onResume after an ad reward, so the adapter has been created by then.
     */
    private void notifyChestChanged() {
        chestAdapter.selectChest(selectedIndex);
    }

    /**
     * The reward item's type and amount are not used; only the pending flag is set.
     */
    private void markAnimationPending(RewardItem rewardItem) {
        pendingOpen = true;
    }

    /**
     * When the ad is closed its reference is dropped and a new one is requested, so another chest
     * can later be offered an ad.
     */
    private final FullScreenContentCallback nativeAdListener = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            rewardAd = null;
            loadRewardAd();
        }
    };

    /**
     * While loading has failed or is still running, rewardAd stays null and showAskWatchDialog
     * does nothing.
     */
    private RewardedAdLoadCallback rewardedCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            rewardAd = null;
        }

        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            super.onAdLoaded(rewardAd);
            rewardAd = rewardedAd;
            rewardAd.setFullScreenContentCallback(nativeAdListener);
        }
    };

    private void refreshRewards() {
        rewardsViewModel.loadRewards();
    }

    private void showAllClaimed() {
        titleText.setText(getString(R.string.daily_multiple_chests_claimed_title));
        subtitleText.setText(getString(R.string.daily_multiple_chests_claimed_subtitle));
        subtitleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.daily_chests_dialog_subtitle_claimed));
    }

    private void onCloseClicked(View v) {
        if (hasEligibleChests && (!chestsDone && chestsOpened > 0)) {
        }
        // Warns only when at least one chest was opened and fewer rewards were claimed than real
        // chests exist.
        if (chestsOpened > 0 && hasPendingChests()) {
            showLeaveWarning();
        } else {
            resetAndDismiss();
        }
    }

    private void loadRewardAd() {
        String adUnitId = getString(R.string.admob_rewarded_chests);
        AdRequest.Builder builder = new AdRequest.Builder();
        RewardedAd.load(getContext(), adUnitId, builder.build(), rewardedCallback);
    }

    private List<RewardChest> pickEligibleChests() {
        // Returns an empty list when InstallTracker does not allow rewards, otherwise at most two
        // chests in view model order.
        List<RewardChest> rewardChestList = new ArrayList<>(2);

        if (!InstallTracker.canShowRewards(getContext())) {
            return rewardChestList;
        }

        for (RewardChest rewardChest : rewardsViewModel.getRewardChests()) {
            boolean shouldAdd;
            // Skips chests that are owned or both opened and rewarded; a chest opened but not
            // rewarded is offered again.
            shouldAdd = !((rewardChest.opened && rewardChest.rewarded) || rewardChest.owned);
            if (shouldAdd) {
                rewardChestList.add(rewardChest);
                if (rewardChestList.size() == 2) break; // at most 2
            }
        }
        return rewardChestList;
    }

    /**
     * Each flag is consumed before it is acted on, and the three checks are independent, so one
     * state can trigger several actions.
     */
    private void handleUiState(RewardsViewModel.UiState uiState) {
        if (uiState.closeRequested) {
            uiState.consume();
            InstallTracker.setLastRewardTime(getContext(), System.currentTimeMillis());
            resetAndDismiss();
        }
        if (uiState.showAdRequested) {
            uiState.consume();
            showRewardChooser();
        }
        if (uiState.closeAnimationRequested) {
            uiState.consume();
            // close child animation (chest open animation)
            getChildFragmentManager().popBackStack("RewardAnimationFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Tells the view model first, then dismisses only when this fragment is actually shown as a
     * dialog.
     */
    private void resetAndDismiss() {
        rewardsViewModel.onDialogClosed();
        if (getShowsDialog()) {
            dismiss();
        }
    }

    private static boolean isNotLoading(RewardsViewModel.UiState uiState) {
        return !uiState.loading;
    }

    private void subscribeToViewModel() {
        // This stream gets no observeOn, so handleNativeAdLoaded checks that the fragment is still
        // attached before touching views.
        disposables.add(rewardsViewModel.getDailyRewardNativeAd()
                .subscribe(this::handleNativeAdLoaded, DailyRewardChestsDialog::logAdError));

        // Loading states are filtered out, and the rest are observed on the scheduler chosen by
        // AndroidSchedulers.mainThread() before the UI is touched.
        disposables.add(rewardsViewModel.getUiStateStream()
                .filter(DailyRewardChestsDialog::isNotLoading)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleUiState, DailyRewardChestsDialog::logStreamError));
    }

    private static void logStreamError(Throwable throwable) {
        Log.e("DailyRewardChestsDialog", "getUiStateStream", throwable);
    }

    private static void logAdError(Throwable throwable) {
        Log.e("DailyRewardChestsDialog", "dailyRewardNativeAd", throwable);
    }

    private void handleNativeAdLoaded(NativeAdResult result) {
        if (result == null || result.isError()) return;
        if (!isAdded() || getContext() == null) return;
        // Only unified native results can be cast and drawn by AdmobNativePresenter; other kinds
        // are ignored.
        if (!result.isAdmobUnified()) return;
        showNativeAd(((NativeAdResultAdmobUnified) result).nativeAd);
    }

    private void showNativeAd(NativeAd ad) {
        AdmobNativePresenter nativeAdInflater = new AdmobNativePresenter(getContext());
        View adInflated = nativeAdInflater.createAdView(ad, R.layout.admob_native_dailyreward);
        // Old ad views are removed so a later emission replaces the ad instead of stacking it.
        adContainer.removeAllViews();
        adContainer.addView(adInflated);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void showAskWatchDialog() {
        // Without a loaded ad, picking a chest has no visible effect.
        if (rewardAd == null) return;
        AskWatchDialog dialog = AskWatchDialog.create();
        dialog.show(getFragmentManager(), "RewardChestsAskWatch");
    }

    private void showRewardChooser() {
        // The reward callback only marks the chest as pending; the chest is opened in onResume.
        rewardAd.show(getActivity(), this::markAnimationPending);
    }

    private void showLeaveWarning() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        LeaveWarningDialog.newInstance().show(fm, "RewardChestsWarnLeave");
    }

    private void showRewardAnimation(RewardChest rewardChest) {
        // The preview image URL is the live wallpaper base URL plus "images/" plus the item's
        // preview_por file.
        RewardAnimationFragment rewardAnimation = RewardAnimationFragment.newInstance(com.privolor.keyboard.theme.supercolor.settings.AppSettings.getLivewallpaperUrl(getContext()) + "images/" + rewardChest.item.preview_por, false);
        // The tag and back-stack name match those popped by onBackPressed and by
        // closeAnimationRequested in handleUiState.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.daily_reward_overlay, rewardAnimation, "RewardAnimationFragment")
                .addToBackStack("RewardAnimationFragment")
                .commit();
    }
}
