/*
 * Holds every themable keyboard asset as a named resource object and fills those objects from one
 * of several sources. Two static tables map asset names to bundled resource ids for two built-in
 * themes. The constructor registers each resource object in resourceMap under a unique name, and
 * applyResources, both loadResources overloads, getAll and release all work by iterating that map.
 * After loading, initPersistentSettings copies text-effect flags and colors into
 * SharedPreferences. Integer.MAX_VALUE in the color slots marks a color the theme did not supply,
 * and init restores those markers.
 */
package com.privolor.keyboard.model.theme;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.privolor.data.CustomResFileName;
import com.privolor.keyboard.theme.utils.Assert;
import com.privolor.keyboard.utils.ConstantHelper;
import com.privolor.keyboard.woke.WokeConfig;

import java.util.Collection;
import java.util.HashMap;

import live.wallpaper.widgets3d.R;

/**
 * Each public field is one asset slot, and resourceMap indexes the slots by name so bulk loading
 * and release reach them without naming each field.
 */
public class ThemeResourceDict implements CustomResFileName {

    /**
     * This single static drawable is shared by every instance and caller, so any state set on it,
     * such as bounds or alpha, is seen by all of them.
     */
    public final static Drawable DRAWABLE_TRANSPARENT = new ColorDrawable(Color.TRANSPARENT);
    private static final String TAG = "ThemeResourceDict";
    /**
     * Both tables are static and filled once when the class loads; they map an asset name to an
     * int resource id of the first bundled theme (green) and the second (white).
     */
    private static final HashMap<String, Integer> greenResourceMap = new HashMap<>();
    private static final HashMap<String, Integer> whiteResourceMap = new HashMap<>();

