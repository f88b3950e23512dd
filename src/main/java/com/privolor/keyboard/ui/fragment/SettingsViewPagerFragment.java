/*
 * Builds a tabbed settings screen with three tabs (fonts, colors and effects) above a ViewPager
 * whose adapter is sized from the tab count. Two listeners keep the pager and the tabs in step:
 * swiping moves the tab indicator, and tapping a tab moves the pager. onCreateView inflates the
 * layout itself and wires both directions. onDestroyView removes the tab listener before the view
 * is torn down.
 */
package com.privolor.keyboard.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.ui.ITitleProvider;
import com.privolor.keyboard.ui.adapter.PagerAdapterCustomize;

import live.wallpaper.widgets3d.R;

public class SettingsViewPagerFragment extends BaseFragment implements ITitleProvider{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapterCustomize pagerAdapter;

    public SettingsViewPagerFragment() {
        // Required empty public constructor
    }

    public static SettingsViewPagerFragment newInstance() {
        SettingsViewPagerFragment fragment = new SettingsViewPagerFragment();
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.pager_slidding_fragment_customize;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pager_slidding_fragment_customize, container, false);
        viewPager = view.findViewById(R.id.viewPagerFragmentShowCustomize);

        tabLayout = view.findViewById(R.id.tab_layoutCustomize);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.fonts_tab)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.colors_tab)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.effects_tab)));


        // This runs after the three addTab calls, so tabLayout.getTabCount() hands the adapter a
        // count of 3. Adding a tab later would not update the count the adapter was built with.
        pagerAdapter = new PagerAdapterCustomize(getChildFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(pagerAdapter);

        // This covers the swipe-to-tab direction. The OnTabSelectedListener below covers
        // tab-to-page, so either control moves the other.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // With only three pages, a limit of 3 on each side keeps every page the pager has created
        // alive. Switching tabs then does not rebuild a page's views.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Show the page belonging to the selected tab
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Page 0 is the fonts tab, the first one added, so the screen opens on the page that
        // matches the first tab.
        viewPager.setCurrentItem(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The anonymous tab listener refers to this view's viewPager. It is cleared here, and a
        // later onCreateView registers a fresh one alongside a new pager.
        tabLayout.clearOnTabSelectedListeners();
        super.onDestroyView();
    }
}
