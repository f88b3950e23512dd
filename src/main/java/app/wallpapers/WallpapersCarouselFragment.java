/*
 * Shows a horizontal carousel of live wallpapers, with a native ad below it and a button that
 * unlocks, downloads or applies the selected wallpaper. onViewCreated sets up the views from ad
 * configuration, then loadWallpaperList fills the adapter from the local store or starts a paged
 * remote fetch. onItemSelected updates the selection fields, may fetch the next page, refreshes
 * the button and requests a new ad. The adapter reports a load state for each position through
 * onResourceStateChanged; the ad is shown only for positions whose state is known and not Error,
 * and the button also appears at position 0. Each ad is zipped with a palette taken from the
 * selected wallpaper's thumbnail to tint its call-to-action, and a countdown timer started after
 * each shown ad may retire ads once they have been served often enough.
 */
package app.wallpapers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.squareup.picasso.Picasso;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.videocarousel.ResourceLoadedState;
import com.privolor.keyboard.theme.supercolor.wallpaper.DownloadThemeDialogWithAdBSD;
import com.privolor.keyboard.theme.supercolor.wallpaper.UnlockWallpaperBSD;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import bd.WallpaperRepository;
import com.privolor.keyboard.theme.GlobalEventBus;
import utils.DimenUtils;
import com.privolor.livewallpaper.util.Utility;
import com.privolor.keyboard.theme.utils.StringUtils;

import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResultAdmobUnified;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativePresenterWithBody;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativePresenter;

import app.wallpaper.WallpaperUtils;

import display.WindowAttributesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import config.CategoryHelper;
import jd.WallpaperStore;

import kd.PaletteExtractor;
import kd.ThumbnailRequest;

import kohii.v1.exoplayer.Kohii;

import ld.RemoteConfig;

import live.wallpaper.widgets3d.R;

import io.reactivex.schedulers.Schedulers;

import com.squareup.otto.Subscribe;

import se.ColorPalette;
import io.reactivex.Observable;
import io.reactivex.Single;

import app.settings.AppSettings;

import com.uber.autodispose.ObservableSubscribeProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import xd.CarouselViewModel;
import xd.ResourceStateListener;
import xd.WallpaperCarouselAdapter;
import xd.WallpaperItemMapper;

import zd.PremiumWallpaperDialog;

/**
 * Implements ResourceStateListener so the carousel adapter can report, per adapter position,
 * whether that item's resource loaded; those reports decide whether the ad and the button are
 * visible.
 */
public class WallpapersCarouselFragment extends Fragment implements ResourceStateListener {

    /**
     * Built once in the constructor from a method reference, so one listener instance is attached
     * to the download button.
     */
    private final View.OnClickListener downloadClickListener;
    private WallpaperCarouselAdapter adapter;
    private DiscreteScrollView carousel;
    private ViewGroup nativeAdContainer;
    private CarouselViewModel viewModel;
    /**
     * Palette from the thumbnail of the wallpaper selected when the last ad was zipped;
     * styleCallToAction reads it to colour the call-to-action and the toolbar.
     */
    private ColorPalette nativeAdData;
    /**
     * Subscription for the current ad request; refreshAd disposes it before starting another, so
     * only one zip is live at a time.
     */
    Disposable adDisposable;
    private Kohii kohii;
    private TextView downloadButton;
    /**
     * Raw AppAttrib items in carousel order; positions here match adapter positions because
     * submitWallpapers maps them one to one.
     */
    private List wallpapers;
    /**
     * Adapter position of the current item and the key for loadStates lookups; -1 until the first
     * item-changed callback.
     */
    private int selectedPosition;
    private AppAttrib selectedWallpaper;
    private CountDownTimer adTimer;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Keeps a second page fetch from starting while one is in flight; set before loadWallpapers is
     * called and cleared in its doFinally.
     */
    private boolean loadingMore;
    /**
     * Zero-based page index for the remote fetch; raised before a fetch and lowered again when the
     * fetch fails or returns nothing, so the same page is requested next time.
     */
    private int page;
    /**
     * Ad styling defaults for the rounded-corners layout; onViewCreated switches these to the
     * full-width layout with 8 dp corners when that ad type is configured.
     */
    private boolean fullWidthAd = false;
    /**
     * When true, styleCallToAction also paints the toolbar in the call-to-action colour and turns
     * the title and back icon white.
     */
    private boolean tintToolbar = false;
    /**
     * Corner radius in dp; styleCallToAction converts it to pixels with DimenUtils.toPx.
     */
    private int adCornerRadius = 30;
    private FirebaseAnalytics analytics;
    /**
     * Set when a wallpaper is applied; the next onResume clears it and records the apply click
     * once.
     */
    private boolean wallpaperApplied;
    private PremiumWallpaperDialog premiumDialog;
    private TextView titleView;
    private ImageView backButton;
    private View toolbar;

