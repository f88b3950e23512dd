/*
 * Keeps the user's ordered list of quick options, each wrapping an Option value, and stores it
 * with Gson as JSON under "order" in the "options_order" preferences. readOptions falls back to
 * the static defaults when nothing is saved or parsing throws; Gson yields null for the empty
 * default string. loadOptions copies the result into the shared cachedOptions list and returns it,
 * and saveOptions writes a list back, ignoring failures.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class QuickOption {

    public enum Option {
        Lockapp, Cleaner, Browser, WebSearch, Calendar, Contacts, Clipboard, Gifs, PremiumApps
    }

    /**
     * Shared mutable list returned by loadOptions; every caller holds this same instance, and each
     * load replaces its contents in place.
     */
    static List cachedOptions = new ArrayList();

    private Option option;

    static List savedOptions = new ArrayList();

    /**
     * Eight defaults in display order; PremiumApps is not among them.
     */
    final static List defaultOptions = new ArrayList();
    static {
        defaultOptions.add( new QuickOption( Option.Lockapp ) );
        defaultOptions.add( new QuickOption( Option.Cleaner ) );
        defaultOptions.add( new QuickOption( Option.Browser ) );
        defaultOptions.add( new QuickOption( Option.WebSearch ) );
        defaultOptions.add( new QuickOption( Option.Calendar ) );
        defaultOptions.add( new QuickOption( Option.Contacts ) );
        defaultOptions.add( new QuickOption( Option.Clipboard ) );
        defaultOptions.add( new QuickOption( Option.Gifs ) );
    }

    /**
     * Gson serializes this with option, since it includes non-transient instance fields.
     */
    protected boolean enabled = true;

    public QuickOption( Option opt ) {
        this.option = opt;
    }

    public static List loadOptions( Context context ) {
        cachedOptions.clear();
        cachedOptions.addAll( QuickOption.readOptions( context ) );
        return cachedOptions;
    }

    public static List readOptions( Context context ) {
        try {
            SharedPreferences preferences = context.getSharedPreferences( "options_order", Context.MODE_PRIVATE );
            String savedString = preferences.getString( "order", "" );
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            List loadedOptions = gson.fromJson( savedString, new TypeToken<List<QuickOption>>() {
            }.getType() );
            if ( loadedOptions != null ) {
                return loadedOptions;
            } else {
                // Returns the shared default list itself, not a copy; only loadOptions copies its
                // items.
                return defaultOptions;
            }
        } catch ( Exception ex ) {
            return QuickOption.defaultOptions;
        }
    }

    public static void saveOptions( Context context, List listToSave ) {
        try {
            SharedPreferences preferences = context.getSharedPreferences( "options_order", Context.MODE_PRIVATE );
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            String savedString = gson.toJson( listToSave );
            // apply commits to memory at once and writes to disk in the background.
            preferences.edit().putString( "order", savedString ).apply();
        } catch ( Exception ignored ) {
        }
    }

    public Option getOption() {
        return option;
    }
}