    static {
        // HashMap.put replaces an earlier value for the same key, so a key put several times below
        // keeps only its last id.
        greenResourceMap.put("preview_img", R.drawable.theme1_preview_img);
        greenResourceMap.put("background", R.drawable.theme1_background);
        // This entry is replaced further down by the popup panel background id, which is the value
        // the map finally holds.
        greenResourceMap.put("keyboard_popup_panel_background", R.drawable.theme1_preview_img);
        greenResourceMap.put("keyboard_suggest_strip_divider", R.drawable.theme1_keyboard_suggest_strip_divider);
        greenResourceMap.put("keyboard_suggest_strip", R.drawable.theme1_keyboard_suggest_strip);
        greenResourceMap.put("keyboard_logo", R.drawable.theme1_keyboard_logo);
        greenResourceMap.put("keyboard_hide", R.drawable.theme1_keyboard_hide);
        greenResourceMap.put("btn_key_emoji_normal", R.drawable.theme1_btn_key_emoji_normal);
        greenResourceMap.put("btn_key_emoji_pressed", R.drawable.theme1_btn_key_emoji_pressed);
        greenResourceMap.put("sym_keyboard_shift", R.drawable.theme1_sym_keyboard_shift);
        greenResourceMap.put("sym_keyboard_shift_locked", R.drawable.theme1_sym_keyboard_shift_locked);
        greenResourceMap.put("sym_keyboard_space", R.drawable.theme1_sym_keyboard_space);
        greenResourceMap.put("sym_keyboard_return", R.drawable.theme1_sym_keyboard_return);
        greenResourceMap.put("sym_keyboard_delete", R.drawable.theme1_sym_keyboard_delete);
        greenResourceMap.put("sym_keyboard_setup", R.drawable.theme1_sym_keyboard_setup);
        greenResourceMap.put("sym_keyboard_search", R.drawable.theme1_sym_keyboard_search);
        greenResourceMap.put("quickentry_face", R.drawable.theme1_quickentry_face);
        greenResourceMap.put("sym_keyboard_mic", R.drawable.theme1_sym_keyboard_mic);
        greenResourceMap.put("itu_btn_keyboard_key_space_func_normal", R.drawable.theme1_itu_btn_keyboard_key_space_func_normal);
        greenResourceMap.put("itu_btn_keyboard_key_func_normal", R.drawable.theme1_itu_btn_keyboard_key_space_func_normal);
        greenResourceMap.put("btn_keyboard_key_backspace_normal_off", R.drawable.theme1_btn_keyboard_key_backspace_normal_off);
        // btn_keyboard_key_normal_on is put again a few lines below, so it ends as
        // theme1_btn_keyboard_key_shift_normal_on, not the backspace id.
        greenResourceMap.put("btn_keyboard_key_normal_on", R.drawable.theme1_btn_keyboard_key_backspace_normal_off);
        greenResourceMap.put("btn_keyboard_key_shift_normal_off", R.drawable.theme1_btn_keyboard_key_shift_normal_off);
        greenResourceMap.put("btn_keyboard_key_normal_off", R.drawable.theme1_btn_keyboard_key_shift_normal_off);
        greenResourceMap.put("btn_keyboard_key_shift_normal_on", R.drawable.theme1_btn_keyboard_key_shift_normal_on);
        greenResourceMap.put("btn_keyboard_key_normal_on", R.drawable.theme1_btn_keyboard_key_shift_normal_on);
        greenResourceMap.put("btn_keyboard_key_enter_func_normal", R.drawable.theme1_btn_keyboard_key_enter_func_normal);
        greenResourceMap.put("btn_keyboard_key_func_normal", R.drawable.theme1_btn_keyboard_key_enter_func_normal);
        greenResourceMap.put("btn_keyboard_key_enter_func_pressed", R.drawable.theme1_btn_keyboard_key_enter_func_pressed);
        greenResourceMap.put("btn_keyboard_key_func_pressed", R.drawable.theme1_btn_keyboard_key_enter_func_pressed);
        // This id comes from a different generated R class, but btn_keyboard_key_normal and
        // btn_keyboard_key_pressed are both put twice more below. They end as
        // theme1_btn_keyboard_key_bottomright_normal and
        // theme1_btn_keyboard_key_bottomright_pressed.
        greenResourceMap.put("btn_keyboard_key_normal", com.privolor.keyboard.theme.supercolor.R.drawable.theme1_btn_keyboard_key_normal);
        greenResourceMap.put("btn_keyboard_key_pressed", com.privolor.keyboard.theme.supercolor.R.drawable.theme1_btn_keyboard_key_pressed);
        greenResourceMap.put("btn_keyboard_key_bottomleft_normal", R.drawable.theme1_btn_keyboard_key_bottomleft_normal);
        greenResourceMap.put("btn_keyboard_key_normal", R.drawable.theme1_btn_keyboard_key_bottomleft_normal);
        greenResourceMap.put("btn_keyboard_key_bottomleft_pressed", R.drawable.theme1_btn_keyboard_key_bottomleft_pressed);
        greenResourceMap.put("btn_keyboard_key_pressed", R.drawable.theme1_btn_keyboard_key_bottomleft_pressed);
        greenResourceMap.put("btn_keyboard_key_bottomright_normal", R.drawable.theme1_btn_keyboard_key_bottomright_normal);
        greenResourceMap.put("btn_keyboard_key_normal", R.drawable.theme1_btn_keyboard_key_bottomright_normal);
        greenResourceMap.put("btn_keyboard_key_bottomright_pressed", R.drawable.theme1_btn_keyboard_key_bottomright_pressed);
        greenResourceMap.put("btn_keyboard_key_pressed", R.drawable.theme1_btn_keyboard_key_bottomright_pressed);
        greenResourceMap.put("btn_keyboard_key_charkey_func_normal", R.drawable.theme1_btn_keyboard_key_charkey_func_normal);
        greenResourceMap.put("btn_keyboard_key_charkey_func_pressed", R.drawable.theme1_btn_keyboard_key_charkey_func_pressed);
        // keyboard_symbols_background and the final keyboard_popup_panel_background entry point to
        // the same drawable id.
        greenResourceMap.put("keyboard_symbols_background", R.drawable.theme1_keyboard_popup_panel_background);
        greenResourceMap.put("keyboard_popup_panel_background", R.drawable.theme1_keyboard_popup_panel_background);
        // Color, string, integer and raw ids share this map with the drawable ids. The map keeps
        // only the int, so each key's resource type is known only from the resource subclass
        // registered under that name.
        greenResourceMap.put("font_color", R.color.theme1_font_color);
        // keyTextColor reuses the font color id here; the white table has no keyTextColor entry.
        greenResourceMap.put("keyTextColor", R.color.theme1_font_color);
        greenResourceMap.put("prediction_color", R.color.theme1_prediction_color);
        greenResourceMap.put("prediction_select_color", R.color.theme1_prediction_select_color);
        greenResourceMap.put("popup_text_color", R.color.theme1_font_color);
        greenResourceMap.put("font", R.string.theme1_font);
        greenResourceMap.put("bold", R.integer.theme1_bold);
        greenResourceMap.put("italic", R.integer.theme1_italic);
        greenResourceMap.put("inner_shadow", R.integer.theme1_inner_shadow);
        greenResourceMap.put("drop_shadow", R.integer.theme1_drop_shadow);
        greenResourceMap.put("outer_glow", R.integer.theme1_outer_glow);
        // The anim entry is a raw resource id, read by the MovieRawThemeResource registered as
        // anim.
        greenResourceMap.put("anim", R.raw.movie_uri_green);
    }

