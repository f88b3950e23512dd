/*
 * Keeps one process-wide custom theme under construction and edits it in place. getTheme creates
 * the theme on first use, and the background, animation, key shape and font setters all write into
 * its resource dictionary. Every setter goes through getTheme, which also records the latest
 * Context. saveCustomTheme reuses that stored Context and the current theme, so a call that goes
 * through getTheme must come before saving. Background and animation exclude each other, and a
 * change reaches the live keyboard only when a setter posts a CustomThemeReinitEvent on the global
 * bus.
 */
package com.privolor.keyboard.themeeditor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;

import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.model.theme.DrawableThemeResource;
import com.privolor.keyboard.model.theme.ThemeResourceDict;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.ui.CustomThemeReinitEvent;

import io.reactivex.Observable;

public class CustomThemeWrapper {

    /**
     * Hex color that applyDefaultTheme turns into a plain ColorDrawable for the keyboard
     * background.
     */
    String defaultColor = "#BEBDBC";

    private static CustomThemeWrapper instance;
    private Theme theme;
    Context context;
    /**
     * Initial background URI; setBackground replaces it, and choosing an animation sets it to
     * null.
     */
    Uri backgroundUri = Uri.parse("android.resource://com.privolor.keyboard/2131233466");
    Uri animationUri = null;




    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static CustomThemeWrapper getInstance() {
        if (instance == null) {
            instance = new CustomThemeWrapper();
        }
        return instance;
    }

    private Theme createTheme(Context context) {
        Theme theme = new Theme();
        long now = System.currentTimeMillis();
        // Both names come from the current time, so themes created in different milliseconds get
        // different names: with now = 42 the package name is CustomTheme_42 and the short name is
        // 42.
        theme.packageName = "CustomTheme_" + String.valueOf(now);
        theme.shortName = String.valueOf(now);
        theme.setOverrideMap(
                ThemeResourceDict.getGreenResources()
        );


        theme.load(context);
        theme.setContext(context);

        return theme;
    }

    /**
     * Builds a theme only when none exists, which happens on the first call or after resetTheme.
     * The stored context is replaced on every call, even when the theme already exists, and
     * saveCustomTheme later uses that context.
     */
    public Theme getTheme(Context context) {
        if (theme == null) {
            theme = createTheme(context);
        }
        this.context = context;
        return theme;
    }

    /**
     *  Sets currently active theme to null, so a different one can be created
     */
    public void resetTheme() {
        // The next getTheme call builds a new theme whose package name carries a new timestamp.
        theme = null;
    }

    protected void notifyThemeReinit() {
        GlobalEventBus.getBus().post(new CustomThemeReinitEvent(CustomThemeReinitEvent.Type.keyboardLayoutReset));
    }

    /**
     * Saves the custom theme.
     * @return observable of the save
     */
    public Observable<String> saveCustomTheme(boolean createPlaceholder, Bitmap placeholder) {
        // Uses the theme and context fields as getTheme last set them, so a prior getTheme call is
        // needed; the theme's own package name is passed as the save name.
        return CustomThemeSaver.saveThemeObservable(context, theme, createPlaceholder, placeholder, theme.packageName);
    }

    // bg

    public void setBackground(Context context, Uri uri) {
        // With a non-null URI, the image is decoded through the context stored in the theme when
        // it was built and saved as a jpg resource with a fixed 680 by 496 size, and then the
        // animation is cleared. setAnimation(context, null) does not call back here, so the mutual
        // calls end. A null URI only clears the recorded URI and leaves the current drawable in
        // place.
        backgroundUri = uri;
        Theme theme = getTheme(context);
        if (uri != null) {
            Drawable img = DrawableThemeResource.loadFromUri(theme.getContext(), backgroundUri);
            theme.getRes().keyboardBackground.setDrawable(img);
            theme.getRes().keyboardBackground.setFileExtension("jpg");
            theme.getRes().keyboardBackground.setSize(new Pair<>(680, 496));
            setAnimation(context, null);
        }
    }

    // anim

    public void setAnimation(Context context, Uri uri) {
        // The URI is stored both here and in the theme's anim resource. A non-null URI clears the
        // background URI through setBackground(null), which changes nothing else, so the earlier
        // background drawable stays in the theme.
        animationUri = uri;
        Theme theme = getTheme(context);
        theme.getRes().anim.uri = uri;
        if (uri != null) {
            setBackground(context, null);
        }
    }

    // keys

