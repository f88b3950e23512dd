/*
 * Defines the quick-menu settings cards shown in a horizontal card pager. Each constant is either
 * a button or a toggle. A button's click listener opens a settings screen or posts an event on the
 * global bus. A toggle's IToggle flips a stored setting and returns the new state. Most cards also
 * send an analytics click event. getActiveElements walks the constants in declaration order and
 * keeps ad cards and enabled cards, so the enum order is the on-screen order and a false isEnabled
 * flag hides a card. The constructors set the fields once, and the ICardData getters read them.
 */
package com.privolor.keyboard.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.ad.AdManager;
import com.privolor.keyboard.ad.AdmobAds;
import com.privolor.keyboard.ad.AdmobNativeId;
import com.privolor.keyboard.ad.FacebookBannerId;
import com.privolor.keyboard.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.ReinitEvent;
import com.privolor.keyboard.ui.activity.AdvancedSettingsActivity;
import com.privolor.keyboard.ui.activity.CustomizationSettingsActivity;
import com.privolor.keyboard.ui.activity.DictionarySettingsActivity;
import com.privolor.keyboard.ui.activity.SoundSettingsActivity;
import com.privolor.keyboard.ui.view.QuickTipsView;
import com.privolor.keyboard.ui.view.ResizeKeyboard;
import com.privolor.keyboard.ui.widget.HorizontalCardPagerAdapter;
import com.privolor.keyboard.ui.widget.QuickAppsLayout;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.widgets3d.R;