    static {
        // Same key set and overwrite pattern as the green table, with theme2 ids, except that
        // keyTextColor is absent.
        whiteResourceMap.put("preview_img", R.drawable.theme2_preview_img);
        whiteResourceMap.put("background", R.drawable.theme2_background);
        whiteResourceMap.put("keyboard_popup_panel_background", R.drawable.theme2_preview_img);
        whiteResourceMap.put("keyboard_suggest_strip_divider", R.drawable.theme2_keyboard_suggest_strip_divider);
        whiteResourceMap.put("keyboard_suggest_strip", R.drawable.theme2_keyboard_suggest_strip);
        whiteResourceMap.put("keyboard_logo", R.drawable.theme2_keyboard_logo);
        whiteResourceMap.put("keyboard_hide", R.drawable.theme2_keyboard_hide);
        whiteResourceMap.put("btn_key_emoji_normal", R.drawable.theme2_btn_key_emoji_normal);
        whiteResourceMap.put("btn_key_emoji_pressed", R.drawable.theme2_btn_key_emoji_pressed);
        whiteResourceMap.put("sym_keyboard_shift", R.drawable.theme2_sym_keyboard_shift);
        whiteResourceMap.put("sym_keyboard_shift_locked", R.drawable.theme2_sym_keyboard_shift_locked);
        whiteResourceMap.put("sym_keyboard_space", R.drawable.theme2_sym_keyboard_space);
        whiteResourceMap.put("sym_keyboard_return", R.drawable.theme2_sym_keyboard_return);
        whiteResourceMap.put("sym_keyboard_delete", R.drawable.theme2_sym_keyboard_delete);
        whiteResourceMap.put("sym_keyboard_setup", R.drawable.theme2_sym_keyboard_setup);
        whiteResourceMap.put("sym_keyboard_search", R.drawable.theme2_sym_keyboard_search);
        whiteResourceMap.put("quickentry_face", R.drawable.theme2_quickentry_face);
        whiteResourceMap.put("sym_keyboard_mic", R.drawable.theme2_sym_keyboard_mic);
        whiteResourceMap.put("itu_btn_keyboard_key_space_func_normal", R.drawable.theme2_itu_btn_keyboard_key_space_func_normal);
        whiteResourceMap.put("itu_btn_keyboard_key_func_normal", R.drawable.theme2_itu_btn_keyboard_key_space_func_normal);
        whiteResourceMap.put("btn_keyboard_key_backspace_normal_off", R.drawable.theme2_btn_keyboard_key_backspace_normal_off);
        // Overwritten a few lines below, so btn_keyboard_key_normal_on ends as
        // theme2_btn_keyboard_key_shift_normal_on.
        whiteResourceMap.put("btn_keyboard_key_normal_on", R.drawable.theme2_btn_keyboard_key_backspace_normal_off);
        whiteResourceMap.put("btn_keyboard_key_shift_normal_off", R.drawable.theme2_btn_keyboard_key_shift_normal_off);
        whiteResourceMap.put("btn_keyboard_key_normal_off", R.drawable.theme2_btn_keyboard_key_shift_normal_off);
        whiteResourceMap.put("btn_keyboard_key_shift_normal_on", R.drawable.theme2_btn_keyboard_key_shift_normal_on);
        whiteResourceMap.put("btn_keyboard_key_normal_on", R.drawable.theme2_btn_keyboard_key_shift_normal_on);
        whiteResourceMap.put("btn_keyboard_key_enter_func_normal", R.drawable.theme2_btn_keyboard_key_enter_func_normal);
        whiteResourceMap.put("btn_keyboard_key_func_normal", R.drawable.theme2_btn_keyboard_key_enter_func_normal);
        whiteResourceMap.put("btn_keyboard_key_enter_func_pressed", R.drawable.theme2_btn_keyboard_key_enter_func_pressed);
        whiteResourceMap.put("btn_keyboard_key_func_pressed", R.drawable.theme2_btn_keyboard_key_enter_func_pressed);
        // This key is put twice more below and ends as theme2_btn_keyboard_key_bottomright_normal;
        // btn_keyboard_key_pressed likewise ends as the bottomright pressed id.
        whiteResourceMap.put("btn_keyboard_key_normal", R.drawable.theme2_btn_keyboard_key_normal);
        whiteResourceMap.put("btn_keyboard_key_pressed", R.drawable.theme2_btn_keyboard_key_pressed);
        whiteResourceMap.put("btn_keyboard_key_bottomleft_normal", R.drawable.theme2_btn_keyboard_key_bottomleft_normal);
        whiteResourceMap.put("btn_keyboard_key_normal", R.drawable.theme2_btn_keyboard_key_bottomleft_normal);
        whiteResourceMap.put("btn_keyboard_key_bottomleft_pressed", R.drawable.theme2_btn_keyboard_key_bottomleft_pressed);
        whiteResourceMap.put("btn_keyboard_key_pressed", R.drawable.theme2_btn_keyboard_key_bottomleft_pressed);
        whiteResourceMap.put("btn_keyboard_key_bottomright_normal", R.drawable.theme2_btn_keyboard_key_bottomright_normal);
        whiteResourceMap.put("btn_keyboard_key_normal", R.drawable.theme2_btn_keyboard_key_bottomright_normal);
        whiteResourceMap.put("btn_keyboard_key_bottomright_pressed", R.drawable.theme2_btn_keyboard_key_bottomright_pressed);
        whiteResourceMap.put("btn_keyboard_key_pressed", R.drawable.theme2_btn_keyboard_key_bottomright_pressed);
        // These four puts repeat values already stored above, so they leave the table unchanged.
        whiteResourceMap.put("btn_keyboard_key_bottomleft_normal", R.drawable.theme2_btn_keyboard_key_bottomleft_normal);
        whiteResourceMap.put("btn_keyboard_key_bottomleft_pressed", R.drawable.theme2_btn_keyboard_key_bottomleft_pressed);
        whiteResourceMap.put("btn_keyboard_key_bottomright_normal", R.drawable.theme2_btn_keyboard_key_bottomright_normal);
        whiteResourceMap.put("btn_keyboard_key_bottomright_pressed", R.drawable.theme2_btn_keyboard_key_bottomright_pressed);
        whiteResourceMap.put("btn_keyboard_key_charkey_func_normal", R.drawable.theme2_btn_keyboard_key_charkey_func_normal);
        whiteResourceMap.put("btn_keyboard_key_charkey_func_pressed", R.drawable.theme2_btn_keyboard_key_charkey_func_pressed);
        whiteResourceMap.put("keyboard_symbols_background", R.drawable.theme2_keyboard_popup_panel_background);
        whiteResourceMap.put("keyboard_popup_panel_background", R.drawable.theme2_keyboard_popup_panel_background);
        whiteResourceMap.put("font_color", R.color.theme2_font_color);
        whiteResourceMap.put("prediction_color", R.color.theme2_prediction_color);
        whiteResourceMap.put("prediction_select_color", R.color.theme2_prediction_select_color);
        whiteResourceMap.put("popup_text_color", R.color.theme2_font_color);
        whiteResourceMap.put("font", R.string.theme2_font);
        whiteResourceMap.put("bold", R.integer.theme2_bold);
        whiteResourceMap.put("italic", R.integer.theme2_italic);
        whiteResourceMap.put("inner_shadow", R.integer.theme2_inner_shadow);
        whiteResourceMap.put("drop_shadow", R.integer.theme2_drop_shadow);
        whiteResourceMap.put("outer_glow", R.integer.theme2_outer_glow);
        whiteResourceMap.put("anim", R.raw.movie_uri_white);
    }

