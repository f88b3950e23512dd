/*
 * Shows the keyboard's settings page as a horizontal row of setting cards, with a native ad slot
 * when ads are enabled and the user is not ad-free. setup() builds an ad waterfall before the card
 * adapter, so the adapter and its ad cards share it. The view registers on the global event bus.
 * When it is attached, or when the settings tab becomes visible, it restarts the waterfall after a
 * short delay. A loaded banner event reloads the card list, and a reinit event rebuilds the
 * adapter. AdmobProvider loads the ad, and AdmobViewAdapter renders it into the frame the
 * waterfall hands it.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.squareup.otto.Subscribe;
import com.privolor.keyboard.CounterUtil;
import com.privolor.keyboard.ad.AdCallback;
import com.privolor.keyboard.ad.AdManager;
import com.privolor.keyboard.ad.AdProvider;
import com.privolor.keyboard.ad.AdmobNativeId;
import com.privolor.keyboard.ad.AdsWaterfall;
import com.privolor.keyboard.ad.BannerAdEvent;
import com.privolor.keyboard.model.SettingsCardAll;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.ReinitEvent;
import com.privolor.keyboard.ui.cards.LandscapeBannerAdData;
import com.privolor.livewallpaper.util.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import live.wallpaper.widgets3d.R;

public class KeyboardEmbeddedNativeAdsSettingsView extends RelativeLayout {

    private RecyclerView recyclerView;
    private HorizontalCardFourCellPagerAdapter adapter;
    /**
     * Stays null when ads are disabled or the user is ad-free; refreshAds() and the adapter must
     * cope with that.
     */
    private AdsWaterfall waterfall;
    CounterUtil counter;
    private LinearLayout container;

    public KeyboardEmbeddedNativeAdsSettingsView(Context context) {
        super(context);
        setup();
    }

    /** Asks the waterfall for an ad again, from its first provider; without ads it does nothing. */
    private void refreshAds() {
        if (waterfall != null) {
            waterfall.reset();
            waterfall.loadNextProvider();
        }
    }

    /**
     * Every adapter gets the same waterfall, so rebuilding it in resetAdapter() keeps the ad state
     * that is already loaded.
     */
    private HorizontalCardFourCellPagerAdapter createAdapter(List<HorizontalCardPagerAdapter.ICardData> data) {
        return new HorizontalCardFourCellPagerAdapter(data, waterfall);
    }


    /**
     * Builds a one-provider waterfall: only the AdMob native provider is registered, with its own
     * view adapter instance.
     */
    private void setupAds() {
        if (Config.ADS.isEnabled() && !AdManager.getInstance().isAdFree(getContext())) {
            List<AdProvider> pw = new ArrayList<>();
            waterfall = new AdsWaterfall();
            pw.add(new AdmobProvider(getContext(), waterfall, new AdmobViewAdapter()));
            waterfall.setProviders(pw);
        } else {
            Log.d("KENASettingsView", "setupAds - ADS disabled");
        }
    }

    protected void setup() {
        // Must run before createAdapter() below, because the adapter captures the waterfall field
        // at construction.
        setupAds();
        counter = new CounterUtil(getContext(), "debug_counter");
        setBackgroundColor(getResources().getColor(R.color.keyboard_menu_page_bg_color));
        container = new LinearLayout(getContext());
        // The id is needed for the BELOW rule on the RecyclerView further down; without it the
        // list would overlap the container.
        container.setId(R.id.ad_unit_container);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        addView(container, lp);

        recyclerView = new RecyclerView(getContext());

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp1.addRule(RelativeLayout.BELOW, R.id.ad_unit_container);
        addView(recyclerView, lp1);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        adapter = createAdapter(getData());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Registration also happens again in onAttachedToWindow(); any exception thrown here, such
        // as one from a repeated registration, is swallowed so construction cannot fail.
        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception e) {
        }

    }

    /**
     * Posts the notify to the view's message queue, so it runs on the UI thread after the current
     * event handler returns instead of inside it.
     */
    protected void notifyAdapterChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Replaces the adapter with a new one built from freshly filtered data, which drops any item
     * state the old adapter held.
     */
    protected void resetAdapter() {
        adapter = createAdapter(getData());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Filters the active settings cards in place, so the list returned by getActiveElements() must
     * support Iterator.remove. For example, with ads disabled the list [A, ad card, RemoveAds]
     * becomes [A]. With ads enabled and the user not ad-free, nothing is removed.
     */
    protected List<HorizontalCardPagerAdapter.ICardData> getData() {
        List<HorizontalCardPagerAdapter.ICardData> data = SettingsCardAll.getActiveElements();
        for (Iterator<HorizontalCardPagerAdapter.ICardData> iterator = data.iterator(); iterator.hasNext(); ) {
            HorizontalCardPagerAdapter.ICardData value = iterator.next();
            if (value.isAd()) {
                if (!Config.ADS.isEnabled() || AdManager.getInstance().isAdFree(getContext()))
                    iterator.remove();
                // Remove the current element from the iterator and the list.
            }
            // The RemoveAds card is hidden under the same condition as ad cards, because offering
            // ad removal makes no sense when no ads are shown.
            if (SettingsCardAll.RemoveAds.equals(value)) {
                if (!Config.ADS.isEnabled() || AdManager.getInstance().isAdFree(getContext()))
                    iterator.remove();
                // Remove the current element from the iterator and the list.
            }

        }

        return data;
    }

    protected String getLocation() {
        return "";
    }

    /**
     * Only reacts when the settings tab is the one shown; the 500 ms delay lets the page settle
     * before the waterfall restarts.
     */
    @Subscribe
    public void on(AdditionalKeyboardView.TabVisible event) {
        if (event.tab.equals(MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView.settings)) {
            Log.d("KENASettingsView", "will Refresh Ad in 500 ");
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAdsView(KeyboardEmbeddedNativeAdsSettingsView.this);
                }
            }, 500);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception e) {
        }
        Log.d("KENASettingsView", "onAttachedToWindow - will Refresh Ad in 300 ");
        // A shorter 300 ms delay than the tab event, so an ad request starts soon after the view
        // enters a window.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAdsView(KeyboardEmbeddedNativeAdsSettingsView.this);
            }
        }, 300);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("KENASettingsView", "onDetachedFromWindow");
        try {
            // Unregistering balances the registration in onAttachedToWindow(), so a detached view
            // stops receiving bus events; a failure here is logged, not thrown.
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
            Log.e("KENASettingsView", "onDetachedFromWindow", e);
        }

    }

    @Subscribe
    public void onReceiveBannerAdEvent(BannerAdEvent bannerAdEvent) {
        Log.d("KENASettingsView", "onReceiveBannerAdEvent");
        try {
            // Only Loaded events matter: the card list is filtered again because the ad-free state
            // may have changed, and the redraw goes through notifyAdapterChanged() so it runs on
            // the UI thread.
            if (bannerAdEvent.type != null && BannerAdEvent.Type.Loaded.equals(bannerAdEvent.type)) {
                Log.d("KENASettingsView", "onReceiveBannerAdEvent - refresh adapter");
                adapter.setCards(getData());
                notifyAdapterChanged();
            }
        } catch (Exception e) {
            Log.e("KENASettingsView", "onReceiveBannerAdEvent", e);
        }
    }

    @Subscribe
    public void onReinit(ReinitEvent event) {
        Log.d("KENASettingsView", "onReinit " + event.getType());
        // Every reinit type except settings rebuilds the adapter; a settings-type reinit leaves
        // the current one in place.
        if (!event.getType().equals(ReinitEvent.Type.settings)) {
            this.resetAdapter();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * The waterfall's AdMob step: it requests the settings native placement and either gives the
     * ad to the view adapter or lets the waterfall move on.
     */
    private static class AdmobProvider extends AdProvider {

        private Context context;
        private AdmobViewAdapter viewAdapter;

        AdmobProvider(Context context, AdsWaterfall waterfall, AdmobViewAdapter viewAdapter) {
            super(waterfall);
            this.context = context;
            this.viewAdapter = viewAdapter;
        }

        @Override
        public AdViewAdapter createAdView() {
            return viewAdapter;
        }

        @Override
        public boolean isEnabled() {
            // The waterfall consults this flag, so turning the placement off in AdmobNativeId
            // disables this provider without removing it from the list.
            return AdmobNativeId.QM_KEYBOARD_SETTINGS.isEnabled;
        }

        @Override
        public void load() {
            AdManager.getInstance(context).getAdmobAds().loadNativeAdWithCallback(context, AdmobNativeId.QM_KEYBOARD_SETTINGS, new AdCallback() {
                @Override
                public void onAdShown(final AdType adType, final String adPlacement, String adNetwork) {
                }

                @Override
                public void onAdLoaded(AdType adType, String adPlacement, String adNetwork) {

                    // The callback only signals success; the ad itself is read back from the AdMob
                    // cache for the same placement id. If the cache is empty, the waterfall is
                    // told to try its next provider.
                    NativeAd adInterstitial = AdManager.getInstance().getAdmobAds().getNativeAd(AdmobNativeId.QM_KEYBOARD_SETTINGS);
                    if (adInterstitial != null) {
                        viewAdapter.setNativeAd(adInterstitial);
                    } else {
                        loadNext();
                    }

                }

                @Override
                public void onAdClosed(AdType adType, String adPlacement, final String adNetwork) {
                }

                @Override
                public void onAdRequested(AdType adType, String adPlacement, String adNetwork) {

                }

                @Override
                public void onAdError(AdType adType, final String adPlacement, final int error, String adNetwork) {
                    // Any load error is reported to the waterfall through onLoadError(), which
                    // decides what comes next.
                    onLoadError();
                }
            });

        }

    }

    /**
     * Renders a loaded native ad into the frame the waterfall supplies. setView() and
     * setNativeAd() must both be called before show(), because show() uses the container and the
     * ad without checking them.
     */
    private static class AdmobViewAdapter implements AdProvider.AdViewAdapter {

        private FrameLayout container;
        private NativeAd nativeAd;
        private LandscapeBannerAdData.NativeAdLayoutAdmobAdvanced layoutAdapter;


        AdmobViewAdapter() {
            // The two layouts cover the app-install and content native ad formats in the 1x2 card
            // size.
            layoutAdapter = new LandscapeBannerAdData.NativeAdLayoutAdmobAdvanced(R.layout.admob_app_install_1_x_2, R.layout.admob_content_1_x_2);

        }

        @Override
        public void show() {
            // Clears any previous ad card first, so repeated show() calls do not stack inflated
            // views in the same frame.
            container.removeAllViews();
            LayoutInflater li = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.card_view_settings, container, true);
            FrameLayout placeholder = v.findViewById(R.id.adContainer);

            layoutAdapter.setupAdView(nativeAd, placeholder, null, null, "");

        }

        void setNativeAd(NativeAd ad) {
            nativeAd = ad;
        }

        @Override
        public void setView(View v) {
            // The cast assumes the waterfall always hands over a FrameLayout; any other view type
            // throws ClassCastException.
            container = (FrameLayout) v;
        }

    }

    /**
     * Static accessors let code outside the instance, such as the delayed Runnables above, reach
     * the adapter and the private refresh.
     */
    static HorizontalCardFourCellPagerAdapter getAdapter(KeyboardEmbeddedNativeAdsSettingsView view) {
        return view.adapter;
    }

    static void refreshAdsView(KeyboardEmbeddedNativeAdsSettingsView view) {
        view.refreshAds();
    }

}
