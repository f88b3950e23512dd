/*
 * Hosts the favorites bar. It inflates its layout, loads the saved bookmarks into a four-column
 * grid with computed spacing, and attaches an ItemTouchHelper so drags reorder items through the
 * adapter. Two buttons change meaning with the adapter's edit mode: add the current text or enter
 * edit mode, versus go back or remove the selected items. A third button turns the bar off and
 * posts a global reinit. While attached to a window, the view listens on the global bus for show
 * and hide events and for the keyboard window hiding.
 */
package com.privolor.keyboard.favoritesbar;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.keyboard.ui.KeyboardEvent;
import com.privolor.keyboard.ui.ReinitEvent;

import java.util.ArrayList;

import live.wallpaper.widgets3d.R;

public class FavoritesView extends RelativeLayout implements OnStartDragListener {
    /**
     * Values sent as "specific_action" with the favorites bar analytics event.
     */
    public static String ACTION_DISABLED = "disabled";
    public static String ACTION_CLICKED_LINK = "clicked_link";
    public static String ACTION_ADDED = "added";
    RecyclerView recyclerView;
    TextView firstButton;
    TextView secondButton;
    TextView disableButton;
    FavRecyclerAdapter adapter;
    GridLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;

    public FavoritesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupViews();
    }

    /**
     * The adapter and layout manager are set before the ItemTouchHelper is attached. The callback
     * wraps the adapter, so drags reach onItemMove.
     */
    private void setupViews() {
        View.inflate(this.getContext(), R.layout.favorites_view, this);

        RelativeLayout wholeFavView = findViewById(R.id.wholeFavView);
        recyclerView = findViewById(R.id.myRecycler);
        // Gap left per item side when four 56dp items fit between 10dp margins
        long spacing = ((long) this.getScreenWidth() - ((long) (this.dpToPx(10) * 2)) - ((long) (this.dpToPx(56) * 4))) / (long) 8;
        // Example: a 1080px screen at factor 2 gives (1080 - 40 - 448) / 8 = 74px per side. That
        // is passed along with dpToPx(20).
        SpacesItemDecorationFavs itemDecoration = new SpacesItemDecorationFavs(spacing, dpToPx(20));
        // The loaded list becomes adapter.items, which this view later adds to directly.
        ArrayList items = BookmarksManager.getInstance().loadBookmarks(this.getContext());
        adapter = new FavRecyclerAdapter(recyclerView, items, this);
        this.layoutManager = new GridLayoutManager(this.getContext(), 4);
        this.recyclerView.addItemDecoration(itemDecoration);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(this.layoutManager);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        disableButton = findViewById(R.id.disableButton);
        disableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is committed synchronously before the global reinit event is
                // posted.
                FavoritesView.this.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(FavoritesView.this.getContext()).edit().putBoolean("favorites_bar", false).commit();
                disableButton.setVisibility(View.GONE);
                GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.global));
                sendAnalytics(ACTION_DISABLED);
            }
        });
        setupButtons();
    }

    /**
     * A missing preference counts as disabled.
     */
    public static Boolean isFavoritesBarEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("favorites_bar", false);
    }

    public static void sendAnalytics(String action) {
        Bundle extras = new Bundle();
        extras.putString("specific_action", action);
        AnalyticsEvent.sendEventWithParams(Constants.ScreenAnalytics.FAVORITES_BAR, extras);
    }

    /**
     * Labels are swapped on each click so they always match the adapter's current mode.
     */
    private void setupButtons() {
        firstButton  = findViewById(R.id.firstButton);
        secondButton  = findViewById(R.id.secondButton);
        firstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.isEditMode()) {
                    disableButton.setVisibility(View.GONE);
                    firstButton.setText(getResources().getString(R.string.favorites_bar_add));
                    secondButton.setText(getResources().getString(R.string.favorites_bar_edit));
                    adapter.notifyDataSetChanged();
                    adapter.setEditMode(false);
                    // The selection is emptied so the next edit session starts with nothing
                    // checked.
                    ArrayList selectedItems = adapter.selectedItems;
                    if (selectedItems != null) {
                        selectedItems.clear();
                    }
                } else {
                    // The keyboard's current text is taken as the url. Null or empty text adds
                    // nothing.
                    String url = LatinIME.instance.inputHelper.getCurrentText();
                    if (url != null && !url.equals("")) {
                        SavedItem item = new SavedItem();
                        item.setUrl(url);
                        item.setDomainFromUrl(url);
                        // A url that is already in the list is skipped without saving or logging.
                        if (canAddItem(item)) {
                            adapter.items.add(item);
                            BookmarksManager.getInstance().saveBookmarks(adapter.items, FavoritesView.this.getContext());
                            adapter.notifyDataSetChanged();
                            // Scrolls to the new item, which is always last.
                            FavoritesView.this.recyclerView.smoothScrollToPosition(FavoritesView.this.adapter.items.size() - 1);
                            sendAnalytics(ACTION_ADDED);
                        }
                    }
                }
            }
        });
        secondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.isEditMode()) {
                    secondButton.setText(getResources().getString(R.string.favorites_bar_edit));
                    firstButton.setText(getResources().getString(R.string.favorites_bar_add));
                    disableButton.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // Removal comes before leaving edit mode. setEditMode(false) then rebinds, so
                    // removed tiles disappear and the rest lose their check icons.
                    adapter.removeSelectedItems();
                    adapter.setEditMode(false);
                } else {
                    // Entering edit mode also shows the disable button, which the other paths hide
                    // again.
                    disableButton.setVisibility(View.VISIBLE);
                    secondButton.setText(getResources().getString(R.string.favorites_bar_remove));
                    firstButton.setText(getResources().getString(R.string.back_button_label));
                    adapter.notifyDataSetChanged();
                    adapter.setEditMode(true);
                }
            }
        });
    }

    /**
     * Returns the full width of the default display in pixels.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        this.itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Uses the same horizontal-dpi formula as the adapter.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        return Math.round((float) dp * (displayMetrics.xdpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Scans the whole list and compares urls with equals. Any exact match blocks the add.
     */
    public boolean canAddItem(SavedItem item) {
        boolean canAdd = true;
        for (int i = 0; i < adapter.items.size(); i++) {
            SavedItem tmp = (SavedItem) adapter.items.get(i);
            if (tmp.url.equals(item.url)) {
                canAdd = false;
            }
        }
        return canAdd;
    }

    @Subscribe
    public void hide(FavoritesView.FavoritesVisibilty visibilty) {
        if (visibilty.action == SHOW_ACTION) {
            this.setVisibility(View.VISIBLE);
        }
        if (visibilty.action == HIDE_ACTION) {
            this.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d("FavoritesView", "onAttatchedToWindow ");
        super.onAttachedToWindow();
        // Registration lasts only while attached. onDetachedFromWindow unregisters, so a detached
        // view gets no bus events.
        GlobalEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister(this);
        Log.d("FavoritesView", "onDetachedFromWindow ");
    }

    @Subscribe
    public void onKeyboardEvent(KeyboardEvent keyboardEvent) {
        Log.d("FavortiesView", "onKeyboardEvent " + keyboardEvent.action);
        String action = keyboardEvent.action;
        switch (action) {
            case "window.hiding":
                try {
                    this.firstButton.setText("ADD");
                    this.secondButton.setText("EDIT");
                    adapter.setEditMode(false);
                    ArrayList selectedItems = this.adapter.selectedItems;
                    if (selectedItems != null) {
                        selectedItems.clear();
                    }
                } catch (Exception e) {
                }
                break;
            default:
        }
    }

    /**
     * Action codes compared in hide.
     */
    public static int SHOW_ACTION = 1;
    public static int HIDE_ACTION = 0;

    /**
     * Bus event that carries SHOW_ACTION or HIDE_ACTION.
     */
    public static class FavoritesVisibilty {
        int action;

        public FavoritesVisibilty(int action) {
            this.action = action;
        }
    }
}