    /**
     * Maps a name to the slot registered under it; toMap is the only method that adds entries, and
     * it refuses a name that is already present.
     */
    HashMap<String, BaseThemeResource> resourceMap = new HashMap<>();

    /**
     * Initialised inline, so it exists before the constructor body runs; it is still registered
     * there, as the first entry.
     */
    public final ColorThemeResource colorKeyBottomLayer = new ColorThemeResource("colorKeyBottomLayer");
    public final ColorThemeResource colorKeyTopLayer;
    /**
     * A selector slot built from a normal and a pressed asset name, registered in resourceMap
     * under its first name.
     */
    public final DrawableThemeResource keyBackgroundBottomLayer =
            new DrawableSelectorThemeResource("btn_keyboard_key_normal",
                    "btn_keyboard_key_pressed");

    /**
     * Assigned in the constructor rather than inline, like every final field below that has no
     * initializer; Java requires each of them to be assigned exactly once there.
     */
    public final DrawableThemeResource keyBackgroundTopLayer;
    public final DrawableThemeResource keyboardBackground =
            new DrawableThemeResource("background");
    public final DrawableThemeResource previewTextBackground =
            new DrawableThemeResource("keyboard_popup_panel_background");
    public final DrawableThemeResource popupBackground =
            new DrawableThemeResource("keyboard_symbols_background");

    public final DrawableThemeResource suggestStripDivider =
            new DrawableThemeResource("keyboard_suggest_strip_divider");

    public final DrawableThemeResource suggestStripBackground =
            new DrawableThemeResource("keyboard_suggest_strip");

    /**
     * The constructor attaches a second name pair to this slot through setAlternate.
     */
    public final DrawableThemeResource keyShiftBackgroundDrawable =
            new DrawableSelectorThemeResource("btn_keyboard_key_shift_normal_off",
                    "btn_keyboard_key_shift_normal_on");

    public final DrawableThemeResource keyBottomLeftBackgroundDrawable =
            new DrawableSelectorThemeResource("btn_keyboard_key_bottomleft_normal",
                    "btn_keyboard_key_bottomleft_pressed");

    public final DrawableThemeResource keyBottomRightBackgroundDrawable =
            new DrawableSelectorThemeResource("btn_keyboard_key_bottomright_normal",
                    "btn_keyboard_key_bottomright_pressed");

    /**
     * The pressed name here, btn_keyboard_key_backspace_normal_on, has no entry in either static
     * table, so applyResources with those tables finds no id for it.
     */
    public final DrawableThemeResource keyDeleteBackgroundDrawable =
            new DrawableSelectorThemeResource("btn_keyboard_key_backspace_normal_off",
                    "btn_keyboard_key_backspace_normal_on");

    public final DrawableThemeResource keySwitchAlphaBackgroundDrawable =
            new DrawableSelectorThemeResource("btn_keyboard_key_charkey_func_normal",
                    "btn_keyboard_key_charkey_func_pressed");

    public final DrawableThemeResource keyEnterBackgroundDrawable =
            new DrawableSelectorThemeResource("btn_keyboard_key_enter_func_normal",
                    "btn_keyboard_key_enter_func_pressed");

    /**
     * The second name, itu_btn_keyboard_key_space_normal_on, is likewise absent from both static
     * tables.
     */
    public final DrawableThemeResource keySpaceBackgroundDrawable =
            new DrawableSelectorThemeResource("itu_btn_keyboard_key_space_func_normal",
                    "itu_btn_keyboard_key_space_normal_on");

    public final DrawableThemeResource keyboardLogo =
            new DrawableThemeResource("keyboard_logo");

    public final DrawableThemeResource keyboardHide =
            new DrawableThemeResource("keyboard_hide");

    public final DrawableThemeResource emojiKeysDrawable =
            new DrawableSelectorThemeResource("btn_key_emoji_normal",
                    "btn_key_emoji_pressed");


