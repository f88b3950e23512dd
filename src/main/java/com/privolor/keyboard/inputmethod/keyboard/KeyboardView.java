/*
 * Renders a keyboard's keys onto a canvas, styled by the current theme and by font-effect settings
 * read from the theme preferences. loadTheme runs from the constructor and can run again later; it
 * reads colors, typefaces, shadow and glow switches and the key background. setKeyboard stores the
 * keyboard, updates the draw parameters and marks everything for redraw. invalidateKey and
 * invalidateAllKeys record what must be repainted in invalidKeys and needsRedraw, and onDraw
 * consumes that state: in software mode it paints into a cached offscreen bitmap and copies it,
 * and with hardware acceleration it redraws every key directly. drawKey shifts the canvas to the
 * key's corner, then calls drawKeyBackground followed by drawKeyTopVisuals for the label, hint
 * label and icon.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyDrawParams;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.privolor.keyboard.inputmethod.keyboard.internal.ScrollKeyboardView;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.inputmethod.latin.LatinImeLogger;
import com.privolor.keyboard.inputmethod.latin.utils.CollectionUtils;
import com.privolor.keyboard.inputmethod.latin.utils.TypefaceUtils;
import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.themeeditor.CustomKeyRender;
import com.privolor.keyboard.utils.ConstantHelper;

import java.util.HashSet;

/**
 * A view that renders a virtual {@link Keyboard}.
 */
public class KeyboardView extends View {
    // XML attribute
    private final int labelPadding;
    /**
     * Horizontal padding used only when placing corner hint labels for themes whose package name
     * contains ConstantHelper.goKeyboardThemePackage.
     */
    private final float hintPadding;
    private final float unusedPadding;
    /**
     * Distance from the key's right edge to a shifted-letter hint, before half a sample letter
     * width is also subtracted.
     */
    private final float hintRightPadding;
    private final float keyTextShadowRadius;

    /**
     * Padding of the current key background drawable, refreshed by getKeyBackground whenever that
     * drawable is reloaded.
     */
    private final Rect keyPadding = new Rect();

    /**
     * Read from the Keyboard_Key style in the constructor; setKeyboard replaces its typeface with
     * the app default before feeding it to keyDrawParams.
     */
    private final KeyVisualAttributes visualAttributes;
    /**
     * View-wide text parameters; drawKey derives each key's parameters from these through
     * withAttributes.
     */
    protected final KeyDrawParams keyDrawParams = new KeyDrawParams();

    // Miscellaneous constants
    private static final char[] sampleTextLetter = { 'M' };
    /**
     * Reference glyphs measured to size and place text: the letter gives label height and hint
     * offsets, and the digit gives the width used for corner hints.
     */
    private static final char[] sampleTextDigit = { '8' };

    /**
     * Read from kvVerticalCorrection in pixels and only handed out through getVerticalCorrection.
     */
    private final float verticalCorrection;

    /** Whether the keyboard bitmap needs to be redrawn before it's blitted. **/
    private boolean needsRedraw;
    /**
     * The dirty region in the keyboard bitmap.
     */
    private final HashSet<Key> invalidKeys = CollectionUtils.newHashSet();
    /**
     * Scratch rectangle reused for each invalid key in drawKeys, so a partial redraw allocates no
     * rectangles.
     */
    private final Rect dirtyRect = new Rect();

    /**
     * Bound to offscreenBuffer only after createBufferIfNeeded returns true; clearBuffer unbinds
     * it before the bitmap is recycled.
     */
    private final Canvas offscreenCanvas = new Canvas();
    /**
     * The single anti-aliased paint that drawKeys passes to every drawKey call. Size, alignment,
     * color, typeface and skew set for one key stay on it for the next key unless they are set
     * again.
     */
    private final Paint measurePaint = new Paint();
    /**
     * Reused to read the font's top metric when placing a shifted-letter hint.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Set by loadTheme from the theme font asset or the app default; drawTextEffects puts it back
     * on the paint when bold is off.
     */
    protected Typeface typeface;
    /**
     * Bold variant of typeface, created in loadTheme and applied by drawTextEffects when boldText
     * is on.
     */
    protected Typeface boldTypeface;
    private int displayDensity;
    /**
     * Screen width in pixels, captured when loadTheme runs; it selects the shadow offsets in
     * drawTextEffects and drawInnerShadow.
     */
    private int screenWidth;

    // Drop shadow paint and color
    private boolean dropShadowEnabled;
    /**
     * Color of the offset copy drawn under the text when dropShadowEnabled is on.
     */
    private int dropShadowColor;

    // Bold and italic text settings
    private boolean boldText;
    /**
     * When on, drawTextEffects skews the paint by -0.15 so that the glow, inner shadow and main
     * text drawn after it slant.
     */
    private boolean italicText;

    // Inner shadow setting
    private boolean innerShadowEnabled;
    /**
     * Color of the raised copy drawn by drawInnerShadow.
     */
    private int innerShadowColor;

    private Paint paint;

    // Outer glow setting
    private boolean outerGlowEnabled;
    /**
     * Color of the shadow layer that drawOuterGlow puts on its own copy of the paint.
     */
    private int outerGlowColor;
    /**
     * Always equal to labelColor after loadTheme; kept for subclasses.
     */
    protected int fontColor;
    /**
     * Color for labels and hints, and the multiply tint for non-emoji icons in custom themes.
     */
    private int labelColor;
    /**
     * Text color for subclasses, resolved in loadTheme from the popup, default and custom font
     * preferences in that order.
     */
    protected int popupFontColor;
    /**
     * Whether the custom font color preference applies; read in loadTheme.
     */
    protected boolean customFontEnabled;

    /**
     * Popup background for subclasses, chosen in loadTheme from the theme resources.
     */
    protected Drawable popupBackground;

    // cache for hint text
    private float hintTextSize;

    /**
     * Null until setKeyboard runs; drawKeys draws nothing while it is null.
     */
    protected Keyboard keyboard;
    /**
     * Software-mode cache of the whole keyboard, sized to the view and rebuilt whenever the view
     * size changes.
     */
    private Bitmap offscreenBuffer;
    /**
     * Region that drawKeys clips to in software mode: the whole view, or one rectangle for each
     * invalid key.
     */
    private Path clipPath = new Path();
    /**
     * Theme preferences, loaded in loadTheme and read there for every font-effect and color
     * setting.
     */
    protected SharedPreferences preferences = null;