    private int adLayoutRes = R.layout.admob_native_carousel_rounded_corners_ad_label_no_bg;
    /**
     * Maps an adapter position (boxed Integer) to the ResourceLoadedState last reported for it; a
     * missing key means nothing has been reported yet.
     */
    private HashMap loadStates;
    /**
     * System identity hash of the last rendered NativeAd, or -1 for none; used to skip
     * re-inflating the same ad object.
     */
    private int lastAdIdentity;

    /**
     * Set from the fragment arguments; switches the source to the best-wallpapers list, which is
     * fetched as a single page only.
     */
    private boolean showBestWallpapers = false;


    /**
     * selectedPosition starts at -1 so the first item-changed callback, even for position 0,
     * passes the equality check in onItemSelected.
     */
    public WallpapersCarouselFragment() {
        downloadClickListener = this::onDownloadClick;
        loadStates = new HashMap();
        selectedPosition = -1;
        loadingMore = false;
        wallpapers = new ArrayList();
        page = 0;
        lastAdIdentity = -1;
    }

    /**
     * Receives each fetched page on the main thread. It appends the page to the backing list,
     * resubmits the whole list, then scrolls back to the selected position so the carousel stays
     * on the current item after its items are replaced.
     */
    private void appendWallpapers(List newWallpapers) {
        if (newWallpapers == null || newWallpapers.size() == 0) {
            //If failed to load the next page, prev. page might be retried.
            page--;
            return;
        }
        wallpapers.addAll(newWallpapers);
        // If the adapter has not been built yet, pages only accumulate in the list.
        if (adapter != null) {
            submitWallpapers(wallpapers);
            carousel.scrollToPosition(selectedPosition);
        }
    }