    /**
     * Single-image icon slots, each registered under the same name it was built with.
     */
    public final DrawableThemeResource shift_icon = new DrawableThemeResource("sym_keyboard_shift");
    public final DrawableThemeResource caps_icon = new DrawableThemeResource("sym_keyboard_shift_locked");
    public final DrawableThemeResource space_icon = new DrawableThemeResource("sym_keyboard_space");
    public final DrawableThemeResource enter_icon = new DrawableThemeResource("sym_keyboard_return");
    public final DrawableThemeResource delete_icon = new DrawableThemeResource("sym_keyboard_delete");
    public final DrawableThemeResource symbols_icon = new DrawableThemeResource("sym_keyboard_setup");
    public final DrawableThemeResource search_icon = new DrawableThemeResource("sym_keyboard_search");
    public final DrawableThemeResource emoji_icon = new DrawableThemeResource("quickentry_face");
    public final DrawableThemeResource voiceKey = new DrawableThemeResource("sym_keyboard_mic");

    /**
     * The MovieRawThemeResource loader is readUri in the Resources path of loadResources.
     */
    public final MovieRawThemeResource anim;
    /**
     * Built with a second constructor argument, "24", unlike the other string slots.
     */
    public final StringThemeResource vfr;
    public final StringThemeResource themeFont;

    /**
     * These four color slots start at Integer.MAX_VALUE (see initStartValues);
     * initPersistentSettings compares against that value to tell whether a theme set them.
     */
    public final ColorThemeResource keyFontColor;
    public final ColorThemeResource fontPredictionColorCustom;
    public final ColorThemeResource fontPredictionSelectColorCustom;
    public final ColorThemeResource fontPopupTextColor;

    /**
     * The flags on these boolean slots are read through their is field by initPersistentSettings.
     */
    public final BooleanThemeResource bold;
    public final BooleanThemeResource italic;

    public final BooleanThemeResource innerShadow;
    public final ColorThemeResource innerShadowColor;

    public final BooleanThemeResource dropShadow;
    public final ColorThemeResource dropShadowColor;

    public final BooleanThemeResource outerGlow;
    public final ColorThemeResource outerGlowColor;

    public final StringThemeResource appName;
    public final ColorThemeResource keyFontColorGoKeyboard;
    public final ColorThemeResource predictionColor;
    public final DrawableThemeResource previewIcon;

    /**
     * Neither static table has entries for these index names, so their values come only from the
     * asset map or Resources loaders.
     */
    public final IntegerThemeResource keyBackgroundShapeIndex;
    public final IntegerThemeResource keyBackgroundBorderIndex;

    /**
     * Typed with WokeConfig; in the Resources path it is filled by its own load method.
     */
    public final JsonThemeResource<WokeConfig> wokeConfig;

    /**
     * The Resources path fills these fraction slots through their getValue method.
     */
    public final FractionThemeResource keyExtensionWidth;
    public final FractionThemeResource keyExtensionHeight;

    /**
     * Not passed to toMap, so the loops over resourceMap (loading, applyResources, release,
     * getKey) never reach this slot.
     */
    public final DrawableThemeResource keyBackgroundLayerList;

