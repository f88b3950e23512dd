/*
 * Binds a list of quick-options icons into RecyclerView items, choosing each item's drawable and
 * listeners from the icon's string key. A tap lands in onClick, which dispatches on the view's
 * tag. The action method it calls posts a QuickAppsLayout.QuickOptionsSelected event on
 * GlobalEventBus, opens an activity or switches the keyboard, and an analytics event is then
 * logged. The premium "pre_app" item is drawn from the "type" and "url" entries of extras. A click
 * on it, or a failed image load, removes it from the shared icons list and calls
 * PremiumIconHandler.advanceWichCase. The "cleaner" item carries a red bubble with the device's
 * memory-use percent, hidden for six hours after a click whose time is kept as "last_click"
 * seconds in the default SharedPreferences.
 */
package com.privolor.keyboard.ui.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.TimeCooldownUtil;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.theme.utils.Utils;
import com.privolor.keyboard.utils.NetworkUtils;
import com.privolor.livewallpaper.data.AppAttrib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import live.wallpaper.widgets3d.R;

public class QobRecyclerAdapter extends RecyclerView.Adapter<QobRecyclerAdapter.QobViewHolder> implements View.OnClickListener, View.OnTouchListener, PremiumIconHandler.IconReadyListener {
    /**
     * One LayoutParams instance, built once in initLayoutParams, is set on every item's root
     * layout, so changing it changes all items.
     */
    FrameLayout.LayoutParams iconLayoutParams;
    /**
     * Holds the caller's list itself, not a copy, so removePremiumIcon's removal is visible to
     * whoever passed the list in.
     */
    ArrayList<QuickOptionsBar.QuickOptionsIcon> icons;
    Context context;
    /**
     * Set only when a "cleaner" item is bound; updateBubble and onCleanerClicked dereference
     * redBubble, so they need that bind to have happened first.
     */
    View bubbleView, redBubble;
    TextView percentageText;

    int iconHeight;

    /**
     * Cached result of computeMemoryPercent, where 0 means not yet computed; once it is nonzero,
     * updateBubble reuses it instead of querying memory again.
     */
    int memoryPercent = 0;

    /**
     * This class only reads extras and appAttrib; when extras is null the premium item binds
     * nothing and clicking it posts no event.
     */
    Bundle extras;

    AppAttrib appAttrib;

