/*
 * Settings tab for keyboard font effects. A master "custom effects" checkbox gates the bold,
 * italic, inner shadow, drop shadow and outer glow toggles, and each shadow or glow has a color
 * swatch that opens its own AmbilWarna color picker. Every toggle and color is written immediately
 * to the theme SharedPreferences from AppManager, and each change posts a ReinitEvent requesting a
 * whole-theme reset on the global event bus. onCreate fetches the prefs, onViewCreated binds the
 * views and attaches listeners, and each onResume reads the prefs back into the checkboxes and
 * rebuilds the color dialogs. A row click toggles its checkbox only while custom effects are on,
 * and the checkbox listener does the saving.
 */
package com.privolor.keyboard.ui.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.ui.ReinitEvent;
import com.privolor.keyboard.ui.widget.ActivationLayout;

import live.wallpaper.widgets3d.R;

import yuku.ambilwarna.AmbilWarnaDialog;

public class EffectsFragment extends BaseFragment
        implements AmbilWarnaDialog.OnAmbilWarnaListener,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Clickable row containers. onClick maps a tap on a row to a toggle of that row's checkbox.
     */
    private LinearLayout boldLayout;
    private LinearLayout italicLayout;
    private LinearLayout innerShadowLayout;
    private LinearLayout dropShadowLayout;
    private LinearLayout outerGlowLayout;
    private LinearLayout customEffectsLayout;
    /**
     * Label and description pairs that ActivationLayout enables or dims to show whether an option
     * currently applies.
     */
    private TextView boldLabel;
    private TextView boldDescription;
    private TextView italicLabel;
    private TextView italicDescription;
    private TextView innerShadowLabel;
    private TextView innerShadowDescription;
    private TextView dropShadowLabel;
    private TextView dropShadowDescription;
    private TextView outerGlowLabel;
    private TextView outerGlowDescription;
    /**
     * The color row for each effect is enabled only while that effect's checkbox is checked.
     */
    private TextView innerShadowColorLabel;
    private TextView innerShadowColorDescription;
    private TextView dropShadowColorLabel;
    private TextView dropShadowColorDescription;
    private TextView outerGlowColorLabel;
    private TextView outerGlowColorDescription;
    private CheckBox boldCheck;
    private CheckBox italicCheck;
    private CheckBox innerShadowCheck;
    private CheckBox dropShadowCheck;
    private CheckBox outerGlowCheck;
    private CheckBox customEffectsCheck;
    private ImageView innerShadowColorImage;
    private ImageView dropShadowColorImage;
    private ImageView outerGlowColorImage;
    /**
     * All three dialogs report to this fragment, and onOk tells them apart by comparing the
     * reporting dialog with these fields.
     */
    private AmbilWarnaDialog innerShadowColorDialog;
    private AmbilWarnaDialog dropShadowColorDialog;
    private AmbilWarnaDialog outerGlowColorDialog;
    /**
     * Theme preferences from AppManager, set in onCreate. Every read and write in this class goes
     * through it, so it must be set before onResume.
     */
    private SharedPreferences prefs;

    /**
     * Copies the saved state into the widgets. Listeners are already attached in onViewCreated, so
     * any setChecked here that changes a box's state fires onCheckedChanged, which writes the
     * value back and posts a reset event.
     */
    private void applySavedEffects() {

        // The master switch counts as off when no value has been saved yet.
        boolean effectsActive = prefs.getBoolean("effects.settings.default", false);
        customEffectsCheck.setChecked(effectsActive);

        // With effects on, each option is restored from its own key, and the color rows follow
        // their option. The option labels and descriptions are not touched in this branch and keep
        // their current enabled state.
        if (effectsActive) {
            boldCheck.setChecked(prefs.getBoolean("font.settings.bold.key", false));
            italicCheck.setChecked(prefs.getBoolean("font.settings.italic.key", false));

            boolean innerShadowActive = prefs.getBoolean("font.settings.inner.shadow.key", false);
            innerShadowCheck.setChecked(innerShadowActive);
            ActivationLayout.setTitleEnabled(innerShadowColorLabel, innerShadowActive);
            ActivationLayout.setDescriptionEnabled(innerShadowColorDescription, innerShadowActive);
            ActivationLayout.setIconEnabled(innerShadowColorImage, innerShadowActive);

            boolean dropShadowActive = prefs.getBoolean("font.settings.drop.shadow.key", false);
            dropShadowCheck.setChecked(dropShadowActive);
            ActivationLayout.setTitleEnabled(dropShadowColorLabel, dropShadowActive);
            ActivationLayout.setDescriptionEnabled(dropShadowColorDescription, dropShadowActive);
            ActivationLayout.setIconEnabled(dropShadowColorImage, dropShadowActive);

            boolean outerGlowActive = prefs.getBoolean("font.settings.outer.glow.key", false);
            outerGlowCheck.setChecked(outerGlowActive);
            ActivationLayout.setTitleEnabled(outerGlowColorLabel, outerGlowActive);
            ActivationLayout.setDescriptionEnabled(outerGlowColorDescription, outerGlowActive);
            ActivationLayout.setIconEnabled(outerGlowColorImage, outerGlowActive);
        } else {
            // active is always false in this branch, so every option is unchecked and every label,
            // description and color swatch is dimmed.
            boolean active = effectsActive;

            boldCheck.setChecked(active);
            ActivationLayout.setTitleEnabled(boldLabel, active);
            ActivationLayout.setDescriptionEnabled(boldDescription, active);

            italicCheck.setChecked(active);
            ActivationLayout.setTitleEnabled(italicLabel, active);
            ActivationLayout.setDescriptionEnabled(italicDescription, active);

            innerShadowCheck.setChecked(active);
            ActivationLayout.setTitleEnabled(innerShadowLabel, active);
            ActivationLayout.setDescriptionEnabled(innerShadowDescription, active);
            ActivationLayout.setTitleEnabled(innerShadowColorLabel, active);
            ActivationLayout.setDescriptionEnabled(innerShadowColorDescription, active);
            ActivationLayout.setIconEnabled(innerShadowColorImage, active);

            dropShadowCheck.setChecked(active);
            ActivationLayout.setTitleEnabled(dropShadowLabel, active);
            ActivationLayout.setDescriptionEnabled(dropShadowDescription, active);
            ActivationLayout.setTitleEnabled(dropShadowColorLabel, active);
            ActivationLayout.setDescriptionEnabled(dropShadowColorDescription, active);
            ActivationLayout.setIconEnabled(dropShadowColorImage, active);

            outerGlowCheck.setChecked(active);
            ActivationLayout.setTitleEnabled(outerGlowLabel, active);
            ActivationLayout.setDescriptionEnabled(outerGlowDescription, active);
            ActivationLayout.setTitleEnabled(outerGlowColorLabel, active);
            ActivationLayout.setDescriptionEnabled(outerGlowColorDescription, active);
            ActivationLayout.setIconEnabled(outerGlowColorImage, active);
        }
    }

    /**
     * Looks up each widget by id in fragment_effects_tab. setListeners and applySavedEffects
     * assume every lookup found its view.
     */
    private void bindViews(View root) {
        boldLabel = root.findViewById(R.id.tv_bold);
        boldDescription = root.findViewById(R.id.tv_bold_description);
        italicLabel = root.findViewById(R.id.tv_italic);
        italicDescription = root.findViewById(R.id.tv_italic_description);
        innerShadowLabel = root.findViewById(R.id.tvInnerShadow);
        innerShadowDescription = root.findViewById(R.id.tvInnerShadow_Description);
        innerShadowColorImage = root.findViewById(R.id.imageViewInnerShadowColor);
        dropShadowColorImage = root.findViewById(R.id.imageViewDropShadowColor);
        outerGlowColorImage = root.findViewById(R.id.imageViewOuterGlowColor);
        innerShadowColorLabel = root.findViewById(R.id.tvInnerShadowColor);
        innerShadowColorDescription = root.findViewById(R.id.tvInnerShadowColor_Description);
        dropShadowLabel = root.findViewById(R.id.tvDropShadow);
        dropShadowDescription = root.findViewById(R.id.tvDropShadow_Description);
        dropShadowColorLabel = root.findViewById(R.id.tvDropShadowColor);
        dropShadowColorDescription = root.findViewById(R.id.tvDropShadowColor_Description);
        outerGlowLabel = root.findViewById(R.id.tvOuterGlow);
        outerGlowDescription = root.findViewById(R.id.tvOuterGlow_Description);
        outerGlowColorLabel = root.findViewById(R.id.tvOuterGlowColor);
        outerGlowColorDescription = root.findViewById(R.id.tvOuterGlowColor_Description);

        boldCheck = root.findViewById(R.id.checkBold);
        italicCheck = root.findViewById(R.id.checkItalic);
        innerShadowCheck = root.findViewById(R.id.checkInnerShadow);
        dropShadowCheck = root.findViewById(R.id.checkDropShadow);
        outerGlowCheck = root.findViewById(R.id.checkOuterGlow);

        boldLayout = root.findViewById(R.id.rlBold);
        italicLayout = root.findViewById(R.id.rlItalic);
        innerShadowLayout = root.findViewById(R.id.rlInnerShadow);
        dropShadowLayout = root.findViewById(R.id.rlDropShadow);
        outerGlowLayout = root.findViewById(R.id.rlOuter);

        customEffectsCheck = root.findViewById(R.id.checkCustomEffectsActivate);
        customEffectsLayout = root.findViewById(R.id.rlEffectsCustom);
    }

    /**
     * Called on each resume after applySavedEffects, so the swatches and dialogs start from the
     * latest saved colors. The dialogs are recreated each time, replacing the instances onOk
     * compares against.
     */
    private void initColorPickers() {
        // Opaque black is the default for any color not yet saved.
        int innerShadowColor = prefs.getInt("font.settings.inner.shadow.colorKeyBottomLayer.key", Color.BLACK);
        int dropShadowColor = prefs.getInt("font.settings.drop.shadow.colorKeyBottomLayer.key", Color.BLACK);
        int outerGlowColor = prefs.getInt("font.settings.outer.glow.colorKeyBottomLayer.key", Color.BLACK);

        // show the saved colors
        innerShadowColorImage.setImageDrawable(new ColorDrawable(innerShadowColor));
        dropShadowColorImage.setImageDrawable(new ColorDrawable(dropShadowColor));
        outerGlowColorImage.setImageDrawable(new ColorDrawable(outerGlowColor));

        // one color picker dialog per effect
        innerShadowColorDialog = new AmbilWarnaDialog(getActivity(), innerShadowColor, this);
        dropShadowColorDialog = new AmbilWarnaDialog(getActivity(), dropShadowColor, this);
        outerGlowColorDialog = new AmbilWarnaDialog(getActivity(), outerGlowColor, this);
    }

    /**
     * This fragment is the only listener for clicks and checkbox changes, and onClick and
     * onCheckedChanged dispatch on the view id.
     */
    private void setListeners() {
        innerShadowColorImage.setOnClickListener(this);
        dropShadowColorImage.setOnClickListener(this);
        outerGlowColorImage.setOnClickListener(this);
        boldCheck.setOnCheckedChangeListener(this);
        italicCheck.setOnCheckedChangeListener(this);
        innerShadowCheck.setOnCheckedChangeListener(this);
        dropShadowCheck.setOnCheckedChangeListener(this);
        outerGlowCheck.setOnCheckedChangeListener(this);
        // Rows get click listeners as well as their checkboxes, so a tap anywhere on a row can
        // toggle it through onClick.
        boldLayout.setOnClickListener(this);
        italicLayout.setOnClickListener(this);
        innerShadowLayout.setOnClickListener(this);
        dropShadowLayout.setOnClickListener(this);
        outerGlowLayout.setOnClickListener(this);
        customEffectsLayout.setOnClickListener(this);
        customEffectsCheck.setOnCheckedChangeListener(this);
    }

    /**
     * Saves the picked ARGB int under that effect's color key and repaints its swatch, then posts
     * a whole-theme reset. The reset is posted even when the dialog matches none of the three
     * fields.
     */
    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        // color is selected
        if (dialog.equals(innerShadowColorDialog)) {
            prefs
                    .edit()
                    .putInt("font.settings.inner.shadow.colorKeyBottomLayer.key", color)
                    .apply();
            innerShadowColorImage.setImageDrawable(new ColorDrawable(color));
        } else if (dialog.equals(dropShadowColorDialog)) {
            prefs
                    .edit()
                    .putInt("font.settings.drop.shadow.colorKeyBottomLayer.key", color)
                    .apply();
            dropShadowColorImage.setImageDrawable(new ColorDrawable(color));
        } else if (dialog.equals(outerGlowColorDialog)) {
            prefs
                    .edit()
                    .putInt("font.settings.outer.glow.colorKeyBottomLayer.key", color)
                    .apply();
            outerGlowColorImage.setImageDrawable(new ColorDrawable(color));
        }


        // Posting after the save means listeners see the new color when they rebuild the theme.
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
    }

    /**
     * Nothing to undo, because prefs are written only in onOk and the saved color stays as it was.
     */
    @Override
    public void onCancel(AmbilWarnaDialog dialog) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_effects_tab;
    }

    /**
     * Fires for user taps and for every setChecked call that changes state, including those from
     * applySavedEffects and onClick, so saving here covers every path. Each case writes its
     * boolean with apply(), which saves asynchronously.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isActivated) {
        switch (buttonView.getId()) {

            case R.id.checkItalic:
                prefs
                        .edit()
                        .putBoolean("font.settings.italic.key", isActivated)
                        .apply();
                break;

            case R.id.checkBold:
                prefs
                        .edit()
                        .putBoolean("font.settings.bold.key", isActivated)
                        .apply();
                break;

            // The shadow and glow cases also enable or dim their color row to match the checkbox,
            // e.g. unchecking drop shadow dims its color label, description and swatch.
            case R.id.checkInnerShadow:
                prefs
                        .edit()
                        .putBoolean("font.settings.inner.shadow.key", isActivated)
                        .apply();


                ActivationLayout.setTitleEnabled(innerShadowColorLabel, isActivated);
                ActivationLayout.setDescriptionEnabled(innerShadowColorDescription, isActivated);
                ActivationLayout.setIconEnabled(innerShadowColorImage, isActivated);

                break;

            case R.id.checkDropShadow:
                prefs
                        .edit()
                        .putBoolean("font.settings.drop.shadow.key", isActivated)
                        .apply();


                ActivationLayout.setTitleEnabled(dropShadowColorLabel, isActivated);
                ActivationLayout.setDescriptionEnabled(dropShadowColorDescription, isActivated);
                ActivationLayout.setIconEnabled(dropShadowColorImage, isActivated);


                break;

            case R.id.checkOuterGlow:
                prefs
                        .edit()
                        .putBoolean("font.settings.outer.glow.key", isActivated)
                        .apply();


                ActivationLayout.setTitleEnabled(outerGlowColorLabel, isActivated);
                ActivationLayout.setDescriptionEnabled(outerGlowColorDescription, isActivated);
                ActivationLayout.setIconEnabled(outerGlowColorImage, isActivated);


                break;

            // The master switch only stores its flag here; dimming or re-enabling the option rows
            // happens in onClick for the master row.
            case R.id.checkCustomEffectsActivate:
                String theme = AppManager
                        .getInstance(getActivity())
                        .getCurrentTheme()
                        .packageName;
                prefs
                        .edit()
                        .putBoolean("effects.settings.default", isActivated)
                        .apply();
        }
        // Posted after every checkbox change, including ids the switch does not list.
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
    }

    /**
     * Option rows toggle only while the master box is checked, so with custom effects off a tap on
     * a row does nothing. The color swatches open their picker under the same condition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rlItalic:
                if (customEffectsCheck.isChecked())
                    italicCheck.setChecked(!italicCheck.isChecked());
                break;

            case R.id.rlBold:
                if (customEffectsCheck.isChecked())
                    boldCheck.setChecked(!boldCheck.isChecked());

                break;

            case R.id.rlInnerShadow:
                if (customEffectsCheck.isChecked())
                    innerShadowCheck.setChecked(!innerShadowCheck.isChecked());
                break;

            case R.id.rlDropShadow:
                if (customEffectsCheck.isChecked())
                    dropShadowCheck.setChecked(!dropShadowCheck.isChecked());
                break;

            case R.id.rlOuter:
                if (customEffectsCheck.isChecked())
                    outerGlowCheck.setChecked(!outerGlowCheck.isChecked());
                break;

            case R.id.rlEffectsCustom:
                // Toggling the master box also fires onCheckedChanged, which stores the new flag
                // before the rows below are updated.
                customEffectsCheck.setChecked(!customEffectsCheck.isChecked());

                boolean isActivated = customEffectsCheck.isChecked();
                // Turning on only re-enables the option labels; the checkboxes and color rows keep
                // their state until each option is toggled. Turning off unchecks every option,
                // which through onCheckedChanged also stores false for each one and dims the color
                // rows.
                if (isActivated) {
                    ActivationLayout.setTitleEnabled(boldLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(boldDescription, isActivated);

                    ActivationLayout.setTitleEnabled(italicLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(italicDescription, isActivated);

                    ActivationLayout.setTitleEnabled(innerShadowLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(innerShadowDescription, isActivated);

                    ActivationLayout.setTitleEnabled(dropShadowLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(dropShadowDescription, isActivated);

                    ActivationLayout.setTitleEnabled(outerGlowLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(outerGlowDescription, isActivated);

                } else {
                    boldCheck.setChecked(isActivated);
                    ActivationLayout.setTitleEnabled(boldLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(boldDescription, isActivated);

                    italicCheck.setChecked(isActivated);
                    ActivationLayout.setTitleEnabled(italicLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(italicDescription, isActivated);

                    innerShadowCheck.setChecked(isActivated);
                    ActivationLayout.setTitleEnabled(innerShadowLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(innerShadowDescription, isActivated);

                    ActivationLayout.setTitleEnabled(innerShadowColorLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(innerShadowColorDescription, isActivated);
                    ActivationLayout.setIconEnabled(innerShadowColorImage, isActivated);

                    dropShadowCheck.setChecked(isActivated);
                    ActivationLayout.setTitleEnabled(dropShadowLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(dropShadowDescription, isActivated);

                    ActivationLayout.setTitleEnabled(dropShadowColorLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(dropShadowColorDescription, isActivated);
                    ActivationLayout.setIconEnabled(dropShadowColorImage, isActivated);

                    outerGlowCheck.setChecked(isActivated);
                    ActivationLayout.setTitleEnabled(outerGlowLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(outerGlowDescription, isActivated);

                    ActivationLayout.setTitleEnabled(outerGlowColorLabel, isActivated);
                    ActivationLayout.setDescriptionEnabled(outerGlowColorDescription, isActivated);
                    ActivationLayout.setIconEnabled(outerGlowColorImage, isActivated);
                }

                // Row clickability follows the master state, so when it is off the rows ignore
                // taps entirely. applySavedEffects never sets clickability, which is why the
                // isChecked checks above still guard the rows.
                boldLayout.setClickable(isActivated);
                italicLayout.setClickable(isActivated);
                innerShadowLayout.setClickable(isActivated);
                dropShadowLayout.setClickable(isActivated);
                outerGlowLayout.setClickable(isActivated);
                break;

            // Each swatch opens the dialog created for it in initColorPickers, which was seeded
            // with that effect's saved color.
            case R.id.imageViewInnerShadowColor:
                if (customEffectsCheck.isChecked())
                    innerShadowColorDialog.show();
                break;

            case R.id.imageViewDropShadowColor:
                if (customEffectsCheck.isChecked())
                    dropShadowColorDialog.show();
                break;

            case R.id.imageViewOuterGlowColor:
                if (customEffectsCheck.isChecked())
                    outerGlowColorDialog.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefs are fetched here, before the view and resume callbacks that read them.
        prefs = AppManager.getInstance(getActivity()).getThemePrefs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes saved while the fragment was paused are shown. It needs
        // the views bound in onViewCreated, which runs before onResume.
        applySavedEffects();
        initColorPickers();
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Views must be bound before setListeners runs and before the first onResume syncs state
        // into them.
        bindViews(root);
        setListeners();
    }

}