    /**
     * Registers every slot except keyBackgroundLayerList, attaches the alternate name pairs, then
     * sets the start markers. Because toMap throws on a repeated name, a second registration under
     * an existing name makes construction fail with a RuntimeException.
     */
    public ThemeResourceDict() {
        // HashMap iteration does not follow insertion order, so the order of these registrations
        // has no effect on the order in which slots are later loaded.
        toMap("colorKeyBottomLayer", colorKeyBottomLayer);

        colorKeyTopLayer = new ColorThemeResource("colorKeyTopLayer");
        toMap("colorKeyTopLayer", colorKeyTopLayer);

        keyBackgroundTopLayer = new DrawableThemeResource("keyBackgroundTopLayer");
        toMap("keyBackgroundTopLayer", keyBackgroundTopLayer);

        // Slots created inline are registered here; most are keyed by the first name passed to
        // their constructor.
        toMap("background", keyboardBackground);
        toMap("keyboard_popup_panel_background", previewTextBackground);
        toMap("keyboard_symbols_background", popupBackground);
        toMap("btn_keyboard_key_normal", keyBackgroundBottomLayer);
        toMap("keyboard_suggest_strip_divider", suggestStripDivider);
        toMap("keyboard_suggest_strip", suggestStripBackground);

        toMap("btn_keyboard_key_shift_normal_off", keyShiftBackgroundDrawable);
        // The alternate selector is not registered in resourceMap, so it is reachable only through
        // this slot.
        keyShiftBackgroundDrawable.setAlternate(new DrawableSelectorThemeResource("btn_keyboard_key_normal_off",
                "btn_keyboard_key_normal_on"));

        toMap("btn_keyboard_key_bottomleft_normal", keyBottomLeftBackgroundDrawable);
        toMap("btn_keyboard_key_bottomright_normal", keyBottomRightBackgroundDrawable);
        toMap("btn_keyboard_key_backspace_normal_off", keyDeleteBackgroundDrawable);

        keyDeleteBackgroundDrawable.setAlternate(new DrawableSelectorThemeResource("btn_keyboard_key_normal_on",
                "btn_keyboard_key_backspace_normal_on"));

        toMap("btn_keyboard_key_charkey_func_normal", keySwitchAlphaBackgroundDrawable);
        // The switch-alpha and enter slots get alternates with the same name pair; in the green
        // table btn_keyboard_key_func_normal resolves to
        // theme1_btn_keyboard_key_enter_func_normal.
        keySwitchAlphaBackgroundDrawable.setAlternate(new DrawableSelectorThemeResource("btn_keyboard_key_func_normal",
                "btn_keyboard_key_func_pressed"));

        toMap("btn_keyboard_key_enter_func_normal", keyEnterBackgroundDrawable);

        keyEnterBackgroundDrawable.setAlternate(new DrawableSelectorThemeResource("btn_keyboard_key_func_normal",
                "btn_keyboard_key_func_pressed"));

        toMap("itu_btn_keyboard_key_space_func_normal", keySpaceBackgroundDrawable);
        // Uses itu_btn_keyboard_key_func_normal, which both static tables map to the same id as
        // the space key's normal image.
        keySpaceBackgroundDrawable.setAlternate(new DrawableSelectorThemeResource("itu_btn_keyboard_key_func_normal",
                "itu_btn_keyboard_key_normal_on"));
        toMap("keyboard_logo", keyboardLogo);

        toMap("keyboard_hide", keyboardHide);
        toMap("btn_key_emoji_normal", emojiKeysDrawable);

        toMap("sym_keyboard_shift", shift_icon);
        toMap("sym_keyboard_shift_locked", caps_icon);
        toMap("sym_keyboard_space", space_icon);
        toMap("sym_keyboard_return", enter_icon);
        toMap("sym_keyboard_delete", delete_icon);
        toMap("sym_keyboard_setup", symbols_icon);
        toMap("sym_keyboard_search", search_icon);
        toMap("quickentry_face", emoji_icon);
        toMap("sym_keyboard_mic", voiceKey);

        anim = new MovieRawThemeResource("anim");
        toMap("anim", anim);

        // The second argument "24" is passed only to this slot.
        vfr = new StringThemeResource("vfr", "24");
        toMap("vfr", vfr);

        themeFont = new StringThemeResource("font");
        toMap("font", themeFont);

        keyFontColor = new ColorThemeResource("font_color");
        toMap("font_color", keyFontColor);

        fontPredictionColorCustom = new ColorThemeResource("prediction_color");
        toMap("prediction_color", fontPredictionColorCustom);

        fontPredictionSelectColorCustom = new ColorThemeResource("prediction_select_color");
        toMap("prediction_select_color", fontPredictionSelectColorCustom);

        fontPopupTextColor = new ColorThemeResource("popup_text_color");
        toMap("popup_text_color", fontPopupTextColor);

        bold = new BooleanThemeResource("bold");
        toMap("bold", bold);

        italic = new BooleanThemeResource("italic");
        toMap("italic", italic);

        innerShadow = new BooleanThemeResource("inner_shadow");
        toMap("inner_shadow", innerShadow);

        innerShadowColor = new ColorThemeResource("inner_shadow_color");
        toMap("inner_shadow_color", innerShadowColor);

        dropShadow = new BooleanThemeResource("drop_shadow");
        toMap("drop_shadow", dropShadow);

        dropShadowColor = new ColorThemeResource("drop_shadow_color");
        toMap("drop_shadow_color", dropShadowColor);

        outerGlow = new BooleanThemeResource("outer_glow");
        toMap("outer_glow", outerGlow);

        outerGlowColor = new ColorThemeResource("outer_glow_color");
        toMap("outer_glow_color", outerGlowColor);

        appName = new StringThemeResource("app_name");
        toMap("app_name", appName);

        // Stored under keyTextColor; initPersistentSettings writes this value only on the branch
        // for a package name containing ConstantHelper.goKeyboardThemePackage.
        keyFontColorGoKeyboard = new ColorThemeResource("keyTextColor");
        toMap("keyTextColor", keyFontColorGoKeyboard);

        // Used on that same branch as the default for both the prediction and the
        // selected-prediction color.
        predictionColor = new ColorThemeResource("key_preview_text_color");
        toMap("key_preview_text_color", predictionColor);

        previewIcon = new DrawableThemeResource("preview_img");
        toMap("preview_img", previewIcon);

        keyBackgroundShapeIndex = new IntegerThemeResource("custom_key_shape_index");
        toMap("custom_key_shape_index", keyBackgroundShapeIndex);

        keyBackgroundBorderIndex = new IntegerThemeResource("custom_key_border_index");
        toMap("custom_key_border_index", keyBackgroundBorderIndex);

        wokeConfig = new JsonThemeResource<>("woke_config");
        toMap("woke_config", wokeConfig);

        keyExtensionWidth = new FractionThemeResource("key_extension_width");
        toMap("key_extension_width", keyExtensionWidth);

        keyExtensionHeight = new FractionThemeResource("key_extension_height");
        toMap("key_extension_height", keyExtensionHeight);

        keyBackgroundLayerList = new DrawableThemeResource("key_background_layer_list");

        // Runs last, after every slot exists, so the markers it sets replace whatever value the
        // slot constructors gave those four colors and the font.
        initStartValues();
    }

