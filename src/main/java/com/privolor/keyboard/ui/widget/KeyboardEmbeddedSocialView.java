/*
 * Shows the active social cards in the shared card grid, laid out in two rows and with no banner
 * id.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;

import com.privolor.keyboard.model.SocialCard;

import java.util.List;

public class KeyboardEmbeddedSocialView extends KeyboardEmbeddedCardGridView {
    public KeyboardEmbeddedSocialView(Context context) {
        super(context);
    }

    @Override
    protected List<HorizontalCardPagerAdapter.ICardData> getData() {
        return SocialCard.getActiveElements();
    }

    @Override
    protected String getBannerId() {
        // A null banner id, rather than the empty string the settings grid uses, is how this view
        // declares that it has no banner.
        return null;
    }

    @Override
    protected int getNumRows() {
        return 2;
    }

}
