/*
 * Builds a pressed/checked selector from two child drawable resources, normal and pressed. The
 * selector itself carries the normal name and id, while the children hold the decoded images. Each
 * load path fills the children first and then combines them; when either child is missing, the
 * selector uses its alternate resource instead.
 */
package com.privolor.keyboard.model.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class DrawableSelectorThemeResource extends DrawableThemeResource {
    private static final String TAG = "DrawableThemeResource";
    private DrawableThemeResource drawableResourceNormal;
    private DrawableThemeResource drawableResourcePressed;

    public DrawableSelectorThemeResource(String drawableNameNormal, String drawableNamePressed) {
        // The normal name is also this object's own name, and copy relies on that when it uses the
        // inherited resourceId for the normal image.
        super(drawableNameNormal);
        drawableResourceNormal = new DrawableThemeResource(drawableNameNormal);
        drawableResourcePressed = new DrawableThemeResource(drawableNamePressed);
    }

    private Drawable getSelectorDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable d = new StateListDrawable();
        // StateListDrawable picks the first state set that matches, so the empty set, which
        // matches everything, has to stay last.
        d.addState(new int[]{android.R.attr.state_pressed}, pressed);
        d.addState(new int[]{android.R.attr.state_checked}, pressed);
        d.addState(new int[]{}, normal);
        return d;
    }

    @Override
    public void applyResourceId(HashMap<String, Integer> index) {
        // Updates this object's id and its alternate chain, then each child's id from the same
        // map.
        super.applyResourceId(index);
        drawableResourcePressed.applyResourceId(index);
        drawableResourceNormal.applyResourceId(index);
    }

    @Override
    public boolean copy(Resources res, File toDir) {
        boolean normalOK = copy(res, toDir, drawableResourceNormal.drawable(), resourceId, resourceName);
        boolean pressedOK = copy(res, toDir, drawableResourcePressed.drawable(), drawableResourcePressed.resourceId, drawableResourcePressed.resourceName);
        return normalOK && pressedOK;
    }

    public void generateSelector() {
        Log.d(TAG, "generateSelector normal " + drawableResourceNormal.drawable + " pressed " + drawableResourcePressed.drawable);

        // The drawable is replaced only when both children decoded; otherwise any drawable set
        // earlier stays.
        if (drawableResourceNormal.drawable != null && drawableResourcePressed.drawable != null) {
            drawable = getSelectorDrawable(drawableResourceNormal.drawable, drawableResourcePressed.drawable);
        }

        if (drawable == null && alternateResource != null) {
            // A selector alternate has to build its own selector before its drawable can be used.
            if (alternateResource instanceof DrawableSelectorThemeResource) {
                ((DrawableSelectorThemeResource) alternateResource).generateSelector();
                drawable = alternateResource.drawable;
            } else {
                if (alternateResource.drawable != null) {
                    drawable = alternateResource.drawable;
                }
            }
        }
    }

    // try the alternate themeResource first, then build a selector from the normal and pressed drawables
    @Override
    public Drawable loadFrom(Resources res, String packageName) {
        if (alternateResource != null) {
            Drawable drw = alternateResource.loadFrom(res, packageName);
            if (drw != null) {
                setDrawable(drw);
                Log.d(TAG, "loadFrom setting Alternate " + resourceName);
                return drawable();
            }
        }

        // try loading normal and pressed:
        Drawable normal = drawableResourceNormal.loadFrom(res, packageName);
        Drawable pressed = drawableResourcePressed.loadFrom(res, packageName);

        // Without both images the drawable is left unchanged, and drawable() may then hand out the
        // alternate's image.
        if (normal != null && pressed != null)
            setDrawable(getSelectorDrawable(normal, pressed));
        return drawable();
    }

    @Override
    public String getResourceType() {
        return "drawable";
    }

    @Override
    public void overrideResourceName(String... name) {
        // Exactly two names are needed: the first renames this selector and the normal child, the
        // second renames the pressed child, and each rename clears the cached id.
        super.overrideResourceName(name[0]);
        if (name.length != 2)
            throw new RuntimeException("need 2 resources here ");
        drawableResourceNormal.overrideResourceName(name[0]);
        drawableResourcePressed.overrideResourceName(name[1]);
    }

    @Override
    public void release() {
        // Releases this drawable and its alternate chain, then both children.
        super.release();
        drawableResourceNormal.release();
        drawableResourcePressed.release();
    }

    /*
     * @return true if successfully loaded both normal & pressed
     */
    @Override
    public boolean loadFrom(HashMap<String, File> index, Context context, boolean loadNinePatch) {
        boolean normalOK = drawableResourceNormal.loadFrom(index, context, loadNinePatch);
        boolean pressedOK = drawableResourcePressed.loadFrom(index, context, loadNinePatch);
        Log.d(TAG, "loadNormal " + normalOK + " loadPressed " + pressedOK);
        boolean allOK = normalOK && pressedOK;

        // The selector is built, or the alternate used, even when a child failed, so the return
        // value only reports whether both names were found.
        generateSelector();
        return allOK;
    }
}
