/*
 * Fills a NativeAdView from a NativeAd in the same way as AdmobNativePresenter, but with a few
 * differences. The body view has id body. A missing icon is hidden only if it is currently
 * visible. No listener is set on the media view. createAdView takes pushUpLeft directly.
 * createAdView inflates the shared parent layout, inflates the caller's layout into its
 * NativeAdView container, and then populateAdView binds the assets and attaches the ad.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.utils.FirebaseHelper;

import java.util.List;

public class AdmobNativePresenterWithBody {

    private Context context;

    public AdmobNativePresenterWithBody(Context context) {
        this.context = context;
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd   the object containing the ad's assets
     * @param adView     the view to be populated
     * @param pushUpLeft true to hide a missing, visible icon with GONE, false to keep its space with INVISIBLE
     */
    private void populateAdView(NativeAd nativeAd,
                                NativeAdView adView,
                                boolean pushUpLeft) {
        // Bind the asset views.
        adView.setHeadlineView(adView.findViewById(R.id.headline));
        // Uses id body, so layouts for this presenter name their body view differently from those
        // for AdmobNativePresenter.
        adView.setBodyView(adView.findViewById(R.id.body));
        adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
        adView.setIconView(adView.findViewById(R.id.app_icon));
        // The image id must be a MediaView or be absent, or the cast throws.
        adView.setMediaView((MediaView) adView.findViewById(R.id.image));

        // Set other ad assets.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (adView.getBodyView() != null ) {
            // The headline and call-to-action are cast with no check and must exist. A null or
            // empty body is collapsed with GONE.
            if (nativeAd.getBody() == null || nativeAd.getBody().isEmpty()) {
                adView.getBodyView().setVisibility(View.GONE);
            }
            else {
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                adView.getBodyView().setVisibility(View.VISIBLE);
            }
        }
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (adView.getIconView() != null) {
            View iconView = adView.getIconView();
            if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {
                try {
                    Drawable drawable = nativeAd.getIcon().getDrawable();
                    ((ImageView) iconView).setImageDrawable(drawable);
                    iconView.setVisibility(View.VISIBLE);
                }
                catch (Exception e) {
                    FirebaseHelper.logException(e);
                }
            }
            else if (iconView.getVisibility() == View.VISIBLE) {
                iconView.setVisibility(pushUpLeft ? View.GONE : View.INVISIBLE);
            }
        }
        else {
            Log.w("AdmobNativePresenter", "populateUnifiedAd > missing icon view");
        }

        List<com.google.android.gms.ads.nativead.NativeAd.Image> images = nativeAd.getImages();
        if (adView.getImageView() != null &&
                images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Missing price, store or rating become INVISIBLE, which keeps their layout space.
        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        // Attaches the ad only after all asset views are registered and filled.
        adView.setNativeAd(nativeAd);
    }

    public View createAdView(NativeAd nativeAd,
                                              int layoutResId,
                                              boolean pushUpLeft) {
        LayoutInflater inflater =
                LayoutInflater.from(context);
        // Only the NativeAdView container from the parent layout is used, and the caller's layout
        // becomes its children.
        NativeAdView adView =
                (NativeAdView) inflater
                        .inflate(R.layout.admob_native_unified_parent, null)
                        .findViewById(R.id.admob_native_container);

        // Inflate the ad layout into the NativeAdView
        inflater.inflate(layoutResId, adView, true);
        populateAdView(nativeAd, adView, pushUpLeft);
        return adView;
    }
}