    /**
     * The context must be assigned before initLayoutParams, which reads dimensions through it.
     */
    public QobRecyclerAdapter(ArrayList<QuickOptionsBar.QuickOptionsIcon> iconsList, Context c) {
        icons = iconsList;
        context = c;
        initLayoutParams();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from a context that
     * is not an Activity. Any failure goes to FirebaseHelper instead of crashing the keyboard, and
     * the "browser" log here runs only if startActivity did not throw; onClick calls logIconClick
     * again after this returns.
     */
    private void openBrowser() {
        try {
            String url = "http://www.google.com";
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            logIconClick("browser");
        } catch (Exception e) {
            FirebaseHelper.logException(e);
        }
    }

    /**
     * Only posts the event; the analytics log for this icon comes from onClick.
     */
    private void openClipboard() {
        GlobalEventBus.getInstance().post(new QuickAppsLayout.QuickOptionsSelected(7));
    }

    /**
     * Without a network connection it shows a toast and returns without switching the keyboard;
     * onClick still logs the click either way.
     */
    private void openGifs() {
        try {
            // Check network
            if (!NetworkUtils.hasNetworkConnection(context)) {
                NetworkUtils.showNoInternetToast(context);
                return;
            }

            // Switch keyboard
            KeyboardSwitcher.getInstance().switchToGifs();
        } catch (Exception e) {
            FirebaseHelper.logException(e);
        }
    }

    private void openBoomText() {
        GlobalEventBus.getInstance().post(new QuickAppsLayout.QuickOptionsSelected(8));
    }

    /**
     * Each recognised "type" posts an event carrying that type and appAttrib. An unrecognised type
     * or null extras posts nothing but still removes the icon, starts the cooldown and advances
     * the handler.
     */
    private void onPremiumAppClicked() {
        if (extras != null) {
            switch (extras.getString("type")) {
                case "wallpaper_app":
                    GlobalEventBus.getInstance().post(new QuickAppsLayout.QuickOptionsSelected(2, "wallpaper_app", appAttrib));
                    break;
                case "native":
                    GlobalEventBus.getInstance().post(new QuickAppsLayout.QuickOptionsSelected(2, "native", appAttrib));
                    break;
                case "keyboard_theme":
                    GlobalEventBus.getInstance().post(new QuickAppsLayout.QuickOptionsSelected(2, "keyboard_theme", appAttrib));
                    break;
                case "wallpaper_theme":
                    GlobalEventBus.getInstance().post(new QuickAppsLayout.QuickOptionsSelected(2, "wallpaper_theme", appAttrib));
                    break;
            }
        }

        // Removal happens before PremiumIconHandler.advanceWichCase, so the handler sees the list without
        // the premium icon.
        removePremiumIcon();

        // Starts a 24-hour cooldown under its own key. PremiumIconHandler.advanceWichCase then re-evaluates
        // the premium icon state.
        TimeCooldownUtil coolDown = new TimeCooldownUtil(context, "premium_icon_clicked_cooldown", TimeUnit.HOURS.toMillis(24));
        coolDown.start();
        PremiumIconHandler.advanceWichCase(context);
    }

    private void openRemoveAds() {
        GlobalEventBus.getInstance().post(new QuickAppsLayout.QuickOptionsSelected(10));
    }

    /**
     * Static so that analytics can be sent without an adapter instance; every bundle goes under
     * the quick options bar screen constant.
     */
    public static void logScreenAnalytics(Bundle bundle) {
        AnalyticsEvent.sendEventWithParams(Constants.ScreenAnalytics.QUICK_OPTIONS_BAR, bundle);
    }

    /**
     * Items are square at iconHeight with equal left and right margins, so a 48px icon with a 4px
     * gap takes 56px of horizontal space.
     */
    private void initLayoutParams() {
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.quickapps_icon_height);
        iconLayoutParams = new FrameLayout.LayoutParams(iconHeight, iconHeight);

        // Horizontal spacing between icons
        int gap = context.getResources().getDimensionPixelSize(R.dimen.margin_between_icons);
        iconLayoutParams.setMargins(gap, 0, gap, 0);
    }

