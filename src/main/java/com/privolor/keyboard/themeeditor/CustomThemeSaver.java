/*
 * Writes a custom theme to its directory on disk and reports completion through an RxJava
 * Observable. saveTheme builds a ThemeResourceFile and sets a preview from the bitmap for image
 * themes. It copies drawable resources as files, copies the movie only for video themes and
 * records every other resource in the file. It then serializes that file with Gson to
 * resources.json. The Observable runs this save when subscribed, then emits the title and
 * completes.
 */
package com.privolor.keyboard.themeeditor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privolor.keyboard.AppDiskManager;
import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.model.theme.BaseThemeResource;
import com.privolor.keyboard.model.theme.DrawableThemeResource;
import com.privolor.keyboard.model.theme.MovieRawThemeResource;
import com.privolor.keyboard.model.theme.ThemeResourceFile;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class CustomThemeSaver {

    /**
     * Runs the whole save on the subscribing thread, then emits the title once and completes. An
     * exception thrown by saveTheme reaches the subscriber as onError through Observable.create.
     */
    private static void saveThemeAndEmit(Context context, Theme theme, boolean containsVideo, Bitmap bitmap, String title, ObservableEmitter<String> emitter) {
        saveTheme(context, theme, containsVideo, bitmap, title);
        emitter.onNext(title);
        emitter.onComplete();
    }

    private static void saveTheme(Context context, Theme theme, boolean containsVideo, Bitmap bitmap, String title) {
        // copy the theme data and resources into the theme directory
        File themeDir = AppDiskManager.getThemeDir(context, "customThemes/", theme);
        // The directory is created along with any missing parents before resources are copied into
        // it.
        if (!themeDir.exists()) {
            themeDir.mkdirs();
        }
        // this goes into the resources json file
        ThemeResourceFile resourceFile = new ThemeResourceFile().init();
        resourceFile.shortName = theme.shortName;
        resourceFile.packageName = "CustomTheme_" + theme.shortName;
        // For image themes, the given bitmap becomes the 540 by 394 jpg preview. For video themes,
        // the bitmap is passed to the movie copy instead.
        if (!containsVideo) {
            Resources resources = theme.getContext().getResources();
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            theme.getRes().previewIcon.setDrawable(drawable);
            theme.getRes().previewIcon.setFileExtension("jpg");
            theme.getRes().previewIcon.setSize(new Pair(540, 394));
        }
        // Drawables are copied as files, and movies are copied only for video themes. Everything
        // else, including a movie resource when containsVideo is false, is written into the JSON
        // through addTo.
        for (BaseThemeResource item : theme.getRes().getAll()) {
            if (item instanceof DrawableThemeResource) {
                DrawableThemeResource drawableResource = (DrawableThemeResource) item;
                // A failed copy is only logged, and saving continues with the next resource.
                if (drawableResource.copyDrawable(themeDir)) {
                    Log.d("CustomThemeSaver", "copied " + drawableResource.resourceName);
                } else {
                    Log.d("CustomThemeSaver", "could not copy " + drawableResource.resourceName);
                }
            } else if (item instanceof MovieRawThemeResource && containsVideo) {
                MovieRawThemeResource movieResource = (MovieRawThemeResource) item;
                if (movieResource.copyMovieLocal(themeDir, context, bitmap)) {
                    Log.d("CustomThemeSaver", "copied " + movieResource.resourceName);
                }
            } else {
                item.addTo(resourceFile);
            }
        }

        // write the json
        File f = new File(themeDir, "resources.json");
        Gson gson = new GsonBuilder().create();
        Writer writer = null;
        try {
            // A write failure is logged and not rethrown, so the caller still receives the title.
            String jsonStr = gson.toJson(resourceFile);
            writer = new BufferedWriter(new FileWriter(f));
            writer.write(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CustomThemeSaver", "Couldn't write resources.json " + e.getMessage());
        } finally {
            // The writer is closed even after a failed write, and errors from close are ignored.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {/*ignore*/}

        }
    }

    /**
     * Nothing is saved until something subscribes, and each subscriber triggers a separate save.
     */
    public static Observable<String> saveThemeObservable(Context context, Theme theme, boolean containsVideo, Bitmap bitmap, String title) {
        Observable<String> observable =
                Observable.create(
                        (ObservableOnSubscribe<String>) emitter ->
                                saveThemeAndEmit(context, theme, containsVideo, bitmap, title, emitter));
        return observable;
    }
}
