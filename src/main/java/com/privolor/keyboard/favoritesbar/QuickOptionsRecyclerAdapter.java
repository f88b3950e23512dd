/*
 * Shows the quick options bar as a RecyclerView. onBindViewHolder gives each QuickOption an icon
 * and a click handler, which either posts a QuickOptionsSelected event on GlobalEventBus, starts
 * another app's activity or switches the keyboard to GIFs, and most handled clicks are logged
 * through logIconClick. Drag and swipe callbacks from ItemTouchHelperAdapter reorder or remove
 * entries in the shared options list, then post OptionsOrderChanged and save the list. The cleaner
 * icon shows a badge with the used memory percentage. The badge is hidden by a cleaner click and
 * shown again once six hours have passed since the click time saved in default shared preferences.
 */
package com.privolor.keyboard.favoritesbar;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.ui.widget.QuickAppsLayout;
import com.privolor.keyboard.ui.widget.QuickOption;
import com.privolor.keyboard.ui.widget.QuickOptionsScrollableBar;
import com.privolor.keyboard.utils.NetworkUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import live.wallpaper.widgets3d.R;

public class QuickOptionsRecyclerAdapter extends RecyclerView.Adapter<QuickOptionsRecyclerAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
    private final OnStartDragListener dragListener;
    /**
     * Backing list of QuickOption entries, stored as the same reference the caller passed in, so
     * moves and dismissals change the caller's list in place.
     */
    public List options;
    /**
     * Replaced by the parent's context in onCreateViewHolder. Used for preferences, the activity
     * service, the network check and the contacts launch.
     */
    private Context context;
    /**
     * Whether the cleaner badge is shown. It starts true, is cleared by a cleaner click and is
     * recomputed by refreshCleanerState.
     */
    private boolean cleanerVisible = true;
    boolean loading = false;
    /**
     * Last percentage computed by readMemoryUsage. 0 means no reading is cached, so binding the
     * cleaner reads the memory again.
     */
    int memoryPercent = 0;
    RecyclerView recyclerView;

    /**
     * Preference key for the last cleaner click time, stored in epoch seconds.
     */
    public static String lastClickKey = "last_click";
    public static final ArrayList itemColors = new ArrayList();
    /**
     * cleanerKey, webSearchKey, browserKey, calendarKey, contactsKey, clipboardKey and gifsKey are
     * sent as the icon_clicked value by the matching click handlers.
     */
    public static String cleanerKey = "cleaner";
    public static String webSearchKey = "web_search";
    public static String browserKey = "browser";
    public static String calendarKey = "calendar";
    public static String contactsKey = "contacts";
    public static String clipboardKey = "clipboard";
    public static String searchDoneKey = "search_done";
    public static String gifsKey = "gifs";

    public static String memTotalKey = "MemTotal";
    public static String memFreeKey = "MemFree";

    static {
        itemColors.add("#D32F2F");
        itemColors.add("#1976D2");
        itemColors.add("#1976D2");
        itemColors.add("#FFA000");
        itemColors.add("#3949AB");
        itemColors.add("#00796B");
        itemColors.add("#F4511E");
        itemColors.add("#722A8F");
        itemColors.add("#059DE1");
        itemColors.add("#D81B60");
    }

    /**
     * Takes the context from the RecyclerView and keeps the view so adjustLayoutHeight can resize
     * it later.
     */
    public QuickOptionsRecyclerAdapter(RecyclerView recyclerView, List arrayList, OnStartDragListener onStartDragListener) {
        this.context = recyclerView.getContext();
        this.dragListener = onStartDragListener;
        this.options = arrayList;
        this.recyclerView = recyclerView;
    }

    /**
     * Sizes the RecyclerView below the handler view from the height of one measured item. More
     * than four options get room for two rows plus 40 dp, otherwise one row plus 20 dp. For
     * example, a 100 px item with four options, and a factor of 2 in dpToPx, gives 100 + 40 = 140
     * px.
     */
    private void adjustLayoutHeight(View view) {
        // Unspecified measure specs give the item its own wanted size, since it may not be laid
        // out yet when it is bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemHeight = view.getMeasuredHeight();
        if (this.options.size() > 4) {
            // The bar sits under the handler.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (itemHeight * 2) + dpToPx(40));
            layoutParams.addRule(RelativeLayout.BELOW, R.id.handler);
            this.recyclerView.setLayoutParams(layoutParams);
            return;
        }
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight + dpToPx(20));
        layoutParams2.addRule(RelativeLayout.BELOW, R.id.handler);
        this.recyclerView.setLayoutParams(layoutParams2);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the swiped entry and animates it out, then announces and saves the shorter list
        // so listeners and the stored order match the bar.
        this.options.remove(position);
        notifyItemRemoved(position);
        GlobalEventBus.getBus().post(new QuickOptionsScrollableBar.OptionsOrderChanged(this.options));
        QuickOption.saveOptions(this.context, this.options);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // ItemTouchHelper calls this once for each neighbour the dragged item passes, so swapping
        // the two positions at each step adds up to the full move. Every step also posts the list
        // and saves it.
        Collections.swap(this.options, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        GlobalEventBus.getBus().post(new QuickOptionsScrollableBar.OptionsOrderChanged(this.options));
        QuickOption.saveOptions(this.context, this.options);
        return true;
    }

    @Override
    public int getItemCount() {
        return this.options.size();
    }

    /**
     * Computes used RAM as 100 minus the available percentage, truncating the available part. For
     * example, 1.5 GB free of 4 GB gives 37.5, cut to 37, so the result is 63. The result is
     * cached in memoryPercent. On any exception it returns 0 and leaves the cache unchanged.
     */
    protected int readMemoryUsage() {
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            this.memoryPercent = 100 - ((int) ((((double) memoryInfo.availMem) / ((double) memoryInfo.totalMem)) * 100.0d));
            return this.memoryPercent;
        } catch (Exception e) {
            Log.d("QuickOptionsBar", "MemoryCheck error");
            return 0;
        }
    }

    /**
     * Converts dp to pixels by scaling with the horizontal physical dpi over the 160 dpi baseline,
     * then rounding: at 320 xdpi, 20 dp becomes 40 px.
     */
    public int dpToPx(int dp) {
        return Math.round(((float) dp) * (this.context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    protected SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gets the current epoch seconds by formatting the date to whole seconds in the default zone
     * and parsing it back, which drops the milliseconds. A parse failure returns 0.
     */
    public Long getCurrentTimeSeconds() {
        DateFormat instance = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        instance.setTimeZone(TimeZone.getDefault());
        String format = instance.format(new Date());
        try {
            return Long.valueOf(instance.parse(format).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Epoch seconds of the last cleaner click, or 0 when none has been saved.
     */
    public long getLastClickTime() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getLong(lastClickKey, 0);
    }

    /**
     * Shows the badge when no click was saved or when more than 21600 seconds (six hours) have
     * passed since it. A click saved at 1000 keeps the badge hidden until 22601.
     */
    public void refreshCleanerState() {
        // This branch returns before notifyDataSetChanged, so only the flag changes and the views
        // pick it up on their next bind.
        if (getLastClickTime() == 0) {
            this.cleanerVisible = true;
            return;
        } else if (getCurrentTimeSeconds().longValue() > getLastClickTime() + 21600L) {
            this.cleanerVisible = true;
        } else {
            this.cleanerVisible = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, int position) {
        // Each case sets the icon, shows or hides the badge and installs a new click listener,
        // because a recycled holder still carries the listener of its previous item.
        QuickOption quickOption = (QuickOption) this.options.get(position);
        switch (quickOption.getOption()) {
            case Cleaner:
                itemViewHolder.imageView.setImageResource(R.drawable.memoryclean_icon);
                if (this.cleanerVisible) {
                    itemViewHolder.circleContainer.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.circleContainer.setVisibility(View.INVISIBLE);
                }
                // Uses the cached percentage when one exists, otherwise reads the memory now.
                if (this.memoryPercent != 0) {
                    itemViewHolder.percentageText.setText(String.valueOf(this.memoryPercent));
                } else {
                    itemViewHolder.percentageText.setText(String.valueOf(readMemoryUsage()));
                }
                itemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        QuickOptionsRecyclerAdapter.this.onCleanerClicked();
                        // Hides the badge at once and clears the flag, so later binds keep it
                        // hidden until refreshCleanerState shows it again.
                        itemViewHolder.circleContainer.setVisibility(View.INVISIBLE);
                        cleanerVisible = false;
                        logIconClick(cleanerKey);
                    }
                });
                break;
            case WebSearch:
                itemViewHolder.circleContainer.setVisibility(View.INVISIBLE);
                itemViewHolder.imageView.setImageResource(R.drawable.websearch_icon);
                itemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        QuickOptionsRecyclerAdapter.this.onWebSearchClicked();
                        logIconClick(webSearchKey);
                    }
                });
                break;
            case Browser:
                itemViewHolder.imageView.setImageResource(R.drawable.browser_icon);
                itemViewHolder.circleContainer.setVisibility(View.INVISIBLE);
                itemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
                            // A new task is needed to start an activity from a context that is
                            // not an Activity, such as the keyboard service.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            view.getContext().startActivity(intent);
                            logIconClick(browserKey);
                        } catch (Exception e) {
                            FirebaseHelper.logException(e);
                        }
                    }
                });
                break;
            case Clipboard:
                itemViewHolder.imageView.setImageResource(R.drawable.clipboard_icon_qob);
                itemViewHolder.circleContainer.setVisibility(View.INVISIBLE);
                itemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        onClipboardClicked();
                        logIconClick(clipboardKey);
                    }
                });
                break;
            case Contacts:
                itemViewHolder.imageView.setImageResource(R.drawable.contacts_icon);
                itemViewHolder.circleContainer.setVisibility(View.INVISIBLE);
                itemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Starts from the adapter's context instead of the view's, with the
                            // same new-task flag as the other launches.
                            context.startActivity(intent);
                            logIconClick(contactsKey);
                        } catch (Exception e) {
                            FirebaseHelper.logException(e);
                        }
                    }
                });
                break;
            case Calendar:
                itemViewHolder.imageView.setImageResource(R.drawable.calendar_icon);
                itemViewHolder.circleContainer.setVisibility(View.INVISIBLE);
                itemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            Intent data = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
                            // Launches only when some app handles inserting an event, but the
                            // click is logged either way.
                            if (data.resolveActivity(view.getContext().getPackageManager()) != null) {
                                data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                view.getContext().startActivity(data);
                            }
                            logIconClick(calendarKey);
                        } catch (Exception e) {
                            FirebaseHelper.logException(e);
                        }
                    }
                });
                break;
            case Gifs:
                itemViewHolder.imageView.setImageResource(R.drawable.gif_icon);
                itemViewHolder.circleContainer.setVisibility(View.INVISIBLE);
                itemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // Without a connection a toast is shown and the click is not logged.
                            if (!NetworkUtils.hasNetworkConnection(context)) {
                                NetworkUtils.showNoInternetToast(context);
                            } else {
                                KeyboardSwitcher.getInstance().switchToGifs();
                                logIconClick(gifsKey);
                            }
                        } catch (Exception e) {
                            FirebaseHelper.logException(e);
                        }
                    }
                });
                break;
        }
        // Dims the icon while pressed. Returning false lets the click listener still receive the
        // gesture.
        itemViewHolder.imageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) view).setImageAlpha(125);
                        view.invalidate();
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) view).setImageAlpha(255);
                        view.invalidate();
                        return false;
                    default:
                        return false;
                }
            }
        });
        // Only binding the first item resizes the bar, so the measurement runs once per full
        // rebind and not once per item.
        if (position == 0) {
            adjustLayoutHeight(itemViewHolder.itemView);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Keeps the parent's context for the later preference, service and launch calls.
        this.context = viewGroup.getContext();
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_quick_options, viewGroup, false));
    }

    /**
     * Posts option code 1 and saves the click time in seconds, the value refreshCleanerState
     * compares against.
     */
    protected void onCleanerClicked() {
        GlobalEventBus.getBus().post(new QuickAppsLayout.QuickOptionsSelected(1));
        saveLastClickTime(getCurrentTimeSeconds().longValue());
    }

    /**
     * Like onWebSearchClicked, this only posts a QuickOptionsSelected event carrying a numeric
     * option code.
     */
    protected void onClipboardClicked() {
        GlobalEventBus.getBus().post(new QuickAppsLayout.QuickOptionsSelected(7));
    }

    protected void onWebSearchClicked() {
        GlobalEventBus.getBus().post(new QuickAppsLayout.QuickOptionsSelected(3));
    }

    /**
     * Sends one analytics event for the quick options bar screen, with the clicked icon's key
     * under icon_clicked.
     */
    public static void logIconClick(String iconKey) {
        Bundle bundle = new Bundle();
        bundle.putString("icon_clicked", iconKey);
        AnalyticsEvent.sendEventWithParams(Constants.ScreenAnalytics.QUICK_OPTIONS_BAR, bundle);
    }

    /**
     * Stores the flag and rebinds every item.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Saves the time in seconds, matching getCurrentTimeSeconds. apply writes without blocking the
     * click handler.
     */
    public void saveLastClickTime(long timeSeconds) {
        getPrefs(this.context).edit().putLong(lastClickKey, timeSeconds).apply();
    }

    /**
     * Caches the icon, badge container and percentage text of one cell. The drag start and end
     * hooks leave the cell unchanged.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private final View circleContainer;
        private final ImageView imageView;
        private final TextView percentageText;

        public ItemViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imgView);
            this.circleContainer = view.findViewById(R.id.containerRedCircle);
            this.percentageText = view.findViewById(R.id.percentage);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }
}
