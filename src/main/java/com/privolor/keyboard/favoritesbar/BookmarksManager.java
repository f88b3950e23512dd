/*
 * Keeps the favorites bar's bookmark list as JSON in the default shared preferences under the key
 * "saved_bookmarks", through a singleton. loadBookmarks returns the stored list. When nothing is
 * stored, it returns a fresh list of four built-in entries instead. saveBookmarks wraps the list
 * in SavedBookmarksHolder and writes it, so the stored JSON is an object with the list under the
 * key "a". Built-in entries come from PredefinedBookmark.
 */
package com.privolor.keyboard.favoritesbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import live.wallpaper.widgets3d.R;

public class BookmarksManager {

    private static BookmarksManager instance;

    private BookmarksManager() {
    }

    /**
     * The instance is created on the first call and the same one is returned after that.
     */
    public static BookmarksManager getInstance() {
        if (instance == null) {
            instance = new BookmarksManager();
        }
        return instance;
    }

    /**
     * A new list is built on every call, so callers can change it without affecting later calls.
     * The order of the adds is the order of the tiles in the grid.
     */
    public ArrayList getPredefinedBookmarks() {
        ArrayList<SavedItem> predefinedBookmarks = new ArrayList<>();

        predefinedBookmarks.add(PredefinedBookmark.YOUTUBE.toSavedItem());
        predefinedBookmarks.add(PredefinedBookmark.GOOGLE.toSavedItem());
        predefinedBookmarks.add(PredefinedBookmark.YAHOO.toSavedItem());
        predefinedBookmarks.add(PredefinedBookmark.AMAZON.toSavedItem());

        return predefinedBookmarks;
    }

    public ArrayList loadBookmarks(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String savedBookmarks = sharedPreferences.getString("saved_bookmarks", "");
        // The empty default means the key was never written. The built-in entries are returned but
        // not saved, so they are stored only after something calls saveBookmarks.
        if (savedBookmarks.equals("")) {
            return getPredefinedBookmarks();
        }
        Gson gson = new Gson();
        // Gson fills the list with SavedItem objects, since the holder declares a list of
        // SavedItem.
        SavedBookmarksHolder holder = gson.fromJson(savedBookmarks, SavedBookmarksHolder.class);
        // If the stored JSON has no "a" key, Gson leaves the field unset and null comes back.
        return holder.getBookmarks();
    }

    /**
     * The whole stored list is replaced on every call. apply updates the in-memory preferences at
     * once and writes to disk in the background, so a loadBookmarks right after sees the new list.
     */
    public void saveBookmarks(ArrayList items, Context context) {
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        SavedBookmarksHolder bookmarksHolder = new SavedBookmarksHolder();
        bookmarksHolder.setBookmarks(items);
        String json = gson.toJson(bookmarksHolder);
        editor.putString("saved_bookmarks", json);
        editor.apply();
    }

    /**
     * Built-in bookmarks, each with a display title, a link and a drawable resource id.
     */
    enum PredefinedBookmark {
        YOUTUBE("Youtube", "http://www.youtube.com", R.drawable.youtube),
        GOOGLE("Google", "http://www.google.com", R.drawable.google),
        YAHOO("Yahoo", "http://www.yahoo.com", R.drawable.yahoo),
        AMAZON("Amazon", "http://www.amazon.com", R.drawable.amazon);

        public String title;
        public String link;
        public int iconDrawableId;

        PredefinedBookmark(String title, String link, int iconDrawableId) {
            this.title = title;
            this.link = link;
            this.iconDrawableId = iconDrawableId;
        }

        /**
         * The title becomes the domain, the link becomes the url and the first character of the
         * title becomes the initial. For example, a title "Abc" gives the initial "A". All four
         * titles are non-empty, so substring(0, 1) is in range.
         */
        SavedItem toSavedItem() {
            SavedItem savedItem = new SavedItem();
            savedItem.setDomain(title);
            savedItem.setUrl(link);
            savedItem.initial = title.substring(0, 1);
            return savedItem;
        }
    }

    /**
     * This is the wrapper that Gson reads and writes. Its annotated field decides the JSON key.
     */
    public class SavedBookmarksHolder implements Serializable {
        public ArrayList getBookmarks() {
            return bookmarks;
        }

        public void setBookmarks(ArrayList bookmarks) {
            this.bookmarks = bookmarks;
        }

        // JSON key of the stored bookmark list
        @SerializedName("a")
        public ArrayList<SavedItem> bookmarks;
    }
}