    /**
     * Returns the static map itself rather than a copy, so a caller that changes it changes the
     * table for every later use.
     */
    public static HashMap<String, Integer> getGreenResources() {
        return greenResourceMap;
    }

    /**
     * Same as getGreenResources, for the white table.
     */
    public static HashMap<String, Integer> getWhiteResources() {
        return whiteResourceMap;
    }

    /**
     * Sets Integer.MAX_VALUE as the unset marker for the four text colors and clears the font,
     * matching what init does later.
     */
    private void initStartValues() {
        this.keyFontColor.setValue(Integer.MAX_VALUE);
        this.fontPredictionColorCustom.setValue(Integer.MAX_VALUE);
        this.fontPredictionSelectColorCustom.setValue(Integer.MAX_VALUE);
        this.fontPopupTextColor.setValue(Integer.MAX_VALUE);

        // Writes the value field directly instead of using a setter, leaving the font as null
        // until a loader supplies one.
        this.themeFont.value = null;

    }

    /**
     * Registers a slot under a name. The containsKey check turns a repeated name into a
     * RuntimeException instead of silently replacing the earlier slot, which HashMap.put would do.
     */
    private void toMap(String resourceName, BaseThemeResource themeResource) {
        if (resourceMap.containsKey(resourceName)) {
            throw new RuntimeException("already have " + resourceName);
        }

        resourceMap.put(resourceName, themeResource);

    }

    /**
     * Hands the whole name-to-id table to every registered slot. For example,
     * applyResources(getGreenResources()) gives each slot the green ids, and the slot picks out
     * the entry for its own name.
     */
    public void applyResources(HashMap<String, Integer> resources) {
        for (BaseThemeResource resource : resourceMap.values()) {
            resource.applyResourceId(resources);
        }
    }

    /**
     * HashMap.values() returns a live view, so slots registered later, or a changed map, show
     * through without copying.
     */
    public Collection<BaseThemeResource> getAll() {
        return resourceMap.values();
    }

    /**
     * Reverse lookup from a slot to the name it was registered under, done by a linear scan over
     * all entries.
     */
    public String getKey(BaseThemeResource baseThemeResource) {

        // Checks membership first, with the slot's own resourceName in the message, before
        // scanning.
        Assert.isTrue(resourceMap.containsValue(baseThemeResource), "resource " + baseThemeResource.resourceName + " not present in MAP !!!!! ");

        Collection<BaseThemeResource> baseThemeResources = resourceMap.values();

        // The match uses equals, so the first entry whose slot equals the argument supplies the
        // returned key.
        for (HashMap.Entry<String, BaseThemeResource> entry : this.resourceMap.entrySet()) {
            String key = entry.getKey();
            BaseThemeResource resource = entry.getValue();
            if (baseThemeResource.equals(resource)) {
                return key;
            }
        }
        // Reached only when no registered slot equals the argument.
        return null;

    }

    /**
     * Restores the same markers as initStartValues: Integer.MAX_VALUE for the four text colors and
     * a null font.
     */
    public void init() {
        this.keyFontColor.setValue(Integer.MAX_VALUE);
        this.fontPredictionColorCustom.setValue(Integer.MAX_VALUE);
        this.fontPredictionSelectColorCustom.setValue(Integer.MAX_VALUE);
        this.fontPopupTextColor.setValue(Integer.MAX_VALUE);

        this.themeFont.value = null;

    }

