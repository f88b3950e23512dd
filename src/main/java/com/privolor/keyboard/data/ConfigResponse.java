/*
 * Gson fills the fields from the asset by their serialized names. load never returns null, so
 * callers check isEmpty or the has methods rather than null.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.privolor.livewallpaper.data.AppAttrib;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The app config that ships in the assets (app_config.json): the premium app to promote and the
 * live wallpaper and keyboard paired with this app. A missing or unreadable file loads as an empty
 * config.
 */
public class ConfigResponse {

    static final String FILE_NAME = "app_config.json";

    public static class PremiumApp {
        private String title;
        private String url;
        private String preview;
        /**
         * Maps the JSON key preview_video onto the camel-case field.
         */
        @SerializedName("preview_video")
        private String previewVideo;

        public String getTitle() { return title; }
        public String getUrl() { return url; }
        public String getPreview() { return preview; }
        public String getPreviewVideo() { return previewVideo; }
    }

    @SerializedName("premium_app")
    private PremiumApp premiumApp;

    @SerializedName("paired_lw")
    public AppAttrib pairedLW;

    @SerializedName("paired_keyboard")
    private AppAttrib pairedKeyboard;

    /**
     * Gson returns null for an empty file, which also falls back to a new empty config; a missing
     * asset or bad JSON is logged and handled the same way. The reader is closed in every case.
     */
    public static ConfigResponse load(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILE_NAME), StandardCharsets.UTF_8)) {
            ConfigResponse config = new Gson().fromJson(reader, ConfigResponse.class);
            if (config != null) {
                return config;
            }
        } catch (Exception e) {
            Log.w("ConfigResponse", "load " + FILE_NAME, e);
        }
        return new ConfigResponse();
    }

    public PremiumApp getPremiumApp() {
        return premiumApp;
    }

    public boolean hasPairedLW() {
        return pairedLW != null;
    }

    public boolean hasPairedKeyboard() {
        return pairedKeyboard != null;
    }

    /**
     * The paired keyboard's preview video.
     */
    public String getPreviewVideo() {
        // Null when no keyboard is paired; otherwise the paired keyboard's field is returned as it
        // is.
        return pairedKeyboard != null ? pairedKeyboard.preview_video : null;
    }

    public boolean isEmpty() {
        // True for the fallback config that load returns, since none of its fields was filled.
        return premiumApp == null && pairedLW == null && pairedKeyboard == null;
    }
}