    /**
     * Marks the apply for onResume, lets the window draw into short-edge display cutouts on
     * Android P and later, then posts an apply request on the global event bus asking for the
     * preview screen; this method does not set the wallpaper itself.
     */
    private void applyWallpaper(String wallpaperPackage) {
        Log.d("WallpapersCarousel", "applyWallpaper");
        wallpaperApplied = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowAttributesHelper.setCutoutMode(getActivity().getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        GlobalEventBus.getInstance().post(OnApplyPackage.newBuilder()
                .packageName(wallpaperPackage)
                .showPreviewScreen(true)
                .build());
    }

    /**
     * Colours the ad's call-to-action view. Palettes are tried in order (primary, secondary,
     * fallback), and with no palette at all the detail_native_cta colour is used. The colour is
     * drawn as a rounded PaintDrawable inside a StateListDrawable that has a single state.
     */
    private void styleCallToAction(View callToAction) {
        if (callToAction == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        ColorPalette.NativeAdPalette palette = null;
        if (nativeAdData != null) {
            palette = nativeAdData.getPrimaryPalette();
            if (palette == null) {
                palette = nativeAdData.getSecondaryPalette();
            }
            if (palette == null) {
                palette = nativeAdData.getFallbackPalette();
            }
        }

        int cta_color = palette == null ?
                ContextCompat.getColor(context, R.color.detail_native_cta) : palette.getColor();

        StateListDrawable sd = new StateListDrawable();
        PaintDrawable paintDrawable = new PaintDrawable(cta_color);
        paintDrawable.setCornerRadius(DimenUtils.toPx(adCornerRadius, context));
        // An empty state set matches every state, so the pressed and normal looks are the same.
        sd.addState(new int[]{}, paintDrawable);
        callToAction.setBackground(sd);

        if (tintToolbar && toolbar != null) {
            toolbar.setBackground(new PaintDrawable(cta_color));
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(getResources().getColor(R.color.white)));
        }
    }

    /**
     * refreshAd zips this ad stream from the activity-scoped view model with the thumbnail
     * palette.
     */
    private Observable createAdSource() {
        return viewModel.loadNativeAd(true);
    }

    /**
     * Last step of refreshAd. It drops error results and renders only if the item selected now
     * still has a non-error load state, because the selection may have moved while the ad was
     * loading.
     */
    private void displayNative(NativeAdResult result) {
        Log.d("WallpapersCarousel", "displayNative");
        if (result.isError()) {
            Log.d("WallpapersCarousel", "displayNative - error. Skipping.");
            return;
        }

        ResourceLoadedState loadState = (ResourceLoadedState) loadStates.get(selectedPosition);

        if (loadState == null || loadState == ResourceLoadedState.Error)
            return;

        // Only unified results are rendered; other result kinds are ignored.
        if (result.isAdmobUnified())
            showNativeAd(((NativeAdResultAdmobUnified) result).nativeAd);
    }

    /**
     * Inflates the ad into the container with either the full-width or the default presenter,
     * restyles its call-to-action, then counts a fresh serve and restarts the refresh timer with
     * that count. When skipSameAdRender is on and the ad object is the one last rendered, the
     * existing view is only made visible again, but the serve is still counted.
     */
    private void showNativeAd(NativeAd nativeAd) {
        View nativeAdView;
        if (AdConfigHelper.skipSameAdRender()) {
            int identity = System.identityHashCode(nativeAd);
            // the same ad instance is not rendered again
            if (identity != lastAdIdentity) {
                AdmobNativePresenter nativeAdInflater = new AdmobNativePresenter(getContext());
                AdmobNativePresenterWithBody fullWidthNativeAdRenderer = new AdmobNativePresenterWithBody(getContext());
                if (fullWidthAd) {
                    nativeAdView = fullWidthNativeAdRenderer.createAdView(nativeAd, adLayoutRes, true);
                } else {
                    nativeAdView = nativeAdInflater.inflateAdView(nativeAd, adLayoutRes, true);
                }
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
                nativeAdContainer.setVisibility(View.VISIBLE);
                styleCallToAction(nativeAdView.findViewById(R.id.call_to_action));

                // Recorded only after a render, so the next call with this same object takes the
                // skip path.
                lastAdIdentity = identity;
            }
            nativeAdContainer.setVisibility(View.VISIBLE);
        } else {
            AdmobNativePresenter nativeAdInflater = new AdmobNativePresenter(getContext());
            AdmobNativePresenterWithBody fullWidthNativeAdRenderer = new AdmobNativePresenterWithBody(getContext());
            if (fullWidthAd) {
                nativeAdView = fullWidthNativeAdRenderer.createAdView(nativeAd, adLayoutRes, true);
            } else {
                nativeAdView = nativeAdInflater.inflateAdView(nativeAd, adLayoutRes, true);
            }
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(nativeAdView);
            nativeAdContainer.setVisibility(View.VISIBLE);
            styleCallToAction(nativeAdView.findViewById(R.id.call_to_action));
        }
        // The serve count returned after the increment goes to the timer, which compares it with
        // the configured maximum when it finishes.
        int impressions = MainAdsLoader.getInstance(getContext()).getNativeLoader().incrementFreshServeCount();
        scheduleAdRefresh(impressions);
    }

    /**
     * Builds a one-shot source for the selected wallpaper's thumbnail bitmap, mapped to a
     * ColorPalette. When the mapped theme has a thumbnail, the request uses getThumbnailName;
     * otherwise it uses the bundled wallpaper_thumb drawable. The source is subscribed on the main
     * thread.
     */
    private Single buildThumbnailSource() {
        String imagePattern = null;
        if (getContext() != null && selectedWallpaper != null) {
            imagePattern = WallpaperItemMapper.toTheme(getContext(), selectedWallpaper).getThumbnail();
        }
        Picasso picasso = Picasso.get();
        ThumbnailRequest.Builder request = ThumbnailRequest.builder()
                .picasso(picasso)
        ;
        if (StringUtils.isNotEmpty(imagePattern)) {
            request.source(getThumbnailName());
        } else {
            request.drawable(R.drawable.wallpaper_thumb);
        }
        return Single
                .create(request.build())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(WallpapersCarouselFragment::extractPalette);
    }

    /**
     * Fetches wallpapers for the current category from the repository on an io thread and passes
     * results to appendWallpapers on the main thread. The best list has no pages, so any call
     * after page 0 returns at once. The subscription is held in disposables, which onPause clears.
     */
    private void loadWallpapers() {
        String categoryName = CategoryHelper.getCategory();

        if (showBestWallpapers && page>0){
            return;
        }

        Observable source = showBestWallpapers ?
                WallpaperRepository.getInstance().fetchBestWallpapers(categoryName, null) :
                WallpaperRepository.getInstance().fetchWallpapers(categoryName, page, null);
        disposables.add(
                source
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> resetLoading())
                        .subscribe((loaded) -> {
                                    List result = (List) loaded;
                                    appendWallpapers(result);
                                }
                                ,
                                (error) -> {
                                    ((Throwable) error).printStackTrace();
                                    //If failed to load the next page, prev. page might be retried.
                                    page--;
                                })
        );
    }

