/*
 * Feeds a fragment pager three fixed settings pages: fonts at position 0, colors at 1 and effects
 * at 2. getCount reports the page count passed in, and getItem returns null for any other
 * position.
 */
package com.privolor.keyboard.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.privolor.keyboard.ui.fragment.ColorSettingsFragment;
import com.privolor.keyboard.ui.fragment.EffectsFragment;
import com.privolor.keyboard.ui.fragment.FontsListSettingsFragment;

public class PagerAdapterCustomize extends FragmentStatePagerAdapter {

    /**
     * Created once with the adapter, so getItem returns the same instances every time.
     */
    FontsListSettingsFragment fontsFragment = new FontsListSettingsFragment();
    ColorSettingsFragment colorFragment = new ColorSettingsFragment();
    EffectsFragment effectsFragment = new EffectsFragment();

    int pageCount;

    public PagerAdapterCustomize(FragmentManager fm, int pageCount) {
        // Only the current page's fragment is moved to the resumed state; neighbouring pages stay
        // started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = fontsFragment;
                break;
            case 1:
                fragment = colorFragment;
                break;
            case 2:
                fragment = effectsFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
