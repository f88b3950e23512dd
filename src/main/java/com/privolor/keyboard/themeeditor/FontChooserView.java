/*
 * Lets the user pick a key font and a key text color for the custom theme, shown as two rows of
 * font samples and a row of color circles. Construction inflates the layout and fixes the font
 * lists, but the rows are filled only after the views are laid out, because the circle sizes come
 * from a measured width. The current choice lives in selectedFont and selectedColor. Each tap
 * updates one of them, moves the check mark, and passes both values to CustomThemeWrapper's single
 * instance with a keyboard reinit.
 */
package com.privolor.keyboard.themeeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privolor.keyboard.ui.ThemeEditorActivity;
import com.privolor.keyboard.utils.LayoutUtil;

import java.util.ArrayList;

import live.wallpaper.widgets3d.R;

public class FontChooserView extends RelativeLayout {
    LinearLayout letters, fontRow1, fontRow2;
    LinearLayout colorsContainer;
    /**
     * Pixel margin on each side of every color circle; populateColors also subtracts it twice from
     * the circle diameter.
     */
    int colorMargin = 5;


    /**
     * Raw lists of asset file names under fonts/; items are cast to String wherever they are read.
     */
    ArrayList fontList1, fontList2;

    /**
     * Subtracted on both sides of the per-font width in layoutFonts.
     */
    int checkPadding = 2;
    /**
     * Matches the entry that populateFontRow ticks at start, and it is sent together with
     * selectedColor on every change.
     */
    String selectedFont = "Roboto-Regular.ttf";
    String selectedColor = "#FFFFFF";
    /**
     * Holders for each row, in list order; the click listeners and the check refresh walk these
     * lists, so they are filled before attachFontClickListeners runs.
     */
    ArrayList<View> row1Views = new ArrayList<>();
    ArrayList<View> row2Views = new ArrayList<>();
    /**
     * Passed to populateFontRow to choose which of the two holder lists receives each view.
     */
    private int row1Type = 1;
    private int row2Type = 2;

    public FontChooserView(Context context) {
        super(context);
        init();
    }

