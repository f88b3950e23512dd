/*
 * Supplies a GenericAdapter list item of type BannerAd that inflates the home-page ad container
 * layout; mapView does nothing, so the container stays as inflated. NativeAdLayoutAdmobAdvanced
 * inflates a native ad layout, either the given layout id or the small app-install layout when the
 * id is 0. It then binds a NativeAd's headline, body, call to action, icon, image, price, store
 * and rating to views found by id, and puts the result into a FrameLayout in place of whatever it
 * held. Several nested types have no members.
 */
package com.privolor.keyboard.ui.cards;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.privolor.keyboard.adapter.GenericAdapter;

import java.util.List;

import live.wallpaper.widgets3d.R;

public class LandscapeBannerAdData implements GenericAdapter.GenericData {

    public LandscapeBannerAdData() {
    }

    @Override
    public GenericAdapter.GenericViewHelper getViewHelper() {
        // Each call returns a new helper, and the helper holds no state of its own.
        return new AdViewHelper();
    }

    class AdViewHelper implements GenericAdapter.GenericViewHelper {

        public int getLayoutId() {
            return R.layout.home_page_ad_container;
        }

        @Override
        public ViewType getViewHolderType() {
            return ViewType.BannerAd;
        }

        @Override
        public void mapView(final View rootView, GenericAdapter.GenericData entity) {

        }

        @Override
        public View initView(ViewGroup rootView, GenericAdapter.GenericData entity) {
            LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
            // Passing the parent with attachToRoot false applies the parent's layout params while
            // leaving it to the adapter to attach the view.
            View view = inflater.inflate(getLayoutId(), rootView, false);
            return view;
        }

    }

    public enum AdProvider {

    }

    public interface INativeAdIsEnabled {
    }

    public interface IIsEnabled {
    }

    public abstract static class NativeAdLayoutAdmob {
    }

    public static class NativeAdLayoutAdmobExpress extends NativeAdLayoutAdmob {
    }

    public static class NativeAdLayoutAdmobAdvanced extends NativeAdLayoutAdmob {
        int layoutId;
        int spacing;

        public NativeAdLayoutAdmobAdvanced(int layoutId, int spacing) {
            this.layoutId = layoutId;
            this.spacing = spacing;
        }


        /**
         * Registers each asset view with the NativeAdView and then fills in the ad's content, so
         * the SDK knows which view shows which asset. The layout must contain a TextView with id
         * appinstall_call_to_action, because that view is cast and set without a null check.
         * Price, store and rating views are made INVISIBLE rather than GONE when the ad lacks
         * them, so the layout keeps its spacing.
         */
        private void populateAdView(NativeAd nativeAd, NativeAdView layout) {

            NativeAdView adView = layout;
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_image));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));
            if (adView.getHeadlineView() != null) {
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }
            if (adView.getBodyView() != null) {
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            if (adView.getIconView() != null && nativeAd.getIcon() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            List<NativeAd.Image> images = nativeAd.getImages();
            // Only the first image is shown, and only when an image view has been registered and
            // the list is not empty.
            if (adView.getImageView() != null && images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
            //advanced ad items:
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
                    ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
            }

            // The ad is attached last, after every asset view has been registered and filled in.
            adView.setNativeAd(nativeAd);
        }

        /**
         * Inflates with no parent, binds the ad, then replaces the frame's contents so it holds
         * just this ad view, and finally runs the after-setup callback if one is given. The return
         * value is always null, so callers can reach the ad view only through frameLayout.
         */
        public View setupAdView(NativeAd nativeAd, FrameLayout frameLayout, Runnable afterSetupAdViewCallback, Runnable cannotAddAdCallback, String adUnitId) {
            LayoutInflater inflater = LayoutInflater.from(frameLayout.getContext());
            Log.d("LandscapeBannerAdData", "setupAdView");
            NativeAdView view = (NativeAdView) inflater.inflate(layoutId == 0 ? R.layout.admob_app_install_small : layoutId, null);
            populateAdView(nativeAd, view);
            frameLayout.removeAllViews();
            frameLayout.addView(view);
            if (afterSetupAdViewCallback != null)
                afterSetupAdViewCallback.run();
            return null;
        }

    }

}
