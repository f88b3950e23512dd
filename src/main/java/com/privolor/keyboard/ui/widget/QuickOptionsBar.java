/*
 * Shows a horizontal strip of quick-option icons in a centered RecyclerView fed by
 * QobRecyclerAdapter over the icons list. initViews, run from the constructor, starts the list
 * with the clipboard icon alone, attaches the adapter and starts CopyService. While the bar is
 * attached, a window-visible keyboard event logs an analytics event, asks the adapter to remove
 * its premium icon and refreshes the list 100 ms later. On visibility changes the current ad-free
 * state is compared with the remembered one, and the remove-ads icon is added or removed to match.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.ad.AdManager;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.ui.KeyboardEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class QuickOptionsBar extends RelativeLayout {
    /**
     * Given to the adapter in initViews; every edit here is followed by notifyDataSetChanged.
     */
    ArrayList icons;
    RecyclerView recycler;
    QobRecyclerAdapter adapter;
    HashMap cache = new HashMap();
    Context context;
    /**
     * Ad-free state from the last check; onVisibilityChanged acts only when the current state
     * differs.
     */
    private boolean adFree = false;

    /**
     * No equals override, so icons compare by identity; list lookups work only with these
     * constants, not new instances with the same key.
     */
    public static class QuickOptionsIcon {
        public String key;
        public static final QuickOptionsIcon CLEANER = new QuickOptionsIcon( "cleaner" );
        public static final QuickOptionsIcon REMOVE_ADS = new QuickOptionsIcon( "remove_ads" );
        public static final QuickOptionsIcon PRE_APP = new QuickOptionsIcon( "pre_app" );
        public static final QuickOptionsIcon BOOM_TEXT = new QuickOptionsIcon( "boom_text" );
        public static final QuickOptionsIcon GIFS = new QuickOptionsIcon( "gifs" );
        public static final QuickOptionsIcon BROWSER = new QuickOptionsIcon( "browser" );
        public static final QuickOptionsIcon CLIPBOARD = new QuickOptionsIcon( "clipboard" );
        public static final QuickOptionsIcon THEMES = new QuickOptionsIcon( "themes" );

        public QuickOptionsIcon( String key ) {
            this.key = key;
        }
    }

    public QuickOptionsBar( Context context, AttributeSet attrs ) {
        super( context, attrs );
        this.context = context;
        initViews();
    }

    /**
     * Inserts the remove-ads icon once, just before the cleaner when the cleaner sits past index
     * 0, otherwise at the end: [clipboard, cleaner] becomes [clipboard, remove_ads, cleaner],
     * while [cleaner, clipboard] becomes [cleaner, clipboard, remove_ads].
     */
    private void addRemoveAdsIcon() {
        try {
            if ( icons.contains( QuickOptionsIcon.REMOVE_ADS ) ) {
                return;
            }

            int indexToAdd = icons.size();
            if ( icons.indexOf( QuickOptionsIcon.CLEANER ) > 0 ) {
                indexToAdd = icons.indexOf( QuickOptionsIcon.CLEANER );
            }
            icons.add( indexToAdd, QuickOptionsIcon.REMOVE_ADS );
        } catch ( Exception e ) {
            FirebaseHelper.logException(e);
            Log.e( "QuickOptionsBar", "addRemoveAdsIcon", e );
        }
    }

    /**
     * Returns quietly before the adapter exists; otherwise asks it to drop its premium icon.
     */
    private void refreshAdapter() {
        if ( adapter == null ) {
            return;
        }

        adapter.removePremiumIcon();
    }

    /**
     * An unset preference counts as enabled.
     */
    protected static boolean isEnabled( Context context ) {
        boolean ret = PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( "quick_menu_on", true );
        Log.d( "QuickOptionsBar", "isEnabled " + ret );

        return ret;
    }

    public static boolean isThemesIconClicked( Context context ) {
        return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( "key_pref_themes_icon_clicked", false );
    }

    /**
     * Sets the flag to true; nothing in this class sets it back.
     */
    public static void markThemesIconClicked( Context context ) {
        PreferenceManager.getDefaultSharedPreferences( context ).edit().putBoolean( "key_pref_themes_icon_clicked", true ).apply();
    }

    public void logKeyboardShown() {
        Bundle params = new Bundle();
        AnalyticsEvent.sendEventWithParams( "keyboard_shown", params );
    }

    protected void initViews() {
        // Clearing first makes a repeated call rebuild rather than stack a second recycler.
        removeAllViews();
        // The remove-ads icon is not added here; it appears only when onVisibilityChanged later
        // sees this state flip to false.
        adFree = AdManager.getInstance().isAdFree( getContext() );
        icons = new ArrayList();

        icons.add( QuickOptionsIcon.CLIPBOARD );

        recycler = new RecyclerView( getContext() );
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        lp.addRule( CENTER_IN_PARENT );
        recycler.setLayoutParams( lp );
        LinearLayoutManager llm = new LinearLayoutManager( getContext(), LinearLayoutManager.HORIZONTAL, false );
        recycler.setLayoutManager( llm );
        adapter = new QobRecyclerAdapter( icons, getContext() );
        addView( recycler );
        recycler.setAdapter( adapter );

        Context context = getContext();
        Intent intent = new Intent( context, CopyService.class );
        // Compatibility for < Android 8.0
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            FirebaseHelper.log( "QuickOptionsBar", "setIcons - startForegroundService" );
            // On Android 8.0 and later a service started this way must call startForeground
            // shortly after starting.
            context.startForegroundService( intent );

        } else {
            context.startService( intent );
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GlobalEventBus.register( this );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister( this );
    }

    @Subscribe
    public void onKeyboardEvent( KeyboardEvent event ) {
        Log.d( "QuickOptionsBar", "keyboard event" + event.action );
        if ( "window.visible".equals( event.action ) ) {
            logKeyboardShown();
            refreshAdapter();

            // Runs the refresh 100 ms later on the recycler's message queue; an exception there is
            // logged, not rethrown.
            recycler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.notifyDataSetChanged();
                    } catch ( Exception e ) {
                        FirebaseHelper.logException(e);
                    }
                }
            }, 100 );
        }
    }

    @Override
    protected void onVisibilityChanged( View changedView, int visibility ) {
        super.onVisibilityChanged( changedView, visibility );

        try {
            // Guards calls that arrive before initViews has built the list.
            if ( icons == null ) {
                return;
            }

            boolean isAdFree = AdManager.getInstance().isAdFree( getContext() );
            Log.d( "QuickOptionsBar", "onVisibilityChanged - isAdFree " + isAdFree );
            if ( adFree != isAdFree ) {
                Log.d( "QuickOptionsBar", "onVisibilityChanged - we have a change" );
                if ( isAdFree ) {
                    icons.remove( QuickOptionsIcon.REMOVE_ADS );
                } else {
                    addRemoveAdsIcon();
                }
                adFree = isAdFree;
                // Reports the whole data set as changed rather than the single changed item, so
                // the adapter rebinds from its list.
                adapter.notifyDataSetChanged();
            }
        } catch ( Exception err ) {
            Log.e( "QuickOptionsBar", "onVisibilityChanged", err );
        }
    }
}
