/*
 * Runs a full-screen preview of one installed live wallpaper and lets the user choose overlay and
 * touch particle effects and switch 3D, touch and background features before applying them.
 * onCreate reads the package name from the arguments and the feature flags from AppSettings.
 * onViewCreated inserts a Unity or a reflectively built libgdx child renderer, wires the bottom
 * sheet and the two effect grids, and observes the activity-scoped VfxViewModel for the effect
 * config. Grid clicks go through selectOverlayEffect and selectTouchEffect, which apply a particle
 * config, start a download reported back to onVfxDownloadStateChanged, or open the rewarded-video
 * dialog whose ad status and reward lead to unlockFeatures. The current and pending indices and
 * several pending flags are shared by these callbacks, and onResume replays deferred unlock and
 * apply work.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.data.AppManagerWallpapers;
import com.privolor.livewallpaper.data.WallpapersRepository;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.data.VfxServerConfig;
import com.privolor.livewallpaper.data.VfxServerEffect;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.helper.SimpleDialog;
import com.privolor.livewallpaper.unity.UnityPlayerFragment;
import com.privolor.livewallpaper.unity.UnityWallpaperFeatures;

import live.wallpaper.widgets3d.R;

import app.settings.AppSettings;
import app.wallpaper.DownloadStatus;
import app.wallpaper.UnlockWithVideoDialog;
import app.wallpaper.WallpaperUtils;

import com.privolor.keyboard.theme.GlobalEventBus;
import utils.AnimationUtils;
import utils.DimenUtils;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.livewallpaper.util.Utility;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.keyboard.theme.supercolor.ads.AdmobRewardedLoader;
import com.privolor.keyboard.theme.supercolor.helper.FirebaseEventsHelper;
import display.WindowAttributesHelper;
import particles.ParticleConfig;
import particles.VfxIndexHelper;
import particles.VfxSelection;
import com.google.android.gms.ads.rewarded.RewardItem;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.uber.autodispose.ObservableSubscribeProxy;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Create instances through newInstance so the package-name argument exists. Without it,
 * getArgWallpaperPackageName returns an empty string, and every lookup in onCreate and
 * onViewCreated uses that empty name.
 */
public class WallpaperPreviewFragment extends Fragment {

    private static final String TAG = "WallpaperPreviewFrag";
    /**
     * The same key is written into this fragment's arguments and into the child renderer
     * fragments' arguments, so all of them read the package name under one key.
     */
    private static final String ARG_WALLPAPER_PACKAGENAME = "arg_wallpaper_packagename";

    /**
     * Values for selectedTab. selectedTab uses -1 to mean that no tab is open.
     */
    private static final int OVERLAY_TAB = 0;
    private static final int TOUCH_TAB = 1;

    private VfxViewModel vfxViewModel;
    private FirebaseEventsHelper analytics;
    private RewardsViewModel rewardsViewModel;

    /**
     * AutoDispose scope tied to this fragment's lifecycle. Subscriptions made in onResume with it
     * are disposed at the matching end event, onPause, so onResume must subscribe again each time.
     */
    private final AndroidLifecycleScopeProvider lifecycleScope = AndroidLifecycleScopeProvider.from(this);

    /**
     * Adapter rows rebuilt by buildVfxItems. Row i always describes effect i of the matching
     * effect list, so adapter positions can be used directly as indices into overlayEffects and
     * touchEffects.
     */
    private List<VfxItem> overlayItems = new ArrayList<>();
    private List<VfxItem> touchItems = new ArrayList<>();

    private RecyclerView overlayVfxList;
    private RecyclerView touchVfxList;
    private VfxListAdapter overlayAdapter;
    private VfxListAdapter touchAdapter;

    /**
     * Filled from the server config in onVfxConfigLoaded, which makes sure position 0 holds the
     * NONE effect. Index 0 therefore always means no effect.
     */
    private List<VfxServerEffect> overlayEffects = new ArrayList<>();
    private List<VfxServerEffect> touchEffects = new ArrayList<>();
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Positions of the effects currently applied to the renderer. These are also the positions
     * marked selected when buildVfxItems runs.
     */
    private int overlayIndex = 0;
    private int touchIndex = 0;

    /**
     * The selection waiting on a download or an unlock. Both are set together at each entry point,
     * so replaying both consumers later reapplies one changed list and leaves the other as it was.
     */
    private int pendingOverlayIndex = 0;
    private int pendingTouchIndex = 0;
    private boolean applyPending;
    /**
     * Set by onRewardReceived while the ad is in front. onResume clears it and runs unlockFeatures
     * once the fragment returns to the foreground.
     */
    private boolean unlockResultPending;
    /**
     * Set only by startUnlockFlow. Only while it is set does unlockFeatures persist the full
     * premium grant and apply the selection.
     */
    private boolean unlockPending;

    private boolean firstOverlayLoad = true;
    private boolean firstTouchLoad = true;
    private boolean firstLoad = true;

    private final int selectedTabColor = Color.parseColor("#2D2D2D");
    private final int unselectedTabColor = Color.parseColor("#1E1E1E");

    /**
     * -1 while no tab is open; otherwise OVERLAY_TAB or TOUCH_TAB.
     */
    private int selectedTab = -1;

    private View overlayButton;
    private View touchButton;
    private View effectsSwitcher;

    private ImageView dimensionToggle;
    private View bottomSheetVfxList;
    private BottomSheetBehavior bottomSheet;
    /**
     * Kept in a field so the same observer instance is registered each time the view is created.
     */
    private final Observer<VfxServerConfig> vfxConfigObserver = this::onVfxConfigLoaded;
    /**
     * Registered in onResume and removed in onDestroyView. It only swaps the toggle arrow icon and
     * tab colours, and leaves selectedTab unchanged.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float offset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // When the sheet is hidden by a drag, the tab highlights are cleared to match.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dimensionToggle.setImageResource(R.drawable.ic_vfx_menu_extend);
                resetTabColors();
            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dimensionToggle.setImageResource(R.drawable.ic_vfx_menu_extend);
            } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                dimensionToggle.setImageResource(R.drawable.ic_vfx_menu_collapse);
            }
        }
    };
    private Switch switch3d;
    private Switch switchTouch;
    private Switch switchBg;

    private LiveWallpaper wallpaper;
    private ImageView overlayStatus;
    private ImageView touchStatus;
    /**
     * Method references held as fields so the exact same consumers serve the adapter click streams
     * and the manual replays. Consumer.accept declares Exception, which is why direct calls are
     * wrapped or declared as throwing.
     */
    private final Consumer<Integer> overlayIndexConsumer = this::selectOverlayEffect;
    private final Consumer<Integer> touchIndexConsumer = this::selectTouchEffect;
    private final Consumer<MotionEvent> touchEventConsumer = this::onScreenTouched;
    private ViewGroup featuresList;
    private View feature3dView;
    private TextView price3d;
    private View featureTouchView;
    private TextView priceTouch;
    private View featureBgView;
    /**
     * True when AppSettings allows premium features at all. Together with featureSupported it
     * decides whether the feature rows and switches are set up.
     */
    private boolean featuresEnabled;
    /**
     * Whether WallpaperUtils grants access to this wallpaper. When false, the switch fields stay
     * null, and every read of them is guarded by this flag and featuresEnabled.
     */
    private boolean featureSupported;
    /**
     * The persisted full premium grant as read in onCreate. unlockFeatures sets it to true after a
     * successful unlock.
     */
    private boolean featureUnlocked;
    private AnimationDrawable swipeHintAnimation;
    private View cameraHintBg;
    private TextView cameraHintText;
    private ImageView cameraTapIcon;
    private View hintBackground;
    private ImageView hintIcon;
    private boolean swipeHintShown;
    private float hintTranslation;
    /**
     * Lazily computed by computeHintScale. 0 means not computed yet.
     */
    private float hintScale;
    private Disposable touchDisposable;
    private ImageView rewardIcon3d;
    private ImageView rewardIconTouch;
    private Observable<MotionEvent> touchEventStream;
    private String packageKey;
    /**
     * Single-flight guard for downloadVfxResources. It is cleared on an error or completed status
     * and in the subscribe error handler, so a failed download does not block later ones.
     */
    private boolean rewardRequestPending;
    private long lastDownloadErrorTime;
    private String packageName;
    private Disposable destroyDisposable;
    private final Consumer<Throwable> errorConsumer = WallpaperPreviewFragment::logError;
    private String pendingVfxTitle;
    private final Consumer<DownloadStatus> rewardSuccessConsumer = this::onVfxDownloadStateChanged;
    private RotateAnimation rotateExpand;
    private RotateAnimation rotateCollapse;
    private final Observer<RewardItem> rewardObserver = this::onRewardReceived;
    private final Observer<AdStatus> adStatusObserver = this::onAdStatusChanged;
    private final Consumer<SimpleDialog.Result> dialogResultConsumer = this::onUnlockDialogResult;
    private AdmobRewardedLoader adController;
    private ImageView rewardIconBg;
    private TextView priceBg;

