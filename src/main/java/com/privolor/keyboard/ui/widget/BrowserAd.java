/*
 * Builds a fixed-size banner, hides the whole panel when loading fails, and starts the load as
 * soon as the panel is created.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import live.wallpaper.widgets3d.R;

/**
 * The browser ad panel: a banner above the keyboard; when no ad loads, the panel stays hidden.
 */
public class BrowserAd extends FrameLayout {

    public BrowserAd(Context context) {
        super(context);
        final AdView banner = new AdView(context);
        // The size is 320 by 50 density-independent pixels, whatever the width the banner is laid
        // out in.
        banner.setAdSize(new AdSize(320, 50));
        banner.setAdUnitId(getResources().getString(R.string.browser_ad_unit_id));
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // GONE collapses the whole panel, not only the banner, so it takes no room above
                // the keyboard.
                setVisibility(GONE);
            }
        });
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The load comes after the listener is set, so a failure on this request is still seen and
        // hides the panel.
        banner.loadAd(new AdRequest.Builder().build());
    }
}