    /**
     * Returns the mapped theme's thumbnail string, or the full resource name of the bundled
     * wallpaper_thumb drawable when there is none; the result becomes the thumbnail request's
     * source.
     */
    private String getThumbnailName() {
        String imagePattern = null;
        if (selectedWallpaper != null) {
            imagePattern = WallpaperItemMapper.toTheme(getContext(), selectedWallpaper).getThumbnail();
        }
        if (StringUtils.isNotEmpty(imagePattern)) {
            return imagePattern;
        }
        return getResources().getResourceName(R.drawable.wallpaper_thumb);
    }

    /**
     * Reads the downloaded wallpaper folder. Wallpapers for which isTypeUnity is true count as
     * ready only if the bundle version at that path checks out; all others count as ready.
     */
    private boolean isWallpaperReady(Context context, String pkgName, String className) {
        File rootDir = WallpaperDiskManager.getAppDir(context, "downloadedThemes/", pkgName, className);
        LiveWallpaper wpaper = new LiveWallpaper();
        wpaper.init(rootDir);
        return wpaper.isTypeUnity() ? WallpaperUtils.isBundleVersionCorrect(rootDir.getAbsolutePath()) : true;
    }

    /**
     * Runs on each thumbnail bitmap; the parsed fixed colour is passed to the extractor as its
     * default.
     */
    private static ColorPalette extractPalette(Bitmap thumb) {
        return PaletteExtractor.extract(thumb, Color.parseColor("#42a847"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this view model and its ad stream can be shared with other
        // fragments of that activity and outlive this fragment instance.
        viewModel = new ViewModelProvider(requireActivity()).get(CarouselViewModel.class);
        // Video manager passed to the adapter; the carousel is added to it as a bucket in
        // onViewCreated.
        kohii = Kohii.get(this);
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videocarousel_themes, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Event bus subscriber, registered only between onResume and onPause. A dismissed download
     * dialog marks that the user has downloaded a wallpaper. The button text is refreshed if the
     * event's package, after stripPackagePrefix, equals the selected wallpaper's shortname.
     */
    @Subscribe
    public void onDownloadEvent(DialogDissmisedEvent event) {
        if (event == null) {
            return;
        }
        if (StringUtils.isEmpty(event.packageName)) {
            return;
        }

        if (selectedWallpaper == null) {
            return;
        }
        // The flag is set before the shortname check, so any event with a package name counts,
        // even one for another wallpaper.
        AppSettings.setUserDownloadedLw(getContext(), true);
        String eventShortnameClass = Utility.stripPackagePrefix(event.packageName);
        if (eventShortnameClass.equals(selectedWallpaper.shortname)) {
            updateDownloadButton();
        }
    }

    /**
     * Handles the main button in three ways. Premium items (premium_wallpapers_enabled string is
     * "true" and isPremium is non-zero) open the premium dialog. Items already on disk and ready
     * are applied, except on the first such click, which shows the unlock sheet. Everything else
     * opens the download dialog with the resource URL.
     */
    private void onDownloadClick(View view) {
        if (selectedWallpaper == null) {
            return;
        }
        String applyLw;
        String shortnameClass = selectedWallpaper.shortname;
        // The package name is a fixed prefix plus the shortname; updateDownloadButton builds it
        // the same way, and the two must stay in step.
        String apkPackage = "com.privolor.livewallpaper." + shortnameClass;
        if (getString(R.string.premium_wallpapers_enabled).equals("true") && selectedWallpaper.isPremium != 0) {
            // One dialog instance is reused across clicks. Any copy with this tag left in the
            // child fragment manager is removed first, and show is skipped while this instance is
            // already added.
            if (premiumDialog==null){
                premiumDialog = new PremiumWallpaperDialog();
            }
            Fragment prevInstance = getChildFragmentManager().findFragmentByTag("PremiumWallpaperDialog");
            if (prevInstance != null)
                getChildFragmentManager().beginTransaction().remove(prevInstance).commit();
            if (!premiumDialog.isAdded())
                premiumDialog.show(getChildFragmentManager(), "PremiumWallpaperDialog");
            return;
        } else {
            Context context = requireContext();
            if (WallpaperDiskManager.appResourcesExist(context, apkPackage, shortnameClass) && isWallpaperReady(context, apkPackage, shortnameClass)) {
                Log.d("WallpapersCarousel", "onDownloadClick - appResourcesExist");
                // The first apply of a downloaded wallpaper sets the flag and shows the unlock
                // sheet instead of applying; later clicks apply directly.
                if (!AppSettings.isUserDownloadedLw(getContext())) {
                    AppSettings.setUserDownloadedLw(getContext(), true);
                    UnlockWallpaperBSD.newInstance(apkPackage).show(getParentFragmentManager(), "WallpapersCarousel");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("label", "apply_default_lw");
                    analytics.logEvent("buttonClick", bundle);
                    applyWallpaper(apkPackage);
                }
                return;
            }
        }

        Log.d("WallpapersCarousel", "onDownloadClick - appResourcesExist false");
        Bundle bundle = new Bundle();
        bundle.putString("label", "download_gallery_lw");
        bundle.putString("App_Name", shortnameClass);
        analytics.logEvent("buttonClick", bundle);

        // The download URL is the configured resource CDN base followed directly by the
        // wallpaper's resource path, with no separator added.
        applyLw = com.privolor.keyboard.theme.supercolor.settings.AppSettings.getResCdn(getContext()) + selectedWallpaper.resource;

        // request to download this LW
        DownloadThemeDialogWithAdBSD.newInstance(apkPackage,
                applyLw,
                WallpaperItemMapper.toTheme(getContext(), selectedWallpaper).getPreview())
                .show(getFragmentManager(), "DownloadThemeDialogBSD");
    }

    /**
     * Stops event delivery, the ad timer and any pending page fetch; the ad subscription itself
     * ends on ON_STOP through AutoDispose.
     */
    @Override
    public void onPause() {
        super.onPause();
        GlobalEventBus.unregister(this);
        if (adTimer != null) {
            adTimer.cancel();
        }
        if (disposables != null) {
            disposables.clear();
        }
    }

    private void onBackClick(View view) {
        getActivity().onBackPressed();
    }

    /**
     * Carousel item-changed callback. It ignores repeats of the current position; otherwise it
     * updates the selection, fetches the next page when the last item is reached, refreshes the
     * button and the ad, and logs analytics and the visible-screen settings. With 20 items loaded,
     * reaching position 19 moves page from 0 to 1 and starts a fetch; moving to 18 and back to 19
     * during that fetch starts nothing, because loadingMore is still true.
     */
    private void onItemSelected(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        if (selectedPosition == adapterPosition) {
            return;
        }

        selectedPosition = adapterPosition;

        // A position outside the backing list still changes selectedPosition but leaves
        // selectedWallpaper as it was.
        if (wallpapers.size() > adapterPosition) {
            selectedWallpaper = (AppAttrib) wallpapers.get(adapterPosition);

            //load more if we are nearing the end
            if (adapterPosition == wallpapers.size() - 1 && !loadingMore) {
                page++;
                loadingMore = true;
                loadWallpapers();
            }

            updateDownloadButton();
            refreshAd();

            Bundle bundle = new Bundle();
            bundle.putString("lw", selectedWallpaper.shortname);
            analytics.logEvent("Carousel_Item_Selected", bundle);
            // The visible-screen value uses the position (for example lw_3), while the carousel
            // value uses the wallpaper's shortname.
            String lwName = "lw_" + adapterPosition;
            AppSettings.setVisibleScreen(getContext(), lwName);
            AppSettings.setVisibleCarouselShortname(getContext(), "lw_" + selectedWallpaper.shortname);

            if (Utility.isSingularSdkEnabled(requireContext())) {
                Singular.event("LW_Carousel_Slide");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the flags to LAYOUT_STABLE alone, which clears any other system UI flags on the
        // decor view.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        GlobalEventBus.register(this);

        // The button and ad state are recomputed on return, since a download or the ad-click limit
        // may have changed while the fragment was paused.
        updateDownloadButton();

        hideAdIfBlocked();

        if (wallpaperApplied) {
            wallpaperApplied=false;
            AppSettings.markClickApplyWallpaper(getContext());
        }
    }

    /**
     * Starts a new ad for the selected position unless ads are blocked or that position's state is
     * missing or Error. In those cases the container is set INVISIBLE, so it still keeps its
     * layout space.
     */
    private void refreshAd() {

        if (hideAdIfBlocked()) return;

        ResourceLoadedState loadState = (ResourceLoadedState) loadStates.get(selectedPosition);

        if (loadState == null) {
            nativeAdContainer.setVisibility(View.INVISIBLE);
            return;
        }

        if (loadState == ResourceLoadedState.Error) {
            nativeAdContainer.setVisibility(View.INVISIBLE);
            return;
        }

        if (adDisposable != null && !adDisposable.isDisposed()) {
            adDisposable.dispose();
        }
        // combines the loaded ad with the thumbnail palette used to tint the call to action
        adDisposable = ((ObservableSubscribeProxy) Observable.zip(
                createAdSource(),
                buildThumbnailSource().toObservable(),
                (ad, holder) -> {
                    ColorPalette palette = (ColorPalette) holder;
                    return storeNativeAd((NativeAdResultAdmobUnified) ad, palette);
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_STOP))))
                .subscribe((result) -> {
                            NativeAdResult adResult = (NativeAdResult) result;
                            displayNative(adResult);
                        }
                        ,
                        (error) -> logAdError((Throwable) error));
    }

    private static void logAdError(Throwable error) {
        Log.e("WallpapersCarousel", "loadAndDisplayAd", error);
    }

    /**
     * Runs inside the zip function, so the palette is saved before displayNative and
     * styleCallToAction colours this ad with the palette that came with it.
     */
    private NativeAdResultAdmobUnified storeNativeAd(NativeAdResultAdmobUnified adResult, ColorPalette palette) {
        nativeAdData = palette;
        return adResult;
    }

    /**
     * Fills the carousel from the local store: the best list when requested, otherwise the full
     * list, with a remote fetch only when the store returns null. The stored list is copied into
     * the backing list only when that list is empty. A paired wallpaper from the saved config goes
     * first when it has both a preview image and a video and the best list is not shown.
     */
    private void loadWallpaperList() {
        if (getContext() == null) {
            return;
        }
        List allWallpapers = null;
        if (showBestWallpapers) {
            allWallpapers = WallpaperStore.getInstance().getBestWallpapers(getContext());
        }
        if (allWallpapers == null) {
            allWallpapers = WallpaperStore.getInstance().getWallpapers(getContext());
        }
        if (allWallpapers == null) {
            // Nothing stored yet: the first page is fetched, and appendWallpapers shows it.
            loadingMore = true;
            loadWallpapers();
            return;
        }
        // A list that already holds items is kept, so pages appended earlier and the selected
        // position still line up.
        if (this.wallpapers == null || this.wallpapers.isEmpty()) {
            this.wallpapers = new ArrayList(allWallpapers);
            ConfigResponse config = ConfigResponse.load(getContext());
            if (!config.isEmpty() && config.hasPairedLW() && !showBestWallpapers) {
                AppAttrib lal = config.pairedLW;
                if (!StringUtils.isEmpty(lal.preview_img) && !StringUtils.isEmpty(lal.preview_video)) {
                    this.wallpapers.add(0, lal);
                }
            }
        }
        submitWallpapers(this.wallpapers);
        // Position 0 needs no scroll; any larger saved position is restored.
        if (selectedPosition > 0) {
            carousel.scrollToPosition(selectedPosition);
        }
    }

    /**
     * Sets the button's visibility and text for the selected wallpaper. The text reads apply only
     * when the resources exist and the user-downloaded flag is set, otherwise unlock; with
     * resources present but the flag unset it still reads unlock, which matches onDownloadClick
     * showing the unlock sheet in that case.
     */
    private void updateDownloadButton() {
        if (selectedWallpaper == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        ResourceLoadedState loadState = (ResourceLoadedState) loadStates.get(selectedPosition);

        // Because && binds tighter than ||, this reads: position 0, or a state that is known and
        // not Error.
        if (selectedPosition == 0 || loadState != null && loadState != ResourceLoadedState.Error) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }

        String shortnameClass = selectedWallpaper.shortname;
        String apkPackage = "com.privolor.livewallpaper." + shortnameClass;
        boolean lwDownloaded = WallpaperDiskManager.appResourcesExist(context, apkPackage, shortnameClass);
        boolean userDownloadedALw = AppSettings.isUserDownloadedLw(context);
        int textResource = lwDownloaded && userDownloadedALw ? R.string.apply : R.string.unlock;
        downloadButton.setText(textResource);
    }

    /**
     * Maps each AppAttrib to a carousel item in order and replaces the adapter's items as a whole;
     * a null or empty list leaves the adapter untouched.
     */
    private void submitWallpapers(List wallpapers) {
        if (wallpapers == null || wallpapers.isEmpty()) {
            return;
        }
        ArrayList items = new ArrayList(wallpapers.size());
        Iterator itemIter = wallpapers.iterator();
        while (itemIter.hasNext()) {
            AppAttrib item = (AppAttrib) itemIter.next();
            items.add(WallpaperItemMapper.toCarouselItem(getContext(), item, item.isPremium));
        }
        adapter.setItems(items);

        Math.floor(items.size() / 2.0F);
    }

    /**
     * Restarts a one-shot timer for the configured refresh delay; the 100 ms tick does nothing.
     * When the timer finishes and the serve count captured at show time is at least the configured
     * maximum, the loader moves its fresh ads to seen. For example, with a maximum of 3, only a
     * timer started after the third serve moves them, and each new show cancels the previous
     * timer.
     */
    private void scheduleAdRefresh(int impressions) {
        long millisInFuture = AdConfigHelper.getAdRefreshDelayMs();

        if (adTimer != null) {
            adTimer.cancel();
        }

        adTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (impressions >= AdConfigHelper.getAdMaxServeCount()) {
                    MainAdsLoader.getInstance(getContext()).getNativeLoader().moveFreshToSeen();
                }
            }
        }.start();
    }

    /**
     * Ads count as blocked only when the click limit is reached and the view model also says to
     * hide them. An exception in these checks is printed and treated as not blocked. When blocked,
     * the ad view is removed as well as hidden.
     */
    private boolean hideAdIfBlocked() {
        boolean blocked = false;
        try {
            if (AppSettings.hasReachedAdsClicksLimit(getContext()) && viewModel.shouldHideAds()) {
                blocked = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (blocked && nativeAdContainer != null) {
            nativeAdContainer.removeAllViews();
            nativeAdContainer.setVisibility(View.INVISIBLE);
        }

        return blocked;
    }

    private void resetLoading() {
        loadingMore = false;
    }

    /**
     * Binds views, applies the ad layout and button colours from ad configuration, then builds the
     * adapter and carousel before loading the list. The arguments flag is read before
     * loadWallpaperList, which uses it to choose the best list.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        carousel = view.findViewById(R.id.carousel);
        nativeAdContainer = view.findViewById(R.id.wallpaper_native_ad_container);
        downloadButton = view.findViewById(R.id.wallpaper_download);
        toolbar = view.findViewById(R.id.toolbar);
        titleView = view.findViewById(R.id.title);
        backButton = view.findViewById(R.id.back);

        Bundle arguments = getArguments();
        if (arguments != null)
            if (getArguments().getBoolean("extra_show_best_wallpapers",false))
                showBestWallpapers=true;
        // Only FULL_WIDTH and ROUNDED_CORNERS change anything here; any other value keeps the
        // rounded-corners defaults from the fields.
        switch (AdConfigHelper.getNativeAdType()) {
            case FULL_WIDTH:
                nativeAdContainer.setPadding(0, 0, 0, 0);
                adLayoutRes = R.layout.admob_native_carousel_full_width_ad_label_no_bg;
                fullWidthAd = true;
                adCornerRadius = 8;
                break;
            case ROUNDED_CORNERS:
                int contentCardOffset = (int) DimenUtils.dpToPx(getContext(), 20);
                nativeAdContainer.setPadding(contentCardOffset, 0, contentCardOffset, 0);
                adLayoutRes = R.layout.admob_native_carousel_rounded_corners_ad_label_no_bg;
                break;
        }


        switch (AdConfigHelper.getCtaColor()) {
            case WHITE:
                downloadButton.setTextColor(getResources().getColor(R.color.black_565656));
                downloadButton.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case TRANSPARENT:
                downloadButton.setTextColor(getResources().getColor(R.color.black_565656));
                downloadButton.setBackgroundColor(getResources().getColor(R.color.white_FAFAFA));
                break;
            case BLUE:
                downloadButton.setTextColor(getResources().getColor(R.color.white));
                downloadButton.setBackgroundColor(getResources().getColor(R.color.cta_blue));
                break;
        }


        // The title and back icon start black. With AUTOCOLOR the toolbar gets a light background,
        // and tintToolbar lets styleCallToAction repaint it later in the ad colour.
        AdConfigHelper.TopbarColor topbarColor = AdConfigHelper.getTopbarColor();
        boolean withFirstColor = topbarColor == AdConfigHelper.TopbarColor.AUTOCOLOR;
        titleView.setTextColor(getResources().getColor(R.color.black));
        ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(getResources().getColor(R.color.black)));
        backButton.setOnClickListener(this::onBackClick);

        if (withFirstColor) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.white_FAFAFA));
            tintToolbar = true;
        }

        // The fragment is passed as the ResourceStateListener, so load states arrive through
        // onResourceStateChanged.
        adapter = new WallpaperCarouselAdapter(getContext(), R.layout.item_videocarousel_theme,
                kohii, false, this);

        carousel.setOrientation(DSVOrientation.HORIZONTAL);
        // Keeps one extra item laid out beyond the visible one, and the transformer scales items
        // from 1.0 at the centre down to 0.8 away from it.
        carousel.setOffscreenItems(1);
        carousel.setOverScrollEnabled(true);
        carousel.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());

        carousel.setAdapter(adapter);
        carousel.addOnItemChangedListener((holder, i) -> onItemSelected(holder, i));
        downloadButton.setOnClickListener(downloadClickListener);

        // Called after setAdapter so submitWallpapers has an adapter to fill.
        loadWallpaperList();

        // Registers the carousel as a bucket with the video manager, so it can manage playback for
        // the adapter's items.
        kohii.register(this).addBucket(carousel);

        Bundle bundle = new Bundle();
        bundle.putString("Screen", "set_wallpaper_carousel");
        analytics.logEvent("Show_Screen", bundle);


        // The experiment variant is logged as its own event name, "carousel_" followed by the
        // variant string.
        if (RemoteConfig.isCarouselExperimentEnabled(getContext())) {
            FirebaseAnalytics.getInstance(getContext()).logEvent("carousel_" + RemoteConfig.getCarouselVariant(getContext()), new Bundle());
        }
    }

    /**
     * Stores each reported state and refreshes the ad right away if the report concerns the
     * selected item; states for other positions take effect once that item is selected.
     */
    @Override
    public void onResourceStateChanged(int adapterPosition, ResourceLoadedState state) {
        loadStates.put(adapterPosition, state);
        if (selectedPosition == adapterPosition)
            refreshAd();
    }
}