    /**
     * Copies theme values into preferences after the slots are loaded. The effects block and the
     * colors block each write at most once, guarded by their own custom flag. The Go Keyboard
     * branch writes its defaults on every call where it applies.
     */
    public void initPersistentSettings(SharedPreferences sharedPreferences, String packageName) {

        // Only runs when at least one text effect is switched on; a theme with all five flags off
        // never touches the effect preferences.
        if (this.bold.is || this.italic.is || this.innerShadow.is || this.dropShadow.is || this.outerGlow.is) {

            // Once the flag is true, later loads leave the stored effect settings alone, so values
            // the user saved afterwards are kept.
            boolean customSettings = sharedPreferences.getBoolean("effects.setings.custom", false);

            if (!customSettings) {
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // The guard flag is set in the same edit as the values, so apply stores them
                // together.
                editor.putBoolean("effects.setings.custom", true);

                editor.putBoolean("font.settings.bold.key", this.bold.is);
                editor.putBoolean("font.settings.italic.key", this.italic.is);

                editor.putBoolean("font.settings.inner.shadow.key", this.innerShadow.is);
                // The stored effect colors come from the matching color slots whether or not those
                // slots were loaded.
                editor.putInt("font.settings.inner.shadow.colorKeyBottomLayer.key", this.innerShadowColor.intValue());

                editor.putBoolean("font.settings.drop.shadow.key", this.dropShadow.is);
                editor.putInt("font.settings.drop.shadow.colorKeyBottomLayer.key", this.dropShadowColor.intValue());

                editor.putBoolean("font.settings.outer.glow.key", this.outerGlow.is);
                editor.putInt("font.settings.outer.glow.colorKeyBottomLayer.key", this.outerGlowColor.intValue());
                editor.apply();
            }

        }

        // True when any of the font, prediction or selected-prediction colors differs from the
        // Integer.MAX_VALUE marker. fontPopupTextColor does not take part in this test.
        if (this.keyFontColor.intValue() != Integer.MAX_VALUE ||
                this.fontPredictionColorCustom.intValue() != Integer.MAX_VALUE ||
                this.fontPredictionSelectColorCustom.intValue() != Integer.MAX_VALUE) {
            // As with the effects block, this flag makes the color write happen only the first
            // time.
            boolean custom = sharedPreferences.getBoolean("colors.setings.custom", false);

            if (!custom) {
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putBoolean("colors.setings.custom", true);

                // Each color is written twice, once as the custom value and once as the default
                // value, so both start equal.
                editor.putInt("colorKeyBottomLayer.settings.custom.font.key", this.keyFontColor.intValue());
                editor.putInt("colorKeyBottomLayer.settings.default.font.key", this.keyFontColor.intValue());

                editor.putInt("colorKeyBottomLayer.settings.custom.prediction.colorKeyBottomLayer.key", this.fontPredictionColorCustom.intValue());
                editor.putInt("colorKeyBottomLayer.settings.default.prediction.key", this.fontPredictionColorCustom.intValue());

                editor.putInt("colorKeyBottomLayer.settings.custom.prediction.select.key", this.fontPredictionSelectColorCustom.intValue());
                editor.putInt("colorKeyBottomLayer.settings.default.prediction.select.key", this.fontPredictionSelectColorCustom.intValue());

                // If the popup color is still the marker, the key font color is used. For example,
                // with keyFontColor 0xFF000000 and popup unset, the popup key gets 0xFF000000.
                int popupTextColor = fontPopupTextColor.intValue() == Integer.MAX_VALUE ? keyFontColor.intValue() :
                        fontPopupTextColor.intValue();
                editor.putInt("colorKeyBottomLayer.settings.custom.popup.font.key", popupTextColor);

                editor.apply();
            }
        } else if (packageName.contains(ConstantHelper.goKeyboardThemePackage)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("colorKeyBottomLayer.settings.default.font.key", this.keyFontColorGoKeyboard.intValue());
            editor.putInt("colorKeyBottomLayer.settings.default.prediction.key", this.predictionColor.intValue());
            // predictionColor fills both prediction defaults, so the selected and unselected
            // predictions start with the same color.
            editor.putInt("colorKeyBottomLayer.settings.default.prediction.select.key", this.predictionColor.intValue());
            editor.apply();
        }
    }

    /**
     * Fills every registered slot from a map of already-built resource objects keyed by name, then
     * persists the settings. The preference step must come after the loop, because it reads the
     * loaded flags and colors.
     */
    public void loadResources(HashMap<String, BaseThemeResource> anAssetKeyMap, SharedPreferences sharedPreferences, String packageName) {
        for (final BaseThemeResource resource : getAll()) {
            resource.applyValue(anAssetKeyMap);
        }

        // The packageName is used here only for the Go Keyboard check in initPersistentSettings.
        this.initPersistentSettings(sharedPreferences, packageName);
    }

    /**
     * Calls release on each registered slot; keyBackgroundLayerList and the alternates are not in
     * resourceMap, so this loop does not reach them.
     */
    public void release() {
        for (final BaseThemeResource resource : getAll()) {
            resource.release();
        }
    }

    /**
     * Loads every registered slot from a Resources object, choosing the loader method by runtime
     * type, then persists the settings.
     */
    public void loadResources(Resources resources, SharedPreferences sharedPreferences, String packageName) {
        for (BaseThemeResource resource : this.resourceMap.values()) {
            // The first instanceof test that matches wins, so a slot is loaded by exactly one
            // branch, and a slot of none of these types is skipped.
            if (resource instanceof StringThemeResource) {
                StringThemeResource stringThemeResource = (StringThemeResource) resource;
                stringThemeResource.getValue(resources, packageName);
            } else if (resource instanceof BooleanThemeResource) {
                BooleanThemeResource theme = ((BooleanThemeResource) resource);
                theme.getBoolean(resources, packageName);
            } else if (resource instanceof ColorThemeResource) {
                String resourceName = resource.resourceName;
                ColorThemeResource theme = (ColorThemeResource) resource;
                theme.getValue(resources, packageName);
            } else if (resource instanceof IntegerThemeResource) {
                IntegerThemeResource theme = (IntegerThemeResource) resource;
                theme.getValue(resources, packageName);
            } else if (resource instanceof FractionThemeResource) {
                FractionThemeResource theme = (FractionThemeResource) resource;
                theme.getValue(resources, packageName);
            } else if (resource instanceof DrawableThemeResource) {
                DrawableThemeResource theme = (DrawableThemeResource) resource;
                theme.loadFrom(resources, packageName);
            } else if (resource instanceof MovieRawThemeResource) {
                MovieRawThemeResource theme = (MovieRawThemeResource) resource;
                theme.readUri(resources, packageName);
            } else if (resource instanceof JsonThemeResource) {
                ((JsonThemeResource) resource).load(resources, packageName);
            }

        }
        // As in the other overload, runs after every slot is loaded, because it reads their
        // values.
        this.initPersistentSettings(sharedPreferences, packageName);
    }

}