    public void setKeyBackground(Context context, int shapeRes, int colorRes, String normalColor, String pressedColor, boolean reinitKeyboard) {
        CustomThemeWrapper themeKeeper = this;
        Resources resources = context.getResources();
        // The shape is named by its resource entry name, and the bottom layer loads that name from
        // this app's package.
        String shapeResName = resources.getResourceEntryName(shapeRes);
        Theme theme = themeKeeper.getTheme(context);

        DrawableThemeResource bottomLayer = theme.getRes().keyBackgroundBottomLayer;
        // The layer name is first pointed at the chosen shape so that loadFrom picks it up, and
        // then set back to the layer's own dictionary key once loading is done.
        bottomLayer.overrideResourceName(new String[]{shapeResName, shapeResName});
        bottomLayer.loadFrom(resources, context.getPackageName());
        String bottomLayerKey = theme.getRes().getKey(theme.getRes().keyBackgroundBottomLayer);
        bottomLayer.overrideResourceName(new String[]{bottomLayerKey, bottomLayerKey});
        // A normal color that fails to parse is logged, and the previous bottom-layer color is
        // kept.
        try {
            theme.getRes().colorKeyBottomLayer.setValue(Color.parseColor(normalColor));
        } catch (IllegalArgumentException e) {
            FirebaseHelper.log("Invalid Color " + normalColor);
        }
        // Indices are stored one-based: if indexOfShape returns 2, the stored value is 3.
        theme.getRes().keyBackgroundShapeIndex.value = CustomKeyRender.indexOfShape(shapeRes) + 1;
        theme.getRes().keyBackgroundBorderIndex.value = CustomKeyRender.indexOfBorder(colorRes) + 1;


        //Check if it's none
        if (colorRes == 0) {
            //Empty the top layer
            try {
                theme.getRes().keyBackgroundTopLayer.setDrawable(null);
            } catch (Exception ignore) {
            }

        } else {
            // A nonzero colorRes is handled like the shape: the top layer is loaded from its entry
            // name, renamed to its key and colored with pressedColor.
            String colorResName = resources.getResourceEntryName(colorRes);

            DrawableThemeResource topLayer = theme.getRes().keyBackgroundTopLayer;
            topLayer.overrideResourceName(new String[]{colorResName, colorResName});
            topLayer.loadFrom(resources, context.getPackageName());
            String topLayerKey = theme.getRes().getKey(theme.getRes().keyBackgroundTopLayer);
            topLayer.overrideResourceName(new String[]{topLayerKey, topLayerKey});


            theme.getRes().colorKeyTopLayer.setValue(Color.parseColor(pressedColor));
        }

        // Runs after every layer, color and index change above, so it sees all of them.
        theme.initKeyBackground();

        // With false, no event is posted here and the keyboard is not told about the change.
        if (reinitKeyboard) {
            notifyThemeReinit();
        }
    }

    public void applyDefaultTheme(Context context) {
        // Resets to fixed defaults: no animation, the default font file in white, a flat
        // defaultColor background, and the second shape and border entries with a translucent
        // black (alpha 0x1A) normal color and a white pressed color. Neither inner call posts the
        // reinit event. The background drawable is set directly, so backgroundUri keeps its
        // previous value.
        setAnimation(context, null);
        Drawable img = new ColorDrawable(Color.parseColor(defaultColor));
        applyFontStyle(context, "Roboto-Regular.ttf", "#FFFFFF", false);
        getTheme(context).getRes().keyboardBackground.setDrawable(img);
        setKeyBackground(context, CustomKeyRender.shapeBackgrounds[1], CustomKeyRender.borderBackgrounds[1], "#1A000000", "#FFFFFF", false);
    }

    /**
     * Apply font -> use theme names
     *
     * @param font         font file name from assets/fonts
     * @param colorHex     color code
     * @param reinitKbd    true to trigger a keyboard theme reload
     */
    public void applyFontStyle(Context context, String font, String colorHex, boolean reinitKbd) {

        // font name
        Theme theme = this.getTheme(context);

        theme.getRes().themeFont.value = font;
        // Key text and popup text share one color. Color.parseColor throws
        // IllegalArgumentException on a malformed hex string, and by then themeFont has already
        // been changed.
        theme.getRes().keyFontColor.setValue(Color.parseColor(colorHex));
        theme.getRes().fontPopupTextColor.setValue(Color.parseColor(colorHex));
        // initPrefs runs before getPrefs; the flag is written, and then initPersistentSettings
        // reads the same prefs under the theme's package name.
        theme.initPrefs(context);
        // this should be set to false to load color from theme
        theme.getPrefs().edit().putBoolean("colors.setings.custom", false).apply();
        theme.getRes().initPersistentSettings(theme.getPrefs(), theme.packageName);

        // triggers keyboard theme reinit
        if (reinitKbd) {
            // Posts the same event as notifyThemeReinit.
            GlobalEventBus.getBus().post(new CustomThemeReinitEvent(CustomThemeReinitEvent.Type.keyboardLayoutReset));
        }

    }



}
