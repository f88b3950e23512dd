/*
 * Stand-in for the libGDX wallpaper engine's preview fragment (the engine is an on-demand module
 * that is not available): it shows the wallpaper's preview image from its downloaded folder and
 * passes on the touches on it. It draws no particle effects.
 */
package com.privolor.livewallpaper.libgdx;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.privolor.livewallpaper.data.AppManagerWallpapers;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.wallpaperpreview.PreviewRenderer;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import particles.ParticleConfig;

public class LibgdxPreviewFragment extends Fragment implements PreviewRenderer {
    private static final String ARG_WALLPAPER_PACKAGENAME = "arg_wallpaper_packagename";

    private final PublishSubject<MotionEvent> touches = PublishSubject.create();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(requireContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(loadPreviewImage());
        image.setOnTouchListener((v, event) -> {
            touches.onNext(event);
            return true;
        });
        return image;
    }

    /** The preview image of the wallpaper named in the arguments, or null when there is none. */
    private Bitmap loadPreviewImage() {
        String packageName = getArguments() == null ? null : getArguments().getString(ARG_WALLPAPER_PACKAGENAME);
        LiveWallpaper wallpaper = packageName == null ? null
                : AppManagerWallpapers.getInstance(requireContext()).getAppByPackageName(packageName);
        File file = wallpaper == null ? null : wallpaper.getPreviewImageFile();
        return file == null || !file.exists() ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Override
    public Fragment fragment() {
        return this;
    }

    @Override
    public Observable<MotionEvent> getTouchEventStream() {
        return touches;
    }

    @Override
    public void loadBackgroundParticles(ParticleConfig config) {
    }

    @Override
    public void loadTouchParticle(ParticleConfig config) {
    }
}
