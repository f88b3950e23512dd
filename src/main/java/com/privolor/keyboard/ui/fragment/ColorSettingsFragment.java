/*
 * Settings tab for three custom colors plus an on/off checkbox, all stored in the theme
 * SharedPreferences. onCreate fetches the preferences. onViewCreated binds the views, shows the
 * saved colors, attaches listeners and builds one color-picker dialog per color. Each onResume
 * refreshes the checkbox from the stored flag. Tapping a swatch opens its dialog; onOk works out
 * which dialog answered, saves the color, updates the swatch and posts a whole-theme reset on the
 * global bus.
 */
package com.privolor.keyboard.ui.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.ui.ReinitEvent;

import live.wallpaper.widgets3d.R;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ColorSettingsFragment extends BaseFragment implements View.OnClickListener,
		AmbilWarnaDialog.OnAmbilWarnaListener,
		CompoundButton.OnCheckedChangeListener{

	private ImageView fontColorView, predictionColorView, predictionSelectColorView;
	private TextView fontColorLabel, predictionColorLabel, predictionSelectLabel;
	private TextView fontColorDescription, predictionColorDescription, predictionSelectDescription;
	/**
	 * Set in onCreate, which runs before onViewCreated and onResume read it.
	 */
	private SharedPreferences prefs;
	private CheckBox activateCheckBox;
	/**
	 * All three dialogs report to this fragment. onOk tells them apart by which instance answered.
	 */
	private AmbilWarnaDialog fontColorDialog, predictionColorDialog, predictionSelectColorDialog;
	private RelativeLayout customColorLayout;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_color_tab;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Views must be bound before loadColors and setListeners touch them. The dialogs only need
		// to exist before the first tap.
		bindViews(view);
		loadColors();
		setListeners();
		createColorDialogs();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The checked-change listener is already attached by now. A change here fires
		// onCheckedChanged, which writes the same stored value back.
		loadActivationState();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        prefs = AppManager.getInstance(getActivity()).getThemePrefs();
	}

	/**
	 * Each unset color falls back to the current theme's key font color, so all three swatches
	 * match the theme until one is picked.
	 */
	private void loadColors() {
        int kFontColor = prefs.getInt("colorKeyBottomLayer.settings.custom.font.key", AppManager.getInstance(getContext()).getCurrentTheme().getRes().keyFontColor.intValue());
        int kPredictionColor = prefs.getInt("colorKeyBottomLayer.settings.custom.prediction.colorKeyBottomLayer.key", AppManager.getInstance(getContext()).getCurrentTheme().getRes().keyFontColor.intValue());
        int kPredictionSelectColor = prefs.getInt("colorKeyBottomLayer.settings.custom.prediction.select.key", AppManager.getInstance(getContext()).getCurrentTheme().getRes().keyFontColor.intValue());

		fontColorView.setImageDrawable(new ColorDrawable(kFontColor));
		predictionColorView.setImageDrawable(new ColorDrawable(kPredictionColor));
		predictionSelectColorView.setImageDrawable(new ColorDrawable(kPredictionSelectColor));
	}

	private void loadActivationState() {
		boolean activated = prefs.getBoolean("colorKeyBottomLayer.settings.activation.colorKeyBottomLayer.key", false);
		activateCheckBox.setChecked(activated);
	}

	private void bindViews(View v) {
		fontColorView = v.findViewById(R.id.imageViewFontColor);
		predictionColorView = v.findViewById(R.id.imageViewPredictionColor);
		predictionSelectColorView = v.findViewById(R.id.imageViewPredictionSelectColor);

		activateCheckBox = v.findViewById(R.id.checkCustomColorActivate);

		fontColorLabel = v.findViewById(R.id.tvFontColor);
		fontColorDescription = v.findViewById(R.id.tvFontColor_Description);
		predictionColorLabel = v.findViewById(R.id.tvPredictionColor);
		predictionColorDescription = v.findViewById(R.id.tvPredictionColor_Description);
		predictionSelectLabel = v.findViewById(R.id.tvPredictionSelectColor);
		predictionSelectDescription = v.findViewById(R.id.tvPredictionSelectColor_Description);

		customColorLayout = v.findViewById(R.id.rlColorCustom);
	}

	private void createColorDialogs() {
		// Every picker opens at black, whatever color is currently saved for it.
		fontColorDialog = new AmbilWarnaDialog(getActivity(), Color.BLACK, this);
		predictionColorDialog = new AmbilWarnaDialog(getActivity(), Color.BLACK, this);
		predictionSelectColorDialog = new AmbilWarnaDialog(getActivity(), Color.BLACK, this);
	}

	private void setListeners() {
		fontColorView.setOnClickListener(this);
		predictionColorView.setOnClickListener(this);
		predictionSelectColorView.setOnClickListener(this);
		activateCheckBox.setOnCheckedChangeListener(this);
		customColorLayout.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String name = AppManager.getInstance(getActivity()).getCurrentTheme().packageName;
		// commit writes synchronously. Both the checkbox and a tap on its row reach this handler.
		prefs.edit().putBoolean("colorKeyBottomLayer.settings.activation.colorKeyBottomLayer.key", isChecked).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageViewFontColor:
				fontColorDialog.show();
				break;
			case R.id.imageViewPredictionColor:
				predictionColorDialog.show();
				break;
			case R.id.imageViewPredictionSelectColor:
				predictionSelectColorDialog.show();
				break;
			case R.id.rlColorCustom:
				// Tapping the whole row toggles the checkbox, which in turn persists the flag
				// through onCheckedChanged.
				activateCheckBox.setChecked(!activateCheckBox.isChecked());
				break;
		}
	}

	@Override
	public void onOk(AmbilWarnaDialog dialog, int color) {
		SharedPreferences.Editor e = prefs.edit();

		// Matches the dialog instance that reported; a dialog that is none of the three saves
		// nothing, but the reset below is still posted.
		if (dialog.equals(fontColorDialog)) {
			e.putInt("colorKeyBottomLayer.settings.custom.font.key", color);
			fontColorView.setImageDrawable(new ColorDrawable(color));
		} else if (dialog.equals(predictionColorDialog)) {
			e.putInt("colorKeyBottomLayer.settings.custom.prediction.colorKeyBottomLayer.key", color);
			predictionColorView.setImageDrawable(new ColorDrawable(color));
		} else if (dialog.equals(predictionSelectColorDialog)) {
			e.putInt("colorKeyBottomLayer.settings.custom.prediction.select.key", color);
			predictionSelectColorView.setImageDrawable(new ColorDrawable(color));
		}

		// apply updates the in-memory preferences at once and writes to disk in the background.
		// The reset posted next can therefore already read the new color.
		e.apply();

		// Ask for the whole theme to be re-initialized
		GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
	}

	@Override
	public void onCancel(AmbilWarnaDialog dialog) {
		Log.e("Color Picker", "Cancel");
	}
}
