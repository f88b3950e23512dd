/*
 * Renders a whole Keyboard into an off-screen ARGB bitmap. drawKeyboard stores the keyboard,
 * refreshes draw parameters and label metrics from it, then draws every key on a worker thread and
 * waits for that thread to finish. Theme, font-effect and color settings come from the theme
 * preferences through initTheme, which the constructor calls, and are kept in fields that every
 * later draw uses. drawAllKeys translates the one shared canvas to each key's origin and hands the
 * key to drawKeyTopVisuals. That method sends the space key to drawSpaceKey and otherwise draws
 * the label, the hint label and the icon in key-local coordinates, layering text effects by
 * drawing the same string several times with one Paint.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodSubtype;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.inputmethod.dictionarypack.CommonPreferences;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyDrawParams;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.privolor.keyboard.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.privolor.keyboard.inputmethod.latin.utils.TypefaceUtils;
import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.utils.ConstantHelper;

import live.wallpaper.widgets3d.R;

public class KeyboardDraw {

    /**
     * Set by drawKeyboard and read by resizeBitmap, updateKeyMetrics and updateDrawParams, so none
     * of those can run before the first drawKeyboard call.
     */
    private Keyboard keyboard;
    /**
     * One canvas is reused for every draw; resizeBitmap binds it to keyboardBitmap, or clears it
     * between draws.
     */
    private Canvas canvas;
    private Purpose purpose;

    public enum Purpose {
        PurposeMainKeyboardView, PurposeWokeKeyboardView, PurposeMoreKeysKeyboardView, PurposeScrollKeyboardView;
    }

    /**
     * Base parameters refreshed by updateDrawParams; drawAllKeys builds its per-draw parameter
     * object from them.
     */
    protected final KeyDrawParams drawParams = new KeyDrawParams();
    private KeyVisualAttributes keyVisualAttributes;

    private int horizontalPadding;
    private float hintMargin;
    private int labelPadding;
    private float shiftedHintMargin;
    private int symbolColor;
    private Drawable specialIcon;
    private float keyScale;

    protected Drawable popupBackground;
    /**
     * Reused across drawKeyboard calls and returned to the caller. A bitmap handed out earlier is
     * cleared and redrawn on the next call, or recycled if the keyboard size changed.
     */
    private Bitmap keyboardBitmap;
    private Context context;
    protected SharedPreferences prefs = null;
    public boolean popupOnLongPress;

    private boolean dropShadow;
    private boolean innerShadow;
    private boolean outerGlow;
    private int dropShadowColor;
    private int innerShadowColor;
    private int outerGlowColor;
    private float hintTextSize;
    private Drawable spaceIcon;
    private float labelTextSize;
    /**
     * Display width in pixels, read in initTheme; it selects the offset distance of the drop and
     * inner shadows.
     */
    private int screenWidth;
    /**
     * Text color for key labels and hints, and the MULTIPLY tint applied to icons under a custom
     * theme.
     */
    private int customFontColor;
    protected boolean customColorEnabled;

    protected Theme theme;

    protected int labelColor;
    protected Typeface typeface;
    protected Typeface boldTypeface;
    private boolean boldFont;
    private boolean italicFont;
    public boolean useIconOverride;
    protected int popupFontColor;
    private static final String TAG = "KeyboardDraw";
    /**
     * Reference glyphs: 'M' gives the height and width used to place labels and hints, and '8'
     * gives the digit width used for corner hints.
     */
    private static final char[] sampleCharTall = new char[]{'M'};
    private static final char[] sampleCharDigit = new char[]{'8'};
    /**
     * When false, drawSpaceKey skips the language label and draws only the space icon.
     */
    public boolean showKeyLabel;

    /**
     * All theme and font settings are read once here through initTheme(). Later preference
     * changes only take effect if initTheme() is called again.
     */
    public KeyboardDraw(Purpose purpose, Context context, KeyVisualAttributes keyVisualAttributes, float hintMargin, int labelPadding, float shiftedHintMargin, int symbolColor, Drawable specialIcon, float keyScale, int horizontalPadding) {

        // Created without a bitmap; resizeBitmap binds it once a keyboard size is known.
        this.canvas = new Canvas();
        this.purpose = purpose;
        this.context = context;
        this.keyVisualAttributes = keyVisualAttributes;
        this.hintMargin = hintMargin;
        this.labelPadding = labelPadding;
        this.shiftedHintMargin = shiftedHintMargin;
        this.symbolColor = symbolColor;
        this.specialIcon = specialIcon;
        this.keyScale = keyScale;
        this.horizontalPadding = horizontalPadding;

        // Must run after context is assigned, because it reads preferences, the theme and display
        // metrics through it.
        initTheme();
    }


    /**
     * Draws a copy of the text in dropShadowColor, offset right and down by a distance that grows
     * with screen width, then sets bold and italic on the paint for the draws that follow. A width
     * up to 480 px gives 1.8, 481 to 720 gives 2.4, and above 720 gives 3.2. Both text paths call
     * this first, so this is where bold and italic take effect; the shadow copy itself uses
     * whatever typeface the paint already had.
     */
    private void drawDropShadowText(Canvas canvas, String text, float posX, float posY, Paint paint) {
        System.currentTimeMillis();

        if (dropShadow) {
            float shadowDistance = 1.8f;

            if (screenWidth > 480) {
                shadowDistance = 2.4f;
            }
            if (screenWidth > 720) {
                shadowDistance = 3.2f;
            } else if (screenWidth > 960) {
                shadowDistance = 3.9f;
            }

            int color = paint.getColor();
            paint.setColor(dropShadowColor);

            // Stretches the shadow copy horizontally by 1.25 percent; color and scale are restored
            // right after the draw.
            paint.setTextScaleX(1.0125f);

            canvas.drawText(text, 0, text.length(), posX + shadowDistance, posY
                    + shadowDistance, paint);
            paint.setColor(color);
            paint.setTextScaleX(1);
        }

        // Applied whether or not the drop shadow is on; fake bold is added on top of the bold
        // typeface.
        if (boldFont) {
            paint.setFakeBoldText(true);
            paint.setTypeface(boldTypeface);
        } else {
            paint.setFakeBoldText(false);
            paint.setTypeface(typeface);
        }


        // A negative skew slants the glyphs to the right, giving a synthetic italic.
        if (italicFont) {
            paint.setTextSkewX(-.15f);
        } else {
            paint.setTextSkewX(0f);
        }
    }

    /**
     * Draws the text once in innerShadowColor, shifted by the same width-dependent distance as the
     * drop shadow (1.8, 2.4 or 3.2 px), and then restores the paint color.
     */
    private void drawInnerShadowText(Canvas canvas, String text, float posX, float posY, Paint paint) {
        if (innerShadow) {
            float shadowDistance = 1.8f;

            if (screenWidth > 480) {
                shadowDistance = 2.4f;
            }
            if (screenWidth > 720) {
                shadowDistance = 3.2f;
            } else if (screenWidth > 960) {
                shadowDistance = 3.9f;
            }

            // The offset is vertical only: a negative y moves the copy up, and x stays where it
            // is.
            float shadowDistanceY = -shadowDistance;
            float shadowDistanceX = 0;

            int color = paint.getColor();
            paint.setColor(innerShadowColor);
            canvas.drawText(text, 0, text.length(), posX + shadowDistanceX, posY + shadowDistanceY, paint);
            paint.setColor(color);
        }
    }

    /**
     * Draws the text with a copy of the paint that carries a blur shadow layer of radius 10, with
     * no offset, in outerGlowColor, so the glow spreads evenly around the glyphs.
     */
    private void drawOuterGlowText(Canvas canvas, String text, float posX, float posY, Paint paint) {
        System.currentTimeMillis();

        if (outerGlow) {
            int glowColor = outerGlowColor;

            // Copying keeps the shadow layer off the caller's paint, which is reused for the main
            // text and for later keys.
            Paint glowPaint = new Paint(paint);
            glowPaint.setShadowLayer(10, 0, 0, glowColor);

            canvas.drawText(text, 0, text.length(), posX, posY, glowPaint);
        }
    }


    /**
     * Draws the space key in key-local coordinates: an optional language label centered on the
     * key, then either the override icon or the keyboard's space icon.
     */
    private void drawSpaceKey(Keyboard keyboard, final Key key, final Canvas canvas, final Paint paint) {
        final int width = key.getWidth();
        final int height = key.getHeight();

        if (showKeyLabel) {
            paint.setTextAlign(Align.CENTER);

            paint.setTypeface(typeface);

            paint.setTextSize(labelTextSize);

            final InputMethodSubtype subtype = keyboard.mId.mSubtype;
            // Prefers the name of the language stored in preferences; only when that is null does
            // it fall back to the subtype's display names, sized to the key.
            String keyboardLanguage = CommonPreferences.getLanguageName(CommonPreferences.getCurrentLanguage(context));
            if (keyboardLanguage == null) {
                keyboardLanguage = chooseLocaleLabel(paint, subtype, width);
            }
            // Brackets are added around the name only when at least two languages are configured
            // and the current language code is not "zz".
            if (CommonPreferences.languages.size() >= 2 && !"zz".equalsIgnoreCase(CommonPreferences.getLanguageCode(CommonPreferences.getCurrentLanguage(context)))) {
                keyboardLanguage = "❬ " + keyboardLanguage + " ❭";
            }

            final float descent = paint.descent();
            final float textHeight = -paint.ascent() + descent;

            // The baseline is half the key height (integer division) plus half the text height.
            // Example: height 60, ascent -30 and descent 8 give textHeight 38 and baseline 30 + 19
            // = 49, so the text is drawn at 41.
            final float baseline = (height / 2 + textHeight / 2.0f);
            paint.setColor(symbolColor);
            paint.setAlpha(255);

            //will scaled down if wider than spacebar
            final float measuredWidth = paint.measureText(keyboardLanguage);
            // The label is measured at full size and shrunk in proportion, with the size truncated
            // to an int. Example: labelTextSize 40, key width 100 and a measured width of 125 give
            // size 32.
            if (measuredWidth > width) {
                paint.setTextSize((int) (labelTextSize * width / measuredWidth));
            }
            final float x = width / 2;
            // Drawn twice: first in symbolColor one pixel higher, then in labelColor at the real
            // position, so the first copy shows as a thin edge above the label.
            canvas.drawText(keyboardLanguage, x, baseline - descent - 1f, paint);
            paint.setColor(labelColor);
            canvas.drawText(keyboardLanguage, x, baseline - descent, paint);
        }

        // The override icon spans 80 percent of the key width at its own intrinsic height,
        // centered horizontally and resting on the key's bottom edge. Example: width 200 gives
        // iconWidth 160 and iconX 20.
        if (useIconOverride) {
            final int iconWidth = width * 80 / 100;
            final int iconHeight = specialIcon.getIntrinsicHeight();
            final int iconX = (width - iconWidth) / 2;
            drawIcon(canvas, key, specialIcon, iconX, height - iconHeight, iconWidth, iconHeight);
        } else if (spaceIcon != null) {
            final int iconWidth = spaceIcon.getIntrinsicWidth();
            final int iconHeight = spaceIcon.getIntrinsicHeight();
            final int iconX = (width - iconWidth) / 2;
            // Subtraction binds tighter than the shift, so this is (height - iconHeight) / 2; a 20
            // px icon on a 60 px key starts at y 20.
            drawIcon(canvas, key, spaceIcon, iconX, height - iconHeight >> 1,
                    iconWidth, iconHeight);
        }
    }

    /**
     * Reports whether the text fits the key after at most a 20 percent horizontal squeeze. Text
     * narrower than the full key width passes at scale 1. Otherwise the needed ratio is
     * maxTextWidth / text width; it is rejected below 0.8, or else applied to the paint and the
     * squeezed width is checked against maxTextWidth. Example: key 200, padding 10 and text 250
     * give a ratio of 180 / 250 = 0.72, so the text does not fit. The paint keeps the last scale
     * set here, and the caller draws with that paint.
     */
    private boolean fitsWidth(final int width, final String text, final Paint paint) {
        final int maxTextWidth = width - horizontalPadding * 2;
        final float minTextXScale = 0.8f;
        paint.setTextScaleX(1.0f);
        final float w = TypefaceUtils.getStringWidth(text, paint);
        if (w < width) {
            return true;
        }
        final float ratio = maxTextWidth / w;
        if (ratio < minTextXScale) {
            return false;
        }
        paint.setTextScaleX(ratio);
        return TypefaceUtils.getStringWidth(text, paint) < maxTextWidth;
    }


    /**
     * Starts a thread that sizes or clears the bitmap, draws every key on the shared canvas and
     * stores the bitmap in bitmaps[index]. The caller must join the thread before reading that
     * slot.
     */
    private Thread drawKeyboardAsync(final Keyboard keyboard, final Bitmap[] bitmaps, final int index) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                resizeBitmap();
                drawAllKeys(keyboard, canvas);
                bitmaps[index] = keyboardBitmap;
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Tries the subtype's full, middle and then short display name, and returns the first that
     * fits the width. When none fits it returns an empty string, so no label text appears.
     */
    private String chooseLocaleLabel(final Paint paint, final InputMethodSubtype subtype, final int width) {
        String fullName = SubtypeLocaleUtils.getFullDisplayName(subtype);
        if (fitsWidth(width, fullName, paint)) {
            return fullName;
        }

        String middleName = SubtypeLocaleUtils.getMiddleDisplayName(subtype);
        if (fitsWidth(width, middleName, paint)) {
            return middleName;
        }

        String shortName = SubtypeLocaleUtils.getShortDisplayName(subtype);
        if (fitsWidth(width, shortName, paint)) {
            return shortName;
        }

        return "";
    }

    /**
     * Shifts the canvas to the key's draw origin so drawKeyTopVisuals works in key-local
     * coordinates, then shifts it back. Without the reverse translation, each key would also be
     * offset by the positions of all the keys before it.
     */
    private void drawKeyWithOffset(final Keyboard keyboard, final KeyDrawParams params, final Key key, final Canvas canvas, final Paint paint) {
        final int keyDrawX = key.getDrawX();
        final int keyY = key.getY();

        canvas.translate(keyDrawX, keyY);

        // Per-key parameters are derived for the common key height and the key's own visual
        // attributes; alpha is then forced fully opaque.
        final KeyDrawParams secondParams = params.cloneAndUpdate(keyboard.mMostCommonKeyHeight- keyboard.mVerticalGap,
                key.getVisualAttributes());

        secondParams.alpha = 255;
        drawKeyTopVisuals(keyboard, key, canvas, paint, secondParams);

        canvas.translate(-keyDrawX, -keyY);
    }

    /**
     * Does nothing for a null keyboard. A single anti-aliased Paint and one parameter object built
     * from drawParams serve every key, so settings one key leaves on the paint carry over to the
     * next key.
     */
    private void drawAllKeys(final Keyboard keyboard, final Canvas canvas) {
        if (keyboard == null)
            return;

        final Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        final KeyDrawParams params = new KeyDrawParams(drawParams);

        final Key[] keysCopy = keyboard.getKeys();
        final int keyCount = keysCopy.length;

        for (int i = 0; i < keyCount; i++) {
            final Key key = keysCopy[i];
            drawKeyWithOffset(keyboard, params, key, canvas, paint);
        }

    }

    /**
     * Makes sure the canvas targets a bitmap of the keyboard's occupied size. A missing, recycled
     * or differently sized bitmap is recycled and replaced. A zero width or height leaves the
     * bitmap as it is, so drawKeyboard returns null if no bitmap was ever made. A bitmap of the
     * right size is reused and cleared.
     */
    private void resizeBitmap() {
        int occupiedWidth = keyboard.mOccupiedWidth;
        int occupiedHeight = keyboard.mOccupiedHeight;
        if (keyboardBitmap == null || keyboardBitmap.isRecycled() || keyboardBitmap.getWidth() != occupiedWidth || keyboardBitmap.getHeight() != occupiedHeight) {
            if (occupiedWidth != 0 && occupiedHeight != 0) {
                if(keyboardBitmap != null) {
                    keyboardBitmap.recycle();
                }
                keyboardBitmap = Bitmap.createBitmap(occupiedWidth, occupiedHeight, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(keyboardBitmap);
            }

        } else {
            // CLEAR mode erases pixels to transparent instead of blending, so the keys from the
            // previous draw disappear.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }


    /**
     * Label text size follows the common key height. Example: a 60 px key with a 10 px gap and
     * keyScale 0.4 gives (60 - 10) * 0.4 = 20 px. The space icon is cached here for drawSpaceKey,
     * or set to null when the keyboard has no space key.
     */
    private void updateKeyMetrics() {
        int fontSize = keyboard.mMostCommonKeyHeight- keyboard.mVerticalGap;
        labelTextSize = fontSize * keyScale;

        // 32: space
        Key key = keyboard.getKey(32);
        if (key != null) {
            spaceIcon = key.getIcon(KeyboardIconsSet.defaultIconsSet, 255);
        } else {
            spaceIcon = null;
        }


    }

    /**
     * The keyboard must be stored before updateDrawParams and updateKeyMetrics, which read the
     * field. The caller blocks until the worker thread finishes, and the returned bitmap belongs
     * to this instance and is reused by the next call.
     */
    public Bitmap drawKeyboard(final Keyboard keyboard) {
        this.keyboard = keyboard;
        updateDrawParams();
        updateKeyMetrics();

        final Bitmap[] bitmaps = new Bitmap[1];
        Thread drawThread = drawKeyboardAsync(keyboard, bitmaps, 0);
        try {
            drawThread.join();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the result slot may still be empty, so null can be
            // returned.
            e.printStackTrace();
        }

        return bitmaps[0];
    }

    /**
     * Draws a new drawable made from the icon's constant state, sized width by height at (x, y) in
     * the current canvas space. Under a custom theme, every non-emoji icon is tinted by
     * multiplying it with customFontColor.
     */
    protected void drawIcon(Canvas canvas, Key key, Drawable icon, int x, int y, int width, int height) {
        canvas.translate(x, y);
        Drawable iconCopy = icon.getConstantState().newDrawable();
        iconCopy.setBounds(0, 0, width, height);

        boolean isEmoji = key!=null && key.isEmoji();

        if(theme.isCustom() && !isEmoji){
            iconCopy.setColorFilter(new PorterDuffColorFilter(customFontColor, PorterDuff.Mode.MULTIPLY));
        }

        iconCopy.draw(canvas);
        canvas.translate(-x, -y);
    }

    /**
     * Empty in this class, so calls to it draw nothing unless a subclass overrides it.
     */
    protected void drawMoreKeysHint(Key key, Canvas canvas, Paint paint, KeyDrawParams params) {
    }

    /**
     * Reloads all theme-driven state: effect flags and colors, label and popup colors, typefaces,
     * hint text size, screen width and popup background. Missing preferences fall back to false,
     * to black, or to the theme's key font color.
     */
    public void initTheme() {

        AppManager app = AppManager.getInstance(context);
        new KeyboardIconsSet().loadIcons();
        theme = app.getCurrentTheme();

        prefs = app.getThemePrefs();
        dropShadow = prefs.getBoolean("font.settings.drop.shadow.key", false);
        dropShadowColor = prefs.getInt("font.settings.drop.shadow.colorKeyBottomLayer.key", Color.BLACK);

        boldFont = prefs.getBoolean("font.settings.bold.key", false);
        italicFont = prefs.getBoolean("font.settings.italic.key", false);

        innerShadow = prefs.getBoolean("font.settings.inner.shadow.key", false);
        innerShadowColor = prefs.getInt("font.settings.inner.shadow.colorKeyBottomLayer.key", Color.BLACK);

        outerGlow = prefs.getBoolean("font.settings.outer.glow.key", false);
        outerGlowColor = prefs.getInt("font.settings.outer.glow.colorKeyBottomLayer.key", Color.BLACK);

        customColorEnabled = prefs.getBoolean("colorKeyBottomLayer.settings.activation.colorKeyBottomLayer.key", false);

        int defaultLabelColor = theme.getRes().keyFontColor.intValue();

        // Both branches set labelColor and customFontColor to the same value; only the preference
        // key differs, custom or default font color, and each defaults to the theme's key font
        // color.
        if (customColorEnabled) {
            customFontColor = prefs.getInt("colorKeyBottomLayer.settings.custom.font.key", defaultLabelColor);
            labelColor = customFontColor;
        } else {
            customFontColor = prefs.getInt("colorKeyBottomLayer.settings.default.font.key", defaultLabelColor);
            labelColor = customFontColor;
        }

        // Popup color precedence, where later steps win: the custom popup key, else the default
        // font key, else customFontColor. A custom theme then forces customFontColor, and an
        // enabled custom color then forces the custom font preference.
        popupFontColor = prefs.getInt("colorKeyBottomLayer.settings.custom.popup.font.key",
                prefs.getInt("colorKeyBottomLayer.settings.default.font.key", customFontColor));

        if(theme.isCustom()){
            popupFontColor = customFontColor;
        }

        if(customColorEnabled){
            popupFontColor = prefs.getInt("colorKeyBottomLayer.settings.custom.font.key", popupFontColor);
        }

        // Custom themes that name a font load it from the assets fonts folder; all other themes
        // use the app's default typeface.
        if (theme.isCustom() && theme.getRes().themeFont.value != null) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + theme.getRes().themeFont.value);
            typeface = tf;
        }else{
            typeface = app.getDefaultTypeface();
        }
        // Bold variant used by drawDropShadowText when bold is enabled.
        boldTypeface = Typeface.create(typeface, Typeface.BOLD);

        hintTextSize = context.getResources().getDimensionPixelSize(R.dimen.xxs_text_size);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);

        screenWidth = displaymetrics.widthPixels;

        // The popup background falls back to the preview text background. A custom theme replaces
        // it with the bottom key background layer; otherwise a non-null theme drawable has its
        // color filter cleared.
        popupBackground = theme.getRes().popupBackground.drawable();
        if(popupBackground == null){
            popupBackground = theme.getRes().previewTextBackground.drawable();
        }

        if(theme.isCustom()){
            popupBackground = theme.getRes().keyBackgroundBottomLayer.drawable();
        }else if(popupBackground != null){
            popupBackground.clearColorFilter();
        }

        Log.d(TAG, "initTheme() dropShadow " + dropShadow + " mDropShadowColor #" + Integer.toString(dropShadowColor, 16));
    }

    /**
     * Draws one key in key-local coordinates. Space keys go to drawSpaceKey and return early;
     * other keys draw the label with its effects, then the hint label, then the icon and the
     * more-keys hint. The label is centered on the height of 'M' rather than its own glyphs, so
     * different letters share one baseline.
     */
    protected void drawKeyTopVisuals(Keyboard keyboard, Key key, Canvas canvas, Paint paint, KeyDrawParams params) {
        if (key.altCodeWhileTyping() && key.isEnabled()) {
            params.alpha = 255;
        }

        final int code = key.getCode();

        if (code == Key.CODE_SPACE) {
            drawSpaceKey(keyboard, key, canvas, paint);

            if (key.isLongPressEnabled()) {
                if (popupOnLongPress) {
                    drawMoreKeysHint(key, canvas, paint, params);
                }
            }
            return;
        }

        final int width = key.getDrawWidth();
        final int height = key.getHeight();
        final float centerX = width * 0.5f;
        final float centerY = height * 0.5f;


        // Padding starts at zero and is filled from the key background's padding; custom themes
        // overwrite it with their own padding rect. Only the hint placement below uses it.
        final Rect bounds = new Rect();
        bounds.top = 0;
        bounds.right = 0;
        bounds.bottom = 0;
        bounds.left = 0;
        Drawable bkDwb = theme.getKeyBackground(context);
        bkDwb.getPadding(bounds);

        if(theme.isCustom()){
            bounds.top = theme.getCustomKeyPaddingRect().top;
            bounds.right = theme.getCustomKeyPaddingRect().right;
            bounds.bottom = theme.getCustomKeyPaddingRect().bottom;
            bounds.left = theme.getCustomKeyPaddingRect().left;
        }


        final String label = key.getLabel();
        final Drawable voiceIcon;
        // -7: voice key
        if (code == -7) {
            // The voice key's icon is taken from the current theme; when that is null, the key's
            // own icon is used.
            final Theme theme = AppManager.getInstance(context).getCurrentTheme();
            voiceIcon = theme.getRes().voiceKey.drawable();
        } else {
            voiceIcon = null;
        }
        Drawable icon = voiceIcon != null ? voiceIcon : key.getIcon(KeyboardIconsSet.defaultIconsSet,
                params.alpha);
        if (code == Key.CODE_SHIFT) {
            Log.d(TAG, "onDrawKeyTopVisuals CODE_SHIFT icon " + icon);
        }
        if (code == Key.CODE_CAPSLOCK) {
            Log.d(TAG, "onDrawKeyTopVisuals CODE_CAPSLOCK icon " + icon);
        }

        float textX = centerX;

        if (label != null) {

            // Skipped only for output-text keys whose label contains a comma; those keys get no
            // label text here.
            if (!label.contains(",") || code != Key.CODE_OUTPUT_TEXT) {

                paint.setTypeface(typeface);

                final int labelSize = key.selectTextSize(params);
                paint.setTextSize(labelSize);

                //for bigest font height
                float textHeight = TypefaceUtils.getCharHeight(sampleCharTall, paint);
                //for bigest font width
                float textWidth = TypefaceUtils.getCharWidth(sampleCharTall, paint);
                // The baseline sits half the 'M' height below the center: a key height of 60 and
                // an 'M' height of 20 give textY 40.
                float textY = centerY + textHeight / 2f;
                final boolean alignLeft = key.isAlignLeft();

                float labelOffset = 0f;

                if (alignLeft) {
                    textX = labelPadding;
                    paint.setTextAlign(Align.LEFT);

                } else if (key.isAlignRight()) {
                    textX = width - labelPadding;
                    paint.setTextAlign(Align.RIGHT);

                } else if (key.isAlignLeftOfCenter()) {
                    textX = centerX - textWidth * 7.0f / 4.0f;
                    paint.setTextAlign(Align.LEFT);
                } else if (key.hasLabelWithIconLeft() && icon != null) {

                    // Label and icon are centered as one group, with offset = label width + icon
                    // width + 5 percent of the key width. Example: width 100, label 30 and icon 20
                    // give 55, so the label's right edge is at 77.5 and the icon starts at 22.
                    labelOffset = TypefaceUtils.getStringWidth(label, paint) + icon.getIntrinsicWidth() + (width * 0.05f);
                    textX = centerX + labelOffset / 2;
                    paint.setTextAlign(Align.RIGHT);
                } else if (key.hasLabelWithIconRight() && icon != null) {

                    labelOffset = TypefaceUtils.getStringWidth(label, paint) + icon.getIntrinsicWidth() + (width * 0.05f);
                    // Mirror of the left case: the label starts at centerX - offset / 2 and the
                    // icon ends at centerX + offset / 2.
                    textX = centerX - labelOffset / 2;
                    paint.setTextAlign(Align.LEFT);
                } else {
                    paint.setTextAlign(Align.CENTER);
                }

                if (key.needsXScale()) {
                    final float width2 = TypefaceUtils.getStringWidth(label, paint);
                    // Only squeezes, never stretches: a key width of 100 and a label width of 120
                    // give a scale of 0.9 * 100 / 120 = 0.75.
                    float textScale = Math.min(1.0f, (width * 0.9f / width2)); //needsXScale
                    paint.setTextScaleX(textScale);
                }

                paint.setColor(customFontColor);

                // Draw Drop Shadow
                drawDropShadowText(canvas, label, textX, textY, paint);

                // The effect layers are drawn first and the plain label last, so the label sits on
                // top.
                drawOuterGlowText(canvas, label, textX, textY, paint);

                drawInnerShadowText(canvas, label, textX, textY, paint);

                canvas.drawText(label, 0, label.length(), textX, textY, paint);

                //reset shadow
                paint.setShadowLayer(0, 0, 0, 0);
                // Clears any squeeze so that the hint label and later keys start at scale 1.
                paint.setTextScaleX(1f);

                // Only label-with-icon keys draw their icon here; other icons are drawn after the
                // hint label.
                if (icon != null) {
                    final int iconWidth = icon.getIntrinsicWidth();
                    final int iconHeight = icon.getIntrinsicHeight();
                    final int iconY = (height - iconHeight) / 2;

                    if (key.hasLabelWithIconLeft() && icon != null) {
                        int iconDrawX = (int) (centerX - labelOffset / 2);

                        drawIcon(canvas, key, icon, iconDrawX, iconY, iconWidth, iconHeight);
                    } else if (key.hasLabelWithIconRight() && icon !=null) {
                        int iconDrawX = (int) (centerX + labelOffset / 2 - iconWidth);

                        drawIcon(canvas, key, icon, iconDrawX, iconY, iconWidth, iconHeight);
                    }
                }

            }
        }

        //Hint labels
        final String hintLabel = key.getHintLabel();
        // The color ends up as customFontColor, replacing the key's hint color. The size comes
        // from the key parameters first, and the branches below measure the reference glyphs at
        // that size.
        if (hintLabel != null) {

            paint.setTextSize(key.selectHintTextSize(params));
            paint.setColor(key.selectHintTextColor(params));
            paint.setColor(customFontColor);

            float hintX = 0;
            float hintY = 0;

            if (key.hasHintLabel()) {
                // The hint sits two 'M' widths to the right of the label anchor, measured at the
                // key's hint size before the paint switches to hintTextSize.
                hintX = textX + TypefaceUtils.getCharWidth(sampleCharTall, paint) * 2f;
                hintY = centerY + TypefaceUtils.getCharHeight(sampleCharTall, paint) / 2f;
                paint.setTextAlign(Align.LEFT);
                paint.setTextSize(hintTextSize);
            } else if (key.hasShiftedLetterHint()) {
                hintX = width - shiftedHintMargin - TypefaceUtils.getCharWidth(sampleCharTall, paint) / 2f;

                final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
                paint.getFontMetrics(fontMetrics);
                // The negated top of the font metrics puts the tallest glyph flush with the key's
                // top edge.
                hintY = -fontMetrics.top;

                paint.setTextAlign(Align.CENTER);
            } else {
                // reference digit width
                final float hintWidth = TypefaceUtils.getCharWidth(sampleCharDigit, paint);
                final float hintLabelWidth = TypefaceUtils.getLabelWidth(hintLabel, paint);
                if (theme.isCustom()) {
                    // Custom themes keep the hint inside their padding, and shape index 3 moves it
                    // a further half digit width from the right. Example: width 100, right padding
                    // 6 and digit width 10 give 74 for shape 3 and 79 for other shapes.
                    if (theme.getRes().keyBackgroundShapeIndex.value == 3) {
                        hintX = width - theme.getCustomKeyPaddingRect().right - hintWidth * 2f;
                    } else {
                        hintX = width - theme.getCustomKeyPaddingRect().right - (hintWidth + hintWidth / 2f);
                    }

                    hintY = -paint.ascent() + theme.getCustomKeyPaddingRect().top;
                } else {
                    // Themes whose package name contains ConstantHelper.goKeyboardThemePackage
                    // center the hint on the wider of the digit and the label, inset by hintMargin
                    // and half the right padding, and place it at 1.3 times the ascent.
                    boolean isGoKeyboard = theme.packageName.contains(ConstantHelper.goKeyboardThemePackage);
                    if(isGoKeyboard){
                        hintX = width - hintMargin - Math.max(hintWidth, hintLabelWidth) / 2f - bounds.right / 2;
                        hintY = -paint.ascent() * 1.30f;
                    }else{
                        // Other themes center the hint on the background's right padding line, one
                        // ascent below its top padding.
                        hintX = (width - bounds.right) ;
                        hintY = -paint.ascent() + bounds.top;
                    }
                }
                paint.setTextAlign(Align.CENTER);
            }

            // Draw Drop Shadow
            drawDropShadowText(canvas, hintLabel, hintX, hintY, paint);

            drawOuterGlowText(canvas, hintLabel, hintX, hintY, paint);

            drawInnerShadowText(canvas, hintLabel, hintX, hintY, paint);

            canvas.drawText(hintLabel, 0, hintLabel.length(), hintX, hintY, paint);

        }


        // Fallback when the key has no icon: a drawable resource is looked up by key code, or by
        // label for output-text keys. Any exception from the lookup is caught and leaves icon
        // null.
        try{
            if (icon == null) {
                if(code != Key.CODE_OUTPUT_TEXT)
                    icon = context.getResources().getDrawable( EmojiIconHandler.codePointIcons.get(code));
                else
                    icon = context.getResources().getDrawable( EmojiIconHandler.sequenceIcons.get(key.getLabel()).intValue());

            }
        }catch (Exception e){

        }



        // Draw icon
        if ((label == null && icon != null) || (code == Key.CODE_OUTPUT_TEXT && icon != null)) {
            // The icon width is capped at the key width; the height stays intrinsic.
            int iconWidth = Math.min(icon.getIntrinsicWidth(), width);
            final int iconHeight = icon.getIntrinsicHeight();
            int iconX;
            if (key.isAlignLeft()) {
                iconX = labelPadding;
            } else if (key.isAlignRight()) {
                iconX = width - labelPadding - iconWidth;
            } else {
                iconX = (width - iconWidth) / 2;
            }
            final int iconY = (height - iconHeight) / 2;
            drawIcon(canvas, key, icon, iconX, iconY, iconWidth, iconHeight);

        }

        // The popup hint is drawn only when the key also has more keys.
        if (key.hasPopupHint()) {
            if (key.getMoreKeys() != null) {
                drawMoreKeysHint(key, canvas, paint, params);
            }
        }

        if (code == -10) {
            drawMoreKeysHint(key, canvas, paint, params);
        }

    }

    /**
     * Requires keyboard to be set. It sets the default typeface on the shared visual attributes,
     * then applies those attributes and afterwards the keyboard's own attributes to drawParams at
     * the common key height.
     */
    public void updateDrawParams() {
        int keyHeight = keyboard.mMostCommonKeyHeight - keyboard.mVerticalGap;
        keyVisualAttributes.typeface = AppManager.getInstance(context).getDefaultTypeface();
        drawParams.update(keyHeight, keyVisualAttributes);
        drawParams.update(keyHeight, keyboard.mKeyVisualAttributes);
    }


}
