/*
 * Builds the key-button editor panel. After inflating its layout it fills two rows of preset color
 * swatches, one for fill and one for stroke, then a row of six shape buttons and two opacity
 * sliders. Each click or finished slider drag updates the shared selection fields (fillColor,
 * strokeColor, selectedShape, fillOpacity, strokeOpacity) and then calls applyTheme. applyTheme
 * rewrites each color's alpha from the opacity percentages, posts an editor event and passes the
 * chosen shape, border and colors to CustomThemeWrapper. Swatches are built inside a runnable
 * given to LayoutUtil.runOnLayout, since their size comes from colorLayout's width.
 */
package com.privolor.keyboard.themeeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.ThemeEditorActivity;
import com.privolor.keyboard.utils.LayoutUtil;

import java.util.ArrayList;

import live.wallpaper.widgets3d.R;

public class ButtonsChooserView extends RelativeLayout {

    LinearLayout colorLayout;
    LinearLayout strokeColorsLayout;
    LinearLayout shapesLayout;
    RelativeLayout strokeLayout;
    SeekBar fillSeekBar, strokeSeekBar;
    int buttonMargin = 2;
    /**
     * Colors are kept as '#' plus two alpha hex digits plus six RGB digits. applyAlphaToColors and
     * the swatch code cut at index 3 and rely on that form.
     */
    String fillColor = "#" + "80" + "000000"; // black, 50% alpha
    String strokeColor = "#" + "80" + "FFFFFF"; // white, 50% alpha
    /**
     * Index into the six shape buttons: 0 to 2 are the plain shapes and 3 to 5 the bordered ones.
     * The default of 4 matches the button that populateShapeButtons checks at start.
     */
    int selectedShape = 4;
    /**
     * Percentages that percentToHex turns into the alpha byte when applyTheme runs. They replace
     * whatever alpha the chosen color string carried.
     */
    int fillOpacity = 10;
    int strokeOpacity = 50;

    public ButtonsChooserView(Context context) {
        super(context);
        inflateAndInit();
    }

