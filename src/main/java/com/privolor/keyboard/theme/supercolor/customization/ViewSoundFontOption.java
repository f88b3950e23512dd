/*
 * A circular option tile that shows either a font sample or a sound icon, and highlights itself
 * when selected. setFontName and setSoundName switch the tile between these two modes, and each
 * clears the other mode's name. setActive then reads which name is set to choose blue or grey
 * drawables and text colour. initViews runs in the constructor because the setters touch the
 * inflated child views.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.keyboard.theme.supercolor.R;

public class ViewSoundFontOption extends RelativeLayout {
    String fontName;
    String soundName;
    String sampleText = "f";
    public ImageView backgroundImageView;
    public ImageView soundImageView;
    public ImageView noSoundImageView;

    /**
     * Grey text for the inactive state and blue for the active one, matching the grey and blue
     * outline drawables chosen in setActive.
     */
    int inactiveColor = Color.parseColor("#4C4C4C");
    int activeColor = Color.parseColor("#4884F9");

    public TextView fontNameView;
    private boolean active;
    private String logTag = "VSFontOption";


    public ViewSoundFontOption(Context context) {
        super(context);

        initViews();
    }


    protected void initViews() {
        View.inflate(getContext(), R.layout.view_font_sound, this);
        fontNameView = findViewById(R.id.txt);
        backgroundImageView = findViewById(R.id.imgBackground);
        soundImageView = findViewById(R.id.imgSound);
        noSoundImageView = findViewById(R.id.imgNoSound);
    }


    /**
     * Renders a single "f" in the requested family; Typeface.create falls back to the default
     * typeface for an unknown family name.
     */
    public ViewSoundFontOption setFontName(String fontName) {
        this.fontName = fontName;
        // Clearing soundName makes setActive skip the sound icons, so in font mode only the
        // outline and text colour change.
        this.soundName = null;
        soundImageView.setVisibility(INVISIBLE);
        fontNameView.setVisibility(VISIBLE);
        fontNameView.setText("f");
        Typeface typeface = Typeface.create(fontName, Typeface.NORMAL);
        fontNameView.setTypeface(typeface);
        return this;
    }

    public ViewSoundFontOption setSoundName(String soundName) {
        this.soundName = soundName;
        fontName = null;
        // "noSound" marks the silent option: the sound icon is removed from layout (GONE) and the
        // no-sound icon is shown in its place.
        if (soundName.equals("noSound")) {
            soundImageView.setVisibility(GONE);
            noSoundImageView.setVisibility(VISIBLE);
        } else {
            soundImageView.setVisibility(VISIBLE);
        }
        fontNameView.setVisibility(INVISIBLE);
        return this;
    }


    public void setActive(boolean active) {
        Log.d(logTag, "setActive "+active+" fontName "+fontName);
        this.active = active;
        backgroundImageView.setImageResource(active ? R.drawable.shape_circle_outline_blue : R.drawable.shape_circle_outline_grey);
        this.fontNameView.setTextColor(active ? activeColor : inactiveColor);
        // In sound mode the visible icon also swaps between its active and inactive drawable,
        // chosen by the same "noSound" check as setSoundName.
        if (soundName != null) {
            if (soundName.equals("noSound")) {
                noSoundImageView.setImageResource(active ? R.drawable.ic_nosound_active : R.drawable.ic_nosound_inactive);
            } else {
                soundImageView.setImageResource(active ? R.drawable.ic_sound_active : R.drawable.ic_sound_inactive);
            }
        }
    }

}
