/*
 * Builds, on a background thread, the bitmaps the keyboard draws from the current theme: a
 * keyboard background, a popup panel image with its padding, and key background images that are
 * each shared by a list of keys. startLoading starts a ResourceThread unless the wanted theme is
 * already the target. stopLoading cancels a running load or frees the bitmaps of a finished one,
 * and awaitLoading blocks until the running load ends. Results live in the public static fields,
 * which the worker writes and releaseResources recycles and nulls. Preset themes group key states
 * that draw alike so each group is rendered once, while custom themes render one released key and
 * one pressed key.
 */
package com.privolor.keyboard.woke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardParams;
import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.themeeditor.CustomKeyRender;

import java.util.ArrayList;
import java.util.HashMap;

import live.wallpaper.widgets3d.R;
import utils.DimenUtils;

public class WokeResources {

    private static final String TAG = "WokeResources";
    /**
     * Set by the worker near the end of a load and set back to null by releaseResources.
     */
    public static Bitmap keyboardBackground;
    /**
     * One entry per group of keys sharing an image; for custom themes index 0 is the released key
     * and index 1 the pressed key.
     */
    public static KeyBg[] keyBackgrounds;
    public static NPatch panelPatch;
    private static boolean loadStarted;
    /**
     * Only the first startLoading call reads the display, and later calls reuse those values; the
     * worker reads them through getMetrics for sizes and density.
     */
    private static DisplayMetrics metrics;
    /**
     * Theme the current or last load was started for; stopLoading resets it to null so the next
     * request always loads.
     */
    private static Theme targetTheme;
    private static ResourceThread thread;

    /**
     * Fills a new DisplayMetrics from the window manager's default display.
     */
    private static DisplayMetrics createDisplayMetrics(Context context) {
        DisplayMetrics res = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(res);
        return res;
    }

    //  Returns whether the last startLoading call started a load, and resets the flag
    public static boolean consumeLoadStarted(){
        boolean r = loadStarted;
        loadStarted = false;
        return r;
    }

    public static void startLoading(Context context) {
        if (metrics == null) {
            metrics = createDisplayMetrics(context);
        }
        Theme wantedTheme = AppManager.getInstance(context).getCurrentTheme();
        // Editor's init request should never be ignored
        boolean isEditorContext = Theme.isEditorContext(context);
        // When the target theme is requested again outside the editor, the running load or its
        // finished bitmaps stay as they are and consumeLoadStarted will report false.
        if (!isEditorContext && wantedTheme.equals(targetTheme)) {
            Log.d(TAG, String.format("startLoading skipped currentTheme (%s), targetTheme (%s)", wantedTheme, targetTheme));
            loadStarted = false;
            return;
        }
        // Cancels or frees the previous load first, so two threads never write the shared statics.
        // This also clears targetTheme, which is set again before the new thread starts.
        stopLoading();
        // The worker reads targetTheme through getTargetTheme, so it is assigned before start().
        targetTheme = wantedTheme;
        thread = new ResourceThread(context);
        thread.start();
        Log.d(TAG, String.format("targetTheme (%s)", targetTheme));
        loadStarted = true;
    }

    public static void stopLoading() {
        // A thread that is not alive has finished, so its bitmaps are recycled here on the
        // caller's thread; a live one is only flagged and recycles the shared fields itself at its
        // next cancellation check.
        if (thread == null || !thread.isAlive()) {
            if (thread != null) {
                thread.releaseResources();
            }
        } else {
            thread.cancel();
        }
        thread = null;
        targetTheme = null;
    }

    /**
     * Blocks the caller until the current load ends, and returns at once if none is running.
     */
    public static void awaitLoading() {
        if (thread == null || !thread.isAlive()) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // With the reference gone, a later stopLoading sees no thread and leaves these bitmaps in
        // place.
        thread = null;
    }

    /**
     * Pairs a key with a drawable and the state array the key reports after it is set released or
     * pressed (inverseState true means pressed); the state is changed before it is read.
     */
    static class StateData {
        Drawable drawable;
        Key key;
        int[] states;

        StateData(Key key, boolean inverseState, Drawable drawable) {
            this.key = key;
            this.drawable = drawable;
            if (inverseState) {
                key.onPressed();
            } else {
                key.onReleased();
            }
            this.states = key.getCurrentDrawableState();
        }
    }

    /**
     * A rendered image with its pixel size and the padding its drawable reports; padding starts as
     * an empty Rect so renderToBitmap can write into it.
     */
    static class NPatch {
        Bitmap img;

