package com.privolor.keyboard.theme.supercolor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;
import com.privolor.keyboard.theme.supercolor.settings.SettingsActivity;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperHelper;
import com.privolor.livewallpaper.data.AppManagerWallpapers;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.data.WallpapersRepository;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;
import com.squareup.otto.Subscribe;

import app.wallpapers.WallpapersCarouselFragment;

/**
 * The launcher activity: its content is the wallpapers carousel's container, and its menu button
 * opens the drawer. The exit sheets post ExitEvent / ExitAppEvent on the global bus to close it.
 */
public class Main extends AppCompatActivity {

    private static final String TAG = "Main";

    /** Posted by the wallpaper exit sheet: closes Main. */
    public static class ExitEvent {}

    /** Posted by the keyboard exit sheet: closes the app's task. */
    public static class ExitAppEvent {}

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openUrl " + url, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.wallpapers_container, new WallpapersCarouselFragment()).commit();
        }
        findViewById(R.id.drawer_button).setOnClickListener(v -> openDrawer());
        new ViewModelProvider(this).get(MainViewModel.class).getOpenScreen().observe(this, this::openScreen);
        GlobalEventBus.register(this);
    }

    /** The drawer asks for Settings or Help through MainViewModel; each is its own activity. */
    private void openScreen(MainViewModel.Screen screen) {
        startActivity(new Intent(this, screen == MainViewModel.Screen.SETTINGS ? SettingsActivity.class : HelpActivity.class));
    }

    @Override
    protected void onDestroy() {
        GlobalEventBus.unregister(this);
        super.onDestroy();
    }

    private void openDrawer() {
        if (getSupportFragmentManager().findFragmentByTag("DrawerBSD") == null) {
            new DrawerBSD().show(getSupportFragmentManager(), "DrawerBSD");
        }
    }

    /**
     * Brings the wallpapers back as the content, closing whatever was opened over them.
     */
    public void openMyWallpapers(boolean immediate) {
        if (immediate) {
            getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Subscribe
    public void onExit(ExitEvent event) {
        finish();
    }

    @Subscribe
    public void onExitApp(ExitAppEvent event) {
        finishAffinity();
    }

    /**
     * A downloaded wallpaper to apply: with showPreviewScreen its preview opens over the carousel
     * (back returns to the carousel), else it goes to the system's live-wallpaper picker at once.
     */
    @Subscribe
    public void onApplyPackage(OnApplyPackage event) {
        WallpapersRepository.get().setContext(getApplicationContext());
        WallpapersRepository.get().fetchInstalledApps("Main");
        LiveWallpaper wallpaper = AppManagerWallpapers.getInstance(this).getAppByPackageName(event.packageName);
        if (wallpaper == null) {
            Log.w(TAG, "onApplyPackage - not on disk: " + event.packageName);
            return;
        }
        if (event.showPreviewScreen) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_root, WallpaperPreviewFragment.newInstance(event.packageName), "WallpaperPreviewFragment")
                    .addToBackStack("WallpaperPreviewFragment")
                    .commit();
            return;
        }
        WallpaperHelper.launchDiskWallpaper(this, wallpaper);
    }
}
