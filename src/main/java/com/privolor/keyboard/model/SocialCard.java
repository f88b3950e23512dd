/*
 * Defines the social cards of the quick menu, using the same card-data shape as the settings
 * cards. Their click listeners share the app, write a log line or send analytics.
 * getActiveElements keeps enabled cards in declaration order. It would keep an ad card only when
 * isAdLoaded reports a loaded ad, and here isAdLoaded always returns false.
 */
package com.privolor.keyboard.model;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.ad.AdManager;
import com.privolor.keyboard.ad.FacebookBannerId;
import com.privolor.keyboard.ui.widget.HorizontalCardPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.widgets3d.R;

public enum SocialCard implements HorizontalCardPagerAdapter.ICardData{
    FacebookLike(R.drawable.icon_social_like_us, R.string.facebook_like_title, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    }),
    SendToFriends(R.drawable.icon_social_send_friend, R.string.send_to_friends, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick SendToFriends");
            // Builds a plain-text ACTION_SEND share from a localized message. It is wrapped in a
            // chooser with a localized title, so the user picks the target app each time.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,"TypingApp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, view.getContext().getString(R.string.send_to_friends_message)+" https://share.example/app");
            Intent chooserIntent = Intent.createChooser(sendIntent, view.getContext().getResources().getString(R.string.share_using));
            // The view's context may not be an Activity, so the chooser needs
            // FLAG_ACTIVITY_NEW_TASK to start.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(chooserIntent);
            AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "SendToFriends");
        }
    }),
    ContactUs(R.drawable.icon_social_contact_us, R.string.contact_us,
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick ContactUs");
                }
            }),
    /**
     * Disabled by the trailing false, so getActiveElements omits it.
     */
    Rate(R.drawable.icon_social_rate, R.string.rate_us_5_stars,
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick Rate");
                    AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "Rate");
                }
            }, false),
    /**
     * Zero image, zero title and a null listener, but enabled. It therefore passes
     * getActiveElements, and isEmpty returns true for it.
     */
    Empty(0,0, null, true),

    /**
     * Disabled, so it never reaches the active list.
     */
    Feedback(R.drawable.icon_social_feedback, R.string.quick_menu_feedback,
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick Feedback");
                }
            }, false
    );

    private static final String TAG = "SocialCard";

    int drawableId;
    int drawableIdSelected;
    int titleId;
    View.OnClickListener onClick;
    HorizontalCardPagerAdapter.IToggle toggle;

    /**
     * Defaults to true. Only the constructors that take an explicit flag change it.
     */
    boolean isEnabled = true;
    /**
     * Set only by the ad constructor, and isAd depends on this field alone.
     */
    FacebookBannerId bannerId;

    SocialCard(int drawableId, int titleId) {
        this.drawableId = drawableId;
        this.titleId = titleId;
    }

    SocialCard(int drawableId, int titleId, View.OnClickListener onClick) {
        this(drawableId, titleId);
        this.onClick = onClick;
    }
    SocialCard(int drawableId, int titleId, View.OnClickListener onClick, boolean isEnabled) {
        this(drawableId, titleId, onClick);
        this.isEnabled = isEnabled;
    }

    SocialCard(int drawableId, int drawableIdSelected, int titleId, HorizontalCardPagerAdapter.IToggle toggle) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.drawableIdSelected = drawableIdSelected;
    }

    SocialCard(int drawableId, int drawableIdSelected, int titleId, HorizontalCardPagerAdapter.IToggle toggle, boolean isEnabled) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.drawableIdSelected = drawableIdSelected;
        this.isEnabled = isEnabled;
    }

    SocialCard(FacebookBannerId bannerId) {
        this.bannerId = bannerId;
    }

    public static List<HorizontalCardPagerAdapter.ICardData> getActiveElements() {
        List<HorizontalCardPagerAdapter.ICardData> ret = new ArrayList<>();
        for (SocialCard card : SocialCard.values() ) {
            if (card.isAd()){
                // Unlike the settings cards, an ad card here is added only when its ad reports as
                // loaded.
                if (card.isAdLoaded()){
                    ret.add(card);
                }
            }else if (card.isEnabled) {
                ret.add(card);
            }
        }
        return ret;
    }

    @Override
    public boolean isEmpty() {
        // Among these constants, only Empty has both ids at zero.
        return getDrawableId() == 0 && getTitleId() == 0;
    }

    @Override
    public int getDrawableId() {
        return drawableId;
    }

    @Override
    public int getTitleId() {
        return titleId;
    }

    @Override
    public boolean isAd() {
        return bannerId != null;
    }

    public int getAdSize() {
        // Social cards always report 0.
        return 0;
    }

    public boolean isAdLoaded() {
        // Initializes the ad manager as a side effect, then reports that no ad is loaded.
        AdManager adManager = AdManager.getInstance();
        adManager.init();
        return false;
    }

    @Override
    public boolean isToggle() {
        return toggle != null;
    }

    @Override
    public HorizontalCardPagerAdapter.IToggle getToggle() {
        return toggle;
    }

    @Override
    public View.OnClickListener getOnClick() {
        return onClick;
    }

    @Override
    public int getDrawableSelectedId() {
        return drawableIdSelected;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
