/*
 * The activation switch and the chosen font both live in AppManager's theme preferences. A change
 * to either redraws the list and posts a whole-theme ReinitEvent, so the keyboard is rebuilt. Each
 * FontData row receives this fragment twice: once as the AreFontsActive it asks whether fonts are
 * on, and once as the NotifyDataSetInvalidated it tells when it is picked.
 */
package com.privolor.keyboard.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.adapter.GenericAdapter;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.ui.Font;
import com.privolor.keyboard.ui.FontData;
import com.privolor.keyboard.ui.ReinitEvent;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.widgets3d.R;

/**
 * The fonts that AppManager offers, one radio row each, under the switch that lets the keyboard
 * draw with a chosen font instead of the theme's. A tap on a row saves that font as the theme's
 * default font and redraws the keyboard.
 */
public class FontsListSettingsFragment extends BaseFragment implements AreFontsActive,
        NotifyDataSetInvalidated, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SharedPreferences prefs;
    private CheckBox activateCheckBox;
    private GenericAdapter adapter;
    private final List<FontData> fonts = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fonts_tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate so that it exists before onViewCreated reads the activation flag.
        prefs = AppManager.getInstance(getActivity()).getThemePrefs();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activateCheckBox = view.findViewById(R.id.checkCustomFontActivate);
        activateCheckBox.setChecked(prefs.getBoolean("font.settings.custom.activation", false));
        // The listener is attached after setChecked, so restoring the saved value neither writes
        // it back nor posts a reset.
        activateCheckBox.setOnCheckedChangeListener(this);
        view.findViewById(R.id.rlFontCustom).setOnClickListener(this);

        // Cleared first because onViewCreated runs again when the view is recreated while the
        // fragment lives; without this the rows would double.
        fonts.clear();
        for (Object font : AppManager.getInstance(getActivity()).getFontList()) {
            fonts.add(new FontData((Font) font, this, this));
        }
        adapter = new GenericAdapter(getActivity(), fonts);
        ((ListView) view.findViewById(R.id.listFonts)).setAdapter(adapter);
    }

    @Override
    public boolean isActive() {
        // False before the view exists, so rows never touch a checkbox that is not there yet.
        return activateCheckBox != null && activateCheckBox.isChecked();
    }

    @Override
    public void notifyDataSetInvalidated(GenericAdapter.GenericData data) {
        FontData selected = (FontData) data;
        // The picked row keeps its state and every other row is disabled, so at most one font
        // stays selected; rows are compared by identity.
        for (FontData fontData : fonts) {
            if (fontData != selected) {
                fontData.setEnabled(false);
            }
        }
        AppManager.getInstance(getActivity()).saveDefaultFont(selected.font);
        adapter.notifyDataSetChanged();
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        prefs.edit().putBoolean("font.settings.custom.activation", isChecked).apply();
        adapter.notifyDataSetChanged();
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
    }

    @Override
    public void onClick(View v) {
        // Flipping the checkbox fires onCheckedChanged, which does the saving and the reset, so a
        // tap on the row behaves like a tap on the box.
        activateCheckBox.setChecked(!activateCheckBox.isChecked());
    }
}
