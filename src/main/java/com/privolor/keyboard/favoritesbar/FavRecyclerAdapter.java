/*
 * Shows the bookmarks as grid tiles, each with a drawable icon or a tinted letter badge and a
 * shortened title, and runs two modes. Outside edit mode, a tap types the bookmark's url into the
 * keyboard, posts a hide event and sends a key code. In edit mode, check icons add items to
 * selectedItems or take them out, and a touch-down starts a drag through OnStartDragListener. Drag
 * moves and removals save the list through BookmarksManager. context is captured in
 * onCreateViewHolder, so dpToPx and saving need at least one holder to have been created.
 */
package com.privolor.keyboard.favoritesbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.theme.GlobalEventBus;

import java.util.ArrayList;
import java.util.Collections;

import live.wallpaper.widgets3d.R;

public class FavRecyclerAdapter extends RecyclerView.Adapter<FavRecyclerAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Items checked in edit mode. Matching uses contains and remove, so SavedItem equality decides
     * which entries match. FavoritesView clears this list when leaving edit mode.
     */
    public ArrayList selectedItems = new ArrayList();
    /**
     * This is the same list instance FavoritesView loaded. Both classes change it in place.
     */
    public ArrayList items;
    public static final ArrayList colors;
    /**
     * Listeners read this when they fire, not when they are bound, so existing tiles follow a mode
     * change even before they are rebound.
     */
    boolean editMode = false;
    /**
     * Kept so adjustRecyclerHeight can replace its layout params.
     */
    RecyclerView recyclerView;

    static {
        colors = new ArrayList();
        colors.add("#D32F2F");
        colors.add("#1976D2");
        colors.add("#1976D2");
        colors.add("#FFA000");
        colors.add("#3949AB");
        colors.add("#00796B");
        colors.add("#F4511E");
        colors.add("#722A8F");
        colors.add("#059DE1");
        colors.add("#D81B60");

    }

    private final OnStartDragListener dragListener;
    /**
     * Stays null until the first onCreateViewHolder call.
     */
    private Context context;

    public FavRecyclerAdapter(RecyclerView recyclerView, ArrayList items, OnStartDragListener dragListener) {
        this.dragListener = dragListener;
        this.items = items;
        this.recyclerView = recyclerView;
    }

    /**
     * Each tap toggles whether the item is in selectedItems and swaps the icon to match. Rebinding
     * sets a new listener, which replaces the old one.
     */
    private void bindCheckListener(final ImageView checkIcon, final SavedItem item) {
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                    checkIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.checked_favorites));
                } else {
                    selectedItems.remove(item);
                    checkIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.unchecked_favorites));
                }
            }
        });
    }

    /**
     * Measures one tile with no limits. With four or fewer items, the list gets one row plus 20dp.
     * With more, it gets two rows plus 40dp. Example: a 100px tile at factor 2 with 5 items gives
     * 200 + 80 = 280px. The new params place the list below R.id.handler, so its parent must be a
     * RelativeLayout that holds that view.
     */
    private void adjustRecyclerHeight(View itemView) {
        itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemhHeight = itemView.getMeasuredHeight();

        if (this.items.size() > 4) {
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemhHeight * 2 + dpToPx(40));
            ((RelativeLayout.LayoutParams)lp).addRule(RelativeLayout.BELOW, R.id.handler);
            recyclerView.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemhHeight + dpToPx(20));
            ((RelativeLayout.LayoutParams)lp).addRule(RelativeLayout.BELOW, R.id.handler);
            recyclerView.setLayoutParams(lp);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the entry from the backing list in place.
        items.remove(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries, tells the RecyclerView, then saves at once, so each step of a
        // drag is stored.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        BookmarksManager.getInstance().saveBookmarks(items, context);
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Scales by the screen's horizontal dpi over 160. Example: xdpi 320 and 20dp give 40px. This
     * needs context to be set.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onBindViewHolder(final FavRecyclerAdapter.ItemViewHolder holder, int position) {

        // The list is raw, so every entry must be a SavedItem or this cast throws.
        final SavedItem item = (SavedItem) items.get(position);
        holder.bind(context, item);

        // Keeps the check icon drawn above the tile's other views.
        holder.checkIcon.bringToFront();

        // Both branches set the icon and its visibility, because a recycled holder may still show
        // another item's state.
        if (editMode) {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(selectedItems.contains(item) ? R.drawable.checked_favorites : R.drawable.unchecked_favorites));
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.unchecked_favorites));
            holder.checkIcon.setVisibility(View.GONE);
        }

        String title = item.domain;

        // Titles longer than six characters are cut to six plus "...". For example, "bookmarks"
        // becomes "bookma...".
        if (title.length() > 6) {
            title = title.substring(0, 6) + "...";
            holder.titleView.setText(title);
        } else {
            holder.titleView.setText(title);
        }

        bindCheckListener(holder.checkIcon, item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode, taps on the tile do nothing. Otherwise an empty text input comes
                // first, then the url. Then the bar is hidden through the bus, the key code goes
                // out, and the tap is logged.
                if (!editMode) {
                    LatinIME.instance.onTextInput("");
                    LatinIME.instance.onTextInput(item.url);
                    GlobalEventBus.getBus().post(new FavoritesView.FavoritesVisibilty(FavoritesView.HIDE_ACTION));
                    LatinIME.instance.onCodeInput(10, -4, -4);
                    FavoritesView.sendAnalytics(FavoritesView.ACTION_CLICKED_LINK);
                }
            }
        });

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down in edit mode starts the drag at once, with no long press.
                if (editMode && MotionEventCompat.getActionMasked(event ) == MotionEvent.ACTION_DOWN ) {
                    getDragListener().onStartDrag(holder);
                }
                // Returning false leaves the click handling to the view itself.
                return false;
            }
        });

        // The height is recomputed whenever row 0 is bound, with that tile used as the size of
        // every tile.
        if (position == 0) {
            adjustRecyclerHeight(holder.itemView);
        }
    }

    @Override
    public FavRecyclerAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The context comes from the parent, so it belongs to the list's own view tree.
        context = viewGroup.getContext();
        View view 				= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_resource, viewGroup, false);
        return new FavRecyclerAdapter.ItemViewHolder(view);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final View shapeView;
        public final TextView letterView;
        public TextView titleView;
        public final boolean enabled = false;

        ImageView checkIcon;
        ImageView customIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            shapeView 			= itemView.findViewById(R.id.shape);
            letterView 			= itemView.findViewById(R.id.letter);
            checkIcon = itemView.findViewById(R.id.check_icon);
            titleView				= itemView.findViewById(R.id.title);
            customIcon  = itemView.findViewById(R.id.customIcon);
        }

        /**
         * Highlights the tile while it is being dragged. onItemClear removes the highlight.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackground(checkIcon.getContext().getResources().getDrawable(R.drawable.bg_fav_item));
        }

        @Override
        public void onItemClear() {
            itemView.setBackground(null);
        }

        /**
         * Shows the drawable and hides the letter badge. A bad id makes getDrawable throw, and
         * bind catches that.
         */
        private void setCustomIcon(Context context, int iconId) {
            Drawable drawable = context.getResources().getDrawable(iconId);
            customIcon.setImageDrawable(drawable);
            customIcon.setVisibility(View.VISIBLE);
            shapeView.setVisibility(View.GONE);
            letterView.setVisibility(View.GONE);
        }

        private void bindLetterIcon(SavedItem item) {
            // item.color must be a string that Color.parseColor accepts. Nothing here catches a
            // parse failure.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter( Color.parseColor(item.color), PorterDuff.Mode.MULTIPLY);
            shapeView.setVisibility(View.VISIBLE);
            shapeView.getBackground().setColorFilter(colorFilter);
            customIcon.setVisibility(View.GONE);
            letterView.setText(item.initial.toUpperCase());
            letterView.setVisibility(View.VISIBLE);
            letterView.bringToFront();
        }

        /**
         * An id of zero means there is no built-in icon, so the letter badge is shown. If loading
         * the icon fails, the error is logged and reported, and the badge is shown instead.
         */
        void bind(Context context, SavedItem item) {
            int iconId = item.getPredefinedIconId();
            if (iconId == 0) {
                bindLetterIcon(item);
            } else {
                try {
                    setCustomIcon(context, iconId);
                } catch (Exception e) {
                    Log.e("FavRecyclerAdapter", "initWithSavedItem", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    bindLetterIcon(item);
                }
            }
        }
    }

    /**
     * Removes each selected entry, clears the selection and saves the list. It does not notify the
     * view. FavoritesView calls setEditMode(false) right after, which rebinds the rows.
     */
    public void removeSelectedItems() {
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                SavedItem item = (SavedItem) selectedItems.get(i);
                items.remove(item);
            }
            selectedItems.clear();
            BookmarksManager.getInstance().saveBookmarks(items, context);
        }
    }

    /**
     * Rebinds every row so checkboxes appear or hide and match the selection.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();

    }

    private Context getContext() {
        return context;
    }

    private OnStartDragListener getDragListener() {
        return dragListener;
    }
}