        int w;
        int h;
        Rect padding;

        public NPatch(){
            padding = new Rect();
        }
    }

    static class KeyBg {
        Key[] keys;
        NPatch npatchImg;

        public KeyBg(){
            npatchImg = new NPatch();
        }
    }

    /**
     * Loads resources for getTargetTheme on its own thread and writes the results into the outer
     * class's static fields.
     */
    static class ResourceThread extends Thread {
        /**
         * volatile so a cancel from the calling thread is seen by the worker's loop checks.
         */
        volatile boolean cancelled = false;

        private Context context;

        public ResourceThread(Context context) {
            this.context = context;
        }

        /**
         * Adds statePair to the newest group when the group is empty or when moving the drawable
         * to its states changes nothing visible (setState returns false), and marks it in
         * managedFlags so later passes skip it.
         */
        private void addToGroup(Drawable drawable, ArrayList<ArrayList<StateData>> allGroups, StateData statePair, int index, boolean[] managedFlags) {
            ArrayList<StateData> lastGroup = allGroups.get(allGroups.size() - 1);
            if (!drawable.setState(statePair.states) || lastGroup.size() == 0) {
                lastGroup.add(statePair);
                managedFlags[index] = true;
            }
        }

        /**
         * The target is read at run time, so if stopLoading nulled it before this thread got the
         * lock, the load does nothing.
         */
        private void loadResources() {
            Theme theme = getTargetTheme();
            if (cancelled || (theme == null)) {
                return;
            }
            if (!theme.isCustom()) {
                loadPresetTheme(theme);
            } else {
                loadCustomTheme(theme);
            }
        }

