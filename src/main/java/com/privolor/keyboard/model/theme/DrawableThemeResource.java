/*
 * Loads one theme image and keeps it as a Drawable, taken from app resources by name, from a
 * content Uri, or from a name-to-file map of PNG and nine-patch files, and can write it back out
 * to a directory. An optional alternate resource forms a fallback chain: resource loading and id
 * assignment try or update the alternate, file loading falls through to it when the name is
 * absent, and drawable() returns the alternate's image when this one is empty. Decoded images
 * replace the drawable field only on success, so a failed load leaves the previous image, and
 * release() drops the images along the chain.
 */
package com.privolor.keyboard.model.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.privolor.keyboard.theme.utils.Utils;
import com.privolor.keyboard.utils.NinePatchChunk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DrawableThemeResource extends BaseThemeResource {
    private static final String TAG = "DrawableThemeResource";
    /**
     * Receives the padding of the last decoded file; it is reset before each read so values from
     * an earlier image never carry over.
     */
    Rect mPositionTextNinePatch = new Rect();
    protected DrawableThemeResource alternateResource;
    protected Drawable drawable;
    /**
     * Chooses the output format for copyDrawable; setFileExtension accepts only png, 9.png and
     * jpg.
     */
    protected String fileExtension = "png";
    /**
     * Target size passed to the bitmap rendering in copyDrawable; null is passed on as it is.
     */
    protected Pair<Integer, Integer> size = null;

    public DrawableThemeResource(String drawableName) {
        super(drawableName);
    }

    public DrawableThemeResource setAlternate(DrawableThemeResource alternateResource) {
        this.alternateResource = alternateResource;
        return this;
    }

    @Override
    public String getResourceType() {
        return "drawable";
    }

    @Override
    public void applyResourceId(HashMap<String, Integer> index) {
        // Besides this object's id, the ids of the whole alternate chain are updated from the same
        // map.
        if (index.containsKey(resourceName))
            resourceId = index.get(resourceName);
        if (alternateResource != null) alternateResource.applyResourceId(index);
    }

    @Override
    public boolean applyValue(HashMap<String, BaseThemeResource> index) {
        // Drawables have no copyable value, so a same-named entry is never applied.
        return false;
    }

    public Drawable loadFrom(Resources res, String packageName) {
        // try alternate first
        if (alternateResource != null) {
            Drawable drw = alternateResource.loadFrom(res, packageName);
            if (drw != null) {
                setDrawable(drw);
                return drawable();
            }
        }

        try {
            // readResourceId gives 0 for an unknown name and getDrawable then throws
            // NotFoundException, which is swallowed so the previous drawable stays.
            setDrawable(res.getDrawable(readResourceId(res, packageName)));
        } catch (Resources.NotFoundException e) {
        }
        // Returns the field rather than drawable(), so this last step does not fall back to the
        // alternate.
        return drawable;
    }

    public static Drawable loadFromUri(Context context, Uri imageUri) {
        Drawable bitmapDrawable;
        try {
            final InputStream is = context.getContentResolver().openInputStream(imageUri);
            bitmapDrawable = Drawable.createFromStream(is, imageUri.toString());
        } catch (Exception ex) {
            // A missing Uri is rethrown as a runtime error; every other failure shows a toast and
            // returns a solid placeholder color.
            if (ex instanceof FileNotFoundException) {
                throw new RuntimeException("can't find uri " + imageUri);
            }
            Toast.makeText(context, "Error loading from uri ", Toast.LENGTH_SHORT).show();
            return new ColorDrawable(Color.parseColor("#FF69B4")); // Hot pink
        }
        return bitmapDrawable;
    }

    // loads a 9patch
    private void loadNinePatchFrom(Context context, File file) {
        Bitmap bitmap;
        Drawable drawable;
        FileInputStream fis;

        BitmapFactory.Options loadOptions = new BitmapFactory.Options();
        DisplayMetrics outMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // Treating the file as hdpi (240 dpi) makes the decoder scale it to the device density, so
        // a 100 px wide image becomes 200 px on a 480 dpi screen.
        loadOptions.inTargetDensity = outMetrics.densityDpi;
        loadOptions.inScreenDensity = outMetrics.densityDpi;
        loadOptions.inDensity = DisplayMetrics.DENSITY_HIGH;

        try {
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, loadOptions);
            fis.close();
            // A file that cannot be decoded leaves the current drawable untouched.
            if (bitmap == null) return;

            // The chunk is present only when the decoded PNG carries nine-patch chunk data;
            // otherwise the else branch wraps it as a plain bitmap.
            byte[] np1 = bitmap.getNinePatchChunk();

            if (NinePatch.isNinePatchChunk(np1)) {
                NinePatchChunk chunk1 = NinePatchChunk.deserialize(np1);
                // A chunk that cannot be deserialized gives zero padding.
                Rect padding = chunk1 != null ? chunk1.padding : new Rect();

                // scale the chunk padding by 5/4
                padding.left = (int) (padding.left * (5f / 4f) + 0.5f);
                // Values are rounded to nearest: a padding of 6 becomes (int)(6 × 1.25 + 0.5) = 8,
                // and 5 becomes (int)(6.75) = 6.
                padding.top = (int) (padding.top * (5f / 4f) + 0.5f);
                padding.right = (int) (padding.right * (5f / 4f) + 0.5f);
                padding.bottom = (int) (padding.bottom * (5f / 4f) + 0.5f);

                drawable = new NinePatchDrawable(bitmap, np1, padding, null);
                ((NinePatchDrawable) drawable).setTargetDensity(outMetrics.densityDpi);
                if (DEBUG)
                    Log.d(TAG, "load() ninepatch " + resourceName + " has padding l " + padding.left + " t " + padding.top + " r " + padding.right + " b " + padding.bottom);
            } else {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
                if (DEBUG)
                    Log.e(TAG, "load() ninepatch " + resourceName + " no ninepatch chunk found, made bitmap drawable ");
            }

            // nuke old padding
            mPositionTextNinePatch.set(0, 0, 0, 0);
            // getPadding copies the drawable's padding into the shared rect.
            drawable.getPadding(mPositionTextNinePatch);
            if (DEBUG) {
                Log.d(TAG, "load() 9patch " + resourceName + " drawable " + drawable + " padding  l " + mPositionTextNinePatch.left + " t " + mPositionTextNinePatch.top + " r " + mPositionTextNinePatch.right + " b " + mPositionTextNinePatch.bottom);
                Log.d(TAG, "load() 9patch " + resourceName + " w " + (drawable.getIntrinsicWidth()) + " h " + (drawable.getIntrinsicHeight()));
            }

            // The field is assigned only after a successful decode; an IOException leaves the
            // previous image.
            this.drawable = drawable;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadPNGFrom(Context context, File file) {
        Bitmap bitmap;
        Drawable drawable;
        FileInputStream fis;

        BitmapFactory.Options loadOptions = new BitmapFactory.Options();
        DisplayMetrics outMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // Same hdpi density scaling as the nine-patch path.
        loadOptions.inTargetDensity = outMetrics.densityDpi;
        loadOptions.inScreenDensity = outMetrics.densityDpi;
        loadOptions.inDensity = DisplayMetrics.DENSITY_HIGH;

        try {
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, loadOptions);
            fis.close();

            drawable = new BitmapDrawable(context.getResources(), bitmap);

            // nuke old padding
            mPositionTextNinePatch.set(0, 0, 0, 0);
            drawable.getPadding(mPositionTextNinePatch);

            if (DEBUG)
                Log.d(TAG, "load() bitmap " + resourceName + " drawable " + drawable + " padding  l " + mPositionTextNinePatch.left + " t " + mPositionTextNinePatch.top + " r " + mPositionTextNinePatch.right + " b " + mPositionTextNinePatch.bottom);

            this.drawable = drawable;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean loadFrom(HashMap<String, File> index, Context context, boolean loadNinePatch) {
        if (DEBUG)
            Log.d(TAG, "loadFrom START " + resourceName + (loadNinePatch ? " ninePatch " : " png"));
        // Files are looked up by the bare resource name.
        if (index.containsKey(resourceName)) {
            File file = index.get(resourceName);
            if (loadNinePatch)
                loadNinePatchFrom(context, file);
            else
                loadPNGFrom(context, file);
            // true means the name was found, not that decoding worked; a null bitmap or an IO
            // error still returns true.
            return true;
        }

        if (DEBUG) Log.d(TAG, "loadFrom END " + resourceName + " not " + (loadNinePatch ? " ninePatch " : "png"));

        if (alternateResource != null)
            return alternateResource.loadFrom(index, context, loadNinePatch);

        return false;
    }

    // copies loaded drawable to file
    public boolean copyDrawable(File toDir) {
        // Renders the current drawable into a bitmap through the helper, using the configured
        // size.
        Bitmap low = Utils.drawableToBitmap(drawable, size);

        // A nine-patch forces the 9.png extension, and the field keeps it for later calls.
        if (drawable instanceof NinePatchDrawable) fileExtension = "9.png";

        String fileName = toDir.getAbsolutePath() + "/" + resourceName + "." + fileExtension;

        // png and 9.png are both written as PNG; a null bitmap skips writing but the method still
        // returns true.
        if ("png".equals(fileExtension) || "9.png".equals(fileExtension)) {
            File fileLow = new File(fileName);
            if (low != null)
                Utils.saveBitmapAsPng(low, fileLow);
        } else if ("jpg".equals(fileExtension)) {
            File fileLow = new File(fileName);

            if (low != null)
                Utils.saveBitmapAsJpeg(low, fileLow);
        }

        return true;
    }

    public Drawable drawable() {
        if (drawable != null) {
            if (DEBUG) Log.d(TAG, "returning drawable for " + resourceName);
            return drawable;
        } else if (alternateResource != null && alternateResource.drawable != null) {
            if (DEBUG) Log.d(TAG, "returning alternate for " + resourceName);
            return alternateResource.drawable;
        }
        return null;
    }

    // copies the raw resource of the loaded drawable to a file
    public boolean copy(Resources res, File toDir) {
        // Copies the original resource bytes by id, unlike copyDrawable, which re-encodes the
        // drawable.
        return copy(res, toDir, drawable, resourceId, resourceName);
    }

    protected boolean copy(File toDir, Drawable drawable, int resourceId, String resourceNamePlain) {
        String suffix = ".png";
        if (drawable instanceof NinePatchDrawable)
            suffix = ".9.png";

        String resourceName = resourceNamePlain + suffix;
        File toFile = new File(toDir, resourceName);

        Exception e = Utils.copyStreamToFile(null, toFile);
        if (e != null) {
            if (DEBUG) Log.e(TAG, "couldn't copy to " + toFile.getAbsolutePath());
            return false;
        }
        return true;
    }

    protected boolean copy(Resources res, File toDir, Drawable drawable, int resourceId, String resourceNamePlain) {
        // suffix support
        String suffix = ".png";
        // The suffix follows the drawable type so a nine-patch keeps its .9.png name.
        if (drawable instanceof NinePatchDrawable)
            suffix = ".9.png";

        String resourceName = resourceNamePlain + suffix;
        InputStream is;

        // openRawResource throws for an id of 0 or a missing resource, and that case is reported
        // as false.
        try {
            is = res.openRawResource(resourceId);
        } catch (Exception ex) {
            if (DEBUG) Log.e(TAG, "resource " + resourceNamePlain + " has no id ");
            return false;
        }

        File file = new File(toDir, resourceName);
        Exception e = Utils.copyStreamToFile(is, file);
        if (e != null) {
            if (DEBUG) Log.e(TAG, "couldn't copy to " + file.getAbsolutePath());
            return false;
        }
        return true;
    }

    public void setFileExtension(String extension) {
        // Every extension other than these three is rejected, so copyDrawable always has a branch
        // that writes the file.
        if ("png".equals(extension) ||
                "9.png".equals(extension) ||
                "jpg".equals(extension)) {
            fileExtension = extension;
        } else {
            throw new RuntimeException("File extension unsupported " + extension);
        }
    }

    public void overrideResourceName(String... name) {
        resourceName = name[0];
        // Clearing the id makes readResourceId look the new name up again instead of reusing the
        // old id.
        resourceId = 0;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setSize(Pair<Integer, Integer> size) {
        this.size = size;
    }

    public void release() {
        if (drawable != null) {
            // Clearing the callback detaches the drawable from any view that registered itself as
            // its callback.
            drawable.setCallback(null);
            drawable = null;
        }

        if (alternateResource != null)
            alternateResource.release();
    }
}