    private static void logError(Throwable t) {
        Log.e(TAG, "throwableConsumer", t);
    }

    /**
     * Folder of this wallpaper inside the downloaded-themes directory, used as the storage
     * location for VfxSelection load and save. For example, package "a.b" resolves to the absolute
     * path of "a.b" under that directory.
     */
    private String getDownloadedThemePath() {
        File localDownloadsDir = WallpaperDiskManager.getAppsDir(requireContext(), "downloadedThemes/");
        return new File(localDownloadsDir, packageName).getAbsolutePath();
    }

    /**
     * Receives every DownloadStatus from downloadVfxResources. The guard is released before the
     * lifecycle check so that a download ending while the fragment is paused still allows the next
     * request.
     */
    private void onVfxDownloadStateChanged(DownloadStatus state) throws Exception {
        Log.d(TAG, "onReceiveVfxDownloadState - state.progress " + state.progress + " state.success " + state.success);
        if (state.isError() || state.isCompleted()) {
            rewardRequestPending = false;
        }
        // UI work and Toasts happen only while RESUMED. Statuses that arrive earlier update the
        // guard and are then dropped.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }

        Context context = requireContext();

        if (state.isError()) {
            Toast.makeText(context, "Error downloading resources. Please try again.", Toast.LENGTH_LONG).show();
            rewardRequestPending = false;
            refreshSelectedVfxUi();

        }

        // After completion, both pending indices are replayed through the selection methods. Each
        // one returns early when its index equals the current one, so only the list whose
        // selection changed is reapplied, and this time its resources are on disk.
        if (state.isCompleted()) {
            rewardRequestPending = false;
            refreshSelectedVfxUi();
            overlayIndexConsumer.accept(pendingOverlayIndex);
            touchIndexConsumer.accept(pendingTouchIndex);
        }

        if (state.isDownloading()) {
            if (state.progress > 0) {
                if (System.currentTimeMillis() - lastDownloadErrorTime > 2500) {
                    lastDownloadErrorTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Only sets a flag. The reward arrives while the ad covers the screen, and the actual unlock
     * runs in onResume.
     */
    private void onRewardReceived(RewardItem event) {
        unlockResultPending = true;
    }

    /**
     * READY closes the dialog and shows the loaded ad. ERROR closes the dialog and goes straight
     * to unlockFeatures without a video. Any other status is ignored.
     */
    private void onAdStatusChanged(AdStatus status) {
        switch (status) {
            case READY:
                dismissUnlockDialog();
                adController.show(getActivity());
                break;
            case ERROR:
                dismissUnlockDialog();
                unlockFeatures();
                break;
        }
    }

    /**
     * Only the positive button starts loading an ad. The result reaches onAdStatusChanged through
     * the observed status LiveData.
     */
    private void onUnlockDialogResult(SimpleDialog.Result result) {
        if (SimpleDialog.Result.BUTTON_POSITIVE.equals(result)) {
            adController.load();
        }
    }

    /**
     * Forcing -1 makes toggleOverlayTab take its select branch, so the overlay grid is shown and
     * the sheet expands whatever tab was open before.
     */
    private void resetTabSelection() {
        selectedTab = -1;
        toggleOverlayTab();
    }

    /**
     * A null config hides the effect UI. Otherwise the order matters: the NONE entries are
     * inserted, saved titles are turned into indices, and only then are the items built, so their
     * selected flags match the restored indices. For example, a server overlay list of [fire,
     * snow] becomes [none, fire, snow], and a saved "snow" gives overlayIndex 2.
     */
    private void onVfxConfigLoaded(VfxServerConfig config) {
        if (config == null) {
            hideVfxContainers();
        } else {
            updateUnityVisibility();
            overlayEffects = config.getOverlayVfxEffects();
            // get(0) requires each config list to hold at least one effect. NONE is inserted only
            // when missing, so it is never added twice.
            if (!overlayEffects.get(0).isNone()) {
                overlayEffects.add(0, VfxServerEffect.NONE());
            }
            touchEffects = config.getTouchVfxEffects();
            if (!touchEffects.get(0).isNone()) {
                touchEffects.add(0, VfxServerEffect.NONE());
            }
            restoreSavedEffects();
            buildVfxItems();
            overlayAdapter.setItems(overlayItems);
            touchAdapter.setItems(touchItems);
            // Opens the overlay tab one second after the config arrives, posted on the main
            // looper.
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(() -> {
                resetTabSelection();
            }, 1000);
        }
    }

    private void onApplyClicked(View v) {
        applyOrUnlock();
    }

    private void onBackClicked(View v) {
        closeActivity();
    }

    private void onDimensionToggleClicked(View v) {
        toggleBottomSheet();
    }

    private void onOverlayButtonClicked(View v) {
        toggleOverlayTab();
    }

    private void onTouchButtonClicked(View v) {
        toggleTouchTab();
    }

    private void onOverlayListTabClicked(View v) {
        toggleOverlayTab();
    }

    private void onTouchListTabClicked(View v) {
        toggleTouchTab();
    }

    private void onBgVfxSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        applyBackgroundVfx(isChecked);
    }

    private void onTouchVfxSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        applyTouchVfx(isChecked);
    }

    /**
     * Tapping a feature row toggles its switch. The switch's change listener then does the real
     * work, so row taps and direct switch taps follow one path.
     */
    private void toggle3dSwitch(View v) {
        switch3d.setChecked(!switch3d.isChecked());
    }

    private void toggleTouchSwitch(View v) {
        switchTouch.setChecked(!switchTouch.isChecked());
    }

    private void toggleBgSwitch(View v) {
        switchBg.setChecked(!switchBg.isChecked());
    }

    private void on3dSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        apply3DMode(isChecked);
    }

    /**
     * executePendingTransactions makes sure a renderer committed just before can be found by its
     * tag. The status tint updates even when no PreviewRenderer is found, as happens for Unity
     * wallpapers whose renderer uses a different tag.
     */
    private void applyBackgroundParticle(ParticleConfig config) {
        getChildFragmentManager().executePendingTransactions();
        Fragment f = getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment");
        setOverlayStatusTint(!config.name.equals(""));
        if (f instanceof PreviewRenderer) {
            ((PreviewRenderer) f).loadBackgroundParticles(config);
        }
    }

    /**
     * NONE maps to ParticleConfig.EMPTY without reading a file. Any other effect's config is read
     * by its title from the "overlay" kind.
     */
    private void applyOverlayEffect(VfxServerEffect effect) {
        ParticleConfig config = ParticleConfig.EMPTY;
        if (!effect.isNone()) {
            config = VfxParticleConfigFile.readVfxParticleConfig(requireContext(), effect.getTitle(), "overlay");
        }
        applyBackgroundParticle(config);
    }

    private void applyTouchEffect(VfxServerEffect effect) {
        ParticleConfig config = ParticleConfig.EMPTY;
        if (!effect.isNone()) {
            config = VfxParticleConfigFile.readVfxParticleConfig(requireContext(), effect.getTitle(), "touch");
        }
        loadTouchParticle(config);
    }

    /**
     * Titles are stored rather than indices, so saved choices survive changes in the server list's
     * order. A saved "none" or an absent entry leaves the index at its current value.
     */
    private void restoreSavedEffects() {
        VfxSelection sel = VfxSelection.load(getDownloadedThemePath());
        if (sel.hasOverlay() && !sel.overlayTitle.equals("none")) {
            overlayIndex = VfxIndexHelper.indexOf(overlayEffects, sel.overlayTitle);
            setOverlayStatusTint(true);
        }
        if (sel.hasTouch() && !sel.touchTitle.equals("none")) {
            touchIndex = VfxIndexHelper.indexOf(touchEffects, sel.touchTitle);
            setTouchStatusTint(true);
        }
    }

    /**
     * Leaves through the activity's back handling, so this fragment's normal removal path runs.
     */
    private void closeActivity() {
        ComponentActivity a = getActivity();
        if (a != null) {
            a.onBackPressed();
        }
    }

    /**
     * The name is stored with putSerializable and read back with getString. This works because the
     * stored value is a String.
     */
    public static WallpaperPreviewFragment newInstance(String wallpaperPackageName) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_WALLPAPER_PACKAGENAME, wallpaperPackageName);
        WallpaperPreviewFragment fragment = new WallpaperPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The unlock dialog appears only when features are enabled and supported and a premium switch
     * (3D or touch) is on without a premium grant. For example, 3D on with no grant opens the
     * dialog; only the background switch on goes straight to applying.
     */
    private void applyOrUnlock() {
        if (featuresEnabled) {
            if (featureSupported) {
                if (needsUnlock(switch3d.isChecked(), switchTouch.isChecked())) {
                    startUnlockFlow();
                    return;
                }
            }
        }
        applyVfxSelection();
    }

