/*
 * Holds one keyboard theme's resources and loads them in one of two ways. A theme read from a
 * directory has its files sorted into buckets by extension, and those files are matched to the
 * entries that resources.json declares. A theme from an installed package is read from that
 * package's Resources by name. Both paths fill a ThemeResourceDict, which the getters read, and
 * some getters store a fallback drawable the first time one is missing. Preferences are kept per
 * theme: under the short name when the theme belongs to this app, under the package name
 * otherwise. Most getters go through getRes(), so load must run first, and after release() it must
 * run again.
 */
package com.privolor.keyboard.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.data.CustomResFileName;
import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.IOnResult;
import com.privolor.keyboard.SoundPoolManager;
import com.privolor.keyboard.model.theme.BaseThemeResource;
import com.privolor.keyboard.model.theme.DrawableThemeResource;
import com.privolor.keyboard.model.theme.JsonThemeResource;
import com.privolor.keyboard.model.theme.ThemeResourceDict;
import com.privolor.keyboard.model.theme.ThemeResourceFile;
import com.privolor.keyboard.theme.IOnFinish;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.keyboard.themeeditor.CustomKeyRender;
import com.privolor.keyboard.ui.ThemeEditorActivity;
import com.privolor.livewallpaper.data.App;
import com.privolor.livewallpaper.data.IPreviewLoader;
import com.privolor.livewallpaper.data.ISelectableCard;
import com.privolor.livewallpaper.util.Config;
import com.privolor.livewallpaper.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import live.wallpaper.widgets3d.R;

public class Theme extends App implements CustomResFileName, IPreviewLoader, ISelectableCard {

    private static final boolean DEBUG = true;
    /**
     * Key inside the "config.<packageName>" preferences that holds a custom sound name; any
     * non-empty value makes hasCustomSounds return true.
     */
    public static final String PREFS_CUSTOM_KEY_SOUND_FROM_EXTERNAL_THEME = "sound";
    private static final String TAG = "Theme";

    public Hashtable<String, Typeface> typefaces = new Hashtable<>(5);
    /**
     * Ids of drawables named animation_frame_1, animation_frame_2 and so on, in frame order,
     * collected while a package theme loads.
     */
    private List<Integer> keyBackgroundAnimationResourceIds = new ArrayList<>();

    private Context mContext;

    /**
     * Forces isCustom() to true; isCustom() is also true when the loaded shape index is above
     * zero.
     */
    private boolean isCustom = false;
    public NativeAd nativeAd;

    public IOnFinish onAction;
    /**
     * Cached result of the asset scan in hasCustomSounds; stays null until the first scan runs.
     */
    private Boolean customSounds;

    private ThemeResourceDict themeResourcesDict;
    /**
     * Parsed resources.json; once it is set, initThemeProperties skips parsing.
     */
    private ThemeResourceFile themeProperties;
    /**
     * Built on first use by getCustomKeyPaddingRect from four dimension resources.
     */
    private Rect mKeyPaddingRect;

    /**
     * Maps resource names to ids; load applies it before init, and getPreviewImagePath reads its
     * "preview_img" entry.
     */
    private HashMap<String, Integer> overrideResourceMap;


