/*
 * Turns a NativeAd into a filled NativeAdView. inflateAdView inflates a shared parent layout,
 * takes its NativeAdView container and inflates the caller's layout into it. populateAdView then
 * registers the asset views by id, fills text, icon, image, price, store and rating, and finally
 * attaches the ad. createAdView is inflateAdView with pushUpLeft false.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.util.List;

public class AdmobNativePresenter {

    private Context context;

    public AdmobNativePresenter(Context context) {
        this.context = context;
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd   the object containing the ad's assets
     * @param adView     the view to be populated
     * @param pushUpLeft true to hide a missing icon with GONE, false to keep its space with INVISIBLE
     */
    private void populateAdView(NativeAd nativeAd,
                                NativeAdView adView,
                                boolean pushUpLeft) {
        // Bind the asset views.
        adView.setHeadlineView(adView.findViewById(R.id.headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
        adView.setIconView(adView.findViewById(R.id.app_icon));
        // The view with id image must be a MediaView or be absent, or this cast throws.
        adView.setMediaView((MediaView) adView.findViewById(R.id.image));

        // Set other ad assets.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // The headline and call-to-action views above are cast with no check, so the layout must
        // contain them. The body is optional, and a null or empty body collapses with GONE.
        if (adView.getBodyView() != null ) {
            if (StringUtils.isNullOrEmpty(nativeAd.getBody())) {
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
                // If setting the icon throws, for example because the icon view is not an
                // ImageView, the error is logged and the icon's visibility is left as it was.
                try {
                    Drawable drawable = nativeAd.getIcon().getDrawable();
                    ((ImageView) iconView).setImageDrawable(drawable);
                    iconView.setVisibility(View.VISIBLE);
                }
                catch (Exception e) {
                    FirebaseHelper.logException(e);
                }
            }
            else {
                // This runs even when the icon is already hidden, so a GONE icon becomes INVISIBLE
                // when pushUpLeft is false.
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

        // Price, store and rating use INVISIBLE when missing, so their space stays reserved,
        // unlike the body.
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

        ViewGroup mediaView = adView.getMediaView();
        if (mediaView != null) {
            // Each ImageView that the SDK adds to the media view gets adjustViewBounds, so scaled
            // images keep their aspect ratio.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }

        // Called last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    public View createAdView(NativeAd nativeAd,
                                              int layoutResId) {
        return inflateAdView(nativeAd,
                layoutResId,
                false);
    }

    public View inflateAdView(NativeAd nativeAd,
                                            int layoutResId,
                                            boolean pushUpLeft) {
        LayoutInflater inflater =
                LayoutInflater.from(context);
        // The parent layout is inflated with no root, and only its admob_native_container, which
        // must be a NativeAdView, is kept.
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
