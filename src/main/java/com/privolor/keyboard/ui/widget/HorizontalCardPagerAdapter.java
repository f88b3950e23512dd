/*
 * setCards splits the cards into pages of rows times columns cells, skipping ad cards that showsAd
 * rejects, and onBindViewHolder lays one page out as rows of weighted cells. A new page starts
 * when the next card would not fit, and a new row when the next card would not fit in the current
 * one. Cells are built afresh on every bind; toggle cells read their state from their IToggle and
 * redraw it after each tap. Subclasses choose which ads show, how they are drawn and how many
 * pages fill the width.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.ReinitEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows quick-menu cards in pages of rows x columns cells, the pages side by side. A toggle card
 * shows its selected icon while its setting is on and flips the setting on a tap; another card
 * runs its click listener. An empty card keeps its cell free; an ad card takes getAdSize cells and
 * is shown only where the adapter has an ad for it (see showsAd).
 */
public class HorizontalCardPagerAdapter extends RecyclerView.Adapter<HorizontalCardPagerAdapter.PageHolder> {

    /** One card of the quick menu. */
    public interface ICardData {
        boolean isEmpty();

        int getDrawableId();

        /** The icon of a toggle card while it is on. */
        int getDrawableSelectedId();

        int getTitleId();

        boolean isAd();

        /** The cells an ad card takes. */
        int getAdSize();

        /**
         * Checked only through showsAd, which decides at layout time whether an ad card is kept.
         */
        boolean isAdLoaded();

        boolean isToggle();

        /**
         * Used only when isToggle is true.
         */
        IToggle getToggle();

        /**
         * May be null, in which case a tap on a non-toggle card does nothing.
         */
        View.OnClickListener getOnClick();
    }

    /** A two-state setting behind a toggle card. */
    public interface IToggle {
        /** Flips the setting and returns its new state. */
        boolean onToggle(Context context);

        boolean isOn(Context context);

        /** The card shows its selected icon while the setting is off. */
        boolean isInverse();
    }

    /**
     * A boolean setting in the default preferences, where the keyboard settings are read. After a
     * flip the keyboard is told to read them again (a ReinitEvent of the reinit type, settings
     * unless set).
     */
    public static class GlobalToggle implements IToggle {
        protected final String key;
        private boolean defaultValue;
        private boolean inverse;
        /**
         * Defaults to a settings reinit, which setReinitType can replace; the setters return this
         * so calls can be chained.
         */
        private ReinitEvent.Type reinitType = ReinitEvent.Type.settings;

        public GlobalToggle(String key) {
            this.key = key;
        }

        protected SharedPreferences getPreferences(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }

        public GlobalToggle setDefault(boolean defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public GlobalToggle setInverse(boolean inverse) {
            this.inverse = inverse;
            return this;
        }

        public GlobalToggle setReinitType(ReinitEvent.Type reinitType) {
            this.reinitType = reinitType;
            return this;
        }

        @Override
        public boolean onToggle(Context context) {
            // The new value is the negation of what isOn reads now, so a missing key first becomes
            // the opposite of the default.
            boolean value = !isOn(context);
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // following isOn already sees the new value.
            getPreferences(context).edit().putBoolean(key, value).apply();
            // The event is posted after the write, so a listener that reads the preference gets
            // the new value.
            GlobalEventBus.getBus().post(new ReinitEvent(reinitType));
            return value;
        }

        @Override
        public boolean isOn(Context context) {
            return getPreferences(context).getBoolean(key, defaultValue);
        }

        @Override
        public boolean isInverse() {
            return inverse;
        }
    }

    /**
     * A setting of the current theme's preferences (AppManager.getThemePrefs), where the sound
     * settings keep theirs.
     */
    public static class LocalToggle extends GlobalToggle {
        public LocalToggle(String key) {
            super(key);
        }

        @Override
        protected SharedPreferences getPreferences(Context context) {
            // The same key here lives in a different store from GlobalToggle's, so a global and a
            // local toggle with equal keys do not interfere.
            return AppManager.getInstance(context).getThemePrefs();
        }
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(LinearLayout page) {
            super(page);
        }
    }

    private final int rows;
    private final int columns;
    /**
     * Each inner list is one page's cards in order; its size sets getItemCount.
     */
    private final List<List<ICardData>> pages = new ArrayList<>();

    public HorizontalCardPagerAdapter(List<ICardData> cards, int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        setCards(cards);
    }