    /**
     * Computes used memory as 100 minus the truncated available share. With totalMem 3000 and
     * availMem 1000, the share is 33.3, truncated to 33, giving 67. Any exception is logged and 0
     * is returned, which leaves the cache at 0, so the next updateBubble tries again.
     */
    protected int computeMemoryPercent() {
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
            long MemoryInfoTot = memoryInfo.totalMem;
            long MemoryInfoAvail = memoryInfo.availMem;
            int MemoryPercent = (int) (((double) MemoryInfoAvail / (double) MemoryInfoTot) * 100);
            MemoryPercent = 100 - MemoryPercent;
            memoryPercent = MemoryPercent;
            return MemoryPercent;
        } catch (Exception e) {
            Log.d("QuickOptionsBar", "MemoryCheck error");
        }
        return 0;
    }

    /**
     * getLastClickTime reads the default preferences directly, so an override of this method
     * affects only saveLastClickTime.
     */
    protected SharedPreferences getPrefs(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    /**
     * onCreateViewHolder inflates the same layout for every type. The separate types only keep
     * RecyclerView from reusing a holder across these groups, so a cleaner holder with its added
     * bubble is never handed to a plain icon.
     */
    @Override
    public int getItemViewType(int position) {
        switch (icons.get(position).key)  {
            case "pre_app":
                return 2;
            case "cleaner":
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Formats the current time to whole seconds and parses it back, which drops the milliseconds:
     * 12:00:00.750 becomes the epoch second for 12:00:00. A ParseException yields 0.
     */
    public Long getCurrentTimeSeconds() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        String currenttime = sdf.format(new Date());
        Date date;
        Long currentSeconds = 0L;
        try {
            date = sdf.parse(currenttime);
            currentSeconds = date.getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentSeconds;
    }

    /**
     * A value of 0 is the default and stands for no recorded cleaner click.
     */
    public long getLastClickTime() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("last_click", 0);
    }

    /**
     * With no recorded click the bubble is always shown. Otherwise it shows only once more than
     * 21600 seconds have passed: with a last click at 1000, time 22600 keeps it hidden and 22601
     * shows it. The text is written only when it differs from what is displayed.
     */
    public void updateBubble() {
        String percentageValue = memoryPercent != 0 ? String.valueOf(memoryPercent) : String.valueOf(computeMemoryPercent());
        if(getLastClickTime()==0){
            redBubble.setVisibility(View.VISIBLE);
            if(!percentageValue.equals(percentageText.getText()))percentageText.setText(percentageValue);
            return;
        }
        // Show the bubble again six hours after the last click
        if(getCurrentTimeSeconds()> getLastClickTime()+21600){
            redBubble.setVisibility(View.VISIBLE);
            if(!percentageValue.equals(percentageText.getText()))percentageText.setText(percentageValue);
        }else redBubble.setVisibility(View.INVISIBLE );
    }

    @Override
    public void onBindViewHolder(QobViewHolder holder, int position) {
        // Get the current icon object
        final QuickOptionsBar.QuickOptionsIcon qobIcon = icons.get(position);

        // Set the item layout params
        holder.rootLayout.setLayoutParams(iconLayoutParams);

        // Bind the icon according to its key
        switch (qobIcon.key) {
            case "themes":
                // Until markThemesIconClicked has run, the coloured themes drawable is shown;
                // afterwards the plain one.
                boolean iconClicked = QuickOptionsBar.isThemesIconClicked(context);
                Drawable newThemeIcon = context.getResources().getDrawable(iconClicked ? R.drawable.ic_themes : R.drawable.ic_themes_color);
                holder.icon.setImageDrawable(newThemeIcon);
                holder.icon.setTag(qobIcon.key);
                holder.icon.setOnClickListener(this);
                holder.icon.setOnTouchListener(this);
                break;
            case "gifs":
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.gif_icon));
                holder.icon.setTag(qobIcon.key);
                holder.icon.setOnClickListener(this);
                holder.icon.setOnTouchListener(this);
                break;
            case "browser":
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.browser_icon));
                holder.icon.setTag(qobIcon.key);
                holder.icon.setOnClickListener(this);
                holder.icon.setOnTouchListener(this);
                break;
            case "pre_app":
                // Every layer is hidden first because a recycled pre_app holder may still show
                // layers from another type. Each type then shows only its own layers, and the
                // image-based types show them only after Picasso succeeds.
                if(extras != null) {
                    holder.frameLayout.setVisibility(View.INVISIBLE);
                    holder.previewPhoto.setVisibility(View.INVISIBLE);
                    holder.keyboardThemeIcon.setVisibility(View.INVISIBLE);
                    holder.icon.setVisibility(View.INVISIBLE);
                    holder.greyCircle.setVisibility(View.INVISIBLE);
                    switch (extras.getString("type")) {
                        case "wallpaper_app":
                            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wave_wallpaper_icon));
                            holder.greyCircle.setVisibility(View.VISIBLE);
                            // The wave icon gets its own centred size in place of the size given
                            // by the item layout.
                            int  Dimen = context.getResources().getDimensionPixelOffset(R.dimen.live_wallpaperapp_icon_icon);
                            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Dimen, Dimen);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            holder.icon.setLayoutParams(params);
                            holder.icon.setVisibility(View.VISIBLE);
                            break;
                        case "native":
                            holder.greyCircle.setVisibility(View.VISIBLE);
                            // The cast needs the background resource to inflate to an
                            // AnimationDrawable, and start runs after the view is made visible.
                            holder.icon.setBackgroundResource(R.drawable.surprise_qob_animation);
                            holder.icon.setVisibility(View.VISIBLE);
                            ((AnimationDrawable) holder.icon.getBackground()).start();
                            break;
                        case "keyboard_theme":

                            final int Di = context.getResources().getDimensionPixelOffset(R.dimen.keyboard_theme_icon_qob);
                            final RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(Di, Di);
                            para.addRule(RelativeLayout.CENTER_IN_PARENT);
                            int MARGIN_X = context.getResources().getDimensionPixelOffset(R.dimen.margin_for_icon);
                            holder.keyboardThemeIcon.setPadding(0,0,MARGIN_X,MARGIN_X);
                            holder.keyboardThemeIcon.setLayoutParams(para);
                            // On a failed load the premium item is dropped and the handler
                            // advances, as after a click but with no event and no cooldown. On
                            // success the circle and themed icon appear together.
                            Picasso.get().load(extras.getString("url")).into(holder.keyboardThemeIcon, new Callback() {
                                @Override
                                public void onError(Exception e) {
                                    Log.e("QobRecyclerAdapter", "onBindViewHolder > KEYBOARD_THEME",e);
                                    removePremiumIcon();
                                    PremiumIconHandler.advanceWichCase(context);
                                }
                                @Override
                                public void onSuccess() {
                                    holder.greyCircle.setVisibility(View.VISIBLE);
                                    holder.keyboardThemeIcon.setVisibility(View.VISIBLE);
                                }
                            });
                            break;
                        case "wallpaper_theme":
                            // framePhoto and previewPhoto get separate centred sizes. previewPhoto
                            // is visible at once, but its surrounding frameLayout and grey circle
                            // appear only on a successful load.
                            final int sizeMainImage = context.getResources().getDimensionPixelOffset(R.dimen.frame_for_icon_icon);
                            final RelativeLayout.LayoutParams paramss = new RelativeLayout.LayoutParams(sizeMainImage, sizeMainImage);
                            paramss.addRule(RelativeLayout.CENTER_IN_PARENT);
                            int MARGIN = context.getResources().getDimensionPixelOffset(R.dimen.margin_for_icon);
                            holder.framePhoto.setLayoutParams(paramss);

                            final int sizePreview = context.getResources().getDimensionPixelOffset(R.dimen.live_wallpaperapp_icon_icon);
                            final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(sizePreview, sizePreview);
                            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                            holder.previewPhoto.setLayoutParams(params2);
                            holder.previewPhoto.setVisibility(View.VISIBLE);

                            Picasso.get().load(extras.getString("url")).into(holder.previewPhoto, new Callback() {
                                @Override
                                public void onError(Exception e) {
                                    Log.e("QobRecyclerAdapter", "onBindViewHolder > WALLPAPER_THEME",e);
                                    removePremiumIcon();
                                    PremiumIconHandler.advanceWichCase(context);
                                }
                                @Override
                                public void onSuccess() {
                                    holder.greyCircle.setVisibility(View.VISIBLE);
                                    holder.frameLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            break;
                        default: break;
                    }
                    // Set tag and click listener for premium app icon
                    holder.rootLayout.setTag(qobIcon.key);
                    holder.rootLayout.setOnClickListener(this);
                }
                break;
            case "clipboard":
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.clipboard_icon_qob));
                holder.icon.setTag(qobIcon.key);
                holder.icon.setOnClickListener(this);
                holder.icon.setOnTouchListener(this);
                break;
            case "remove_ads":
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_adfree_qob));
                holder.icon.setTag(qobIcon.key);
                holder.icon.setOnClickListener(this);
                holder.icon.setOnTouchListener(this);
                break;
            case "boom_text":
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.qob_hi));
                holder.icon.setTag(qobIcon.key);
                holder.icon.setOnClickListener(this);
                holder.icon.setOnTouchListener(this);
                break;
            case "cleaner":
                // Any failure while building the cleaner item is logged at debug level and the
                // item is left with whatever was set before the failure.
                try {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.memoryclean_icon));
                    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Any bubble from an earlier bind is removed before a new one is added, and the
                    // fields keep only the most recently bound one. updateBubble and onCleanerClicked
                    // act on that last bubble.
                    View oldBubble = holder.rootLayout.findViewWithTag("red_bubble");
                    if (oldBubble != null) holder.rootLayout.removeView(oldBubble);
                    // The bubble is inflated without attaching so that it can be tagged before
                    // addView; the tag lets the next bind of this holder find and remove it.
                    redBubble = li.inflate(R.layout.red_bubble, holder.rootLayout, false);
                    redBubble.setTag("red_bubble");
                    percentageText = redBubble.findViewById(R.id.percentage);
                    bubbleView = redBubble.findViewById(R.id.bubble);
                    holder.rootLayout.addView(redBubble);

                    // The bubble is a quickapps_circle square pinned to the right edge of the root
                    // layout, over the corner of the icon.
                    int dimen = context.getResources().getDimensionPixelOffset(R.dimen.quickapps_circle);
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimen, dimen);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    redBubble.setLayoutParams(params);

                    // Called after redBubble and percentageText are assigned, because updateBubble
                    // writes through those fields.
                    updateBubble();
                    holder.icon.setTag(qobIcon.key);
                    holder.icon.setOnClickListener(this);
                } catch (Exception e) {
                    Log.d("Qob","onBindViewHolder",e);
                }
                break;
        }
    }

    @Override
    public QobViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View viewItem = layoutInflater.inflate(R.layout.qob_item_layout, viewGroup, false);
        QobViewHolder holder = new QobViewHolder(viewItem);
        return holder;
    }

    /**
     * The click time is saved in seconds, the same unit updateBubble compares against, and the
     * bubble is hidden at once instead of waiting for the next bind.
     */
    protected void onCleanerClicked() {
        GlobalEventBus.getInstance().post(new QuickAppsLayout.QuickOptionsSelected(1));
        saveLastClickTime(getCurrentTimeSeconds());
        redBubble.setVisibility(View.INVISIBLE);
    }

    /**
     * The tag set in onBindViewHolder must be a String. Keys not listed here do nothing and are
     * not logged.
     */
    @Override
    public void onClick(View view) {
        // Get icon key
        String key = (String) view.getTag();

        // Perform action according to icon key
        switch (key) {
            case "clipboard":
                openClipboard();
                logIconClick(key);
                break;
            case "themes":
                // Marking happens before the launch so that the next bind shows the plain themes
                // drawable.
                QuickOptionsBar.markThemesIconClicked(context);

                Utils.launchMainActivity(context);
                logIconClick(key);
                break;
            case "pre_app":
                onPremiumAppClicked();
                logIconClick(key);
                break;
            case "gifs":
                openGifs();
                logIconClick(key);
                break;
            case "browser":
                openBrowser();
                logIconClick(key);
                break;
            case "cleaner":
                onCleanerClicked();
                logIconClick(key);
                break;
            case "remove_ads":
                openRemoveAds();
                logIconClick(key);
                break;
            case "boom_text":
                openBoomText();
                logIconClick(key);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                ImageView v = (ImageView) view;
                v.setImageAlpha(125);
                v.invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                ImageView v = (ImageView) view;
                v.setImageAlpha(255);
                v.invalidate();
                break;
            }
        }
        return false;
    }

    /**
     * Every icon click is logged with the key under "icon" and the fixed action "click_icon".
     */
    public void logIconClick(String key) {
        Bundle bundle = new Bundle();
        bundle.putString("icon", key);
        bundle.putString("action", "click_icon");
        logScreenAnalytics(bundle);
    }

    /**
     * Removal matches by equality with the PRE_APP constant. If it is absent, indexOf gives -1 and
     * nothing is removed, and any exception from the notify calls is ignored. With the icon at
     * index 2 of 5, the list drops to 4 items and RecyclerView is told item 2 was removed and that
     * items from 2 onward changed.
     */
    public void removePremiumIcon() {
        int index = icons.indexOf(QuickOptionsBar.QuickOptionsIcon.PRE_APP);
        icons.remove(QuickOptionsBar.QuickOptionsIcon.PRE_APP);

        try {
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, icons.size());
        } catch (Exception e) {}
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so an
     * updateBubble right after this sees the new time.
     */
    public void saveLastClickTime(long last_time) {
        getPrefs(context)
                .edit()
                .putLong("last_click", last_time)
                .apply();
    }

    /**
     * Looks up every layer once at creation; since all view types share one layout, each holder
     * has every field, and onBindViewHolder decides which ones are shown.
     */
    public static class QobViewHolder extends RecyclerView.ViewHolder {

        // Icon item layout
        public RelativeLayout rootLayout;

        // Icon item images
        public ImageView icon, greyCircle, previewPhoto, keyboardThemeIcon, framePhoto;

        public RelativeLayout frameLayout;

        public QobViewHolder(View v) {
            super(v);
            rootLayout = v.findViewById(R.id.root_layout);
            icon = v.findViewById(R.id.icon);
            greyCircle = v.findViewById(R.id.grey_circle);
            previewPhoto = v.findViewById(R.id.previewPhoto);
            frameLayout = v.findViewById(R.id.frameLayout);
            keyboardThemeIcon = v.findViewById(R.id.keyboardThemeIcon);
            framePhoto = v.findViewById(R.id.framePhoto);
        }
    }
}
