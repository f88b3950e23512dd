package com.privolor.keyboard.giphy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson wrapper for the recent list stored in preferences.
 */
public class SavedGiphyHolder implements Serializable {
    public ArrayList<GiphyModel.GifElement> getGifs() {
        return a;
    }

    public void setGifs(ArrayList<GiphyModel.GifElement> gifs) {
        this.a = gifs;
    }

    // Gson stores this field under its name as the JSON key
    public ArrayList<GiphyModel.GifElement> a;
}