public enum SettingsCardAll implements HorizontalCardPagerAdapter.ICardData {
    Language(R.drawable.icon_quickmenu_language, R.string.subtype_locale, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), DictionarySettingsActivity.class);
            // The view's context may not be an Activity, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        }
    }),
    RemoveAds(R.drawable.ic_adfree_quickmenu, R.string.drawer_ad_free_title, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A bus subscriber handles the click. The trailing false disables this card, so
            // getActiveElements leaves it out.
            GlobalEventBus.getBus().post(new QuickAppsLayout.QuickOptionsSelected(10));
            AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "RemoveAds");
        }
    }, false),

    /**
     * In toggle constants the first drawable is the unselected image and the second is the
     * selected one. This toggle is keyed by "sound_on" and defaults to true.
     */
    ToggleSound(R.drawable.icon_sound_toggle, R.drawable.icon_sound_toggle_pressed, R.string.sound,
            new HorizontalCardPagerAdapter.LocalToggle("sound_on") {
                @Override
                public boolean onToggle(Context context) {
                    // The base toggle flips the flag first, so the feedback manager re-reads the
                    // updated setting. The returned state is passed through unchanged.
                    boolean current = super.onToggle(context);
                    AudioAndHapticFeedbackManager.getInstance().onSettingsChanged();
                    AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "ToggleSound");
                    return current;
                }
            }.setDefault(true)),
    /**
     * Implemented directly rather than through a keyed toggle because the setting is stored as a
     * string threshold, not a boolean.
     */
    ToggleAutoCorrect(R.drawable.icon_toggle_autocorrect, R.drawable.icon_toggle_autocorrect_pressed, R.string.auto_correction, new HorizontalCardPagerAdapter.IToggle() {
        @Override
        public boolean onToggle(Context context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Any stored value other than "0" counts as on, including the default "1" when the key
            // is missing. For example, "2" reads as on and toggles to "0".
            boolean currentState = !"0".equals(preferences.getString("auto_correction_threshold", "1"));
            String newVal;
            // Turning on always writes "1". A previous non-zero value is therefore not restored
            // after an off/on cycle.
            if (currentState) {
                newVal = "0";
            } else {
                newVal = "1";
            }

            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so a following isOn call already sees newVal.
            preferences.edit()
                    .putString("auto_correction_threshold", newVal)
                    .apply();
            Log.d(TAG, "ToggleAutoCorrect onToggle" + newVal);

            AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "ToggleAutoCorrect");
            // Returns the new state: true when "1" was just written.
            return !newVal.equals("0");
        }

        @Override
        public boolean isOn(Context context) {
            String prefVal = PreferenceManager.getDefaultSharedPreferences(context).getString("auto_correction_threshold", "1");
            Log.d(TAG, "ToggleAutoCorrect isOn " + prefVal);
            // Uses the same rule as onToggle: only "0" means off.
            return !"0".equals(prefVal);
        }

        @Override
        public boolean isInverse() {
            return false;
        }
    }),
    /**
     * Vibration defaults to off, unlike the other toggles.
     */
    ToggleVibration(R.drawable.icon_vibration_toggle, R.drawable.icon_vibration_toggle_pressed, R.string.vibration,
            new HorizontalCardPagerAdapter.GlobalToggle("vibrate_on") {
                @Override
                public boolean onToggle(Context context) {
                    boolean current = super.onToggle(context);
                    AudioAndHapticFeedbackManager.getInstance().onSettingsChanged();
                    AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "ToggleVibration");
                    return current;
                }
            }.setDefault(false)),
    NumberRow(R.drawable.icon_number_row_pressed, R.drawable.icon_number_row, R.string.number_row,
            new HorizontalCardPagerAdapter.GlobalToggle("numberRowActive") {
                @Override
                public boolean onToggle(Context context) {
                    boolean current = super.onToggle(context);
                    // Posts the same event that ends a manual resize, so the keyboard reacts as if
                    // its size had changed.
                    GlobalEventBus.getBus().post(new ResizeKeyboard.ResizeEndEvent());
                    return current;
                }
            }.setDefault(true), true),
    /**
     * Posts a start event instead of opening a screen. The resize itself is driven by whoever
     * subscribes on the bus.
     */
    ResizeKeyboard(R.drawable.resize_keyboard_v2, R.string.resize, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GlobalEventBus.getBus().post(new ResizeKeyboard.ResizeStartEvent());
            AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "ResizeKeyboard");
        }
    }, true),
    /**
     * The chained setters make this toggle on by default and not inverted, and tag it with the
     * wholeThemeReset reinit type.
     */
    ToggleAnimation(R.drawable.icon_toggle_animation, R.drawable.icon_toggle_animation_pressed, R.string.animation,
            new HorizontalCardPagerAdapter.GlobalToggle("background.anim") {
                @Override
                public boolean onToggle(Context context) {
                    AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "ToggleAnimation");
                    return super.onToggle(context);
                }
            }.setDefault(true).setInverse(false).setReinitType(ReinitEvent.Type.wholeThemeReset)),
    ToggleQuickOptions(R.drawable.icon_toggle_qmo, R.drawable.icon_toggle_qmo_pressed, R.string.qob_toggle,
            new HorizontalCardPagerAdapter.GlobalToggle("quick_menu_on") {
                @Override
                public boolean onToggle(Context context) {
                    boolean toggle = super.onToggle(context);
                    AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "QOB_TOGGLE");
                    return toggle;
                }
            }.setDefault(true), true),
    SoundList(R.drawable.icon_sound_list, R.string.sound_list, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), SoundSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "SoundList");
        }
    }),
    TogglePopUp(R.drawable.icon_settings_pop_up, R.drawable.icon_settings_pop_up_pressed, R.string.popup_on_keypress,
            new HorizontalCardPagerAdapter.GlobalToggle("popup_on") {
                @Override
                public boolean onToggle(Context context) {
                    boolean current = super.onToggle(context);
                    AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "TogglePopUp");
                    return current;
                }
            }.setDefault(true)),
    Customization(R.drawable.icon_customization, R.string.customization, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), CustomizationSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "Customization");
        }
    }),
    /**
     * Disabled, so getActiveElements leaves it out.
     */
    MoreThemes(R.drawable.icon_more_themes, R.string.settings_new_theme, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    }, false),

    QuickTips(R.drawable.icon_quick_tips_on, R.string.quick_tips_option, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GlobalEventBus.getBus().post(new QuickTipsView.QuickTipsStart());
            AnalyticsEvent.sendCategorizedEvent("Click", "QuickMenu", "QuickTips");
        }
    }),
    MoreSettings(R.drawable.icon_more_settings, R.string.quick_menu_advanced_settings, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), AdvancedSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        }
    });
    /**
     * A compile-time constant, so the anonymous listeners above can read it even though enum
     * constants are created before the other static fields.
     */
    private static final String TAG = "SettingsCard";

    /**
     * For buttons this is the only image. For toggles it is the unselected image.
     */
    int drawableId;
    /**
     * Stays 0 for button cards, which are built without a selected image.
     */
    int drawableIdSelected;
    int titleId;
    View.OnClickListener onClick;
    HorizontalCardPagerAdapter.IToggle toggle;

    /**
     * Defaults to true. Only the constructors that take an explicit flag change it.
     */
    boolean isEnabled = true;
    /**
     * Set only by the ad constructor. If either id is non-null, isAd returns true and the card is
     * treated as an ad.
     */
    FacebookBannerId bannerId;
    AdmobNativeId admobNativeId;

    SettingsCardAll(int drawableId, int titleId) {
        this.drawableId = drawableId;
        this.titleId = titleId;
    }

    SettingsCardAll(int drawableId, int titleId, View.OnClickListener onClick) {
        this(drawableId, titleId);
        this.onClick = onClick;
    }

    SettingsCardAll(int drawableId, int titleId, View.OnClickListener onClick, boolean isEnabled) {
        this(drawableId, titleId, onClick);
        this.isEnabled = isEnabled;
    }

    /**
     * The first image is stored as drawableId (unselected) and the second as drawableIdSelected,
     * so the parameter names swap roles on assignment.
     */
    SettingsCardAll(int drawableIdUnselected, int drawableId, int titleId, HorizontalCardPagerAdapter.IToggle toggle) {
        this(drawableIdUnselected, titleId);
        this.toggle = toggle;
        this.drawableIdSelected = drawableId;
    }

    /**
     * Same as the previous constructor, plus an explicit enabled flag.
     */
    SettingsCardAll(int drawableIdUnselected, int drawableId, int titleId, HorizontalCardPagerAdapter.IToggle toggle, boolean isEnabled) {
        this(drawableIdUnselected, titleId);
        this.toggle = toggle;
        this.drawableIdSelected = drawableId;
        this.isEnabled = isEnabled;
    }

    SettingsCardAll(FacebookBannerId bannerId, AdmobNativeId admobNativeId) {
        this.bannerId = bannerId;
        this.admobNativeId = admobNativeId;
    }

    /**
     * Ad cards are kept whether or not their ad has loaded and regardless of isEnabled. Each call
     * returns a new list.
     */
    public static List<HorizontalCardPagerAdapter.ICardData> getActiveElements() {
        List<HorizontalCardPagerAdapter.ICardData> ret = new ArrayList<>();
        for (SettingsCardAll card : SettingsCardAll.values() ) {
            if (card.isAd()){
                ret.add(card);
            }else if (card.isEnabled) {
                ret.add(card);
            }
        }
        return ret;
    }

    @Override
    public boolean isEmpty() {
        // A card with neither an image nor a title counts as empty.
        return getDrawableId() == 0 && getTitleId() == 0;
    }

    @Override
    public int getDrawableId() {
        return drawableId;
    }

    @Override
    public int getTitleId() {
        return titleId;
    }

    @Override
    public boolean isAd() {
        return bannerId != null || admobNativeId != null;
    }

    /**
     * Both ad kinds report 2 and non-ad cards report 0.
     */
    public int getAdSize() {
        if (admobNativeId != null) return 2;
        if (bannerId != null) return 2;
        return 0;
    }

    /**
     * Initializes the ad manager first, then reports whether a native ad is cached for the
     * QM_KEYBOARD_SETTINGS slot. The result does not depend on this card's own ids.
     */
    public boolean isAdLoaded() {
        AdManager adManager = AdManager.getInstance();
        adManager.init();
        AdmobAds admobAds = adManager.getAdmobAds();
        boolean admobNativeLoaded = admobAds != null && admobAds.getNativeAd(AdmobNativeId.QM_KEYBOARD_SETTINGS) != null;
        return admobNativeLoaded;
    }

    @Override
    public boolean isToggle() {
        return toggle != null;
    }

    @Override
    public HorizontalCardPagerAdapter.IToggle getToggle() {
        return toggle;
    }

    @Override
    public View.OnClickListener getOnClick() {
        return onClick;
    }

    @Override
    public int getDrawableSelectedId() {
        return drawableIdSelected;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
