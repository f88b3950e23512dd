/*
 * Runs the launcher screen, which shows the wallpapers carousel and a drawer button and then
 * reacts to events posted on the global bus. The events are exit, theme unlock and switch, and
 * wallpaper apply. It shares a MainViewModel with the drawer and sheets, which ask for Settings or
 * Help through it and mark a pending apply or a visible exit popup. On resume it may open the
 * reward chests dialog. On back, with nothing stacked over the carousel, it may show an exit
 * reminder sheet instead of leaving. It registers on the bus in onCreate and unregisters in
 * onDestroy, so subscribers only run while the activity exists.
 */
package com.privolor.keyboard.theme.supercolor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.InstalledAppRepository;
import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardBSD;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;
import com.privolor.keyboard.theme.supercolor.reward.RewardChest;
import com.privolor.keyboard.theme.supercolor.settings.SettingsActivity;
import com.privolor.keyboard.ui.fragment.UnlockApplyKeyboardBSD;
import com.privolor.keyboard.utils.ActivationStep;
import com.privolor.keyboard.theme.supercolor.wallpaper.ForgotApplyWallpaperBSD;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.data.WallpapersRepository;
import com.privolor.livewallpaper.util.Utility;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperHelper;
import com.privolor.livewallpaper.data.AppManagerWallpapers;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.data.WallpapersRepository;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;
import com.squareup.otto.Subscribe;

import java.util.List;

import app.settings.AppSettings;
import app.wallpapers.WallpapersCarouselFragment;
import install.InstallTracker;

/**
 * The launcher activity: its content is the wallpapers carousel's container, and its menu button
 * opens the drawer. The exit sheets post ExitEvent / ExitAppEvent on the global bus to close it.
 */
public class Main extends AppCompatActivity {

    private static final String TAG = "Main";
    /**
     * Stores the unlockTime of the chest the dialog was last opened for, so each due chest opens
     * the dialog only once.
     */
    private static final String KEY_PREF_CHESTS_SHOWN_FOR = "key_pref_reward_chests_shown_for";
    /**
     * Fragment tags of the two reminder sheets. showExitReminder also looks them up to tell
     * whether one is still attached.
     */
    private static final String WALLPAPER_REMINDER = "ForgotApplyWallpaperBSD";
    private static final String KEYBOARD_REMINDER = "ForgotApplyKeyboardBSD";

    /** Posted by the wallpaper exit sheet: closes Main. */
    public static class ExitEvent {}

