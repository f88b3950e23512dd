/*
 * Inserts a chosen GIF into the current text field and records it in a recent list. With the
 * static downloadEnabled flag off, share hands the remote URL to LatinIME. With the flag on, it
 * downloads the bytes, writes them to a file under the app's external data directory and commits a
 * FileProvider content URI for that file. After the commit call, both paths log an analytics event
 * and call saveToRecent. saveToRecent keeps a deduplicated, newest-first list as Gson JSON in the
 * default SharedPreferences.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.privolor.keyboard.http.VolleyManager;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.ui.widget.QobRecyclerAdapter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GiphyShare {
    /**
     * Static, so changing it switches the path for every GiphyShare at once; it is false by
     * default, so the URL path runs unless something sets it.
     */
    public static boolean downloadEnabled=false;
    /**
     * Size at which saveToRecent trims the last entry.
     */
    public static int maxRecentCount=20;
    Context context;

    public GiphyShare(Context context) {
        this.context = context;
    }

    public void share(final String url, final GiphyModel.GifElement element) {
        if (GiphyShare.downloadEnabled) {
            VolleyManager.requestBytes(url, context, new Response.Listener<byte[]>() {
                 @Override
                 public void onResponse(final byte[] body) {
                     // A null body ends silently: nothing is committed or saved.
                     if (body != null)
                         try {
                             // Only the URL's text from its last dot is kept, so a URL ending in
                             // "/200w_d.gif" gives "giphy.gif", and every download with the same
                             // extension reuses one file name.
                             String fileName = "giphy" + url.substring(url.lastIndexOf('.'), url.length());
                             Log.d("GiphyShare", "filename " + fileName);

                             try {
                                 InputStream in = new ByteArrayInputStream(body);
                                 File root = Environment.getExternalStorageDirectory();
                                 File dir = new File(root.getAbsolutePath() + "/Android/data/live.wallpaper.widgets3d/files/");
                                 if (!dir.exists())
                                     dir.mkdirs();
                                 File file = new File(dir, fileName);
                                 // An existing file of that name is deleted and recreated, so each
                                 // download replaces the previous one's content.
                                 if (file.exists())
                                     file.delete();
                                 file.createNewFile();

                                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

                                 byte[] buf = new byte[1024];
                                 int len = 0;
                                 while ((len = in.read(buf)) != -1) {
                                     bos.write(buf, 0, len);
                                 }
                                 bos.flush();
                                 bos.close();
                                 in.close();
                                 String uri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/live.wallpaper.widgets3d/files/" + fileName;
                                 // The URI is built from the same path as the file written above;
                                 // the authority string has to match the FileProvider the app
                                 // declares.
                                 Uri contentUri = FileProvider.getUriForFile(context, "live.wallpaper.widgets3d.fileprovider", new File(uri));

                                 Log.d("GiphyShare", "contentUri  " + contentUri);
                                 LatinIME.instance.commitGifContent( contentUri);
                                 notifyGifInserted();
                                 saveToRecent(url, element);
                             } catch (IOException w) {
                                 Log.d("GiphyShare", "UNABLE TO WRITE FILE" + w.getMessage());
                             }
                         } catch (Exception w) {
                             Log.d("GiphyShare", "UNABLE TO DOWNLOAD FILE" + w.getMessage());
                         }
                 }
             }, new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(final VolleyError error) {
                     Log.d("GiphyShare", "UNABLE TO DOWNLOAD FILE. ERROR:: " + error.getMessage());
                 }
             });
         } else {
             // Without the download step, the image's remote URL is what gets inserted.
             LatinIME.instance.commitGifUrl(url);
             notifyGifInserted();
             saveToRecent(url, element);
         }
    }


    /**
     * Two items count as the same when their fixed-width downsampled URLs are equal; no other
     * fields are compared.
     */
    protected boolean containsGif(ArrayList<GiphyModel.GifElement> results, GiphyModel.GifElement element) {
        for(int p=0;p<results.size();++p)
        {
            String gift1=results.get(p).getImages().getFixedWidthDownsampled().getUrl();
            String gift2=element.getImages().getFixedWidthDownsampled().getUrl();

            if (gift1.equals(gift2))
                return true;
        }
        return false;
    }

    /**
     * Reads, edits and rewrites the whole list under one preference key. Any exception, such as
     * stored JSON that no longer parses, is logged and nothing is written.
     */
    protected void saveToRecent(String string, GiphyModel.GifElement element) {
        try {
            Gson gson = new Gson();
            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SavedGiphyHolder results;
            SharedPreferences.Editor prefsEditor = myPrefs.edit();
            String previousResultString = myPrefs.getString("recent_gifs_and_stickers", "");
            if (!previousResultString.equals("")) {
                results = gson.fromJson(previousResultString, SavedGiphyHolder.class);
                ArrayList<GiphyModel.GifElement> resultList = results.getGifs();
                // A repeat is neither added again nor moved to the front, but the trim below still
                // runs. With the cap of 20, 19 stored items plus a new one make 20, which meets
                // the cap, so the last is removed and 19 are saved.
                if (!containsGif(resultList,element))
                    resultList.add(0, element);
                if (resultList.size() >= maxRecentCount)
                    resultList.remove(resultList.size() - 1); // drop the oldest entry
                results.setGifs(resultList);
                prefsEditor.putString("recent_gifs_and_stickers", gson.toJson(results));
            } else {
                ArrayList<GiphyModel.GifElement> resultList = new ArrayList<>();
                results = new SavedGiphyHolder();
                resultList.add(0, element);
                results.setGifs(resultList);
                prefsEditor.putString("recent_gifs_and_stickers", gson.toJson(results));
            }
            // commit writes synchronously on the calling thread.
            prefsEditor.commit();
        }catch(Exception w)
        {
            Log.d("GiphyShare",w.getMessage());
         }
    }

    /**
     * Both share paths call this just before saveToRecent, so each insert logs one event.
     */
    public void notifyGifInserted() {
        Bundle b= new Bundle();
        b.putString("icon", "gifs");
        b.putString("action", "gif_insert");
        QobRecyclerAdapter.logScreenAnalytics(b);
    }
}
