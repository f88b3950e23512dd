/*
 * A two-by-two cell adapter whose ads come from an AdsWaterfall: showsAd admits an ad card only
 * when a waterfall with a current provider exists and the card's ad has loaded, and bindAd fills
 * the cell with a new view from that provider. Two pages share the list's width.
 */
package com.privolor.keyboard.ui.widget;

import android.widget.FrameLayout;

import com.privolor.keyboard.ad.AdProvider;
import com.privolor.keyboard.ad.AdsWaterfall;

import java.util.List;

/**
 * The settings page's cards: four cells a page (two rows of two), two pages side by side. An ad
 * card is shown once its ad has loaded, drawn by the waterfall's current provider; without a
 * waterfall (ads off) no ad card is shown.
 */
public class HorizontalCardFourCellPagerAdapter extends HorizontalCardPagerAdapter {
    private final AdsWaterfall waterfall;

    public HorizontalCardFourCellPagerAdapter(List<ICardData> cards, AdsWaterfall waterfall) {
        // The super constructor lays the cards out while waterfall is still null, so showsAd is
        // false there and every ad card is dropped until the second setCards call.
        super(cards, 2, 2);
        this.waterfall = waterfall;
        // Laid out again now that the waterfall is known.
        setCards(cards);
    }

    @Override
    protected boolean showsAd(ICardData card) {
        // All three must hold; a null waterfall or a waterfall without a provider hides every ad
        // card even if it has loaded.
        return waterfall != null && waterfall.getCurrentProvider() != null && card.isAdLoaded();
    }

    @Override
    protected void bindAd(FrameLayout cell, ICardData card) {
        // A new ad view is made each time a page is bound, placed into this cell and shown.
        AdProvider.AdViewAdapter adView = waterfall.getCurrentProvider().createAdView();
        adView.setView(cell);
        adView.show();
    }

    @Override
    protected int getPagesPerScreen() {
        // Each page gets half of the list's width, 540 pixels when the list is 1080 wide.
        return 2;
    }
}