    /**
     * Picks the preferences file: a theme whose package equals this app's package uses shortName,
     * any other uses packageName; for example, an external theme "a.b" stores its settings in the
     * file "a.b".
     */
    public void initPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(packageName.equals(context.getPackageName())
                ? shortName : packageName, Context.MODE_PRIVATE);
        setPrefs(prefs);
    }

    /**
     * Parses the JSON with Gson into a ThemeResourceFile once, then copies shortName and
     * packageName from it. Errors are logged, and themeProperties stays null.
     */
    private void initThemeProperties(Context context, File file) {
        if (themeProperties == null) {
            try {
                Gson gson = new GsonBuilder().create();
                FileReader fileReader = null;
                fileReader = new FileReader(file);
                BufferedReader reader = new BufferedReader(fileReader);
                ThemeResourceFile result = gson.fromJson(reader, ThemeResourceFile.class);
                this.themeProperties = result;
                shortName = result.shortName;
                packageName = result.getPackageName();
                reader.close();
                fileReader.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.e(TAG, "initThemeProperties", e);
                FirebaseHelper.log(TAG, "initThemeProperties - file " + file.toString());
                FirebaseHelper.logException(e);
            }
        }
        // Runs even when parsing failed or was skipped, so the preferences follow whatever names
        // are current at this point.
        initPrefs(context);
    }

    public static boolean isEditorContext(Context context) {
        return context instanceof ThemeEditorActivity;
    }

    public static boolean isImeContext(Context context) {
        // A null context counts as the input method context.
        return context == null || context instanceof InputMethodService;
    }

    public Theme() {
    }

    public Theme(Context context) {
        setContext(context);
    }

    /**
     * Scans the directory once and keys each file by its name with the extension and every dot
     * removed: "key_bg.9.png" becomes "key_bg." and then "key_bg", and "key_bg.png" gives the same
     * key in the plain-image bucket. The nine-patch test comes first because such names also
     * contain "png". Each test uses contains, so the text may appear anywhere in the name.
     */
    private Theme load(Context context, File file) {
        // The directory name serves as the package name until resources.json supplies one.
        if (themeProperties == null) this.packageName = file.getName();
        themeResourcesDict = new ThemeResourceDict();
        appDirectory = file;
        boolean success;
        File[] files = file.listFiles();
        HashMap<String, File> files_drawables = new HashMap<>();
        HashMap<String, File> files_bitmaps_nineP = new HashMap<>();
        HashMap<String, File> files_json = new HashMap<>();
        for (File f : files
        ) {
            String filename = f.getName();
            if (filename.contains("9.png")) {
                files_bitmaps_nineP.put(filename.replace("9.png", "").replace(".", ""), f);
                Log.d("Theme", "DrawableThemeResource found ninepatch " + filename);
            } else if (filename.contains("png")) {
                files_drawables.put(filename.replace("png", "").replace(".", ""), f);
                Log.d("Theme", "DrawableThemeResource found png       " + filename);
            } else if (filename.contains("jpg")) {
                files_drawables.put(filename.replace("jpg", "").replace(".", ""), f);
                Log.d("Theme", "DrawableThemeResource found jpg " + filename);
            } else if (filename.equals("resources.json")) {
                initThemeProperties(context, f);
                if (themeProperties != null)
                    themeResourcesDict.loadResources(themeProperties.getMap(), getPrefs(), packageName);
            } else if (filename.contains("mp4")) {
                // The video's absolute path becomes the animation uri that hasAnimation tests.
                themeResourcesDict.anim.uri = Uri.parse(f.getAbsolutePath());
                Log.d("Theme", "setting anim uri " + themeResourcesDict.anim.uri);
            } else if (filename.contains("json")) {
                files_json.put(filename.replace("json", "").replace(".", ""), f);
                Log.d("Theme", "DrawableThemeResource found json       " + filename);
            }

        }
        //finds matching names for found thingies
        for (BaseThemeResource resource : themeResourcesDict.getAll()) {
            // Each drawable entry tries plain images first, then nine-patches (third argument
            // true); a miss in both is only logged.
            if (resource instanceof DrawableThemeResource) {
                success = ((DrawableThemeResource) resource).loadFrom(files_drawables, context, false);
                if (!success) {
                    success = ((DrawableThemeResource) resource).loadFrom(files_bitmaps_nineP, context, true);
                    if (success)
                        Log.d("Theme", "DrawableThemeResource success " + ((DrawableThemeResource) resource).resourceName + " ninePatch ");
                } else Log.d("Theme", "DrawableThemeResource success " + ((DrawableThemeResource) resource).resourceName + " png ");
                if (!success) Log.e("Theme", "DrawableThemeResource fail " + resource.resourceName);
            } else if (resource instanceof JsonThemeResource) {
                ((JsonThemeResource) resource).load(files_json, packageName);
            }
        }
        // Runs after matching so the generated key shapes of a custom theme are set last.
        initKeyBackground();
        // Custom themes take their key icons from this app's theme1 drawables, make the suggestion
        // strip background and divider transparent, and use the key font colour for predictions.
        if (isCustom()) {
            Resources themeRes = context.getResources();
            String pkg = context.getPackageName();

            getRes().caps_icon.resourceId = R.drawable.theme1_sym_keyboard_shift_locked;
            getRes().caps_icon.loadFrom(themeRes, pkg);

            getRes().space_icon.resourceId = R.drawable.theme1_sym_keyboard_space;
            getRes().space_icon.loadFrom(themeRes, pkg);

            getRes().delete_icon.resourceId = R.drawable.theme1_sym_keyboard_delete;
            getRes().delete_icon.loadFrom(themeRes, pkg);

            getRes().shift_icon.resourceId = R.drawable.theme1_sym_keyboard_shift;
            getRes().shift_icon.loadFrom(themeRes, pkg);

            getRes().enter_icon.resourceId = R.drawable.theme1_sym_keyboard_return;
            getRes().enter_icon.loadFrom(themeRes, pkg);

            getRes().emoji_icon.resourceId = R.drawable.theme1_quickentry_face;
            getRes().emoji_icon.loadFrom(themeRes, pkg);

            getRes().search_icon.resourceId = R.drawable.theme1_sym_keyboard_search;
            getRes().search_icon.loadFrom(themeRes, pkg);

            getRes().symbols_icon.resourceId = R.drawable.theme1_sym_keyboard_setup;
            getRes().symbols_icon.loadFrom(themeRes, pkg);

            getRes().suggestStripDivider.setDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getRes().suggestStripBackground.setDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getRes().predictionColor.setValue(getRes().keyFontColor.intValue());
        }

        return this;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Reads the dimensions through getContext(), so setContext must have been called first; the
     * Rect is cached and shared by every caller.
     */
    public Rect getCustomKeyPaddingRect() {
        if (mKeyPaddingRect == null) {
            mKeyPaddingRect = new Rect();
            mKeyPaddingRect.left = getContext().getResources().getDimensionPixelSize(R.dimen.padding_custom_key_left);
            mKeyPaddingRect.right = getContext().getResources().getDimensionPixelSize(R.dimen.padding_custom_key_right);
            mKeyPaddingRect.top = getContext().getResources().getDimensionPixelSize(R.dimen.padding_custom_key_top);
            mKeyPaddingRect.bottom = getContext().getResources().getDimensionPixelSize(R.dimen.padding_custom_key_bottom);
        }
        return mKeyPaddingRect;
    }

    public String getCustomSoundName(Context context) {
        // Uses the same "config.<packageName>" file as hasCustomSounds; returns an empty string
        // when nothing is stored.
        SharedPreferences prefs = context.getSharedPreferences("config." + packageName, Context.MODE_PRIVATE);
        String soundName = prefs.getString(PREFS_CUSTOM_KEY_SOUND_FROM_EXTERNAL_THEME, "");
        return soundName;
    }

    public String getDisplayName() {
        return themeResourcesDict.appName.value;
    }

    public File getFontFile() {
        // The font name from the theme resources is resolved against the theme directory.
        return new File(appDirectory, getRes().themeFont.value);
    }

    /**
     * Returns a transparent drawable when nothing is loaded. When the bottom layer is missing,
     * fills it with transparent (no context) or the app's button selector and stores it in the
     * dictionary, so later calls return the same drawable.
     */
    public Drawable getKeyBackground(Context context) {
        if (themeResourcesDict == null) {
            return ThemeResourceDict.DRAWABLE_TRANSPARENT;
        }
        if (themeResourcesDict.keyBackgroundBottomLayer.drawable() == null) {
            if (context == null) {
                themeResourcesDict.keyBackgroundBottomLayer.setDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            } else
                themeResourcesDict.keyBackgroundBottomLayer.setDrawable(
                        context.getResources().getDrawable(R.drawable.selector_theme2_button));
        }

        return themeResourcesDict.keyBackgroundBottomLayer.drawable();
    }

    public Drawable getKeyboardBackground() {

        // Black is stored in the dictionary, so the log appears only once per load.
        if (themeResourcesDict.keyboardBackground.drawable() == null) {
            Log.e("Theme", "keyboardBackground null, returning black");
            themeResourcesDict.keyboardBackground.setDrawable(new ColorDrawable(Color.parseColor("#000000")));
        }
        return themeResourcesDict.keyboardBackground.drawable();
    }

    public File getMovieFile() {
        return new File("anim.mp4");
    }

    public String getPackageShortName() {
        return getShortName(packageName);
    }

    /**
     * Prefers the previewIcon id, then the override map's "preview_img" id, and builds an
     * android.resource URI ending in the numeric id. With both at zero, the URI ends in the name
     * "preview_img" instead.
     */
    public String getPreviewImagePath() {
        int resId = 0;
        if (getRes() != null) {
            resId = getRes().previewIcon.resourceId;
        }

        if (resId == 0 && overrideResourceMap != null) {
            resId = overrideResourceMap.get("preview_img");
        }

        String result = "android.resource://" + packageName + "/drawable/" + ((resId != 0) ? resId : "preview_img");
        return result;
    }

    public ThemeResourceDict getRes() {
        return themeResourcesDict;
    }

    public boolean hasAnimation() {
        return getRes().anim.uri != null;
    }

    /**
     * A stored sound name wins and is checked before the cache, so a later preference change still
     * counts. Otherwise the method scans the root assets of the theme package once for a name
     * containing "key.ogg". A missing package or an IO error caches false.
     */
    public boolean hasCustomSounds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("config." + packageName, Context.MODE_PRIVATE);
        String value = prefs.getString(PREFS_CUSTOM_KEY_SOUND_FROM_EXTERNAL_THEME, "");
        if (StringUtils.isNotEmpty(value)) return true;
        //optimization
        if (customSounds != null) {
            return customSounds;
        }
        try {
            // Set first so the cache is never left null once the scan has started.
            customSounds = false;
            Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
            AssetManager am = resources.getAssets();
            final String[] assets = am.list("");
            for (int i = 0, n = assets.length; i < n; i++) {
                String file = assets[i];
                if (file.contains("key.ogg")) {
                    customSounds = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            customSounds = false;
        }

        return customSounds;
    }

    public static String getShortName(String packageName) {
        return Utility.stripPackagePrefix(packageName);
    }

    /**
     * A theme that is not custom gets its layer list cleared. A custom one gets a generated bottom
     * shape and top border from CustomKeyRender, and when the config flag is on, the two are
     * stacked into one LayerDrawable.
     */
    public void initKeyBackground() {
        if (!isCustom()) {
            getRes().keyBackgroundLayerList.setDrawable(null);
            return;
        }

        getRes().keyBackgroundBottomLayer.setDrawable(CustomKeyRender.getDefaultShapeDrawable(this));
        getRes().keyBackgroundTopLayer.setDrawable(CustomKeyRender.getDefaultBorderDrawable(this));

        if (Config.CUSTOM_THEME_LAYER_DRAWABLE.isEnabled()) {
            // The array has two slots only when a border exists, so no null layer is passed.
            Drawable[] layers = new Drawable[getRes().keyBackgroundTopLayer.drawable() != null ? 2 : 1];
            layers[0] = getRes().keyBackgroundBottomLayer.drawable();
            if (getRes().keyBackgroundTopLayer.drawable() != null) {
                layers[1] = getRes().keyBackgroundTopLayer.drawable();
            }
            LayerDrawable rendered = new LayerDrawable(layers);
            getRes().keyBackgroundLayerList.setDrawable(rendered);
        }
    }

    /**
     * Reads only the properties and preferences; drawables load later through load. The directory
     * name set here may be overwritten by the package name in resources.json.
     */
    public Theme initTheme(Context context, File appDirectory) {
        setContext(context);
        packageName = appDirectory.getName();
        this.appDirectory = appDirectory;
        initThemeProperties(context, new File(appDirectory, "resources.json"));
        return this;
    }

    public boolean isCustom() {
        return isCustom || (getRes() != null && getRes().keyBackgroundShapeIndex.value > 0);
    }

    public boolean isDefault() {
        // Compares shortName with two fixed names; isStandaloneApp treats any theme that is
        // neither one of these nor from a file as a separate app.
        return "wave.keyboard.green".equals(shortName) || "wave.keyboard.white".equals(shortName);
    }

    public boolean isEmpty() {
        return StringUtils.isEmpty(shortName);
    }

    public boolean isLocal(Context context) {
        return context.getPackageName().equals(this.packageName);
    }

    @Override
    public boolean isSelected(Context context) {
        // Also requires this theme's from-file state to match the manager's internal-theme flag,
        // so a file theme and an installed package with the same names are never both selected.
        String selectedPackage = AppManager.getInstance(null).getSelectedPackage();
        String selectedShortName = AppManager.getInstance(null).getSelectedShortName();
        boolean isSelectedFile = AppManager.getInstance(null).isInternalTheme();

        return (hasPackageNameAndShortnameEqualTo(selectedPackage, selectedShortName) && this.fromFile() == isSelectedFile);
    }

    public boolean isStandaloneApp() {
        return !isDefault() && !fromFile();
    }

    @Override
    public void loadPreviewInto(ImageView imageView, IOnResult<Boolean> onFinishedLoading) {
        File primaryPreviewFile = getPreviewImageFile();
        if (fromFile() && primaryPreviewFile != null && primaryPreviewFile.exists()) {
            Picasso.get().load(primaryPreviewFile)
                    .into(imageView, new Callback() {
                        @Override
                        public void onError(Exception e) {
                            if (onFinishedLoading != null) {
                                onFinishedLoading.finish(Boolean.FALSE);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (onFinishedLoading != null) {
                                onFinishedLoading.finish(Boolean.TRUE);
                            }
                        }
                    });
        } else {
            String primary = StringUtils.isNotEmpty(previewServerFile) ? previewServerFile : getPreviewImagePath();
            Picasso.get().load(primary).into(imageView, new Callback() {
                @Override
                public void onError(Exception e) {
                    if (onFinishedLoading != null) {
                        onFinishedLoading.finish(Boolean.FALSE);
                    }
                }

                @Override
                public void onSuccess() {
                    if (onFinishedLoading != null) {
                        onFinishedLoading.finish(Boolean.TRUE);
                    }
                }
            });

        }
    }

    public void release() {
        // After this, getRes() returns null until load builds a new dictionary.
        themeResourcesDict.release();
        themeResourcesDict = null;
        System.gc();
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public void setFile(File file) {
        this.appDirectory = file;
    }

    public void setOverrideMap(HashMap<String, Integer> map) {
        overrideResourceMap = map;
    }

    @Override
    public String toString() {
        return packageName + " " + shortName + " file " + fromFile();
    }

    /**
     * File themes go through the directory loader. Otherwise the method reads the package's
     * Resources, chooses preferences as initPrefs does, builds a fresh dictionary, applies
     * overrides before init, then loads resources, sounds and animation frames. An
     * OutOfMemoryError is logged and leaves the load partly done.
     */
    public void load(Context context) {
        setContext(context);
        if (this.fromFile()) {
            Log.d("Theme", "load theme " + packageName);
            this.load(context, this.appDirectory);
            return;
        }

        try {
            Resources themeRes;

            themeRes = context.getResources();
            PackageManager pm = context.getPackageManager();
            try {
                // If the package is not installed, the app's own Resources are kept.
                themeRes = pm.getResourcesForApplication(this.packageName);
            } catch (PackageManager.NameNotFoundException e) {
            }

            // As in initPrefs, a theme inside this app uses its short name here, an external one
            // its package name.
            SharedPreferences prefs = context.getSharedPreferences(this.packageName.equals(context.getPackageName())
                    ? this.shortName : this.packageName, Context.MODE_PRIVATE);
            setPrefs(prefs);

            themeResourcesDict = new ThemeResourceDict();

            //apply overrides
            if (overrideResourceMap != null) {
                // Runs before init(), in the order shown.
                themeResourcesDict.applyResources(overrideResourceMap);
            }

            themeResourcesDict.init();

            typefaces.clear();
            themeResourcesDict.loadResources(themeRes, prefs, this.packageName);
            // Runs after the dictionary and preferences are set, since the manager is given this
            // theme.
            SoundPoolManager.getInstance().loadSounds(context, Theme.this);

            //loading animation frames
            {
                // Probes ids from 1 upward and stops at the first missing one; with frames 1, 2
                // and 4 present, only 1 and 2 are added.
                int frame = 0;
                boolean frameExists = true;
                while (frameExists) {
                    ++frame;
                    int frameResourceId = themeRes.getIdentifier("animation_frame_" + frame, "drawable", this.packageName);
                    frameExists = frameResourceId != 0;
                    if (frameExists) {
                        keyBackgroundAnimationResourceIds.add(frameResourceId);
                    }
                }
            }

            Log.d(TAG, "successfuly loaded wholeThemeReset " + this.packageName + "/" + this.shortName);
        } catch (final OutOfMemoryError e) {
            Log.d("THEMEMANAGER", "OutOfMemoryError" + e.toString());
        }
    }
}
