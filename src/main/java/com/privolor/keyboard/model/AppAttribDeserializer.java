package com.privolor.keyboard.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.privolor.livewallpaper.data.AppAttrib;

import java.lang.reflect.Type;

/**
 * Fills in packageName after plain Gson parsing. A fresh Gson is used so this deserializer is not
 * called recursively.
 */
public class AppAttribDeserializer implements JsonDeserializer<AppAttrib> {
    private final Gson gson = new Gson();

    @Override
    public AppAttrib deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AppAttrib obj = gson.fromJson(json, AppAttrib.class);
        // No lw_type means a keyboard theme. A shortname that already contains a dot is taken as a
        // full package name, so "a.b" stays "a.b", while "neon" becomes
        // "com.privolor.keyboard.theme.neon".
        if (TextUtils.isEmpty(obj.lw_type)) {
            if (obj.shortname.contains(".")) {
                obj.packageName = obj.shortname;
            }else{
                obj.packageName = "com.privolor.keyboard.theme." + obj.shortname;
            }
            // An explicit wallpaper packageName from the JSON is kept; only a missing or empty one
            // is built from the shortname.
            if (obj.wallpaper != null && TextUtils.isEmpty(obj.wallpaper.packageName)) {
                obj.wallpaper.packageName = "com.privolor.livewallpaper." + obj.wallpaper.shortname;
            }
        } else {
            // Any non-empty lw_type marks a live wallpaper and always overrides the package name.
            // shortname must be non-null on both paths.
            obj.packageName = "com.privolor.livewallpaper." + obj.shortname;
        }
        return obj;
    }
}
