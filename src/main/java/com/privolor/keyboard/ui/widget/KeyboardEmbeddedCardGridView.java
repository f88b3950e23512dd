/*
 * Holds a horizontal RecyclerView that snaps one page per swipe, fed by a
 * HorizontalCardPagerAdapter built from getData with getNumRows rows and four columns. Subclasses
 * supply the cards and may call refresh to redraw their state or reinitAdapter to rebuild from new
 * cards. Bus registration follows attachment.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.GlobalEventBus;

import java.util.List;

import live.wallpaper.widgets3d.R;

/**
 * A quick-menu page of cards: pages of getNumRows rows of four cards, swiped sideways. It is on the
 * event bus while attached, for the subclasses' events.
 */
public abstract class KeyboardEmbeddedCardGridView extends FrameLayout {
    /**
     * Fixed at four; only the row count can be changed by a subclass.
     */
    private static final int COLUMNS = 4;

    private final RecyclerView recyclerView;
    private HorizontalCardPagerAdapter adapter;

    public KeyboardEmbeddedCardGridView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.keyboard_menu_page_bg_color));
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper stops a swipe on a whole page, since each page is one item of the list.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The adapter is built during construction, so getData and getNumRows are called from this
        // constructor.
        reinitAdapter();
    }

    protected abstract List<HorizontalCardPagerAdapter.ICardData> getData();

    /** The banner ad unit of the page; the grid itself shows no banner. */
    protected abstract String getBannerId();

    protected int getNumRows() {
        return 3;
    }

    /** Shows the cards' current state again. */
    protected void refresh() {
        // Rebinds the existing pages only; getData is not read again, so added or removed cards
        // need reinitAdapter.
        adapter.notifyDataSetChanged();
    }

    /** A new adapter over the current cards. */
    protected void reinitAdapter() {
        // The base adapter is used, so ad cards from getData are always dropped here.
        adapter = new HorizontalCardPagerAdapter(getData(), getNumRows(), COLUMNS);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GlobalEventBus.getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unlike the attach order, the bus registration is removed after the superclass has
        // handled detaching.
        GlobalEventBus.getBus().unregister(this);
    }
}
