/*
 * Holds one lazily built SoundPool shared by the keyboard. loadSounds must run for the current
 * theme before play can use its sound: it resets the loaded id and, for a package theme with
 * custom sounds, loads key.ogg from that package's assets. play uses the theme sound only when it
 * was chosen and loaded; otherwise it asks AudioManager for the matching system key effect.
 */
package com.privolor.keyboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.model.Theme;

import java.io.IOException;

import live.wallpaper.widgets3d.R;

/**
 * Plays the key click: the system's key sound, or the current theme's own key.ogg when the theme
 * brings one and the user chose it.
 */
public class SoundPoolManager {
    private static final String TAG = "SoundPoolManager";
    private static SoundPoolManager instance;

    /** The key sounds to choose from, each with its radio button in the sound settings. */
    public enum SoundDef {
        SoundDefault(R.id.systemKeySound),
        SoundCurrentTheme(R.id.defaultThemeSound);

        private final int viewId;

        SoundDef(final int viewId) {
            this.viewId = viewId;
        }

        public int getViewId() {
            return viewId;
        }
    }

    private SoundPool soundPool;
    private int themeSoundId;

    public static SoundPoolManager getInstance() {
        if (instance == null) {
            instance = new SoundPoolManager();
        }
        return instance;
    }

    public void init(final Context context) {
        if (soundPool == null) {
            // At most four clicks sound at once; the sonification usage marks them as interface
            // feedback sounds.
            soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
        }
    }

    /** Loads the theme's key.ogg (from its package's assets) when it has one. */
    public void loadSounds(final Context context, final Theme theme) {
        init(context);
        // Cleared first so that a theme without a sound never plays the previous theme's click.
        themeSoundId = 0;
        // Assets are read through the theme's package, so themes where fromFile() is true, and
        // themes without custom sounds, keep the system sound.
        if (theme.fromFile() || !theme.hasCustomSounds(context)) {
            return;
        }
        try {
            final Resources res = context.getPackageManager().getResourcesForApplication(theme.packageName);
            // The descriptor is closed after load hands it to the pool; a missing package or asset
            // only logs, which leaves the id at 0.
            try (AssetFileDescriptor fd = res.getAssets().openFd("key.ogg")) {
                themeSoundId = soundPool.load(fd, 1);
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            Log.w(TAG, "no key sound in " + theme.packageName, e);
        }
    }

    /**
     * Plays the named sound (a SoundDef name) for the key code (-1 for none) at the volume, 0 to
     * 1; the system sound tells space, delete and enter apart.
     */
    public void play(final Context context, final String soundName, final int code, final float volume) {
        // soundPool is non-null here because a non-zero id is set only after loadSounds has called
        // init. The sound plays at the same volume on both channels, with priority 1, no loop and
        // normal rate.
        if (SoundDef.SoundCurrentTheme.name().equals(soundName) && themeSoundId != 0) {
            soundPool.play(themeSoundId, volume, volume, 1, 0, 1f);
            return;
        }
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Example: Key.CODE_DELETE maps to FX_KEYPRESS_DELETE, while -1 or any letter gets
        // FX_KEYPRESS_STANDARD.
        final int effect = code == Key.CODE_SPACE ? AudioManager.FX_KEYPRESS_SPACEBAR
                : code == Key.CODE_DELETE ? AudioManager.FX_KEYPRESS_DELETE
                : code == Key.CODE_ENTER ? AudioManager.FX_KEYPRESS_RETURN : AudioManager.FX_KEYPRESS_STANDARD;
        audioManager.playSoundEffect(effect, volume);
    }
}