        private void loadCustomTheme(Theme theme) {
            keyBackgrounds = new KeyBg[2];
            for (int stateIndex = 0; stateIndex < 2; stateIndex++) {
                if (cancelled) {
                    releaseResources();
                    return;
                }
                KeyBg keyBg = new KeyBg();
                keyBackgrounds[stateIndex] = keyBg;

                Key key = new Key(new KeyboardParams(), null, null,
                        0, -18, null, 0,0,0,0,0,1);
                if (stateIndex == 0) {
                    key.onReleased();
                } else {
                    key.onPressed();
                }
                float px = DimenUtils.dpToPx(context, 154.7442f);
                // The key width is a fourteenth of the shorter screen side, e.g. a 1080 x 2340
                // screen gives 77; the height is a quarter of px.
                int keyWidth = Math.min(getMetrics().widthPixels, getMetrics().heightPixels) / 14;
                int keyHeight = (int) (px / 4);
                // Half of each size minus one, so a width of 77 gives 37 pixels of padding on each
                // side and a 3 pixel middle column.
                int cornerRadius = (keyWidth / 2) - 1;
                int keyInsetBottom = (keyHeight / 2) - 1;
                // Draw the key background into a bitmap
                Bitmap backgroundBitmap = Bitmap.createBitmap(keyWidth, keyHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(backgroundBitmap);
                CustomKeyRender.draw(
                        new CustomKeyRender.DrawKeyParams()
                                .setTheme(theme)
                                .setState(new int[]{})
                                .setRight(keyWidth)
                                .setBottom(keyHeight)
                                .setCanvas(canvas)
                                .setKey(key)
                );
                keyBg.keys = new Key[]{key};
                keyBg.npatchImg.padding = new Rect(cornerRadius, keyInsetBottom,
                        cornerRadius, keyInsetBottom);
                keyBg.npatchImg.img = backgroundBitmap;
                keyBg.npatchImg.w = keyWidth;
                keyBg.npatchImg.h = keyHeight;
            }
            // Checked again before the last bitmaps so that what was built so far gets recycled.
            if (cancelled) {
                releaseResources();
                return;
            }
            keyboardBackground = renderToBitmap(theme.getKeyboardBackground(), new int[]{}, new Rect());
            panelPatch = new NPatch();

            // Custom themes take the panel image from the bottom layer of the key background.
            Drawable bgDrawable = theme.getRes().keyBackgroundBottomLayer.drawable();
            panelPatch.img = renderToBitmap(bgDrawable, new int[]{}, panelPatch.padding);
            panelPatch.w = panelPatch.img.getWidth();
            panelPatch.h = panelPatch.img.getHeight();
        }

        private void loadPresetTheme(Theme theme) {
            // Each code is paired with the drawable at the same position, and each code is tried
            // with all six management indices, both released and pressed.
            final int[] managementIndices = {3, 0, 2, 1, 4, 5};
            final int[] codes = {-18, -3, -5, 10, -12, 46, -1, 44, -11, 32, 95, 47};
            final Drawable[] drawables = new Drawable[]{
                    theme.getKeyBackground(context),
                    theme.getRes().keySwitchAlphaBackgroundDrawable.drawable(),
                    theme.getRes().keyDeleteBackgroundDrawable.drawable(),
                    theme.getRes().keyEnterBackgroundDrawable.drawable(),
                    theme.getRes().keyEnterBackgroundDrawable.drawable(),
                    theme.getRes().keyBottomRightBackgroundDrawable.drawable(),
                    theme.getRes().keyShiftBackgroundDrawable.drawable(),
                    theme.getRes().keyBottomLeftBackgroundDrawable.drawable(),
                    theme.getRes().keyBottomLeftBackgroundDrawable.drawable(),
                    theme.getRes().keySpaceBackgroundDrawable.drawable(),
                    theme.getRes().keyBottomLeftBackgroundDrawable.drawable(),
                    theme.getRes().keyBottomRightBackgroundDrawable.drawable(),
            };

            // Keys are the drawables, so a drawable returned for several codes collects all of
            // them; null drawables are skipped together with their codes.
            HashMap<Drawable, ArrayList<Integer>> distinctDrawables = new HashMap<>();

            for (int i = 0; i < drawables.length; i++) {
                Drawable drawable = drawables[i];
                if (drawable != null) {
                    int code = codes[i];
                    ArrayList<Integer> codesList = distinctDrawables.get(drawable);
                    if (codesList == null) {
                        codesList = new ArrayList<>();
                        distinctDrawables.put(drawable, codesList);
                    }
                    codesList.add(code);
                }
            }

            // Groups from every drawable are appended in order, and each group holds entries of
            // one drawable only.
            ArrayList<ArrayList<StateData>> allGroups = new ArrayList<>();
            for (Drawable drawable : distinctDrawables.keySet()) {
                if (cancelled) {
                    releaseResources();
                    return;
                }
                ArrayList<StateData> stateDataGroup = new ArrayList<>();
                // Each code yields twelve entries, e.g. a drawable used by two codes gives 24
                // entries to group.
                for (int code : distinctDrawables.get(drawable)) {
                    for (int managementIndex : managementIndices) {
                        if (cancelled) {
                            releaseResources();
                            return;
                        }
                        Key key = new Key(new KeyboardParams(), null, null,
                                0, code, null, 0,0,0,0,0,managementIndex);
                        stateDataGroup.add(new StateData(key, false, drawable));
                        key = new Key(new KeyboardParams(), null, null,
                                0, code, null, 0,0,0,0,0,managementIndex);
                        stateDataGroup.add(new StateData(key, true, drawable));
                    }
                }
                groupByState(allGroups, stateDataGroup);
            }
            if (cancelled) {
                releaseResources();
                return;
            }
            // One KeyBg per group, whose keys share the bitmap drawn from the group's first entry.
            keyBackgrounds = new KeyBg[allGroups.size()];
            for (int groupIndex = 0; groupIndex < allGroups.size(); groupIndex++) {
                if (cancelled) {
                    releaseResources();
                    return;
                }
                ArrayList<StateData> group = allGroups.get(groupIndex);
                KeyBg keyBg = new KeyBg();
                keyBg.keys = new Key[group.size()];
                for (int j = 0; j < group.size(); j++) {
                    keyBg.keys[j] = group.get(j).key;
                }
                StateData stateDataZero = group.get(0);
                keyBg.npatchImg.img = renderToBitmap(stateDataZero.drawable, stateDataZero.states, keyBg.npatchImg.padding);
                keyBg.npatchImg.w = keyBg.npatchImg.img.getWidth();
                keyBg.npatchImg.h = keyBg.npatchImg.img.getHeight();
                keyBackgrounds[groupIndex] = keyBg;
            }
            if (cancelled) {
                releaseResources();
                return;
            }
            keyboardBackground = renderToBitmap(theme.getKeyboardBackground(), new int[]{}, new Rect());
            panelPatch = new NPatch();


            // Uses the first non-null of popupBackground, previewTextBackground and a bundled
            // default.
            Drawable bgDrawable = theme.getRes().popupBackground.drawable();

            if (bgDrawable == null) {
                bgDrawable = theme.getRes().previewTextBackground.drawable();
            }
            //  Fall back to the default popup panel background
            if (bgDrawable == null) {
                bgDrawable = ContextCompat.getDrawable(theme.getContext(), R.drawable.theme1_keyboard_popup_panel_background);
            }

            panelPatch.img = renderToBitmap(bgDrawable, new int[]{}, panelPatch.padding);
            panelPatch.w = panelPatch.img.getWidth();
            panelPatch.h = panelPatch.img.getHeight();
        }

        /**
         * Splits a non-empty list of one drawable's entries into groups that draw alike: each
         * unmarked entry opens a group, and each later unmarked entry joins it if going from the
         * opener's states to its own changes nothing visible. E.g. if all released states look one
         * way and all pressed states another, twelve entries become two groups of six.
         */
        private void groupByState(ArrayList<ArrayList<StateData>> allGroups, ArrayList<StateData> stateDataGroup) {
            Drawable currentDrawable = stateDataGroup.get(0).drawable;
            boolean[] managedFlags = new boolean[stateDataGroup.size()];
            for (int firstIndex = 0; firstIndex < stateDataGroup.size(); firstIndex++) {
                if (!(managedFlags[firstIndex])) {
                    allGroups.add(new ArrayList<StateData>());
                    addToGroup(currentDrawable, allGroups, stateDataGroup.get(firstIndex), firstIndex, managedFlags);
                    for (int secondIndex = firstIndex + 1; secondIndex < stateDataGroup.size(); secondIndex++) {
                        if (!(managedFlags[secondIndex])) {
                            // Reset to the opener's states each time, because addToGroup left the
                            // drawable in the previous candidate's states.
                            currentDrawable.setState(stateDataGroup.get(firstIndex).states);
                            addToGroup(currentDrawable, allGroups, stateDataGroup.get(secondIndex), secondIndex, managedFlags);
                        }
                    }
                }
            }
        }

        /**
         * Only sets the flag; the worker checks it between steps and then recycles what it has
         * built.
         */
        public void cancel() {
            this.cancelled = true;
        }

        public Bitmap renderToBitmap(Drawable drawable, int[] states, Rect padding) {
            // Works on a new instance from the constant state, so the state and bounds set below
            // leave the theme's drawable untouched.
            drawable = drawable.getConstantState().newDrawable();
            drawable.setState(states);
            Drawable child = drawable;
            // For a state list, density is applied to the child selected by the state just set.
            if (child instanceof StateListDrawable) {
                child = ((StateListDrawable)child).getCurrent();
            }

            if (child instanceof NinePatchDrawable) {
                ((NinePatchDrawable) child).setTargetDensity(getMetrics().densityDpi);
            } else if (child instanceof BitmapDrawable){
                ((BitmapDrawable) child).setTargetDensity(getMetrics().densityDpi);
            }

            // Intrinsic sizes are -1 for drawables without one, and a bitmap needs at least one
            // pixel per side, so such drawables render as 1 x 1.
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            drawable.setBounds(0, 0, width, height);
            Bitmap res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.draw(new Canvas(res));
            // Writes the drawable's padding into the caller's Rect, which is how NPatch.padding
            // gets filled.
            drawable.getPadding(padding);
            return res;
        }

        /**
         * Recycles and nulls the shared static bitmaps whichever load made them; it runs on the
         * worker after a cancel or on the caller from stopLoading.
         */
        public void releaseResources() {
            if (cancelled) {
                Log.d(getTag(), "Loading thread was interrupted.");
            }
            if (keyBackgrounds != null) {
                for (KeyBg bg :
                        keyBackgrounds) {
                    if (bg != null) {
                        bg.npatchImg.img.recycle();
                    }
                }
                keyBackgrounds = null;
            }
            if (keyboardBackground != null) {
                keyboardBackground.recycle();
                keyboardBackground = null;
            }
            if (panelPatch != null) {
                panelPatch.img.recycle();
                panelPatch = null;
            }
        }

        @Override
        public void run() {
            // One load at a time, so a cancelled load finishes releasing before the next one writes.
            synchronized (ResourceThread.class) {
                loadResources();
            }
        }
    }

    static String getTag() {
        return TAG;
    }

    /**
     * startLoading sets this before starting the thread that reads it.
     */
    static Theme getTargetTheme() {
        return targetTheme;
    }

    static DisplayMetrics getMetrics() {
        return metrics;
    }
}