    /**
     * Tapping the open tab closes the sheet. Tapping the other tab shows its grid, hides the
     * sibling grid, and expands the sheet if it is not already expanded.
     */
    private void toggleOverlayTab() {
        if (selectedTab == OVERLAY_TAB) {
            overlayButton.setBackgroundColor(unselectedTabColor);
            touchButton.setBackgroundColor(unselectedTabColor);
            selectedTab = -1;
            setBottomSheetExpanded(Boolean.FALSE);
        } else {
            selectedTab = OVERLAY_TAB;
            overlayButton.setBackgroundColor(selectedTabColor);
            touchButton.setBackgroundColor(unselectedTabColor);
            overlayVfxList.setVisibility(View.VISIBLE);
            touchVfxList.setVisibility(View.GONE);

            if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    private void toggleTouchTab() {
        // The literal 1 equals TOUCH_TAB, so this mirrors toggleOverlayTab for the touch grid.
        if (selectedTab == 1) {
            overlayButton.setBackgroundColor(unselectedTabColor);
            touchButton.setBackgroundColor(unselectedTabColor);
            selectedTab = -1;
            setBottomSheetExpanded(Boolean.FALSE);
        } else {
            selectedTab = TOUCH_TAB;
            overlayButton.setBackgroundColor(unselectedTabColor);
            touchButton.setBackgroundColor(selectedTabColor);
            overlayVfxList.setVisibility(View.GONE);
            touchVfxList.setVisibility(View.VISIBLE);

            if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Two independent parts. A non-empty pendingVfxTitle runs the per-effect reward path.
     * unlockPending, set only by startUnlockFlow, persists the full grant, relabels both paid rows
     * and applies the selection.
     */
    private void unlockFeatures() {
        if (StringUtils.isNotEmpty(pendingVfxTitle)) {
            onRewardGranted(pendingVfxTitle);
            analytics.logVfxUnlocked(pendingVfxTitle);
        }
        // The reward icons and price labels touched here exist only when setupFeatureList ran past
        // its guards. unlockPending can only be set after those same guards pass in applyOrUnlock.
        if (unlockPending) {
            unlockPending = false;
            AppSettings.setPremiumFeaturesGrantFull(requireContext(), true);
            featureUnlocked = true;
            rewardIcon3d.setVisibility(View.GONE);
            rewardIconTouch.setVisibility(View.GONE);
            price3d.setText(R.string.feature_unlocked);
            priceTouch.setText(R.string.feature_unlocked);
            applyVfxSelection();
        }
    }

    /**
     * Plays once: the background grows while the tap icon rises and the text fades in (500 ms),
     * the swipe frames run twice through, there is a 600 ms pause, icon and text fade out (500
     * ms), a 300 ms pause follows, and the background shrinks (500 ms). With 800 ms of frames, the
     * total is 500 + 1600 + 600 + 500 + 300 + 500 = 4000 ms.
     */
    private void startSwipeHintAnimation() {
        // SCALE UP THE HINT BACKGROUND
        Animator scaleUp = createScaleUpAnimator();
        scaleUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraHintBg.setVisibility(View.VISIBLE);
            }
        });

        // SCALE DOWN THE HINT BACKGROUND
        Animator scaleDown = createScaleDownAnimator();
        scaleDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cameraHintBg.setVisibility(View.GONE);
            }
        });

        // The icon starts hintTranslation below its resting place and rises while fading in.
        long duration = 500;
        Animator shiftUp = ObjectAnimator.ofPropertyValuesHolder(cameraTapIcon,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, hintTranslation, 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1))
                .setDuration(duration);

        shiftUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraHintText.setText(R.string.vfx_hint_swipe_vfx_touch);
                cameraHintText.setVisibility(View.VISIBLE);
                cameraTapIcon.setVisibility(View.VISIBLE);
            }
        });

        duration = 500;
        Animator shiftDown = ObjectAnimator.ofPropertyValuesHolder(cameraTapIcon,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -hintTranslation),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0))
                .setDuration(duration);

        shiftDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cameraHintText.setVisibility(View.GONE);
                cameraTapIcon.setVisibility(View.GONE);
                cameraTapIcon.setBackgroundResource(0);
                // Marks the hint complete both in memory and in AppSettings, so
                // maybeStartSwipeHint never starts it again.
                swipeHintShown = true;
                AppSettings.setVfxTouchHintComplete(requireContext(), true);
            }
        });

        // The image is cleared so only the frame animation in the background is visible. The cast
        // that follows requires that background to be an AnimationDrawable.
        cameraTapIcon.setImageResource(0);
        cameraTapIcon.setBackgroundResource(R.drawable.animation_swipe_hint2);
        swipeHintAnimation = (AnimationDrawable) cameraTapIcon.getBackground();
        // Twice the drawable's total frame time, so the timer animator lets the frames loop
        // through two full cycles before stopping them.
        long totalDuration = AnimationUtils.getTotalDuration(swipeHintAnimation) * 2;
        Animator animatorDuration = createDelayAnimator(totalDuration);
        animatorDuration.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                swipeHintAnimation.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                swipeHintAnimation.stop();
            }
        });

        // SCALE UP BOTH BG + CTA
        AnimatorSet scaleUpCombined = new AnimatorSet();
        // Background growth, icon rise and text fade-in start together; all three last 500 ms.
        scaleUpCombined.playTogether(scaleUp, shiftUp, createFadeInAnimator());

        AnimatorSet scaleDownCombined = new AnimatorSet();
        scaleDownCombined.playTogether(shiftDown, createFadeOutAnimator());

        AnimatorSet shiftUpSequence = new AnimatorSet();
        shiftUpSequence.playSequentially(
                scaleUpCombined,
                animatorDuration,
                createDelayAnimator(600),
                scaleDownCombined,
                createDelayAnimator(300),
                scaleDown);
        shiftUpSequence.start();
    }

    /**
     * Saves titles first, so the choice persists even when only the analytics and event steps
     * follow. The titles logged fall back to "none" when an index is outside its list.
     */
    private void applyVfxSelection() {
        saveSelectedEffects();

        String overlay = "none";
        String touch = "none";

        if (overlayEffects != null && overlayIndex < overlayEffects.size()) {
            overlay = overlayEffects.get(overlayIndex).getTitle();
        }
        if (touchEffects != null && touchIndex < touchEffects.size()) {
            touch = touchEffects.get(touchIndex).getTitle();
        }

        analytics.logVfxClickApply(overlay, touch);

        if (featuresEnabled) {
            if (featureSupported) {
                Context context = requireContext();
                // 3D and touch are stored as enabled only with the premium grant, even if their
                // switches are on. The background switch is stored as it stands. For example, 3D
                // checked without a grant stores false.
                boolean consume3d = switch3d.isChecked() && isPremium();
                AppSettings.setUnityWallpaper3dEnabled(context, consume3d);
                boolean vfxTouch = switchTouch.isChecked() && isPremium();
                AppSettings.setUnityWallpaperVfxTouchEnabled(context, vfxTouch);
                AppSettings.setUnityWallpaperVfxBgEnabled(context, switchBg.isChecked());
            }
        }

        // Posts the apply event for this package on the global bus. Whatever subscribes to it
        // performs the actual wallpaper change.
        GlobalEventBus.getInstance().post(new OnApplyPackage(packageName));
    }

    /**
     * Creates new list objects each time, so callers must hand them to the adapters with setItems
     * afterward. Only the item whose position equals the current index is marked selected; index 0
     * is the NONE entry.
     */
    private void buildVfxItems() {
        Context context = requireContext();

        overlayItems = new ArrayList<>();
        int index = -1;
        for (VfxServerEffect effect : overlayEffects) {
            index++;
            VfxItem item = new VfxItem();
            item.selected = overlayIndex == index;
            item.downloaded = VfxFileHelper.isDownloaded(context, effect);
            item.iconUrl = effect.getVfxIconUrl(getContext());
            item.none = effect.isNone();
            item.effect = effect;
            overlayItems.add(item);
        }

        touchItems = new ArrayList<>();
        index = -1;
        for (VfxServerEffect effect : touchEffects) {
            index++;
            VfxItem item = new VfxItem();
            item.selected = touchIndex == index;
            item.downloaded = VfxFileHelper.isDownloaded(context, effect);
            item.iconUrl = effect.getVfxIconUrl(getContext());
            item.none = effect.isNone();
            item.effect = effect;
            touchItems.add(item);
        }
    }

    /**
     * Unlike requestVideoUnlock, this sets unlockPending first, so a later unlockFeatures grants
     * the full feature instead of only the pending effect.
     */
    private void startUnlockFlow() {
        unlockPending = true;
        showUnlockVideoDialog();
    }

    private void resetTabColors() {
        overlayButton.setBackgroundColor(unselectedTabColor);
        touchButton.setBackgroundColor(unselectedTabColor);
    }

    /**
     * Returns an empty string when there are no arguments or no entry under the key, never null.
     */
    private String getArgWallpaperPackageName() {
        Bundle args = getArguments();
        if (args == null) {
            return "";
        }
        if (!getArguments().containsKey(ARG_WALLPAPER_PACKAGENAME)) {
            return "";
        }
        return getArguments().getString(ARG_WALLPAPER_PACKAGENAME, "");
    }

    private void requestVideoUnlock() {
        showUnlockVideoDialog();
    }

    /**
     * Skipped until both lists are loaded. It writes the titles at the current indices into the
     * per-package selection file that restoreSavedEffects reads.
     */
    private void saveSelectedEffects() {
        if (!overlayEffects.isEmpty() && !touchEffects.isEmpty()) {
            VfxServerEffect overlay = overlayEffects.get(overlayIndex);
            VfxServerEffect touch = touchEffects.get(touchIndex);
            VfxSelection sel = new VfxSelection();
            sel.overlayTitle = overlay.getTitle();
            sel.touchTitle = touch.getTitle();
            sel.save(getDownloadedThemePath());
        }
    }

    /**
     * True only when 3D or touch is requested and the user lacks the full premium grant. When
     * neither is requested, it returns false regardless of the grant.
     */
    public boolean needsUnlock(boolean enable3d, boolean enableTouch) {
        if (enable3d || enableTouch) {
            return !isPremium();
        }
        return false;
    }

    /**
     * Green marks an active overlay effect and grey marks none. setTouchStatusTint does the same
     * for the touch status icon.
     */
    private void setOverlayStatusTint(boolean enabled) {
        int color;
        if (enabled) {
            color = ContextCompat.getColor(requireContext(), R.color.publish_light_green);
        } else {
            color = ContextCompat.getColor(requireContext(), R.color.grey_800);
        }
        ImageViewCompat.setImageTintList(overlayStatus, ColorStateList.valueOf(color));
    }

    /**
     * Finds the dialog by the tag used in showUnlockVideoDialog. Nothing happens when none is
     * showing.
     */
    private void dismissUnlockDialog() {
        Fragment dialogFragment = getChildFragmentManager().findFragmentByTag("UnlockWithVideoDialog");
        if (dialogFragment instanceof UnlockWithVideoDialog) {
            ((UnlockWithVideoDialog) dialogFragment).dismiss();
        }
    }

    private void setTouchStatusTint(boolean enabled) {
        int color;
        if (enabled) {
            color = ContextCompat.getColor(requireContext(), R.color.publish_light_green);
        } else {
            color = ContextCompat.getColor(requireContext(), R.color.grey_800);
        }
        ImageViewCompat.setImageTintList(touchStatus, ColorStateList.valueOf(color));
    }

    /**
     * Grows cameraHintBg from its layout size to hintScale over 500 ms. createScaleDownAnimator
     * reverses this, and both share the cached scale.
     */
    private ObjectAnimator createScaleUpAnimator() {
        float hintScale = computeHintScale();
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, hintScale);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, hintScale);
        ObjectAnimator valueAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraHintBg, pvhX, pvhY);
        valueAnimator.setDuration(500);
        return valueAnimator;
    }

    /**
     * Hides these eight controls in every case. It runs after setupFeatureList.
     */
    private void hideFeatureViews(View v) {
        View btnNextBgParticle = v.findViewById(R.id.wp_preview_next_particle_bg);
        View btnNextTouchParticle = v.findViewById(R.id.wp_preview_next_particle_touch);
        View loadBgParticle = v.findViewById(R.id.wp_preview_load_bg_particle);
        View loadTouchParticle = v.findViewById(R.id.wp_preview_load_touch_particle);
        View deleteVfxDir = v.findViewById(R.id.wp_preview_delete_vfx_dir);
        View enable3d = v.findViewById(R.id.wp_preview_3d_enable);
        View enableBgVfx = v.findViewById(R.id.wp_preview_bg_vfx_enable);
        View enableTouchVfx = v.findViewById(R.id.wp_preview_touch_vfx_enable);

        loadBgParticle.setVisibility(View.GONE);
        loadTouchParticle.setVisibility(View.GONE);
        btnNextBgParticle.setVisibility(View.GONE);
        btnNextTouchParticle.setVisibility(View.GONE);
        deleteVfxDir.setVisibility(View.GONE);

        enable3d.setVisibility(View.GONE);
        enableBgVfx.setVisibility(View.GONE);
        enableTouchVfx.setVisibility(View.GONE);
    }

    private ObjectAnimator createScaleDownAnimator() {
        float hintScale = computeHintScale();
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, hintScale, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, hintScale, 1f);
        ObjectAnimator valueAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraHintBg, pvhX, pvhY);
        valueAnimator.setDuration(500);
        return valueAnimator;
    }

    /**
     * Unity wallpapers get a UnityPlayerFragment. Any other type gets the reflectively built
     * libgdx renderer, whose touch stream is kept for the swipe hint. When creation returns null,
     * no renderer is inserted.
     */
    private void loadPreviewFragment() {

        Fragment fragment = null;
        String tag;

        if (wallpaper.isTypeUnity()) {

            Context context = getContext();
            // Without premium features, the Unity preview is forced to 3D on with touch and
            // background effects off, since no switches exist to change them.
            if (!featuresEnabled) {
                AppSettings.setUnityWallpaperPreview3dEnabled(context, true);
                AppSettings.setUnityWallpaperPreviewVfxTouchEnabled(context, false);
                AppSettings.setUnityWallpaperPreviewVfxBgEnabled(context, false);
            }
            fragment = createUnityFragment(packageName);
            tag = "UnityPlayerFragment";
        } else {
            // touchEventStream is set only here. Because onViewCreated calls this method only when
            // there is no saved state, after a recreation the stream stays null and onResume skips
            // the touch subscription.
            PreviewRenderer renderer = createLibgdxFragment(packageName);
            tag = "LibgdxNestableFragment";
            if (renderer != null) {
                fragment = renderer.fragment();
                touchEventStream = renderer.getTouchEventStream();
            }
        }

        if (fragment != null) {
            Log.d(TAG, "preview fragment created");
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.wp_preview_renderer, fragment, tag)
                    .commit();
        }
    }

    private void loadTouchParticle(ParticleConfig config) {
        getChildFragmentManager().executePendingTransactions();
        Fragment f = getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment");
        setTouchStatusTint(!config.name.equals(""));
        if (f instanceof PreviewRenderer) {
            ((PreviewRenderer) f).loadTouchParticle(config);
        }
    }

    /**
     * An animator with no target, used only as a timed pause or a timer slot inside AnimatorSet
     * sequences.
     */
    private ValueAnimator createDelayAnimator(long duration) {
        return ValueAnimator.ofFloat(0, 1.0f).setDuration(duration);
    }

    /**
     * Both grids use 6 columns with 5 dp spacing and share one decoration instance. Each adapter
     * starts with the initial empty item list until onVfxConfigLoaded calls setItems.
     */
    private void setupRecyclerViews(View v) {
        int itemSpacing = Utility.dpToPixels(getContext(), 5);
        int spanCount = 6;
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(itemSpacing, spanCount);
        overlayVfxList = v.findViewById(R.id.rvOverlayVFX);
        touchVfxList = v.findViewById(R.id.rvTouchVFX);
        GridLayoutManager overlayLayoutManager = new GridLayoutManager(getContext(), spanCount,
                GridLayoutManager.VERTICAL, false);
        GridLayoutManager touchLayoutManager = new GridLayoutManager(getContext(), spanCount,
                GridLayoutManager.VERTICAL, false);
        overlayVfxList.setLayoutManager(overlayLayoutManager);
        touchVfxList.setLayoutManager(touchLayoutManager);
        overlayVfxList.addItemDecoration(itemDecoration);
        touchVfxList.addItemDecoration(itemDecoration);
        overlayAdapter = new VfxListAdapter(getContext(), overlayItems);
        touchAdapter = new VfxListAdapter(getContext(), touchItems);
        // Replaces the tab listeners set earlier in onViewCreated. Both listener sets call the
        // same toggle methods.
        overlayButton.setOnClickListener(this::onOverlayListTabClicked);
        touchButton.setOnClickListener(this::onTouchListTabClicked);
        overlayVfxList.setAdapter(overlayAdapter);
        touchVfxList.setAdapter(touchAdapter);
    }

    private ObjectAnimator createFadeInAnimator() {
        return ObjectAnimator.ofPropertyValuesHolder(cameraHintText,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, hintTranslation, 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1))
                .setDuration(500);
    }

    /**
     * The feature rows stay hidden unless premium features are enabled and the wallpaper is
     * supported. In that case the switch, price and icon fields stay null, which every later
     * reader avoids through the same two checks.
     */
    private void setupFeatureList() {

        featuresList.setVisibility(View.GONE);

        if (!featuresEnabled) {
            return;
        }

        if (!featureSupported) {
            return;
        }

        featuresList.setVisibility(View.VISIBLE);

        ImageView icon3d = feature3dView.findViewById(R.id.feature_icon);
        ImageView iconBg = featureBgView.findViewById(R.id.feature_icon);
        ImageView iconTouch = featureTouchView.findViewById(R.id.feature_icon);

        price3d = feature3dView.findViewById(R.id.feature_price);
        priceBg = featureBgView.findViewById(R.id.feature_price);
        priceTouch = featureTouchView.findViewById(R.id.feature_price);

        switch3d = feature3dView.findViewById(R.id.feature_switch);
        switchBg = featureBgView.findViewById(R.id.feature_switch);
        switchTouch = featureTouchView.findViewById(R.id.feature_switch);

        rewardIcon3d = feature3dView.findViewById(R.id.feature_rewarded_video_icon);
        rewardIconBg = featureBgView.findViewById(R.id.feature_rewarded_video_icon);
        rewardIconTouch = featureTouchView.findViewById(R.id.feature_rewarded_video_icon);

        View priceBg3d = feature3dView.findViewById(R.id.feature_price_bg);
        View priceBgOverlay = featureBgView.findViewById(R.id.feature_price_bg);
        View priceBgTouch = featureTouchView.findViewById(R.id.feature_price_bg);

        icon3d.setImageResource(R.drawable.ic_3d_mode);
        iconBg.setImageResource(R.drawable.ic_overlay_fx);
        iconTouch.setImageResource(R.drawable.ic_touch_fx);

        priceBg3d.setBackgroundResource(R.drawable.shape_price_label_white_bottom_rounded);
        priceBgOverlay.setBackgroundResource(R.drawable.shape_price_label_white_bottom_rounded);
        priceBgTouch.setBackgroundResource(R.drawable.shape_price_label_white_bottom_rounded);

        DrawableCompat.wrap(priceBg3d.getBackground().mutate()).setTint(Color.parseColor("#99168DEE"));
        DrawableCompat.wrap(priceBgOverlay.getBackground().mutate()).setTint(Color.parseColor("#992CC531"));
        DrawableCompat.wrap(priceBgTouch.getBackground().mutate()).setTint(Color.parseColor("#99168DEE"));

        // All reward icons are hidden first, then the two paid rows show the watch-ad label and
        // icon. The unlocked branch then reverses that. The background row always ends up labelled
        // free with no icon.
        rewardIcon3d.setVisibility(View.GONE);
        rewardIconBg.setVisibility(View.GONE);
        rewardIconTouch.setVisibility(View.GONE);

        price3d.setText(R.string.feature_watch_ad);
        priceTouch.setText(R.string.feature_watch_ad);

        rewardIcon3d.setVisibility(View.VISIBLE);
        rewardIconTouch.setVisibility(View.VISIBLE);

        if (featureUnlocked) {
            price3d.setText(R.string.feature_unlocked);
            priceTouch.setText(R.string.feature_unlocked);
            rewardIcon3d.setVisibility(View.GONE);
            rewardIconBg.setVisibility(View.GONE);
            rewardIconTouch.setVisibility(View.GONE);
        }

        priceBg.setText(R.string.free);

        // features selection
        switch3d.setChecked(AppSettings.isUnityWallpaperPreview3dEnabled(requireContext()));
        switchTouch.setChecked(AppSettings.isUnityWallpaperPreviewVfxTouchEnabled(requireContext()));
        switchBg.setChecked(AppSettings.isUnityWallpaperPreviewVfxBgEnabled(requireContext()));

        // Listeners are attached only after the saved states are applied, so restoring the
        // switches does not call apply3DMode or its siblings.
        switch3d.setOnCheckedChangeListener(this::on3dSwitchChanged);
        switchBg.setOnCheckedChangeListener(this::onBgVfxSwitchChanged);
        switchTouch.setOnCheckedChangeListener(this::onTouchVfxSwitchChanged);

        feature3dView.setOnClickListener(this::toggle3dSwitch);
        featureTouchView.setOnClickListener(this::toggleTouchSwitch);
        featureBgView.setOnClickListener(this::toggleBgSwitch);
    }

    private ObjectAnimator createFadeOutAnimator() {
        return ObjectAnimator.ofPropertyValuesHolder(cameraHintText,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -hintTranslation),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0))
                .setDuration(500);
    }

    private void updateUnityVisibility() {
        // hide vfx buttons for unity wallpapers
        bottomSheetVfxList.setVisibility(wallpaper.isTypeUnity() ? View.GONE : View.VISIBLE);
        effectsSwitcher.setVisibility(wallpaper.isTypeUnity() ? View.GONE : View.VISIBLE);
    }

    /**
     * LiveData observers are bound to the fragment's own lifecycle, not the view's. The ViewModels
     * are scoped to the activity, so ad state and VFX config are shared with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        analytics = new FirebaseEventsHelper(requireContext());
        rewardsViewModel = new ViewModelProvider(requireActivity()).get(RewardsViewModel.class);
        vfxViewModel = new ViewModelProvider(requireActivity()).get(VfxViewModel.class);

        // The rewarded ad controller comes from the shared RewardsViewModel. Rewards and status
        // changes are delivered only while this fragment is at least started.
        adController = rewardsViewModel.getAdController();
        adController.getRewardEvents().observe(this, rewardObserver);
        adController.getStatus().observe(this, adStatusObserver);

        packageName = getArgWallpaperPackageName();
        packageKey = Utility.toFileKey(packageName);

        WallpapersRepository.get().setContext(getContext().getApplicationContext());
        WallpapersRepository.get().fetchInstalledApps("Wallpaper Preview");

        AppManagerWallpapers appMan = AppManagerWallpapers.getInstance(requireContext());
        // Later code calls isTypeUnity on this result without a null check, so the package must be
        // known to AppManagerWallpapers.
        wallpaper = appMan.getAppByPackageName(packageName);

        featuresEnabled = AppSettings.isAllowPremiumFeatures(requireContext());
        featureUnlocked = AppSettings.isPremiumFeaturesGrantFull(requireContext());
        featureSupported = WallpaperUtils.hasAccess(wallpaper);

        // 30 dp in pixels: the vertical distance the hint icon and text travel when fading in and
        // out.
        hintTranslation = DimenUtils.dpToPx(requireContext(), 30);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_preview, container, false);
    }

    /**
     * Removes the sheet callback added in onResume before the view, and with it the behavior, goes
     * away.
     */
    @Override
    public void onDestroyView() {
        bottomSheet.removeBottomSheetCallback(bottomSheetCallback);
        if (destroyDisposable != null && !destroyDisposable.isDisposed()) {
            destroyDisposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Undoes the full-screen window settings from onResume before the host screen returns: it
     * clears no-limits layout, restores a stable layout that hides navigation, and sets cutout
     * mode to always on API 28 and up.
     */
    @Override
    public void onPause() {
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // notch
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            int value = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;

            WindowAttributesHelper.setCutoutMode(lp, value);
        }
        super.onPause();
    }

    /**
     * Goes full screen, avoids the display cutout, and subscribes to grid clicks and renderer
     * touches until onPause. Deferred work runs after that: first an unlock earned while the ad
     * was in front, then any pending apply.
     */
    @Override
    public void onResume() {
        super.onResume();
        Window window = getActivity().getWindow();
        Utility.setFullscreen(window);
        Utility.hideSystemUi(window);

        // preparing bottom sheet
        bottomSheet.addBottomSheetCallback(bottomSheetCallback);

        // notch
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            int value = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            WindowAttributesHelper.setCutoutMode(lp, value);
        }


        // Adapter click positions go straight into selectOverlayEffect. Errors are logged through
        // errorConsumer instead of ending the app.
        ObservableSubscribeProxy<Integer> oil = overlayAdapter.clicks()
                .as(AutoDispose.autoDisposable(lifecycleScope));

        oil.subscribe(overlayIndexConsumer, errorConsumer);

        ObservableSubscribeProxy<Integer> til = touchAdapter.clicks()
                .as(AutoDispose.autoDisposable(lifecycleScope));

        til.subscribe(touchIndexConsumer, errorConsumer);

        // Touches are observed on the main thread because onScreenTouched stops a drawable and
        // hides views.
        if (touchEventStream != null) {
            ObservableSubscribeProxy<MotionEvent> so = touchEventStream.observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(lifecycleScope));

            so.subscribe(touchEventConsumer, errorConsumer);
        }

        // Cleared before unlockFeatures runs, so a second resume does not repeat the unlock.
        if (unlockResultPending) {
            unlockResultPending = false;
            unlockFeatures();
        }

        if (applyPending) {
            applyPending = false;
            applyVfxSelection();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Clears the composite disposable. The subscriptions made in onResume are released by
        // AutoDispose instead.
        disposables.clear();
        super.onStop();
    }

    /**
     * Any touch on the renderer while the swipe frames run stops the hint early.
     */
    private void onScreenTouched(MotionEvent event) {
        if (swipeHintAnimation != null) {
            if (swipeHintAnimation.isRunning()) {
                stopSwipeHint();
            }
        }
    }

    private void onRewardGranted(String vfxTitle) {
        // Runs for an effect the user chose from the locked branch. Each pending list position
        // above 0 (a real effect) gets its row marked not downloaded and refreshed. Its index is
        // then replayed through the selection consumer, with errors only logged.
        VfxFileHelper.deleteDownloaded(requireContext(), vfxTitle);
        // rebuild unlocked vfx
        if (pendingOverlayIndex > 0) {
            overlayItems.get(pendingOverlayIndex).downloaded = false;
            overlayAdapter.notifyItemChanged(pendingOverlayIndex);



            try {
                overlayIndexConsumer.accept(pendingOverlayIndex);
            } catch (Exception e) {
                Log.e(TAG, "onRewardedVideoCompleted", e);
            }
        }
        // Same steps for the touch list, so a reward that covered a touch effect reruns the touch
        // selection.
        if (pendingTouchIndex > 0) {
            touchItems.get(pendingTouchIndex).downloaded = false;
            touchAdapter.notifyItemChanged(pendingTouchIndex);



            try {
                touchIndexConsumer.accept(pendingTouchIndex);
            } catch (Exception e) {
                Log.e(TAG, "onRewardedVideoCompleted", e);
            }
        }
    }

    /**
     * The order matters: the renderer is inserted first, then the containers are hidden before the
     * bottom sheet is built, and both adapters exist before the config observer can call setItems.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        // Only on first creation. After a recreation, the fragment manager restores the existing
        // child renderer, and inserting another would replace it.
        if (savedInstanceState == null) {




            loadPreviewFragment();
        }

        // tabs
        overlayButton = v.findViewById(R.id.btn_vfx_overlay);
        touchButton = v.findViewById(R.id.btn_vfx_touch);

        dimensionToggle = v.findViewById(R.id.vfx_dimension_toggle);
        bottomSheetVfxList = v.findViewById(R.id.bottom_sheet_vfx_list);
        effectsSwitcher = v.findViewById(R.id.effects_switcher);
        View btnApply = v.findViewById(R.id.apply_button);
        View btnBack = v.findViewById(R.id.wp_preview_back);

        hintIcon = v.findViewById(R.id.wp_preview_hint);
        hintBackground = v.findViewById(R.id.wp_preview_hint_bg);
        hintBackground.setVisibility(View.GONE);

        featuresList = v.findViewById(R.id.wp_preview_features_list);
        feature3dView = v.findViewById(R.id.wp_preview_feature_3d);
        featureTouchView = v.findViewById(R.id.wp_preview_feature_vfx_touch);
        featureBgView = v.findViewById(R.id.wp_preview_feature_vfx_bg);

        // initially hidden
        hideVfxContainers();

        // The sheet must be hideable so it can start, and later return to, the fully hidden state
        // used by the tab toggles.
        bottomSheet = BottomSheetBehavior.from(bottomSheetVfxList);
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        btnApply.setOnClickListener(this::onApplyClicked);
        btnBack.setOnClickListener(this::onBackClicked);

        overlayStatus = v.findViewById(R.id.overlay_status);
        touchStatus = v.findViewById(R.id.touch_status);
        dimensionToggle.setOnClickListener(this::onDimensionToggleClicked);
        overlayButton.setOnClickListener(this::onOverlayButtonClicked);
        touchButton.setOnClickListener(this::onTouchButtonClicked);

        cameraHintBg = v.findViewById(R.id.wp_preview_hint_camera_bg);
        cameraTapIcon = v.findViewById(R.id.wp_preview_hint_camera_tap);
        cameraHintText = v.findViewById(R.id.wp_preview_hint_camera_text);
        cameraHintBg.setVisibility(View.GONE);
        cameraTapIcon.setVisibility(View.GONE);
        cameraHintText.setVisibility(View.GONE);

        rotateExpand = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateExpand.setDuration(100);
        rotateExpand.setFillAfter(true);

        rotateCollapse = new RotateAnimation(180, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateCollapse.setDuration(100);
        rotateCollapse.setFillAfter(true);

        // setupRecyclerViews must run before the config observer is registered, since
        // onVfxConfigLoaded uses both adapters.
        setupRecyclerViews(v);
        setupFeatureList();
        hideFeatureViews(v);

        vfxViewModel.getVfxConfig().observe(getViewLifecycleOwner(), vfxConfigObserver);

        analytics.logShowScreen(packageKey);

        WallpapersRepository.get().setContext(getContext().getApplicationContext());
        WallpapersRepository.get().fetchInstalledApps("Wallpaper Preview");


        AppManagerWallpapers appManager = AppManagerWallpapers.getInstance(getContext());
        LiveWallpaper app = appManager.getAppByPackageName(packageName);
        // Camera wallpapers keep the sheet hidden and play the tap hint first. The hint's final
        // step expands the sheet.
        if (app.isTypeCamera()) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            startCameraHintAnimation();
        }
    }

    private void setBottomSheetExpanded(Boolean b) {
        if (b) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Drops the request while another download is running. Each status goes to
     * onVfxDownloadStateChanged, and a stream error releases the guard and logs.
     */
    private void downloadVfxResources(Context context, String title, String type, String resUrl) {
        if (rewardRequestPending) {
            return;
        }
        rewardRequestPending = true;
        Observable<DownloadStatus> download = WallpaperUtils.downloadVfxPackage(context, title, type, resUrl);
        download.subscribe(rewardSuccessConsumer, t -> {
            rewardRequestPending = false;
            logDownloadError(t);
        });
    }

    private void maybeStartSwipeHint() {
        if (!AppSettings.isVfxTouchHintComplete(requireContext())) {
            startSwipeHintAnimation();
        }
    }

    /**
     * On first use, the background is shrunk to 1 dp square and the scale is set to four times the
     * longer screen side. For example, a 1080 × 2340 display gives 9360, enough for the 1 dp
     * background to cover the screen.
     */
    private float computeHintScale() {
        if (hintScale == 0) {
            cameraHintBg.getLayoutParams().width = (int) DimenUtils.dpToPx(requireContext(), 1);
            cameraHintBg.getLayoutParams().height = (int) DimenUtils.dpToPx(requireContext(), 1);
            DisplayMetrics dm = DimenUtils.getDisplayMetrics(requireContext());
            hintScale = Math.max(dm.widthPixels, dm.heightPixels) * 4;
        }
        return hintScale;
    }

    private void showUnlockVideoDialog() {
        UnlockWithVideoDialog d = UnlockWithVideoDialog.newInstance(R.string.vfx_watch_video_to_unlock, dialogResultConsumer);
        d.show(getChildFragmentManager(), "UnlockWithVideoDialog");
    }

    /**
     * After a 2000 ms wait, the background grows while the double-tap icon and text appear. The
     * icon pulses twice over 2000 ms and hides after 600 ms. After a 300 ms pause the triple-tap
     * icon appears and pulses three times over 3000 ms, then hides. After another 300 ms the
     * background shrinks, and its end listener expands the bottom sheet.
     */
    private void startCameraHintAnimation() {
        // SCALE UP THE HINT BACKGROUND
        Animator scaleUp = createScaleUpAnimator();
        scaleUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraHintBg.setVisibility(View.VISIBLE);
            }
        });

        // SCALE DOWN THE HINT BACKGROUND
        Animator scaleDown = createScaleDownAnimator();
        scaleDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cameraHintBg.setVisibility(View.GONE);
                cameraTapIcon.setVisibility(View.GONE);
                cameraHintText.setVisibility(View.GONE);
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // The same 30 dp as hintTranslation, computed again here for the icon's rise and fall.
        float translation = DimenUtils.dpToPx(requireContext(), 30);
        long duration = 500;

        Animator shiftUp = ObjectAnimator.ofPropertyValuesHolder(cameraTapIcon,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translation, 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1))
                .setDuration(duration);
        shiftUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraTapIcon.setImageResource(R.drawable.img_doubletap);
                cameraHintText.setText(R.string.vfx_camera_hint_double_tap);
                cameraTapIcon.setVisibility(View.VISIBLE);
                cameraHintText.setVisibility(View.VISIBLE);
            }
        });

        duration = 500;
        Animator shiftDown = ObjectAnimator.ofPropertyValuesHolder(cameraTapIcon,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -translation),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0))
                .setDuration(duration);
        shiftDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cameraTapIcon.setVisibility(View.GONE);
                cameraHintText.setVisibility(View.GONE);
            }
        });

        // Scale keyframes 1 → 0.9 → 1 → 0.9 → 1 spread over 2000 ms give two pulses, about 500 ms
        // per step.
        ObjectAnimator vibrationDouble = ObjectAnimator.ofPropertyValuesHolder(cameraTapIcon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, .9f, 1f, .9f, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, .9f, 1f, .9f, 1))
                .setDuration(2000);

        ObjectAnimator shiftUpTriple = ObjectAnimator.ofPropertyValuesHolder(cameraTapIcon,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translation, 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1))
                .setDuration(500);

        shiftUpTriple.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraTapIcon.setVisibility(View.VISIBLE);
                cameraHintText.setVisibility(View.VISIBLE);
                cameraTapIcon.setImageResource(R.drawable.img_tripletap);
                cameraHintText.setText(R.string.vfx_camera_hint_triple_tap);
            }
        });

        // Seven keyframes over 3000 ms give three pulses of 1000 ms each.
        ObjectAnimator vibrationTriple = ObjectAnimator.ofPropertyValuesHolder(cameraTapIcon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, .9f, 1f, .9f, 1f, .9f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, .9f, 1f, .9f, 1f, .9f, 1f))
                .setDuration(3000);

        ObjectAnimator shiftUpFooter = createFadeInAnimator();
        ObjectAnimator shiftDownFooter = createFadeOutAnimator();

        // Show icon + text | hide icon + text
        AnimatorSet showHint = new AnimatorSet();
        showHint.playTogether(shiftUp, shiftUpFooter);

        AnimatorSet hideHint = new AnimatorSet();
        hideHint.playTogether(shiftDown, shiftDownFooter);

        // Show CTA + BG
        AnimatorSet showCTA = new AnimatorSet();
        showCTA.playTogether(scaleUp, showHint);

        AnimatorSet shiftUpSequence = new AnimatorSet();
        // The double-tap phase: pulse, wait 600 ms, then fade the icon and text out together.
        shiftUpSequence.playSequentially(
                vibrationDouble,
                createDelayAnimator(600),
                hideHint);

        AnimatorSet tripleTapSequence = new AnimatorSet();
        tripleTapSequence.playSequentially(
                createDelayAnimator(300),
                shiftUpTriple,
                vibrationTriple,
                createDelayAnimator(600),
                hideHint);

        AnimatorSet sequenceAll = new AnimatorSet();
        // The top-level timeline. The 2000 ms lead-in delay keeps the hint from starting the
        // moment the screen opens.
        sequenceAll.playSequentially(
                createDelayAnimator(2000),
                showCTA,
                shiftUpSequence,
                tripleTapSequence,
                createDelayAnimator(300),
                scaleDown);
        sequenceAll.start();
    }

    private boolean isPremium() {
        return AppSettings.isPremiumFeaturesGrantFull(getContext());
    }

    /**
     * Stops the swipe frames and hides the hint icon and its background. It is called only when
     * the animation is running.
     */
    private void stopSwipeHint() {
        swipeHintAnimation.stop();
        hintIcon.setVisibility(View.GONE);
        hintBackground.setVisibility(View.GONE);
        if (touchDisposable != null && !touchDisposable.isDisposed()) {
            touchDisposable.dispose();
        }
    }

    private void hideVfxContainers() {
        bottomSheetVfxList.setVisibility(View.GONE);
        effectsSwitcher.setVisibility(View.GONE);
    }

    /**
     * Calls setSelected with false for the pending index in the open tab, the counterpart of the
     * true call made when a download starts. With no tab open, nothing changes.
     */
    private void refreshSelectedVfxUi() {
        if (selectedTab == OVERLAY_TAB) {
            overlayAdapter.setSelected(pendingOverlayIndex, false);
        } else if (selectedTab == TOUCH_TAB) {
            touchAdapter.setSelected(pendingTouchIndex, false);
        }
    }

    private static void logDownloadError(Throwable t) {
        Log.e(TAG, "downloadVfxResources", t);
    }

    /**
     * Saves the preview flag, then forwards it to the Unity renderer when one is attached under
     * its tag. With a libgdx renderer, only the setting changes.
     */
    private void apply3DMode(boolean flag) {
        AppSettings.setUnityWallpaperPreview3dEnabled(getContext(), flag);
        getChildFragmentManager().executePendingTransactions();
        Fragment f = getChildFragmentManager().findFragmentByTag("UnityPlayerFragment");
        if (f instanceof UnityWallpaperFeatures) {
            ((UnityWallpaperFeatures) f).set3DModeEnabled(flag);
        }
    }

    /**
     * Reselecting the current index does nothing. An index outside the list becomes 0, the NONE
     * entry; for example, with five effects, index 7 becomes 0. That check runs after the equality
     * check, so when the current index is 0 the NONE effect is reapplied.
     */
    private void selectOverlayEffect(Integer newIndex) {
        if (newIndex == overlayIndex) {
            return;
        }
        if (newIndex < 0) {
            newIndex = 0;
        }
        if (newIndex >= overlayEffects.size()) {
            newIndex = 0;
        }

        VfxServerEffect effect = overlayEffects.get(newIndex);

        Context context = requireContext();
        // When isDownloaded holds for the effect, the method stores the effect title and both
        // pending indices, opens the unlock video dialog, and returns without applying anything.
        if (VfxFileHelper.isDownloaded(context, effect)) {
            pendingVfxTitle = effect.getTitle();

            pendingOverlayIndex = newIndex;
            pendingTouchIndex = touchIndex;

            requestVideoUnlock();
            analytics.logVfxClickLocked(effect.getTitle());
            return;
        }

        String vfxTitle = effect.getTitle();
        String type = "overlay";
        String name = vfxTitle;
        String path = "vfx" + File.separator + type + File.separator + name;
        // Resources are looked up under "vfx/overlay/<title>". When they are missing, the choice
        // is parked in the pending indices, the grid highlights it, and the completed download
        // replays it.
        if (!effect.isNone() && !WallpaperUtils.isPackageDownloaded(context, path)) {
            // download requested effect resources
            pendingOverlayIndex = newIndex;
            pendingTouchIndex = touchIndex;
            downloadVfxResources(context, vfxTitle, type, effect.getVfxResUrl(context));
            if (overlayAdapter != null) {
                overlayAdapter.setSelected(newIndex, true);
            }
            return;
        }

        // Marks exactly one row selected, then redraws the whole grid. The index is committed only
        // when the effect is actually applied.
        for (int i = 0; i < overlayItems.size(); i++) {
            VfxItem item = overlayItems.get(i);
            if ((i == newIndex) != item.selected) {
                item.selected = i == newIndex;
            }
        }

        overlayAdapter.notifyDataSetChanged();
        overlayIndex = newIndex;
        applyOverlayEffect(effect);
    }

    private void applyBackgroundVfx(boolean flag) {
        AppSettings.setUnityWallpaperPreviewVfxBgEnabled(getContext(), flag);
        getChildFragmentManager().executePendingTransactions();
        Fragment f = getChildFragmentManager().findFragmentByTag("UnityPlayerFragment");
        if (f instanceof UnityWallpaperFeatures) {
            ((UnityWallpaperFeatures) f).setBackgroundVfxEnabled(flag);
        }
    }

    /**
     * Same flow as selectOverlayEffect, using the touch kind and the "vfx/touch/<title>" resource
     * path.
     */
    private void selectTouchEffect(Integer newIndex) {
        if (newIndex == touchIndex) {
            return;
        }
        if (newIndex < 0) {
            newIndex = 0;
        }
        if (newIndex >= touchEffects.size()) {
            newIndex = 0;
        }

        VfxServerEffect effect = touchEffects.get(newIndex);

        Context context = requireContext();
        if (VfxFileHelper.isDownloaded(context, effect)) {

            pendingVfxTitle = effect.getTitle();

            pendingTouchIndex = newIndex;
            pendingOverlayIndex = overlayIndex;

            requestVideoUnlock();
            analytics.logVfxClickLocked(effect.getTitle());
            return;
        }

        String vfxTitle = effect.getTitle();
        String type = "touch";
        String name = vfxTitle;
        String path = "vfx" + File.separator + type + File.separator + name;

        if (!effect.isNone() && !WallpaperUtils.isPackageDownloaded(context, path)) {
            // download requested effect resources
            pendingTouchIndex = newIndex;
            pendingOverlayIndex = overlayIndex;

            downloadVfxResources(context, vfxTitle, type, effect.getVfxResUrl(context));
            if (touchAdapter != null) {
                touchAdapter.setSelected(newIndex, true);
            }
            return;
        }

        for (int i = 0; i < touchItems.size(); i++) {
            VfxItem item = touchItems.get(i);
            if ((i == newIndex) != item.selected) {
                item.selected = i == newIndex;
            }
        }

        touchAdapter.notifyDataSetChanged();
        touchIndex = newIndex;
        applyTouchEffect(effect);

        // Selecting any real touch effect, not NONE, may start the one-time swipe hint.
        if (newIndex > 0) {
            maybeStartSwipeHint();
        }
    }

    private void applyTouchVfx(boolean flag) {
        AppSettings.setUnityWallpaperPreviewVfxTouchEnabled(getContext(), flag);
        getChildFragmentManager().executePendingTransactions();
        Fragment f = getChildFragmentManager().findFragmentByTag("UnityPlayerFragment");
        if (f instanceof UnityWallpaperFeatures) {
            ((UnityWallpaperFeatures) f).setTouchVfxEnabled(flag);
        }
    }

    /**
     * The libgdx renderer is created by class name, so this class does not link to it directly.
     * Null is returned when the class is missing, cannot be created, or is not both a Fragment and
     * a PreviewRenderer.
     */
    private static PreviewRenderer createLibgdxFragment(String packageName) {
        try {
            // Class.newInstance needs a public no-argument constructor. Other failures go to the
            // generic catch and are recorded through FirebaseHelper.
            Object p = Class.forName("com.privolor.livewallpaper.libgdx.LibgdxPreviewFragment").newInstance();

            if (p instanceof Fragment) {
                Fragment fragment = (Fragment) p;
                Bundle args = new Bundle();
                args.putString(ARG_WALLPAPER_PACKAGENAME, packageName);
                fragment.setArguments(args);
                if (fragment instanceof PreviewRenderer) {
                    return (PreviewRenderer) fragment;
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
            Log.e(TAG, "createLibgdxPreviewFragment", e);
        } catch (Exception e) {
            FirebaseHelper.recordException(e);
        }
        return null;
    }

    /**
     * Only the expanded state closes the sheet. Hidden or collapsed both go to expanded.
     */
    private void toggleBottomSheet() {
        int state = bottomSheet.getState();
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Built through the class object with the same package-name argument as the libgdx path. On
     * any instantiation failure it logs, records the exception and returns null, so no renderer is
     * inserted.
     */
    private static Fragment createUnityFragment(String packageName) {
        try {
            Class<?> fragmentClass = UnityPlayerFragment.class;
            Object p = fragmentClass.newInstance();
            if (p instanceof Fragment) {
                Fragment fragment = (Fragment) p;
                Bundle args = new Bundle();
                args.putString(ARG_WALLPAPER_PACKAGENAME, packageName);
                fragment.setArguments(args);
                return fragment;
            }
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "createUnityPreviewFragment", e);
            FirebaseHelper.recordException(e);
        } catch (Exception e) {
            Log.e(TAG, "createUnityPreviewFragment", e);
            FirebaseHelper.recordException(e);
        }
        return null;
    }
}
