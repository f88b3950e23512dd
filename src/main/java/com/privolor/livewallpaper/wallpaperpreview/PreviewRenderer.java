/*
 * Contract between the preview screen and the engine's preview: the engine supplies the fragment
 * to embed and a stream of touches, and takes particle configs for the background overlay and for
 * the touch effect.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import particles.ParticleConfig;

/**
 * The wallpaper engine's preview, as WallpaperPreviewFragment embeds it (loaded by class name
 * from the engine's module): the fragment that shows the wallpaper, the touches on it, and the
 * overlay and touch particle effects it draws.
 */
public interface PreviewRenderer {
    Fragment fragment();

    Observable<MotionEvent> getTouchEventStream();

    void loadBackgroundParticles(ParticleConfig config);

    void loadTouchParticle(ParticleConfig config);
}
