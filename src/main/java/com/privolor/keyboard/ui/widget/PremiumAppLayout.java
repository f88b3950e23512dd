/*
 * Shows a premium promo panel that contains either an AdMob native ad or an app video, chosen by
 * the label of the QuickOptionsSelected it receives. After construction, initView() must be called
 * to inflate the layout, wire the close button and start the loading animation before content is
 * shown. For a "native" label, an observer waits for the loader's result while a background thread
 * gives it about five seconds. If nothing arrives in that time, the thread switches to the video
 * on the UI thread. The observer is removed on detach or on that fallback, because observeForever
 * keeps it registered otherwise.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.nativead.NativeAd;
import com.privolor.keyboard.ad.AdManager;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativeLoader;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativePresenter;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResultAdmobUnified;
import com.privolor.keyboard.theme.utils.FirebaseHelper;

import live.wallpaper.widgets3d.R;

public class PremiumAppLayout extends RelativeLayout {

    RelativeLayout contentLayout;
    ImageView loadingView;
    ImageView closeButton;
    Context context;

    AdmobNativeLoader nativeLoader;

    String type;


    /**
     * Shows the ad only for a successful result. A successful result is assumed to be the unified
     * AdMob type, since it is cast without a check. The promo analytics event is logged for every
     * result, successful or not.
     */
    private final Observer nativeObserver = new Observer<NativeAdResult>() {

        @Override
        public void onChanged(@Nullable NativeAdResult result) {

            if (result.isSuccess()) {
                NativeAd ad = ((NativeAdResultAdmobUnified) result).nativeAd;
                showNativeAd(ad);

            }

            trackPromoClick();


        }
    };

    public PremiumAppLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The load is requested only when ads should be shown. The observer is registered either way,
     * so the timeout thread below still runs and can fall back to the video.
     */
    private void loadNativeAd(QuickAppsLayout.QuickOptionsSelected wallpaper_theme) {

        nativeLoader = new AdmobNativeLoader(getContext(), "", "PremiumAppLayout");
        if (AdManager.shouldShowAds(getContext()))
            nativeLoader.loadAd();
        nativeLoader.observeForever(nativeObserver);


        // Waits up to about 5 seconds for the native ad, then falls back to the video.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isLoaded = false;
                // Polls every 200 ms. Stops as soon as the ad is loaded; otherwise the loop
                // ends once i reaches 5000.
                for (int i = 0; i < 5000; ) {
                    i += 200;
                    try {
                        Thread.sleep(200);
                        isLoaded = nativeLoader.getValue() != null;
                        if (isLoaded) break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!isLoaded) {
                    // The fallback touches views and the observer, so it is posted to the UI
                    // thread instead of run on the polling thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            nativeLoader.removeObserver(nativeObserver);
                            // Relabelling the selection makes the video layout treat this as the
                            // wallpaper theme option.
                            wallpaper_theme.label = "wallpaper_theme";
                            showVideo(wallpaper_theme);
                        }
                    });

                }
            }
        }).start();

    }


    /**
     * Replaces whatever the content area holds, so a later native ad or video does not stack on
     * top of an earlier one.
     */
    private void showVideo(QuickAppsLayout.QuickOptionsSelected wallpaper_theme) {
        AppVideoLayout app1 = new AppVideoLayout(getContext());
        app1.bind(wallpaper_theme);
        closeButton.setVisibility(View.VISIBLE);
        contentLayout.removeAllViews();
        contentLayout.addView(app1);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Logged through QobRecyclerAdapter's analytics helper with fixed promo/native parameters,
     * whatever the ad result was.
     */
    private void trackPromoClick() {
        //log event
        Bundle bundle = new Bundle();
        bundle.putString("icon", "promo");
        bundle.putString("action", "click_icon");
        bundle.putString("promo_type", "native");
        QobRecyclerAdapter.logScreenAnalytics(bundle);
    }

    private void showNativeAd(NativeAd ad) {

        AdmobNativePresenter presenter = new AdmobNativePresenter(getContext());
        View v = presenter.createAdView(ad, R.layout.admob_qob_premium_layout_content);
        closeButton.setVisibility(View.VISIBLE);

        TextView logo = v.findViewById(R.id.appinstall_headline);
        // The headline may be absent from the layout, so the font is applied only when the view
        // exists.
        if (logo != null)
            logo.setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_medium));


        contentLayout.removeAllViews();
        contentLayout.addView(v);
        contentLayout.setVisibility(View.VISIBLE);

    }

    /**
     * The frame animation can run out of memory while it is decoded. The error is logged, a
     * garbage collection is requested, and the animation is tried once more; a second failure is
     * logged and the view is left without an animation.
     */
    private void showLoadingAnimation() {

        try {

            loadingView.setBackgroundResource(R.drawable.loading_qob_animation);
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
            animationDrawable.start();

        } catch (OutOfMemoryError e) {

            FirebaseHelper.logException(e);
            System.gc();

            try {

                loadingView.setBackgroundResource(R.drawable.loading_qob_animation);
                AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
                animationDrawable.start();
            } catch (OutOfMemoryError ee) {

                FirebaseHelper.logException(e);
                System.gc();

            }
        }
    }


    protected void initView(QuickAppsLayout.QuickOptionsSelected wallpaper_theme) {

        inflate(getContext(), R.layout.premium_app_layout, this);
        contentLayout = findViewById(R.id.contentLayout);

        setBackgroundColor(Color.parseColor("#00000000"));

        loadingView = findViewById(R.id.loadingAnimation);

        closeButton = findViewById(R.id.close);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Closing is not handled here: an option event with code 4 is posted on the bus
                // for whoever owns this layout.
                GlobalEventBus.getBus().post(new QuickAppsLayout.QuickOptionsSelected(4));


            }
        });

        showLoadingAnimation();

        // The label is stored in type, which showContent() reads, so it must be set before
        // showContent() runs.
        type = wallpaper_theme.label;

        showContent(wallpaper_theme);

    }

    /**
     * Any label other than "native" goes straight to the video, and a null type would throw here.
     */
    public void showContent(QuickAppsLayout.QuickOptionsSelected wallpaper_theme) {
        if (type.equals("native")) {
            loadNativeAd(wallpaper_theme);
        } else {
            showVideo(wallpaper_theme);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GlobalEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister(this);
        // nativeLoader exists only if the native path was taken; removing the observer stops
        // results from reaching a detached view.
        if (nativeLoader != null) {
            nativeLoader.removeObserver(nativeObserver);
        }
    }

}
