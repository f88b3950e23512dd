/*
 * attachPager must run first: it sets the adapter, listens for page swipes and builds the strip,
 * and refreshLayout rebuilds the strip only after that. openTab is the shared state: null means
 * the pager is closed, otherwise it names the open tab, and every icon is redrawn from it. Strip
 * order and pager positions both come from KeyboardQuickMenuTabView.getActive(), and indexOf and
 * get(position) rely on the two matching.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.widget.MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView;


/**
 * The part of the input view above the keys (suggestions, quick options and the panel pager). Its
 * strip shows a tab for each active quick-menu page; a tab opens the pager at its page over the
 * keys, and a second tap on the open tab closes it.
 */
public class AdditionalKeyboardView extends FrameLayout {
    private ViewPager pager;
    private RelativeLayout pagerContainer;
    private LinearLayout tabStrip;
    private KeyboardQuickMenuTabView openTab;

    /** Posted when a tab of the pager becomes visible. */
    public static class TabVisible {
        public final KeyboardQuickMenuTabView tab;

        public TabVisible(final KeyboardQuickMenuTabView tab) {
            this.tab = tab;
        }
    }

    public AdditionalKeyboardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachPager(final ViewPager pager, final RelativeLayout pagerContainer) {
        this.pager = pager;
        this.pagerContainer = pagerContainer;
        pager.setAdapter(new MainKeyboardViewPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Swiping to another page while the pager is open makes its tab the open one.
                if (openTab != null) {
                    showTab(KeyboardQuickMenuTabView.getActive().get(position));
                }
            }
        });
        addTabs();
    }

    private void addTabs() {
        // The strip is created once and reused; later calls only empty it and fill it again.
        if (tabStrip == null) {
            tabStrip = new LinearLayout(getContext());
            tabStrip.setOrientation(LinearLayout.HORIZONTAL);
            addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        tabStrip.removeAllViews();
        // Tabs are square, each as wide as this view's fixed height, or MATCH_PARENT when the
        // height is not a positive pixel value (WRAP_CONTENT is -2). With a height of 120 px, each
        // tab is 120 px wide.
        final int size = getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height : ViewGroup.LayoutParams.MATCH_PARENT;
        for (final KeyboardQuickMenuTabView tab : KeyboardQuickMenuTabView.getActive()) {
            final ImageView tabView = new ImageView(getContext());
            // The tab is stored as the view's tag, and showTabIcons reads it back to decide which
            // icon to draw.
            tabView.setTag(tab);
            tabView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The same tab object means a second tap on the open tab; the comparison is by
                    // identity.
                    if (tab == openTab) {
                        closePager();
                    } else {
                        openPager(tab);
                    }
                }
            });
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showTabIcons();
    }

    private void openPager(final KeyboardQuickMenuTabView tab) {
        openTab = tab;
        // Passing false switches the page without a scroll animation.
        pager.setCurrentItem(KeyboardQuickMenuTabView.getActive().indexOf(tab), false);
        // The pages cover the keys at the keyboard's current height.
        getPagerView().getLayoutParams().height = ResourceUtils.getKeyboardHeight(getContext());
        getPagerView().setVisibility(View.VISIBLE);
        // showTab sets openTab again, redraws the icons and posts TabVisible.
        showTab(tab);
    }

    private void showTab(final KeyboardQuickMenuTabView tab) {
        openTab = tab;
        showTabIcons();
        GlobalEventBus.getBus().post(new TabVisible(tab));
    }

    private void closePager() {
        openTab = null;
        // Closing posts no event; only opening a tab or swiping to a page announces one.
        getPagerView().setVisibility(View.GONE);
        showTabIcons();
    }

    /** The container when the layout has one, else the pager itself. */
    private View getPagerView() {
        return pagerContainer != null ? pagerContainer : pager;
    }

    private void showTabIcons() {
        // This needs the strip, so it runs only after addTabs has created it.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            final ImageView tabView = (ImageView) tabStrip.getChildAt(i);
            final KeyboardQuickMenuTabView tab = (KeyboardQuickMenuTabView) tabView.getTag();
            tabView.setSelected(tab == openTab);
            // Both the selected state and the explicit icon are set, so the tab looks right
            // whether or not the icon resource reacts to selection.
            tabView.setImageResource(tab == openTab ? tab.getIconResIdSelected() : tab.getIconResId());
        }
    }

    /** Lays the strip out again, e.g. after the theme or the layout changed. */
    public void refreshLayout() {
        // Before attachPager there is neither a pager nor a strip, so only a layout pass and a
        // redraw are requested.
        if (pager != null) {
            addTabs();
        }
        requestLayout();
        invalidate();
    }
}