    /**
     * Hides the check mark of every view in the list except the one at index i. The caller shows
     * that one itself, so exactly one stays checked.
     */
    private void hideOtherChecksInFill(int i, ArrayList views) {
        for (int j = 0; j < views.size(); j++) {
            if (j != i) {
                ((View) views.get(j)).findViewById(R.id.checked).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same loop as the fill variant. It is reached through updateStrokeChecks, which the shape
     * buttons call.
     */
    private void hideOtherChecksInStroke(int i, ArrayList views) {
        for (int j = 0; j < views.size(); j++) {
            if (j != i) {
                ((View) views.get(j)).findViewById(R.id.checked).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the four containers first, because every later step adds children to them.
     */
    protected void initViews() {

        // These ids and the check mark ids come from the app's R and must resolve inside the
        // inflated layout.
        colorLayout = findViewById(live.wallpaper.widgets3d.R.id.color_layout_button);
        strokeColorsLayout = findViewById(live.wallpaper.widgets3d.R.id.button_stroke_colors);
        shapesLayout = findViewById(live.wallpaper.widgets3d.R.id.shapes_layout);
        strokeLayout = findViewById(live.wallpaper.widgets3d.R.id.button_stroke_layout);

        LayoutUtil.runOnLayout(colorLayout, new Runnable() {
            @Override
            public void run() {
                // Each swatch cell is one twelfth of the row width. For example, a 1080 px row
                // gives 90, and populateColorSwatches then subtracts two 2 px margins for an 86 px
                // circle.
                populateColorSwatches(colorLayout.getWidth() / 12);
            }
        });
        populateShapeButtons();
        initSeekBars();
    }

    /**
     * Swaps the alpha digits of both colors for the current opacities. With fillOpacity 10,
     * percentToHex gives "19", so "#80000000" becomes "#19000000". substring(3) drops the '#' and
     * the old two alpha digits.
     */
    protected void applyAlphaToColors() {
        String fillOpacityHex = percentToHex(fillOpacity);
        fillColor = fillColor.substring(3);
        fillColor = "#" + fillOpacityHex + fillColor;

        String strokeOpacityHex = percentToHex(strokeOpacity);
        strokeColor = strokeColor.substring(3);
        strokeColor = "#" + strokeOpacityHex + strokeColor;
    }

    /**
     * Shapes 0 to 2 have no border, so the stroke color row and its slider are hidden. Shapes 3 to
     * 5 show them.
     */
    protected void updateStrokeVisibility(int shape) {
        // only the bordered shapes have a stroke
        if (shape < 3) {
            strokeLayout.setVisibility(View.GONE);
        } else {
            strokeLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void inflateAndInit() {
        // Inflating into this view must come before initViews, because its findViewById calls
        // search the inflated children.
        inflate(getContext(), live.wallpaper.widgets3d.R.layout.button_chooser_layout, this);
        initViews();
    }

    /**
     * Scales 0 to 100 onto 0 to 255, truncates, then formats the result as two uppercase hex
     * digits. For example, 50 gives 127.5, so 127, "7F"; 100 gives "FF"; 0 gives "00".
     */
    protected String percentToHex(int percent) {
        int opacity = (int) ((float) percent * 255.0f / 100.0f);
        String alphaHex = String.format("%1$02X", opacity);
        return alphaHex;
    }

    protected void populateColorSwatches(int maxSide) {

        // Each circle is the cell size minus the left and right margins set below.
        int side = maxSide - (buttonMargin * 2);
        final ArrayList views_fill = new ArrayList();
        final ArrayList views_stroke = new ArrayList();

        // One swatch goes into both the fill row and the stroke row for each preset color, so both
        // lists share indices with presetColors.
        for (int i = 0; i < ThemeEditorActivity.presetColors.size(); i++) {
            final View child = LayoutInflater.from(getContext()).inflate(live.wallpaper.widgets3d.R.layout.color_holder, colorLayout, false);
            final View child1 = LayoutInflater.from(getContext()).inflate(live.wallpaper.widgets3d.R.layout.color_holder, strokeColorsLayout, false);
            final View color1 = child.findViewById(live.wallpaper.widgets3d.R.id.color_view);
            final View color2 = child1.findViewById(live.wallpaper.widgets3d.R.id.color_view);
            color1.setBackgroundResource(i != 0 ? live.wallpaper.widgets3d.R.drawable.circle_editor : live.wallpaper.widgets3d.R.drawable.circle_editor_outline_grey);
            color2.setBackgroundResource(i != 0 ? live.wallpaper.widgets3d.R.drawable.circle_editor : live.wallpaper.widgets3d.R.drawable.circle_editor_outline_grey);
            final ImageView checkFill = child.findViewById(R.id.checked);
            final ImageView checkStroke = child1.findViewById(R.id.checked);
            Drawable icon = ContextCompat.getDrawable(getContext(), live.wallpaper.widgets3d.R.drawable.shape_circle_outline_5729bd);
            checkFill.setImageDrawable(icon);
            checkStroke.setImageDrawable(icon);

            // show current color
            if (i == 0) {
                // Initial checks: the stroke row marks preset 0 and the fill row marks preset 1.
                checkStroke.setVisibility(View.VISIBLE);
            }
            if (i == 1) {
                checkFill.setVisibility(View.VISIBLE);
            }

            LinearLayout.MarginLayoutParams lp = new LinearLayout.LayoutParams(side, side);
            // Keeps only the RGB part from index 3, so the swatch tint is opaque whatever alpha
            // the preset has. The MULTIPLY filter below then tints the circle drawable with it.
            String color_string = "#" + ((String) ThemeEditorActivity.presetColors.get(i)).substring(3);
            // apply color to the circle drawable itself
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor(color_string), PorterDuff.Mode.MULTIPLY);
            color1.getBackground().setColorFilter(filter);
            color2.getBackground().setColorFilter(filter);
            // The same params object, margins included, is used for both rows.
            lp.setMargins(buttonMargin, 0, buttonMargin, 0);
            colorLayout.addView(child, lp);
            strokeColorsLayout.addView(child1, lp);

            views_fill.add(child);
            views_stroke.add(child1);
        }

        // Listeners are attached after both lists are full, because each click walks the whole
        // list to clear the other checks.
        for (int k = 0; k < views_fill.size(); k++) {
            final int i = k;
            final View v = (View) views_fill.get(k);
            v.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Stores the full preset string with its old alpha. applyTheme then replaces
                    // that alpha with the one from fillOpacity.
                    fillColor = (String) ThemeEditorActivity.presetColors.get(i);
                    v.findViewById(R.id.checked).setVisibility(View.VISIBLE);
                    updateFillChecks(ButtonsChooserView.this, i, views_fill);
                    applyTheme();
                }
            });
        }

        for (int k = 0; k < views_stroke.size(); k++) {
            final int i = k;
            final View v = (View) views_stroke.get(k);
            v.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    strokeColor = (String) ThemeEditorActivity.presetColors.get(i);
                    v.findViewById(R.id.checked).setVisibility(View.VISIBLE);
                    // Stroke swatches clear their siblings' checks through the same helper as the
                    // fill row, acting on views_stroke.
                    updateFillChecks(ButtonsChooserView.this, i, views_stroke);
                    applyTheme();
                }
            });
        }
    }

    /**
     * Static entry points called from the anonymous click listeners. Each one only delegates to
     * the matching hide helper.
     */
    static void updateFillChecks(ButtonsChooserView view, int index, ArrayList views_fill) {
        view.hideOtherChecksInFill(index, views_fill);
    }

    static void updateStrokeChecks(ButtonsChooserView view, int index, ArrayList views_stroke) {
        view.hideOtherChecksInStroke(index, views_stroke);
    }

    protected void populateShapeButtons() {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        final ArrayList shapeViews = new ArrayList();
        // Six holders: indices 0 to 2 show the plain shape icons and 3 to 5 the bordered icons,
        // matching the cases in applyTheme.
        shapeViews.add(inflater.inflate(live.wallpaper.widgets3d.R.layout.shape_holder, shapesLayout, false));
        shapeViews.add(inflater.inflate(live.wallpaper.widgets3d.R.layout.shape_holder, shapesLayout, false));
        shapeViews.add(inflater.inflate(live.wallpaper.widgets3d.R.layout.shape_holder, shapesLayout, false));
        shapeViews.add(inflater.inflate(live.wallpaper.widgets3d.R.layout.shape_holder, shapesLayout, false));
        shapeViews.add(inflater.inflate(live.wallpaper.widgets3d.R.layout.shape_holder, shapesLayout, false));
        shapeViews.add(inflater.inflate(live.wallpaper.widgets3d.R.layout.shape_holder, shapesLayout, false));

        for (int i = 0; i < shapeViews.size(); i++) {
            final View child = (View) shapeViews.get(i);
            final View shape1 = child.findViewById(live.wallpaper.widgets3d.R.id.shape_view);
            // borderBackgrounds and shapeBackgrounds both hold three entries. So i from 0 to 2
            // picks uiShapeDrawables[i], and i from 3 to 5 picks uiBorderDrawables[i - 3].
            shape1.setBackgroundResource(i < CustomKeyRender.borderBackgrounds.length ? CustomKeyRender.uiShapeDrawables[i] : CustomKeyRender.uiBorderDrawables[i - CustomKeyRender.shapeBackgrounds.length]);
            shapesLayout.addView(child);
            // checked by default
            if (i == CustomKeyRender.uiBorderDrawables.length + 1) {
                // uiBorderDrawables has three entries, so this marks index 4, the same as
                // selectedShape's default.
                child.findViewById(R.id.checked).setVisibility(View.VISIBLE);
            }

            final int j = i;
            child.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    selectedShape = j;
                    child.findViewById(R.id.checked).setVisibility(View.VISIBLE);
                    // Clears the other shape checks, then shows or hides the stroke row for the
                    // new shape.
                    updateStrokeChecks(ButtonsChooserView.this, j, shapeViews);
                    applyTheme();
                    updateStrokeVisibility(j);
                }
            });
        }
    }

    /**
     * Alphas are applied first so the colors passed below carry the slider opacities. The event is
     * posted before the key background is changed.
     */
    protected void applyTheme() {
        applyAlphaToColors();
        // notifies preview key
        GlobalEventBus.getBus().post(new ThemeEditorActivity.EditorEvents(1));

        // Cases 0 to 2 set only a fill shape, with border 0 and an empty stroke color. Cases 3 to
        // 5 pair shapeBackgrounds[n - 3] with borderBackgrounds[n - 3] and the stroke color. Any
        // other value sets nothing.
        switch (selectedShape) {
            case 0:
                CustomThemeWrapper.getInstance().setKeyBackground(
                        getContext(),
                        CustomKeyRender.shapeBackgrounds[0],
                        0,
                        fillColor,
                        "",
                        true);
                break;
            case 1:
                CustomThemeWrapper.getInstance().setKeyBackground(
                        getContext(),
                        CustomKeyRender.shapeBackgrounds[1],
                        0,
                        fillColor,
                        "",
                        true);
                break;
            case 2:
                CustomThemeWrapper.getInstance().setKeyBackground(
                        getContext(),
                        CustomKeyRender.shapeBackgrounds[2],
                        0,
                        fillColor,
                        "",
                        true);
                break;
            case 3:
                CustomThemeWrapper.getInstance().setKeyBackground(
                        getContext(),
                        CustomKeyRender.shapeBackgrounds[0],
                        CustomKeyRender.borderBackgrounds[0],
                        fillColor,
                        strokeColor,
                        true);
                break;
            case 4:
                CustomThemeWrapper.getInstance().setKeyBackground(
                        getContext(),
                        CustomKeyRender.shapeBackgrounds[1],
                        CustomKeyRender.borderBackgrounds[1],
                        fillColor,
                        strokeColor,
                        true);
                break;
            case 5:
                CustomThemeWrapper.getInstance().setKeyBackground(
                        getContext(),
                        CustomKeyRender.shapeBackgrounds[2],
                        CustomKeyRender.borderBackgrounds[2],
                        fillColor,
                        strokeColor,
                        true);
                break;
        }
    }

    protected void initSeekBars() {

        fillSeekBar = findViewById(live.wallpaper.widgets3d.R.id.seekBar1);
        strokeSeekBar = findViewById(live.wallpaper.widgets3d.R.id.seekBar2);

        final TextView fillPercentage = findViewById(live.wallpaper.widgets3d.R.id.button_percentage);
        final TextView strokePercentage = findViewById(live.wallpaper.widgets3d.R.id.button_percentage_stroke);

        // Both progress bars are tinted with the app's accent color. SRC_IN keeps each bar's shape
        // and replaces its color.
        int white = ContextCompat.getColor(getContext(), live.wallpaper.widgets3d.R.color.colorAccent);
        // changing the progress color
        fillSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_IN));
        strokeSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_IN));

        fillSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {


                // The label follows the thumb while dragging, but the opacity is stored and
                // applied only when the drag ends.
                fillPercentage.setText(String.valueOf(progress) + "%");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                fillOpacity = seekBar.getProgress();
                applyTheme();
            }
        });
        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                strokePercentage.setText(String.valueOf(progress) + "%");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same as the fill slider: store the value, then reapply the whole theme.
                strokeOpacity = seekBar.getProgress();
                applyTheme();
            }
        });
    }
}
