/*
 * Lets the user turn sound on or off and choose one sound from a radio group. Both choices are
 * stored in the theme preferences under "sound_on" and "sound_tag". Each change plays a preview
 * and posts a global ReinitEvent. preferences must be loaded in onCreate before onCreateView binds
 * the views and onResume calls syncControls. syncControls detaches both listeners while it sets
 * values from storage, so restoring the UI never counts as a user change.
 */
package com.privolor.keyboard.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.SoundPoolManager;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.ui.ITitleProvider;
import com.privolor.keyboard.ui.ReinitEvent;

import live.wallpaper.widgets3d.R;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link SoundSettingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SoundSettingFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, ITitleProvider {

    /**
     * This option is shown only when the current theme reports custom sounds; otherwise bindViews
     * hides it with GONE.
     */
    RadioButton defaultThemeButton;
    private RadioGroup radioGroup;
    private SwitchMaterial soundSwitch;
    private SharedPreferences preferences;
    /**
     * The order matters. The flag is saved first, so syncControls and playSound read the new
     * value. Turning sound off therefore greys out the radio group and plays nothing, and turning
     * it on plays the current sound at once.
     */
    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            preferences.edit().putBoolean("sound_on", isChecked).apply();

            syncControls();
            playSound();

            GlobalEventBus.getInstance().post(new ReinitEvent(ReinitEvent.Type.global));
        }
    };
    private AudioManager audioManager;
    private TextView themeNameView;

    public SoundSettingFragment() {
        // Required empty public constructor
    }

    /**
     * "sound_on" defaults to true when it is unset. The checked radio is the view id of
     * AppManager's current SoundDef. When sound is off, the radio listener reattached here is
     * removed again by setControlsEnabled(false).
     */
    private void syncControls() {
        boolean soundOn = preferences.getBoolean("sound_on", true);
        soundSwitch.setOnCheckedChangeListener(null);
        soundSwitch.setChecked(soundOn);
        soundSwitch.setOnCheckedChangeListener(switchListener);

        radioGroup.setOnCheckedChangeListener(null);
        radioGroup.check(AppManager.getInstance(getContext()).getSoundDef().getViewId());
        radioGroup.setOnCheckedChangeListener(this);
        setControlsEnabled(soundOn);
    }

    private void bindViews(View view) {
        soundSwitch = view.findViewById(R.id.checkBoxSoundEnabled);
        soundSwitch.setOnCheckedChangeListener(switchListener);

        radioGroup = view.findViewById(R.id.radioSoundGroup);
        radioGroup.setOnCheckedChangeListener(this);

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        themeNameView = view.findViewById(R.id.txtThemeName);
        // The theme name is set once when the view is bound, not in syncControls, so it is not
        // refreshed on resume.
        themeNameView.setText(AppManager.getInstance(getContext()).getCurrentTheme().getDisplayName());

        defaultThemeButton = view.findViewById(R.id.defaultThemeSound);
        if(AppManager.getInstance(view.getContext()).getCurrentTheme().hasCustomSounds(getContext())){
            defaultThemeButton.setVisibility(View.VISIBLE);
        }else {
            defaultThemeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SoundSettingFragment.
     */
    public static SoundSettingFragment newInstance() {
        SoundSettingFragment fragment = new SoundSettingFragment();
        return fragment;
    }

    /**
     * This re-reads the flag instead of taking a parameter, so callers must save preferences
     * first. The sound is looked up by the SoundDef's enum name.
     */
    private void playSound() {
        boolean soundOn = preferences.getBoolean("sound_on", true);
        if (soundOn) {
            SoundPoolManager.getInstance().play(getContext(), AppManager.getInstance(getContext()).getSoundDef().name(), -1, 1.0F);
        } else {
            Log.d("SoundSettingFragment", "soundNotEnabled ");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_sound_settings;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The loop scans every SoundDef for one whose view id equals checkedId. An id that matches
     * none leaves "sound_tag" unchanged, but the empty edit is still applied, the current sound
     * still plays and the event is still posted.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.d("SoundSettingFragment", "onCheckedChanged ");

        SharedPreferences.Editor editor = preferences.edit();
        for (SoundPoolManager.SoundDef sd : SoundPoolManager.SoundDef.values()) {
            if (checkedId == sd.getViewId()) {
                editor.putString("sound_tag", sd.name());
            }
        }
        editor.apply();

        playSound();

        GlobalEventBus.getInstance().post(new ReinitEvent(ReinitEvent.Type.global));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here because every later callback reads preferences, and onCreate runs before
        // onCreateView and onResume.
        preferences = AppManager.getInstance(getActivity()).getThemePrefs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the controls are rebuilt from stored values and any change saved
        // while the fragment was paused shows up.
        syncControls();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * Only RadioButton children are recoloured and toggled. When the group is disabled, its
     * listener is also removed, so no check change can write "sound_tag" while sound is off.
     */
    public void setControlsEnabled(boolean enabled) {
        final int colorEnabled = getResources().getColor(enabled ? R.color.activate_custom : R.color.activate_custom_notselected);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View childAt = radioGroup.getChildAt(i);
            if (childAt instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) childAt;
                radioButton.setTextColor(colorEnabled);
                radioButton.setEnabled(enabled);
            }
        }

        radioGroup.setEnabled(enabled);
        radioGroup.setOnCheckedChangeListener(enabled ? this : null);
    }


}