    /**
     * Cached key background, reloaded by getKeyBackground when it no longer equals the theme's
     * drawable, and forced to reload by loadTheme.
     */
    private Drawable keyBackground;

    /**
     * Current theme, refreshed by loadTheme; nearly every drawing step branches on whether it is
     * custom.
     */
    protected Theme theme;

    /**
     * Scratch content padding filled for each key in drawKeyTopVisuals and used to center the
     * label and place corner hints.
     */
    private Rect keyPaddingRect = new Rect();
    private Rect spareRect = new Rect();

    /**
     * Reads the padding, hint and correction dimensions from the KeyboardView styleable, then the
     * key visual attributes from Keyboard_Key; both fall back to the KeyboardView default style.
     * It ends with loadTheme, so theme colors, typefaces and the key background are set before the
     * first draw.
     */
    public KeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Read keyboard view attributes.
        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs,
                R.styleable.KeyboardView, defStyle,
                live.wallpaper.widgets3d.R.style.KeyboardView);

        // The theme is also fetched again in loadTheme at the end of the constructor; this early
        // copy is overwritten there.
        AppManager appManager = AppManager.getInstance(context);
        theme = appManager.getCurrentTheme();

        labelPadding = keyboardViewAttr.getDimensionPixelOffset(R.styleable.KeyboardView_kvKeyLabelHorizontalPadding, 0);
        hintPadding = keyboardViewAttr.getDimension(R.styleable.KeyboardView_kvKeyHintLetterPadding, 0f);
        unusedPadding = keyboardViewAttr.getDimension(R.styleable.KeyboardView_kvKeyPopupHintLetterPadding, 0f);
        hintRightPadding = keyboardViewAttr.getDimension(R.styleable.KeyboardView_kvKeyShiftedLetterHintPadding, 0f);
        keyTextShadowRadius = keyboardViewAttr.getFloat(R.styleable.KeyboardView_kvKeyTextShadowRadius, 0f);
        verticalCorrection = keyboardViewAttr.getDimension(R.styleable.KeyboardView_kvVerticalCorrection, 0);
        // Every value is copied into a final field before the TypedArray is recycled, because it
        // cannot be read afterwards.
        keyboardViewAttr.recycle();

        final TypedArray keyAttr = context.obtainStyledAttributes(attrs,
                R.styleable.Keyboard_Key, defStyle, live.wallpaper.widgets3d.R.style.KeyboardView);
        visualAttributes = KeyVisualAttributes.newInstance(keyAttr);
        keyAttr.recycle();

        // Set once here, because the same paint is reused for every key of every draw.
        measurePaint.setAntiAlias(true);

        loadTheme();
    }

    /**
     * Draws the background and either all keys or only the invalidated ones.
     *
     * @param canvas The canvas to draw on.
     */
    private void drawKeys(final Canvas canvas) {
        // Nothing can be drawn until setKeyboard has supplied a keyboard.
        if (keyboard == null) {
            return;
        }

        final int width = getWidth();
        final int height = getHeight();
        final Paint paint = measurePaint;

        // An empty invalid set counts as a full redraw even when needsRedraw is false. For
        // example, onDraw calls this when offscreenBuffer is still null and no key has been
        // invalidated, and every key must then be painted.
        final boolean invalidateAll = needsRedraw || invalidKeys.isEmpty();
        // A hardware-accelerated canvas keeps no bitmap here, so each frame repaints all keys and
        // skips the clearing below.
        final boolean isHwAccelerated = canvas.isHardwareAccelerated();

        // Clip to the whole view or only to the invalidated keys.
        if (invalidateAll || isHwAccelerated) {
            // The full-view clip is used for a complete redraw or for hardware canvases.
            clipPath.addRect(0, 0, width, height, Path.Direction.CW);
        } else {
            // A fresh path holds one rectangle per invalid key. Keys that are no longer in the
            // current keyboard are skipped through hasKey, so keys from a replaced keyboard do not
            // punch holes in the new one.
            clipPath = new Path();
            for (Key key : invalidKeys) {
                if (keyboard.hasKey(key)) {
                    // Key positions are relative to the keyboard, so the view padding is added to
                    // get view coordinates.
                    final int x = key.getX() + getPaddingLeft();
                    final int y = key.getY() + getPaddingTop();
                    dirtyRect.set(x, y, x + key.getWidth(), y + key.getHeight());
                    clipPath.addRect(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom, Path.Direction.CW);
                }
            }
        }
        // The offscreen bitmap keeps its old pixels, so the clipped area is cleared to transparent
        // and the view background is repainted before keys are drawn over it. Without this,
        // translucent key backgrounds would build up over earlier frames.
        if (!isHwAccelerated) {
            canvas.save();
            canvas.clipPath(clipPath);
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            Drawable background = getBackground();
            if (background != null) {
                background.draw(canvas);
            }
        }

        // The set of keys drawn is chosen by the same rule as the clip, so keys outside the clip
        // are not drawn.
        if (invalidateAll || isHwAccelerated) {
            final Key[] allKeys = keyboard.getKeys();
            for (Key key : allKeys) {
                drawKey(key, canvas, paint);
            }
        } else {
            for (Key key : invalidKeys) {
                if (keyboard.hasKey(key)) {
                    drawKey(key, canvas, paint);
                }
            }
        }
        // Balances the save made before clipping; hardware canvases never saved.
        if (!isHwAccelerated) {
            canvas.restore();
        }
        // Resetting both flags after drawing means the next invalidateKey starts a fresh partial
        // set.
        invalidKeys.clear();
        needsRedraw = false;
    }

    /**
     * Draws the optional drop shadow, then sets bold and italic on the paint. The bold and italic
     * settings stay on the paint for the glow, inner shadow and main text that the caller draws
     * next, while the shadow uses whatever typeface and skew the paint held before.
     */
    private void drawTextEffects(final Canvas canvas, final String text, final float x, final float y,
                                 final Paint paint) {
        final long start = System.currentTimeMillis();

        // select best text dx, dy for depth
        if (dropShadowEnabled) {
            // The offset grows with screen width: 1.8 px up to 480 px wide, 2.4 above 480 and 3.2
            // above 720. A 1080-pixel-wide screen passes both tests, so the shadow sits 3.2 px
            // right and down.
            float dx = 1.8f;
            float dy = 1.8f;
            if (screenWidth > 480) {
                dx = 2.4f;
                dy = 2.4f;
            }
            if (screenWidth > 720) {
                dx = 3.2f;
                dy = 3.2f;
            } else if (screenWidth > 960) {
                dx = 3.9f;
                dy = 3.9f;
            }

            // The paint's color and x-scale are restored, so the main text is not drawn in the
            // shadow color. The 1.0125 scale widens the shadow slightly.
            final int tempColor = dropShadowColor;
            final int currentPaintColor = paint.getColor();
            final float currentScaleX = paint.getTextScaleX();
            paint.setColor(tempColor);
            paint.setTextScaleX(1.0125f);
            canvas.drawText(text, 0, text.length(), x + dx, y + dy, paint);
            paint.setColor(currentPaintColor);
            paint.setTextScaleX(currentScaleX);
        }

        // apply bold and italic settings
        if (boldText) {
            // Fake bold is added on top of the bold typeface, so the glyphs are emboldened by
            // both.
            paint.setFakeBoldText(true);
            paint.setTypeface(boldTypeface);
        } else {
            paint.setFakeBoldText(false);
            paint.setTypeface(typeface);
        }
        if (italicText) {
            // A negative skew slants the glyph tops to the right, giving a synthetic italic.
            paint.setTextSkewX(-0.15f);
        } else {
            paint.setTextSkewX(0f);
        }
    }

    /**
     * Draws the text once more in innerShadowColor, moved straight up by the same width-based
     * amounts as the drop shadow (1.8, 2.4 or 3.2 px), so the main text drawn afterwards leaves a
     * sliver of that color along its top edge. The horizontal offset is always zero, and the paint
     * color is restored afterwards.
     */
    private void drawInnerShadow(final Canvas canvas, final String text, final float x, final float y,
                                 final Paint paint) {
        if (innerShadowEnabled) {
            float dx = 0;
            float dy = 1.8f;
            if (screenWidth > 480) {
                dx = 0;
                dy = 2.4f;
            }
            if (screenWidth > 720) {
                dx = 0;
                dy = 3.2f;
            } else if (screenWidth > 960) {
                dx = 0;
                dy = 3.9f;
            }

            final int tempColor = innerShadowColor;
            final int currentPaintColor = paint.getColor();
            paint.setColor(tempColor);
            canvas.drawText(text, 0, text.length(), x - dx, y - dy, paint);
            paint.setColor(currentPaintColor);
        }
    }

    private void drawOuterGlow(final Canvas canvas, final String text, final float x, final float y,
                               final Paint paint) {
        final long start = System.currentTimeMillis();
        if (outerGlowEnabled) {
            final int radius = 10;
            final int tempColor = outerGlowColor;
            // A copy of the paint is used, so the 10 px shadow layer does not stay on the shared
            // paint. This call draws the text itself together with its glow.
            final Paint glowPaint = new Paint(paint);
            glowPaint.setShadowLayer(radius, 0, 0, tempColor);
            canvas.drawText(text, 0, text.length(), x, y, glowPaint);
        }
    }

    /**
     * Draws a one-pixel stroke across the full given width at y; it changes the style and color of
     * the paint passed in, so callers pass a fresh Paint.
     */
    private static void drawHorizontalLine(final Canvas canvas, final float y, final float width, final int color,
                                           final Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(color);
        canvas.drawLine(0, y, width, y, paint);
    }

    /**
     * The outline is drawn at the origin of a translated canvas, and the translation is undone so
     * later drawing is unaffected.
     */
    private static void drawRectOutline(final Canvas canvas, final float left, final float top, final float width,
                                        final float height, final int color, final Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(color);
        canvas.translate(left, top);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.translate(-left, -top);
    }

    /**
     * Draws a one-pixel vertical stroke from the top of the key down to the given height.
     */
    private static void drawVerticalLine(final Canvas canvas, final float x, final float height, final int color,
                                         final Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(color);
        canvas.drawLine(x, 0, x, height, paint);
    }

    /**
     * Unbinds the bitmap from the offscreen canvas and resets its matrix before recycling, so the
     * canvas is never left holding a recycled bitmap. This runs on detach, from releaseResources
     * and before a new buffer is made.
     */
    private void clearBuffer() {
        offscreenCanvas.setBitmap(null);
        offscreenCanvas.setMatrix(null);
        if (offscreenBuffer != null) {
            offscreenBuffer.recycle();
            offscreenBuffer = null;
        }
    }

    /**
     * Returns true only when a new bitmap was made, which tells onDraw to bind it and redraw
     * everything. It returns false while the view has no size, or when the existing bitmap already
     * matches. For example, a 1080x700 buffer in a 1080x700 view is kept, but after the view
     * becomes 2340x600 it is replaced.
     */
    private boolean createBufferIfNeeded() {
        final int width = getWidth();
        final int height = getHeight();
        if (width == 0 || height == 0) {
            return false;
        }
        if (offscreenBuffer != null && offscreenBuffer.getWidth() == width
                && offscreenBuffer.getHeight() == height) {
            return false;
        }
        clearBuffer();
        offscreenBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return true;
    }

    /**
     * This function lets key layout and draw logic to calculate key visual parameters, such as
     * draw-width/text/icon, based on the current state of {@link Key} objects, and paints them
     * on the canvas.
     *
     * @param key the {@link Key} to be drawn.
     * @param canvas The canvas to draw on.
     * @param paint The paint object to draw with.
     */
    private void drawKey(final Key key, final Canvas canvas, final Paint paint) {
        // The draw X can differ from getX, so the background and label are placed from the draw
        // position; from here on, coordinates are relative to the key's top-left corner.
        final int keyDrawX = key.getDrawX() + getPaddingLeft();
        final int keyDrawY = key.getY() + getPaddingTop();
        canvas.translate(keyDrawX, keyDrawY);

        final int mostCommonKeyHeight = keyboard.mMostCommonKeyHeight;
        final int verticalGap = keyboard.mVerticalGap;
        // Text sizing uses the keyboard's most common key height minus the vertical gap, not this
        // key's own height, so rows of different heights share label sizes. For example, 160 - 10
        // gives 150.
        final int keyHeight = mostCommonKeyHeight - verticalGap;

        final KeyDrawParams params = keyDrawParams.withAttributes(keyHeight, key.getVisualAttributes());
        // Key tops are always drawn fully opaque.
        params.alpha = 255;

        // Spacer keys get no background, but their top visuals are still drawn.
        if (!key.isSpacer()) {
            drawKeyBackground(key, canvas);
        }

        drawKeyTopVisuals(key, canvas, paint, params);

        // Undoes the translation so the next key starts from the view origin.
        canvas.translate(-keyDrawX, -keyDrawY);
    }

    /**
     * Picks the background drawable for a key and draws it at the key's size on the
     * already-translated canvas.
     */
    protected void drawKeyBackground(final Key key, final Canvas canvas) {
        final Rect padding = keyPadding;
        final int keyDrawWidth = key.getDrawWidth();
        final int keyHeight = key.getHeight();
        final int keyBackgroundLeft = padding.left;
        final int[] drawableState = key.getCurrentDrawableState();

        boolean themeIsCustom = theme.isCustom();
        Drawable background = null;

        // Keys in a MoreKeysKeyboardView always use the generic key background.
        if (!(this instanceof MoreKeysKeyboardView)) {
            switch (key.getCode()) {
                case Key.CODE_DELETE:
                    background = theme.getRes().keyDeleteBackgroundDrawable.drawable();
                    break;
                case Key.CODE_SHIFT:
                    background = theme.getRes().keyShiftBackgroundDrawable.drawable();
                    break;
                case Key.CODE_SWITCH_ALPHA_SYMBOL:
                    background = theme.getRes().keySwitchAlphaBackgroundDrawable.drawable();
                    break;
                case Key.CODE_SPACE:
                    background = theme.getRes().keySpaceBackgroundDrawable.drawable();
                    break;
                // Codes 46 and 47 use the bottom-right drawable; codes 44 and 95 and the emoji key
                // use the bottom-left drawable.
                case 46:
                    background = theme.getRes().keyBottomRightBackgroundDrawable.drawable();
                    break;
                case 44:
                    background = theme.getRes().keyBottomLeftBackgroundDrawable.drawable();
                    break;
                case 47:
                    background = theme.getRes().keyBottomRightBackgroundDrawable.drawable();
                    break;
                case 95:
                    background = theme.getRes().keyBottomLeftBackgroundDrawable.drawable();
                    break;
                case Key.CODE_EMOJI:
                    background = theme.getRes().keyBottomLeftBackgroundDrawable.drawable();
                    break;
                case Key.CODE_ENTER:
                case Key.CODE_SHIFT_ENTER:
                    background = theme.getRes().keyEnterBackgroundDrawable.drawable();
                    break;
            }

        }
        // Any code not listed, or a theme without the matching drawable, falls back to the cached
        // generic background.
        if (background == null) {
            background = getKeyBackground();
        }

        // Custom themes either tint a layer-list drawable or hand drawing to CustomKeyRender;
        // other themes draw the chosen drawable untinted.
        if (themeIsCustom) {
            if (theme.getRes().keyBackgroundLayerList.drawable() != null) {
                int picker = theme.getRes().colorKeyBottomLayer.intValue();

                if (key.isPressed()) {
                    // Return a darker shade of key if it is pressed
                    hsvBuffer[0] = hsvBuffer[1] = hsvBuffer[2] = 0f;
                    Color.colorToHSV(picker, hsvBuffer);
                    // Pressed keys keep hue and saturation but lose a fifth of their brightness;
                    // for example, a value of 1.0 becomes 0.8.
                    hsvBuffer[2] *= 0.8f;
                    picker = Color.HSVToColor(hsvBuffer);
                }

                background = theme.getRes().keyBackgroundLayerList.drawable();

                // MULTIPLY tints the layer list with the picked color, so white parts take that
                // color and dark parts stay dark.
                background.setColorFilter(new PorterDuffColorFilter(picker, PorterDuff.Mode.MULTIPLY));
                background.setState(drawableState);

                Rect bounds = background.getBounds();
                if (keyDrawWidth != bounds.right ||
                        keyHeight != bounds.bottom) {
                    // The layer list is inset by 2 px on each side of the key rectangle.
                    background.setBounds(2, 2, keyDrawWidth - 2, keyHeight - 2);
                }
                background.draw(canvas);

            } else {
                CustomKeyRender.draw(new CustomKeyRender.DrawKeyParams()
                        .setTheme(theme)
                        .setState(drawableState)
                        .setRight(keyDrawWidth)
                        .setBottom(keyHeight)
                        .setCanvas(canvas)
                        .setKey(key));
            }
        } else {
            // Removes any color filter left on the drawable, so non-custom themes show the
            // drawable's own colors.
            background.clearColorFilter();

            background.setState(drawableState);

            Rect bounds = background.getBounds();
            if (keyDrawWidth != bounds.right ||
                    keyHeight != bounds.bottom) {
                background.setBounds(0, 0, keyDrawWidth, keyHeight);
            }

            background.draw(canvas);
        }

        // In debug mode, the key's full rectangle is outlined in translucent red.
        if (LatinImeLogger.debugMode) {
            final Paint paint = new Paint();
            drawRectOutline(canvas, 0, 0, keyDrawWidth, keyHeight, 0x80C00000, paint);
        }
    }

    /**
     * Scratch array for the HSV conversion of pressed custom keys, reused so that drawing a
     * pressed key allocates no array.
     */
    private final float[] hsvBuffer = new float[3];
    /**
     * Draws the label, hint label and icon inside the key, all measured and positioned against the
     * content area inside the key background's padding.
     */
    protected void drawKeyTopVisuals(final Key key, final Canvas canvas, final Paint paint,
                                         final KeyDrawParams params) {
        final int keyDrawWidth = key.getDrawWidth();
        final int keyHeight = key.getHeight();

        // The rectangle is reset and refilled for every key, so one key's padding never carries
        // over to another.
        keyPaddingRect.set(0, 0, 0, 0);
        theme.getKeyBackground(getContext()).getPadding(keyPaddingRect);
        // Custom themes replace the drawable's padding on all four sides with their own padding.
        if (theme.isCustom()) {
            keyPaddingRect.top = theme.getCustomKeyPaddingRect().top;
            keyPaddingRect.right = theme.getCustomKeyPaddingRect().right;
            keyPaddingRect.bottom = theme.getCustomKeyPaddingRect().bottom;
            keyPaddingRect.left = theme.getCustomKeyPaddingRect().left;
        }
        // These give the center of the padded content area. For example, a width of 100 with 6
        // left and 10 right padding gives (100 - 10 + 6) / 2 = 48.
        float centerX = (keyDrawWidth - keyPaddingRect.right + keyPaddingRect.left) * 0.5f;
        final float centerY = (keyHeight - keyPaddingRect.bottom + keyPaddingRect.top) * 0.5f;

        if (LatinImeLogger.debugMode) {
            final Paint ppaint = new Paint();
            drawRectOutline(canvas, 0, 0, keyDrawWidth, keyHeight, 0x800000C0, ppaint);
        }

        // Draw icon
        Drawable icon = null;

        // For key code -7, the icon comes from the current theme's voiceKey drawable, and the
        // key's own icon is used only if that is null.
        if (key.getCode() == -7) {
            icon = AppManager.getInstance(getContext()).getCurrentTheme().getRes().voiceKey.drawable();
        }

        if (icon == null) {
            icon = key.getIcon(KeyboardIconsSet.instance, params.alpha);
        }


        if (key.getCode() == Key.CODE_SHIFT) {
            Log.d("KeyboardView", "onDrawKeyTopVisuals CODE_SHIFT icon " + icon);
        }
        if (key.getCode() == Key.CODE_CAPSLOCK) {
            Log.d("KeyboardView", "onDrawKeyTopVisuals CODE_CAPSLOCK icon " + icon);
        }

        // Draw label
        float labelWidthAdd = 0;
        final String label = key.getLabel();
        // The label is skipped only for output-text keys whose label contains a comma; such keys
        // are left to the icon lookup further down.
        if (label != null && (!label.contains(",") || !(key.getCode() == Key.CODE_OUTPUT_TEXT))) {
            paint.setTypeface(typeface);
            paint.setTextSize(key.selectTextSize(params));

            final float labelHeight = TypefaceUtils.getCharHeight(sampleTextLetter, paint);
            final float labelCapitalHeight = TypefaceUtils.getCharWidth(sampleTextLetter, paint);
            float labelX = centerX;
            // The baseline sits half a glyph height below centerY, which centers the glyph
            // vertically. For example, centerY 60 and a glyph height of 30 give a baseline of 75.
            final float labelBaseline = centerY + labelHeight / 2f;
            if (key.isAlignLeft()) {
                labelX = labelPadding;
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (key.isAlignRight()) {
                labelX = keyDrawWidth - labelPadding;
                paint.setTextAlign(Paint.Align.RIGHT);
            } else if (key.isAlignLeftOfCenter()) {
                // The left-aligned label starts 1.75 sample-letter widths to the left of center.
                labelX = centerX - labelCapitalHeight * 7f / 4f;
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (key.hasLabelWithIconLeft() && icon != null) {
                // The label, icon and a gap of 5% of the key width are centered as one group. For
                // example, a 40 px label, a 24 px icon and a 200 px key give 74, so the label's
                // right edge lands 37 px right of center and the icon starts 37 px left of it.
                labelWidthAdd = TypefaceUtils.getLabelWidth(label, paint) + icon.getIntrinsicWidth()
                        + keyDrawWidth * 0.05f;
                labelX = labelWidthAdd / 2f + centerX;
                paint.setTextAlign(Paint.Align.RIGHT);
            } else if (key.hasLabelWithIconRight() && icon != null) {
                labelWidthAdd = TypefaceUtils.getLabelWidth(label, paint) + icon.getIntrinsicWidth()
                        + keyDrawWidth * 0.05f;
                labelX = centerX - labelWidthAdd / 2f;
                paint.setTextAlign(Paint.Align.LEFT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }
            if (key.needsXScale()) {
                // The label is squeezed only when it is wider than 90% of the key, and never
                // stretched. For example, a 100 px key and a 120 px label give min(1, 90 / 120) =
                // 0.75.
                paint.setTextScaleX(Math.min(1f, (keyDrawWidth * 0.9f)
                                                    / TypefaceUtils.getLabelWidth(label, paint)));
            }
            paint.setColor(labelColor);

            // Effects are drawn in this order before the main text, so the main text always ends
            // up on top of the shadow, glow and inner shadow.
            drawTextEffects(canvas, label, labelX, labelBaseline, paint);
            drawOuterGlow(canvas, label, labelX, labelBaseline, paint);
            drawInnerShadow(canvas, label, labelX, labelBaseline, paint);

            canvas.drawText(label, 0, label.length(), labelX, labelBaseline, paint);

            // Turn off drop shadow and reset x-scale.
            paint.setShadowLayer(0, 0, 0, 0);
            paint.setTextScaleX(1);

            if (icon != null) {
                // Special handing for left/right-aligned key with icon, and center-aligned icon.
                final int iconWidth = icon.getIntrinsicWidth();
                // Only label-with-icon keys draw their icon here, beside the label; all other icon
                // keys are handled after the hint.
                final int iconHeight = icon.getIntrinsicHeight();
                final int iconY = (keyHeight - iconHeight) / 2;
                if (key.hasLabelWithIconLeft()) {
                    final int iconX = (int)(centerX - labelWidthAdd / 2f);
                    drawKeyIcon(canvas, key, icon, iconX, iconY, iconWidth, iconHeight);
                } else if (key.hasLabelWithIconRight()) {
                    final int iconX = (int)(centerX + labelWidthAdd / 2f - iconWidth);
                    drawKeyIcon(canvas, key, icon, iconX, iconY, iconWidth, iconHeight);
                }
            }

            if (LatinImeLogger.debugMode) {
                final Paint ppaint = new Paint();
                drawHorizontalLine(canvas, labelBaseline, keyDrawWidth, 0xC0008000, ppaint);
                drawVerticalLine(canvas, labelX, keyHeight, 0xC0800080, ppaint);
            }

            // The hint label is positioned relative to the label from here on.
            centerX = labelX;
        }

        // Draw hint label.
        final String hintLabel = key.getHintLabel();
        // From here, centerX is the label's anchor when a label was drawn, and the padded center
        // otherwise.
        if (hintLabel != null) {
            paint.setTextSize(key.selectHintTextSize(params));
            paint.setColor(key.selectHintTextColor(params));
            final float hintX;
            final float hintY;

            // Hint text is drawn in the label color.
            paint.setColor(labelColor);

            // Inline hints sit two sample-letter widths right of the anchor, measured at the hint
            // text size, and are then drawn at the fixed hintTextSize.
            if (key.hasHintLabel()) {
                hintX = centerX + TypefaceUtils.getCharWidth(sampleTextLetter, paint)
                        * 2f;
                hintY = centerY + TypefaceUtils.getCharHeight(sampleTextLetter, paint) / 2f;
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(hintTextSize);
            } else if (key.hasShiftedLetterHint()) {
                hintX = keyDrawWidth - hintRightPadding
                        - TypefaceUtils.getCharWidth(sampleTextLetter, paint) / 2f;
                paint.getFontMetrics(fontMetrics);
                // Using the negative font top as the baseline puts the tallest glyph flush with
                // the top of the key.
                hintY = -fontMetrics.top;
                paint.setTextAlign(Paint.Align.CENTER);
            } else {
                final float digitWidth = TypefaceUtils.getCharWidth(sampleTextDigit, paint);
                final float hintWidth = TypefaceUtils.getStringWidth(hintLabel, paint);
                if (theme.isCustom()) {
                    // Shape index 3 moves the hint two digit widths in from the right padding, and
                    // other shapes move it 1.5. With a 100 px key, 8 px padding and a 10 px digit,
                    // that gives 72 and 77.
                    if (theme.getRes().keyBackgroundShapeIndex.value == 3) {
                        hintX = keyDrawWidth - theme.getCustomKeyPaddingRect().right - digitWidth * 2;
                    } else {
                        hintX = keyDrawWidth - theme.getCustomKeyPaddingRect().right - (digitWidth + digitWidth / 2);
                    }
                    // The ascent is negative, so subtracting it places the baseline one text
                    // height below the top padding.
                    hintY = - paint.ascent() + theme.getCustomKeyPaddingRect().top;
                } else if (theme.packageName.contains(ConstantHelper.goKeyboardThemePackage)) {
                    // The hint is centered on the wider of the sample digit and the hint text,
                    // pulled in by hintPadding and half the right padding, with a baseline at 1.3
                    // times the ascent.
                    hintX = keyDrawWidth - hintPadding - Math.max(digitWidth, hintWidth) / 2
                            - keyPaddingRect.right / 2;
                    hintY = paint.ascent() * -1.3f;
                } else {
                    // Default themes center the hint on the right edge of the content area.
                    hintX = keyDrawWidth - keyPaddingRect.right;
                    if (LatinImeLogger.debugMode) {
                        final Paint ppaint = new Paint();
                        drawRectOutline(canvas, keyPaddingRect.left, keyPaddingRect.top,
                                keyDrawWidth - keyPaddingRect.right - keyPaddingRect.left, keyPaddingRect.bottom, 0xffff00ff, ppaint);
                    }
                    hintY = - paint.ascent() + keyPaddingRect.top;
                }
                paint.setTextAlign(Paint.Align.CENTER);
            }

            // The hint gets the same effect order as the label, with the main hint text drawn
            // last.
            drawTextEffects(canvas, hintLabel, hintX, hintY, paint);
            drawOuterGlow(canvas, hintLabel, hintX, hintY, paint);
            drawInnerShadow(canvas, hintLabel, hintX, hintY, paint);

            canvas.drawText(hintLabel, 0, hintLabel.length(), hintX, hintY, paint);

            if (LatinImeLogger.debugMode) {
                final Paint ppaint = new Paint();
                drawHorizontalLine(canvas, (int)hintY, keyDrawWidth, 0xC0808000, ppaint);
                drawVerticalLine(canvas, (int)hintX, keyHeight, 0xC0808000, ppaint);
            }
        }

        // Keys with no icon yet look one up in EmojiIconHandler: output-text keys by their label,
        // all others by their code. Any failure, including a code with no entry in the map, is
        // caught and leaves icon null.
        if (icon == null) {
            try {
                if (key.getCode() == Key.CODE_OUTPUT_TEXT) {
                    icon = getResources().getDrawable(EmojiIconHandler.sequenceIcons.get(key.getLabel()));
                } else {
                    icon = getResources().getDrawable(EmojiIconHandler.codePointIcons.get(key.getCode()));
                }

            } catch (Exception e) {
                // do nothing
            }
        }

        // The condition groups as (no label and an icon) or (an output-text key and an icon), so
        // an output-text key gets its icon even when it also has a label.
        if (label == null && icon != null || key.getCode() == Key.CODE_OUTPUT_TEXT && icon != null) {
            // Draw the icon of a key without label, or of an output-text key.
            final int iconWidth = Math.min(icon.getIntrinsicWidth(), keyDrawWidth);
            // The width is clamped to the key width but the height is not, so a tall icon can
            // extend past the key vertically.
            final int iconHeight = icon.getIntrinsicHeight();
            final int iconY = (keyHeight - iconHeight) / 2;
            int iconX;
            int iconInstrinsicWidth;
            if (key.isAlignLeft()) {
                // iconInstrinsicWidth only marks where the debug line is drawn.
                iconX = iconInstrinsicWidth = labelPadding;
            } else if (key.isAlignRight()) {
                iconX = keyDrawWidth - labelPadding - iconWidth;
                iconInstrinsicWidth = iconX + iconWidth;
            } else {
                // A centered icon is placed at half the spare width; for example, a 100 px key and
                // a 40 px icon give x = 30.
                iconX = (keyDrawWidth - iconWidth) / 2;
                iconInstrinsicWidth = iconX + iconWidth / 2;
            }
            drawKeyIcon(canvas, key, icon, iconX, iconY, iconWidth, iconHeight);
            if (LatinImeLogger.debugMode) {
                final Paint ppaint = new Paint();
                drawVerticalLine(canvas, iconInstrinsicWidth, keyHeight, 0xC0800080, ppaint);
                drawRectOutline(canvas, iconX, iconY, iconWidth, iconHeight, 0x80C00000, ppaint);
            }
        }

        // A popup hint is drawn only for keys that have more keys; the hook does nothing in this
        // class.
        if (key.hasPopupHint() && key.getMoreKeys() != null) {
            drawKeyPopupHint(key, canvas, paint, params);
        }
    }

    /**
     * Rebuilds the shared draw parameters from this view's own attributes for the given key
     * height.
     */
    protected void updateDrawParams(final int keyHeight) {
        keyDrawParams.updateParams(keyHeight, visualAttributes);
    }

    /**
     * Reloads the background when the cache no longer equals the theme's drawable. A
     * ScrollKeyboardView uses the theme's emoji keys drawable instead when one exists. A missing
     * background is logged through FirebaseHelper and returned as null, and keyPadding is left
     * unchanged in that case.
     */
    public Drawable getKeyBackground() {
        if (keyBackground == null || !keyBackground.equals(theme.getKeyBackground(getContext()))) {
            keyBackground = theme.getKeyBackground(getContext());

            if (theme.getRes().emojiKeysDrawable.drawable() != null && this instanceof ScrollKeyboardView) {
                keyBackground = theme.getRes().emojiKeysDrawable.drawable();
            }

            if (keyBackground == null) {

                FirebaseHelper.logException(new RuntimeException("no key background for theme " + theme.packageName));

            } else {
                keyBackground.getPadding(keyPadding);
            }
        }

        return keyBackground;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Read once from the style in the constructor and never changed afterwards.
     */
    public float getVerticalCorrection() {
        return verticalCorrection;
    }

    /**
     * Frees the offscreen bitmap; the next software draw sees a null buffer and rebuilds it with a
     * full redraw.
     */
    public void releaseResources() {
        clearBuffer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view listens on the global event bus only while attached; the detach handler below
        // unregisters it.
        GlobalEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is freed on detach, so a detached view holds no offscreen bitmap.
        clearBuffer();
        GlobalEventBus.unregister(this);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final long start = System.currentTimeMillis();
        super.onDraw(canvas);

        // With hardware acceleration there is no offscreen cache, so drawKeys paints straight onto
        // the frame's canvas.
        if (canvas.isHardwareAccelerated()) {
            // In hardware accelerated mode, guarantee that invalidated keyboard is drawn.
            drawKeys(canvas);
            return;
        }

        // The bitmap is repainted only when something is invalid or no buffer exists yet;
        // otherwise the cached pixels are reused.
        final boolean needsToDrawKeyboard = needsRedraw || !invalidKeys.isEmpty()
                || offscreenBuffer == null;
        if (needsToDrawKeyboard) {
            final boolean bufferNeedsUpdates = createBufferIfNeeded();
            if (bufferNeedsUpdates) {
                // The buffer has been re-created and needs full updates.
                needsRedraw = true;
                // A new buffer is blank, so it must be bound and fully painted before it is
                // copied.
                offscreenCanvas.setBitmap(offscreenBuffer);
            }
            drawKeys(offscreenCanvas);
        }
        // The cached bitmap is copied to the screen on every software draw, even when no key
        // changed.
        canvas.drawBitmap(offscreenBuffer, 0, 0, null);
    }

    /**
     * Draws an icon at (x, y) in key coordinates with its bounds at the origin of a translated
     * canvas. In custom themes, non-emoji icons get a MULTIPLY filter in labelColor, and that
     * filter stays on the drawable afterwards.
     */
    protected void drawKeyIcon(final Canvas canvas, final Key key, final Drawable icon, int x, int y, int w, int h) {
        canvas.translate(x, y);
        icon.setBounds(0, 0, w, h);
        boolean keyIsEmoji = key != null && key.isEmoji();
        if (theme.isCustom() && !keyIsEmoji) {
            icon.setColorFilter(new PorterDuffColorFilter(labelColor, PorterDuff.Mode.MULTIPLY));
        }

        icon.draw(canvas);

        canvas.translate(-x, -y);
    }

    /**
     * Hook that subclasses can override to draw the more-keys hint; in this class it draws
     * nothing.
     */
    protected void drawKeyPopupHint(final Key key, final Canvas canvas, final Paint paint,
                                    final KeyDrawParams params) {

    }

    /**
     * Only enabling has an effect, by switching the view to a hardware layer; false leaves the
     * current layer type as it is.
     */
    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        if (!enabled) {
            return;
        }
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Attaches a keyboard to this view. The keyboard can be switched at any time and the
     * view will re-layout itself to accommodate the keyboard.
     * @see Keyboard
     * @see #getKeyboard()
     * @param keyboard the keyboard to display in this view
     */
    public void setKeyboard(final Keyboard keyboard) {
        // The keyboard must not be null, since its key height fields are read right after it is
        // stored.
        this.keyboard = keyboard;
        LatinImeLogger.onSetKeyboard(keyboard);

        final int mostCommonKeyHeight = keyboard.mMostCommonKeyHeight;
        final int verticalGap = keyboard.mVerticalGap;
        final int keyHeight = mostCommonKeyHeight - verticalGap;

        // The app's default typeface replaces the styled one before the view's attributes are
        // applied to the draw parameters.
        visualAttributes.typeface = AppManager.getInstance(getContext()).getDefaultTypeface();
        keyDrawParams.updateParams(keyHeight, visualAttributes);

        // The keyboard's own visual attributes are applied after the view's attributes, on the
        // same key height.
        keyDrawParams.updateParams(keyHeight, keyboard.mKeyVisualAttributes);

        // Both a full redraw and a relayout are needed, because the new keyboard can differ in
        // keys and in size.
        invalidateAllKeys();
        requestLayout();
    }

    /**
     * Reloads the current theme and every setting that depends on it: effect switches and colors,
     * label and popup colors, typefaces, hint size, screen metrics, the popup background and the
     * key background. It ends with invalidateAllKeys so the next draw uses them.
     */
    public void loadTheme() {
        final AppManager appManager = AppManager.getInstance(getContext());

        theme = appManager.getCurrentTheme();

        // if zip (non-default) theme switched
        if (!theme.fromFile() && !theme.isDefault() && LatinIME.instance != null) {
            Log.d("KeyboardView", "initTheme - Theme " + theme.packageName + " is installed. Download zip and switch to local version.");
            LatinIME.instance.switchToLocalTheme(theme.packageName);
        }

        final KeyboardIconsSet iconsSet = new KeyboardIconsSet();
        iconsSet.loadIcons();

        preferences = appManager.getThemePrefs();
        // Drop shadow setup
        dropShadowEnabled = preferences.getBoolean("font.settings.drop.shadow.key", false);
        // The effect switches default to off and their colors default to black when the preference
        // is absent.
        dropShadowColor = preferences.getInt("font.settings.drop.shadow.colorKeyBottomLayer.key",
                Color.BLACK);

        // bold and italic
        boldText = preferences.getBoolean("font.settings.bold.key", false);
        italicText = preferences.getBoolean("font.settings.italic.key", false);

        // inner shadow setup
        innerShadowEnabled = preferences.getBoolean("font.settings.inner.shadow.key", false);
        innerShadowColor = preferences.getInt("font.settings.inner.shadow.colorKeyBottomLayer.key", Color.BLACK);
        paint = new Paint();

        // outer glow setup
        outerGlowEnabled = preferences.getBoolean("font.settings.outer.glow.key", false);
        outerGlowColor = preferences.getInt("font.settings.outer.glow.colorKeyBottomLayer.key",
                Color.BLACK);

        // font colorKeyBottomLayer customization setup
        customFontEnabled = preferences.getBoolean("colorKeyBottomLayer.settings.activation.colorKeyBottomLayer.key", false);

        // Both branches make fontColor equal to labelColor; they differ only in which preference
        // key is read, each falling back to the theme's key font color.
        if (customFontEnabled) {
            labelColor = preferences.getInt("colorKeyBottomLayer.settings.custom.font.key", theme.getRes().keyFontColor.intValue());
            fontColor = labelColor;

        } else {
            labelColor = preferences.getInt("colorKeyBottomLayer.settings.default.font.key",
                    theme.getRes().keyFontColor.intValue());

            fontColor = labelColor;
        }
        // The popup color comes from the custom popup preference, else the default font
        // preference, else labelColor. Custom themes then force labelColor, and an enabled custom
        // font color overrides both.
        popupFontColor = preferences.getInt("colorKeyBottomLayer.settings.custom.popup.font.key", preferences.getInt("colorKeyBottomLayer.settings.default.font.key", labelColor));

        if (theme.isCustom()) {
            popupFontColor = labelColor;
        }

        if (customFontEnabled) {
            popupFontColor = preferences.getInt("colorKeyBottomLayer.settings.custom.font.key", popupFontColor);
        }

        // Custom themes that name a font load it from the fonts/ assets folder; all other cases
        // use the app's default typeface.
        if (theme.isCustom() && theme.getRes().themeFont.value != null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + theme.getRes().themeFont.value);
        } else {
            typeface = appManager.getDefaultTypeface();
        }
        // The bold variant is derived from whichever typeface was just chosen, so bold text keeps
        // the theme font.
        boldTypeface = Typeface.create(typeface, Typeface.BOLD);

        // hint text
        hintTextSize = getContext().getResources().getDimensionPixelSize(live.wallpaper.widgets3d.R.dimen.xxs_text_size);

        // The display metrics are read here only to record the density and the pixel width used by
        // the text effects.
        DisplayMetrics mDisplayMetrics  = new DisplayMetrics();
        ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplayMetrics);

        // Screen density (dpi)
        displayDensity = mDisplayMetrics.densityDpi;

        // Width of the screen in pixels
        screenWidth = mDisplayMetrics.widthPixels;

        // pop ups
        popupBackground = theme.getRes().popupBackground.drawable();
        // previewTextBackground is used when the theme has no popupBackground. Custom themes then
        // replace either one with the key's bottom layer drawable, and other themes get any color
        // filter cleared.
        if (popupBackground == null) {
            popupBackground = theme.getRes().previewTextBackground.drawable();
        }

        if (theme.isCustom()) {
            popupBackground = theme.getRes().keyBackgroundBottomLayer.drawable();
        } else {
            if (popupBackground != null) {
                popupBackground.clearColorFilter();
            }
        }

        // mark as null to load fresh
        keyBackground = null;
        // With the cache cleared, this call always reloads the background and recomputes
        // keyPadding for the new theme.
        getKeyBackground();

        invalidateAllKeys();

        Log.d("KeyboardView", "initTheme() dropShadow " + dropShadowEnabled + " mDropShadowColor #" + Integer.toString(dropShadowColor, 16));
    }

    /**
     * Invalidates all the keys.
     * @see #invalidateKey(Key)
     */
    public void invalidateAllKeys() {
        // Single-key entries are dropped because the flag makes drawKeys repaint every key.
        invalidKeys.clear();
        needsRedraw = true;
        invalidate();
    }

    /**
     * Invalidates a key.
     * @see #invalidateAllKeys
     */
    public void invalidateKey(final Key key) {
        // While a full redraw is pending, recording single keys would not change what gets
        // painted.
        if (needsRedraw) {
            // The whole keyboard is going to be redrawn anyway.
            return;
        }

        // A null key is ignored and does not trigger an invalidation.
        if (key == null) {
            return;
        }

        // The key is recorded for drawKeys, and only its rectangle is invalidated. For example, a
        // key at (10, 20) of size 50x60 with 4 left and 8 top padding invalidates (14, 28) to (64,
        // 88).
        invalidKeys.add(key);
        final int x = key.getX() + getPaddingLeft();
        final int y = key.getY() + getPaddingTop();
        invalidate(x, y, x + key.getWidth(), y + key.getHeight());
    }

    /**
     * Returns a new anti-aliased paint, separate from the shared measurePaint, using either the
     * view-wide parameters when key is null or the key's own typeface and text size selection.
     */
    public Paint createKeyPaint(Key key) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (key == null) {
            paint.setTypeface(keyDrawParams.typeface);
            paint.setTextSize(keyDrawParams.textSize);
        } else {
            paint.setTypeface(key.selectTypeface(keyDrawParams));
            paint.setTextSize(key.selectTextSize(keyDrawParams));
        }

        return paint;
    }

}