    /** Posted by the keyboard exit sheet: closes the app's task. */
    public static class ExitAppEvent {}

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity requires NEW_TASK, so
        // services or the application context can call this too.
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
        // Only on first creation, because after recreation the fragment manager restores the
        // carousel and a replace would build it again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.wallpapers_container, new WallpapersCarouselFragment()).commit();
        }
        findViewById(R.id.drawer_button).setOnClickListener(v -> openDrawer());
        // The ViewModel is scoped to this activity and survives recreation, and the observer is
        // bound to this activity's lifecycle.
        new ViewModelProvider(this).get(MainViewModel.class).getOpenScreen().observe(this, this::openScreen);
        GlobalEventBus.register(this);
        // Only on first creation, so a recreation does not reapply the theme from the original
        // intent. Later intents arrive through onNewIntent.
        if (savedInstanceState == null) {
            selectSavedTheme(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed in directly, so the theme it names is selected even though
        // getIntent is not updated here.
        selectSavedTheme(intent);
    }

    /**
     * The theme editor's end starts Main with intent_type "local" and the saved theme's package
     * name (theme_name): that theme, listed again with the new folder, becomes the keyboard's theme.
     */
    private void selectSavedTheme(Intent intent) {
        if (!"local".equals(intent.getStringExtra("intent_type"))) {
            return;
        }
        // Refetches the installed list so the theme just saved can be found by name. An unknown
        // name gives null and the current theme stays.
        InstalledAppRepository.getInstance().fetchInstalledApps("saved theme");
        Theme theme = InstalledAppRepository.getTheme(intent.getStringExtra("theme_name"));
        if (theme != null) {
            AppManager.getInstance(getApplicationContext()).selectTheme(theme);
        }
    }

    /** The drawer asks for Settings or Help through MainViewModel; each is its own activity. */
    private void openScreen(MainViewModel.Screen screen) {
        // Any screen other than SETTINGS opens Help.
        startActivity(new Intent(this, screen == MainViewModel.Screen.SETTINGS ? SettingsActivity.class : HelpActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from another screen can open the chests dialog.
        showRewardChestsIfDue();
    }

    /**
     * Opens the daily reward chests once for each time a chest falls due by the rewards' own
     * timing (AppSettings.refreshRewardItems: the first 20 minutes after install, each next one 24
     * hours after the previous claim), at most once a day (InstallTracker.canShowRewards).
     */
    private void showRewardChestsIfDue() {
        if (!InstallTracker.canShowRewards(this)) {
            return;
        }
        List<RewardChest> chests = AppSettings.getRewardItems(this);
        // With nothing stored yet, a single new RewardChest gives refreshRewardItems a first chest
        // to time.
        if (chests.isEmpty()) {
            // the first chest, before the chests dialog has stored them
            chests.add(new RewardChest());
        }
        // The first unclaimed chest decides. due is its unlockTime if it is unlocked and 0 if it
        // is still locked, and it stays 0 when every chest is claimed.
        long due = 0;
        for (RewardChest chest : AppSettings.refreshRewardItems(this, chests)) {
            if (!chest.claimed) {
                due = chest.unlocked ? chest.unlockTime : 0;
                break;
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // For example, the first unclaimed chest is unlocked at T and the preference holds an
        // earlier T0. T is stored and the dialog opens, and later resumes see T stored and skip
        // until another chest unlocks at a different time.
        if (due > 0 && prefs.getLong(KEY_PREF_CHESTS_SHOWN_FOR, 0) != due) {
            prefs.edit().putLong(KEY_PREF_CHESTS_SHOWN_FOR, due).apply();
            Utility.showRewardChestsDialog(getSupportFragmentManager());
        }
    }

    @Override
    public void onBackPressed() {
        // The reminder only applies when the carousel itself is showing. With a preview on the
        // back stack, back pops that instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && showExitReminder()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shows an exit reminder instead of leaving: ForgotApplyWallpaperBSD for a downloaded
     * wallpaper that was never applied, else ForgotApplyKeyboardBSD while a keyboard apply is
     * pending (its detail) or for the config's paired keyboard that was never fetched (its store
     * page). While one shows, back shows no other. False when none is due: back leaves.
     */
    private boolean showExitReminder() {
        MainViewModel viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        FragmentManager fm = getSupportFragmentManager();
        // Back is swallowed while the flag is set and a reminder sheet is still attached under its
        // tag. If neither tag is found, the checks below run again and can show a new sheet.
        if (viewModel.isPopupVisible() && (fm.findFragmentByTag(WALLPAPER_REMINDER) != null || fm.findFragmentByTag(KEYBOARD_REMINDER) != null)) {
            return true;
        }
        String wallpaper = null;
        // The wallpaper reminder is only considered while the user has tapped neither apply
        // wallpaper nor the exit popup's apply. The repository is refreshed before its list is
        // read.
        if (!AppSettings.isClickApplyWallpaper(this) && !AppSettings.isClickPopupExitApplyLw(this)) {
            WallpapersRepository.get().setContext(this);
            WallpapersRepository.get().fetchInstalledApps("exit reminder");
            List<LiveWallpaper> installed = WallpapersRepository.get().getInstalledApps();
            // The first installed wallpaper's short name is used. An empty list leaves null, so
            // the keyboard checks decide.
            wallpaper = installed.isEmpty() ? null : installed.get(0).shortName;
        }
        if (wallpaper != null) {
            ForgotApplyWallpaperBSD.newInstance(wallpaper, ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_APPLY, true, "exit")
                    .show(fm, WALLPAPER_REMINDER);
        } else if (viewModel.isApplyPending()) {
            ForgotApplyKeyboardBSD.newInstance(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DETAIL, "exit", true)
                    .show(fm, KEYBOARD_REMINDER);
        } else if (ConfigResponse.load(this).hasPairedKeyboard() && !AppSettings.isClickGetKeyboard(this)) {
            ForgotApplyKeyboardBSD.newInstance(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD, "exit", true)
                    .show(fm, KEYBOARD_REMINDER);
        } else {
            return false;
        }
        // Set only when a sheet was shown. The false branch leaves the flag untouched.
        viewModel.setPopupVisible(true);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops bus events from reaching an activity that is being
        // destroyed.
        GlobalEventBus.unregister(this);
        super.onDestroy();
    }

    private void openDrawer() {
        // The tag check keeps repeated taps from stacking a second drawer.
        if (getSupportFragmentManager().findFragmentByTag("DrawerBSD") == null) {
            new DrawerBSD().show(getSupportFragmentManager(), "DrawerBSD");
        }
    }

    /**
     * Brings the wallpapers back as the content, closing whatever was opened over them.
     */
    public void openMyWallpapers(boolean immediate) {
        if (immediate) {
            // A null name with INCLUSIVE pops every back-stack entry. The carousel was never added
            // to the back stack, so it stays. The immediate form finishes the pop before
            // returning, and the other only schedules it.
            getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Subscribe
    public void onExit(ExitEvent event) {
        // Closes only this activity.
        finish();
    }

    @Subscribe
    public void onExitApp(ExitAppEvent event) {
        // Closes this activity and every activity below it in the task that shares its affinity.
        finishAffinity();
    }

    /** The keyboard activation sheet's next step: the theme's unlock and apply sheet. */
    @Subscribe
    public void onNavigateToUnlockApplyTheme(ActivationStep.NavigateToUnlockApplyTheme event) {
        UnlockApplyKeyboardBSD.newInstance(event.themeName).show(getSupportFragmentManager(), "UnlockApplyKeyboardBSD");
    }

    /** The unlock sheet's Apply: the listed theme of that short name becomes the keyboard's theme. */
    @Subscribe
    public void onSwitchTheme(ActivationStep.SwitchTheme event) {
        // Searches the list as last fetched, with no refetch. If no short name matches, the theme
        // is left as it is.
        for (Theme theme : InstalledAppRepository.getInstance().getInstalledApps()) {
            if (event.themeName.equals(theme.shortName)) {
                AppManager.getInstance(getApplicationContext()).selectTheme(theme);
                return;
            }
        }
    }

    /**
     * A downloaded wallpaper to apply: with showPreviewScreen its preview opens over the carousel
     * (back returns to the carousel), else it goes to the system's live-wallpaper picker at once.
     */
    @Subscribe
    public void onApplyPackage(OnApplyPackage event) {
        // Refreshes the wallpapers repository before looking the package up, so a package that was
        // just downloaded can be found.
        WallpapersRepository.get().setContext(getApplicationContext());
        WallpapersRepository.get().fetchInstalledApps("Main");
        LiveWallpaper wallpaper = AppManagerWallpapers.getInstance(this).getAppByPackageName(event.packageName);
        // A package that is not found is logged and ignored.
        if (wallpaper == null) {
            Log.w(TAG, "onApplyPackage - not on disk: " + event.packageName);
            return;
        }
        if (event.showPreviewScreen) {
            // The preview is added over the carousel instead of replacing it, and it goes on the
            // back stack. That way back pops it, and onBackPressed skips the exit reminder while
            // it is there.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_root, WallpaperPreviewFragment.newInstance(event.packageName), "WallpaperPreviewFragment")
                    .addToBackStack("WallpaperPreviewFragment")
                    .commit();
            return;
        }
        WallpaperHelper.launchDiskWallpaper(this, wallpaper);
    }
}