    /** Lays the cards out on pages again; notifyDataSetChanged shows them. */
    public void setCards(List<ICardData> cards) {
        // Only the page lists change here; the caller must notify the adapter for the views to
        // follow.
        pages.clear();
        List<ICardData> page = new ArrayList<>();
        int cells = 0;
        for (ICardData card : cards) {
            if (card.isAd() && !showsAd(card)) {
                continue;
            }
            int size = cellsOf(card);
            // Example with 3 rows and 4 columns: after 11 cells, an ad of size 3 would make 14,
            // more than 12, so it starts a new page and the old page's last cell stays free.
            if (cells + size > rows * columns) {
                pages.add(page);
                page = new ArrayList<>();
                cells = 0;
            }
            page.add(card);
            cells += size;
        }
        // No cards, or only rejected ads, give no pages and an empty list.
        if (!page.isEmpty()) {
            pages.add(page);
        }
    }

    private int cellsOf(ICardData card) {
        // The ad size is clamped to 1 to columns: with 4 columns an ad size of 0 takes 1 cell and
        // 6 takes 4, so no card is wider than a row.
        return card.isAd() ? Math.max(1, Math.min(card.getAdSize(), columns)) : 1;
    }

    /** Whether an ad card is shown; this adapter has no ads. */
    protected boolean showsAd(ICardData card) {
        return false;
    }

    /** Puts the ad of an ad card into its cell. */
    protected void bindAd(FrameLayout cell, ICardData card) {
    }

    /** How many pages fill the list's width. */
    protected int getPagesPerScreen() {
        return 1;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout page = new LinearLayout(parent.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // Before its first layout the list has no width yet; it spans the screen's width then.
        int width = parent.getWidth() > 0 ? parent.getWidth() : parent.getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080-pixel list with 2 pages per screen gives each page 540 pixels.
        page.setLayoutParams(new RecyclerView.LayoutParams(width / getPagesPerScreen(), ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        LinearLayout page = (LinearLayout) holder.itemView;
        // A recycled page may hold another page's rows, so it is emptied before being filled
        // again.
        page.removeAllViews();
        LinearLayout row = null;
        // Starting full forces a new row for the first card, so row is never null when addView is
        // reached.
        int cells = columns;
        for (ICardData card : pages.get(position)) {
            int size = cellsOf(card);
            // Example with 4 columns: after 3 cells, a card of size 2 would make 5, so it goes to
            // a new row and leaves a gap in the old one.
            if (cells + size > columns) {
                row = addRow(page);
                cells = 0;
            }
            // Width 0 with weight size splits the row by weight, so a card of size 2 is twice as
            // wide as a single cell.
            row.addView(createCell(page.getContext(), card), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, size));
            cells += size;
        }
        // Rows and cells left free keep the cells of every page the same size.
        if (row != null && cells < columns) {
            row.addView(new View(page.getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, columns - cells));
        }
        // Empty rows of weight 1 are added until there are rows of them, so each row takes one
        // rows-th of the page height.
        while (page.getChildCount() < rows) {
            addRow(page);
        }
    }

    private static LinearLayout addRow(LinearLayout page) {
        LinearLayout row = new LinearLayout(page.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Height 0 with weight 1 shares the page height equally among the rows.
        page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return row;
    }

    private View createCell(Context context, final ICardData card) {
        if (card.isAd()) {
            FrameLayout cell = new FrameLayout(context);
            bindAd(cell, card);
            return cell;
        }
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        if (card.isEmpty()) {
            // INVISIBLE keeps the cell's share of the row while drawing nothing and taking no
            // clicks from the user.
            cell.setVisibility(View.INVISIBLE);
            return cell;
        }
        final ImageView icon = new ImageView(context);
        // The icon is 32 dp square, converted to pixels for the current density.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());
        cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView title = new TextView(context);
        title.setText(card.getTitleId());
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(2);
        cell.addView(title);
        showState(cell, icon, card);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (card.isToggle()) {
                    // The toggle flips and stores the setting first; showState then reads it back,
                    // so the icon follows what was stored.
                    card.getToggle().onToggle(view.getContext());
                    showState(view, icon, card);
                } else if (card.getOnClick() != null) {
                    card.getOnClick().onClick(view);
                }
            }
        });
        return cell;
    }

    private static void showState(View cell, ImageView icon, ICardData card) {
        // selected is isOn XOR isInverse: an inverse toggle that is off is selected, and a
        // non-toggle card is never selected.
        boolean selected = card.isToggle() && card.getToggle().isOn(cell.getContext()) != card.getToggle().isInverse();
        cell.setSelected(selected);
        icon.setImageResource(selected ? card.getDrawableSelectedId() : card.getDrawableId());
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
