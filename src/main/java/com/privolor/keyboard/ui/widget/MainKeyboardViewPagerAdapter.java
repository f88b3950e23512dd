/*
 * Builds the pages of the keyboard quick menu from the tab enum. Each page is created on demand by
 * its tab's ViewProvider, and the page view itself is the pager's key object. Only tabs flagged
 * active become pages, in declaration order, so the page count and the position-to-tab mapping
 * both come from getActive().
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.widgets3d.R;

public class MainKeyboardViewPagerAdapter extends PagerAdapter {
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position indexes the active-tab list, not values(), so inactive tabs never take up a
        // pager position.
        MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView page = MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView.getActive().get(position);
        View view = page.viewProvider.createView(container.getContext());
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem() returns the page view itself as the
        // key object.
        return view == object;
    }

    @Override
    public int getCount() {
        return MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView.getActive().size();
    }

    public interface ViewProvider {
        View createView(Context c);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view added in instantiateItem(); the pager creates a new one through the
        // provider if the page comes back.
        container.removeView((View) object);
    }

    /**
     * Each tab holds its normal and selected icon resources and the factory for its page. The
     * three-argument constructor makes a tab active; social passes false, so getActive() currently
     * returns only settings and the pager has a single page.
     */
    public enum KeyboardQuickMenuTabView {
        settings(R.drawable.icon_menubar_settings, R.drawable.icon_menubar_settings_pressed, new ViewProvider() {
            @Override
            public View createView(Context c) {
                return new KeyboardEmbeddedNativeAdsSettingsView(c);
            }
        }),


        social(R.drawable.icon_menubar_social, R.drawable.icon_menubar_social_pressed, new ViewProvider() {
            @Override
            public View createView(Context c) {return new KeyboardEmbeddedSocialView(c);}
        }, false);



        private boolean active;

        int iconResId;
        int iconResIdSelected;
        ViewProvider viewProvider;

        KeyboardQuickMenuTabView(int iconResId, int iconResIdSelected, ViewProvider viewProvider) {
            this(iconResId, iconResIdSelected, viewProvider, true);
        }

        KeyboardQuickMenuTabView(int iconResId, int iconResIdSelected, ViewProvider viewProvider, boolean active) {

            this.iconResId = iconResId;
            this.iconResIdSelected = iconResIdSelected;
            this.viewProvider = viewProvider;
            this.active = active;

        }

        /**
         * Builds a new list on each call, so a page count or a pager position always reflects the
         * enum's current flags.
         */
        public static List<KeyboardQuickMenuTabView> getActive() {
            List<KeyboardQuickMenuTabView> ret = new ArrayList<>();
            for (KeyboardQuickMenuTabView tab : values()) {
                if (tab.isActive())
                    ret.add(tab);
            }

            return ret;

        }
        private boolean isActive() {
            return active;
        }

        public int getIconResId() {
            return iconResId;
        }

        public int getIconResIdSelected() {
            return iconResIdSelected;
        }

    }
}