    private void attachFontClickListeners() {
        // Each click reads the font file name back from the holder's tag, shows its own check,
        // applies the style, and then hides every check in both rows whose tag differs. The two
        // rows share one selection, so picking in one row clears the other.
        for (int i = 0; i < row1Views.size(); i++) {
            row1Views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFont = (String) v.getTag();

                    v.findViewById(R.id.checked).setVisibility(VISIBLE);
                    applyFontChange(FontChooserView.this);
                    updateFontChecks(FontChooserView.this);
                }
            });
        }
        for (int i = 0; i < row2Views.size(); i++) {
            row2Views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFont = (String) v.getTag();
                    v.findViewById(R.id.checked).setVisibility(VISIBLE);
                    applyFontChange(FontChooserView.this);
                    updateFontChecks(FontChooserView.this);
                }
            });
        }
    }

    static void updateFontChecks(FontChooserView view) {
        view.refreshFontChecks();
    }

    static void applyFontChange(FontChooserView view) {
        view.applyFontToTheme();
    }

    private void layoutColors() {
        // Fits twelve circles across the container: with a width of 600 each slot is 50, and
        // populateColors makes a 40 diameter plus a margin of 5 on each side, which fills exactly
        // 50.
        int widthDivider =  12;
        populateColors(colorsContainer.getWidth() / widthDivider);
    }

    private void layoutFonts() {
        // Both rows divide by the first list's size, so they get the same per-font width: with a
        // strip 500 wide and five fonts, 500 / 5 - 2 * 2 = 96.
        int widthDivider = fontList1.size();
        int width = ( letters.getWidth() / widthDivider) - checkPadding * 2;
        populateFontRow(fontList1, fontRow1, width, row1Type);
        populateFontRow(fontList2, fontRow2, width, row2Type);
        // Listeners are attached only after both rows are filled, because they iterate the row
        // lists.
        attachFontClickListeners();
    }

    static void uncheckOthers(FontChooserView view, int exceptPosition, ArrayList views) {
        view.hideChecksExcept(exceptPosition, views);
    }

    /**
     * Hides the check on every holder except the one at index except; the caller shows the kept
     * check itself.
     */
    private void hideChecksExcept(int except, ArrayList views) {
        for (int i = 0; i < views.size(); i++) {
            View v = (View) views.get(i);
            if (i==except) continue;
            v.findViewById(R.id.checked).setVisibility(GONE);
        }
    }
    /**
     * Only hides checks that do not match and never shows one, so the clicked holder's check must
     * already be visible, which the click listeners make sure of first.
     */
    private void refreshFontChecks() {
        for (int i = 0; i < row1Views.size(); i++) {
            View v = row1Views.get(i);
            if (!v.getTag().equals(selectedFont)) {
                v.findViewById(R.id.checked).setVisibility(GONE);
            }
        }
        for (int i=0;i<row2Views.size();i++) {
            View v = row2Views.get(i);
            if (!v.getTag().equals(selectedFont)) {
                v.findViewById(R.id.checked).setVisibility(GONE);
        }
    }
    }

    private void applyFontToTheme() {
        // Sends the current font and color together, so picking a color keeps the font and picking
        // a font keeps the color; true requests a keyboard reinit.
        CustomThemeWrapper.getInstance().applyFontStyle(getContext(), selectedFont, selectedColor, true);
    }

    protected void populateFontRow(ArrayList fontFiles, LinearLayout row, int width, int rowType) {

        for(int i=0;i<fontFiles.size();i++) {
            // Inflated against the row to get its layout params, then attached with addView right
            // after.
            View holder = LayoutInflater.from(getContext()).inflate(live.wallpaper.widgets3d.R.layout.font_holder, row, false);
            row.addView(holder);
            TextView textView = holder.findViewById(live.wallpaper.widgets3d.R.id.a_letter);
            // Each sample letter uses the typeface loaded from assets/fonts/ with the list's file
            // name.
            Typeface myTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + (String) fontFiles.get(i));
            // Roboto-Regular starts ticked, matching the initial selectedFont.
            if (((String) fontFiles.get(i)).equals("Roboto-Regular.ttf")) { // default
                holder.findViewById(R.id.checked).setVisibility(VISIBLE);
            }
            textView.setTypeface(myTypeface);
            // The tag is the file name itself; the click handlers and refreshFontChecks compare
            // against it.
            holder.setTag(fontFiles.get(i));
            if (rowType == row1Type) {
                row1Views.add(holder);
            } else {
                row2Views.add(holder);
            }
        }
    }

    protected void scheduleColorLayout() {
        // Deferred because getWidth returns zero until the container has been laid out.
        LayoutUtil.runAfterLayout(colorsContainer, () -> layoutColors());
    }

    protected void init() {
        // Views are looked up before loadFontLists, because it schedules work on letters and
        // colorsContainer.
        inflate(getContext(), live.wallpaper.widgets3d.R.layout.font_chooser_layout, this);
        letters = findViewById(live.wallpaper.widgets3d.R.id.letters);
        fontRow1 = findViewById(live.wallpaper.widgets3d.R.id.font_row1);
        fontRow2 = findViewById(live.wallpaper.widgets3d.R.id.font_row2);
        colorsContainer = findViewById(live.wallpaper.widgets3d.R.id.font_colors);
        loadFontLists();
    }

    protected void populateColors(int width) {
        int margin = colorMargin;
        // The diameter leaves room for the margins set below, so each holder takes up width pixels
        // in total.
        int diameter = width - margin*2;
        ArrayList views = new ArrayList<View>();
        for(int i=0;i<ThemeEditorActivity.presetColors.size();i++) {
            View holder = LayoutInflater.from(getContext()).inflate(live.wallpaper.widgets3d.R.layout.color_holder, colorsContainer, false);
            View v = holder.findViewById(live.wallpaper.widgets3d.R.id.color_view);
            // The first color gets a grey outlined circle and starts checked; the rest use the
            // plain circle.
            v.setBackgroundResource( i==0?live.wallpaper.widgets3d.R.drawable.circle_editor_outline_grey:live.wallpaper.widgets3d.R.drawable.circle_editor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(diameter, diameter);
            ImageView check = holder.findViewById(R.id.checked);
            check.setImageDrawable(ContextCompat.getDrawable(getContext(), live.wallpaper.widgets3d.R.drawable.shape_circle_outline_5729bd));
            check.setVisibility(GONE);
            if (i==0) {
                check.setVisibility(VISIBLE);
            }
            // Drops the first three characters and prefixes a hash: a preset like #FF123456
            // becomes #123456.
            String color = "#" + ((String) ThemeEditorActivity.presetColors.get(i)).substring(3);
            // MULTIPLY tints the circle background with that color.
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
            v.getBackground().setColorFilter(filter);
            params.setMargins(margin, 0, margin, 0);
            colorsContainer.addView(holder, params);
            views.add(holder);

        } // for

        for (int i=0;i<views.size();i++) {
            // Listeners are added after every holder exists, so uncheckOthers sees the full list;
            // the index is copied into a final for the listener to use.
            final int position = i;
            View v = (View) views.get(i);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same conversion as above; the tapped holder's check is shown, the
                    // others are hidden by index, and then the style is applied.
                    selectedColor = (String) ThemeEditorActivity.presetColors.get(position);
                    selectedColor = "#" + selectedColor.substring(3);
                    v.findViewById(R.id.checked).setVisibility(VISIBLE);
                    uncheckOthers(FontChooserView.this, position, views);
                    applyFontChange(FontChooserView.this);
                }
            });
        }
    }

    protected void loadFontLists() {
        // Two fixed five-entry lists; the default font sits in the second list.
        fontList1 = new ArrayList<String>();
        fontList1.add("BalooBhaina-Regular.ttf");
        fontList1.add("Comic_Sans_MS.ttf");
        fontList1.add("DavidLibre-Regular.ttf");
        fontList1.add("GochiHand-Regular.ttf");
        fontList1.add("Helvetica-Regular.ttf");

        fontList2 = new ArrayList<String>();
        fontList2.add("Inconsolata-Regular.ttf");
        fontList2.add("Pacifico.ttf");
        fontList2.add("Roboto-Light.ttf");
        fontList2.add("Roboto-Regular.ttf"); // default - checked
        fontList2.add("OpenSans-Regular.ttf");

        // The font rows wait for the letters strip and the colors wait for their container, each
        // laid out once it has been measured.
        LayoutUtil.runAfterLayout(letters, () -> layoutFonts());

        scheduleColorLayout();
    }


}
