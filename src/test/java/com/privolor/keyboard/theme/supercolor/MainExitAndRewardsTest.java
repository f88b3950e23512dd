/*
 * Checks how Main behaves on back presses and with the daily reward chests. Every test starts the
 * content server and sets the install time, then launches Main through MainControllers. The back
 * tests check which reminder sheet is shown: a wallpaper that was downloaded but not applied
 * brings up the wallpaper reminder, and with nothing pending the keyboard reminder appears; each
 * sheet's button either finishes Main or acts and is dismissed. The chest tests move the package's
 * first install time back so that a chest is due, then check that the chests dialog appears only
 * once and that opening chests with a filled rewarded ad stores the wallpaper won.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardBSD;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.wallpaper.ForgotApplyWallpaperBSD;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.settings.AppSettings;
import config.CategoryHelper;
import dailyreward.ui.DailyRewardChestsDialog;
import jd.WallpaperStore;
import server.ContentServerSetup;
import utils.StoreLinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainExitAndRewardsTest {
    /**
     * Tag of the chests dialog fragment.
     */
    private static final String CHESTS = "DailyRewardChestsDialog";
    /**
     * Tag of the sheet shown on back when no wallpaper is pending.
     */
    private static final String KEYBOARD_REMINDER = "ForgotApplyKeyboardBSD";
    private Context context;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts with the server running and the install time set to now, so no chest
        // is due unless a test moves the time back.
        context = RuntimeEnvironment.getApplication();
        ContentServerSetup.start(context);
        installedMinutesAgo(0);
    }

    private void installedMinutesAgo(long minutes) {
        // Changes the install time in the package manager's own PackageInfo, so the app code that
        // reads it sees the new time.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Example: 21 minutes gives now minus 1,260,000 ms.
        info.firstInstallTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes);
    }

    private void downloadedAurora() throws Exception {
        // Writing a config file into the downloaded themes folder makes Main see the wallpaper as
        // downloaded, and it has not been applied yet.
        File aurora = WallpaperDiskManager.getAppDir(context, "downloadedThemes/", "com.privolor.livewallpaper.aurora", "aurora");
        aurora.mkdirs();
        Files.write(new File(aurora, "config.json").toPath(), "{\"type\":\"video\"}".getBytes());
    }

    private static Main launch() {
        Main main = MainControllers.setup().get();
        idle();
        return main;
    }

    /**
     * Counts every wallpaper reminder fragment, whatever its tag, so a second copy shown under
     * another tag would also be counted.
     */
    private static int reminders(FragmentManager fm) {
        int count = 0;
        for (Fragment each : fm.getFragments()) {
            if (each instanceof ForgotApplyWallpaperBSD) count++;
        }
        return count;
    }

    @Test
    public void backWithAnUnappliedWallpaperShowsTheReminderWhoseExitClosesMain() throws Exception {
        downloadedAurora();
        Main main = launch();
        // The back press shows the reminder instead of finishing Main.
        main.onBackPressed();
        idle();
        ForgotApplyWallpaperBSD reminder = (ForgotApplyWallpaperBSD) main.getSupportFragmentManager().findFragmentByTag("ForgotApplyWallpaperBSD");
        assertNotNull(reminder);
        assertTrue(reminder.getDialog().isShowing());
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.remind_lw_btn_apply),
                ((TextView) reminder.getView().findViewById(R.id.wallpaper_forgot_btn_apply)).getText().toString());

        // A second back while it shows stacks no other.
        main.onBackPressed();
        idle();
        assertEquals(1, reminders(main.getSupportFragmentManager()));
        assertFalse(main.isFinishing());

        // The close button of the reminder finishes Main straight away; no idle is needed before
        // the check.
        reminder.getView().findViewById(R.id.wallpaper_forgot_btn_close).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void reminderAppliesTheWallpaperAndThenBackLeaves() throws Exception {
        downloadedAurora();
        // Marks the keyboard's Get as already clicked, so the keyboard reminder is not shown at
        // the end of this test.
        AppSettings.markClickGetKeyboard(context);
        List<String> applied = new ArrayList<>();
        // An anonymous listener with a Subscribe method records each package that is applied.
        Object listener = new Object() {
            @Subscribe
            public void onApply(OnApplyPackage event) {
                applied.add(event.packageName);
            }
        };
        // Registered before Main launches, so no apply event is missed.
        GlobalEventBus.register(listener);
        Main main = launch();
        main.onBackPressed();
        idle();
        DialogFragment reminder = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ForgotApplyWallpaperBSD");
        reminder.getView().findViewById(R.id.wallpaper_forgot_btn_apply).performClick();
        // Waits 300 ms of looper time so that delayed work posted by the apply button can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Unregistered before the assertions, so a failing assertion does not leave the listener
        // on the shared bus for later tests.
        GlobalEventBus.unregister(listener);
        assertEquals(List.of("com.privolor.livewallpaper.aurora"), applied);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ForgotApplyWallpaperBSD"));
        assertTrue(AppSettings.isClickPopupExitApplyLw(context));

        // Main opens the wallpaper's preview; back returns to the carousel, and with nothing
        // pending (the paired keyboard's Get clicked before) the next back leaves without a sheet.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("WallpaperPreviewFragment"));
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ForgotApplyWallpaperBSD"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithNothingPendingShowsTheKeyboardReminderWhoseGetOpensTheStoreAndThenBackLeaves() {
        Main main = launch();
        main.onBackPressed();
        idle();
        ForgotApplyKeyboardBSD reminder = (ForgotApplyKeyboardBSD) main.getSupportFragmentManager().findFragmentByTag(KEYBOARD_REMINDER);
        // With no downloaded wallpaper, the keyboard reminder is shown instead of the wallpaper
        // one.
        assertTrue(reminder.getDialog().isShowing());
        TextView get = reminder.getView().findViewById(R.id.keyboard_forgot_btn_apply);
        assertEquals(main.getString(R.string.remind_kb_btn_download), get.getText().toString());

        get.performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link starts with the store URL followed by a referrer parameter and ends with
        // the encoded default short name, "%3D" being the encoded "=".
        assertTrue(store.getDataString().startsWith(StoreLinks.storeUrl + "&referrer="));
        assertTrue(store.getDataString().endsWith("shortName%3D" + CategoryHelper.getDefaultShortName()));
        // The click is remembered, which takes the sheet away and lets the next back finish Main.
        assertTrue(AppSettings.isClickGetKeyboard(context));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(KEYBOARD_REMINDER));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void chestsOpenOnceWhenAChestIsDue() {
        // 20 minutes after install the first chest is due.
        installedMinutesAgo(21);
        // The controller is kept so the test can pause and resume the same Main.
        ActivityController<Main> controller = MainControllers.setup();
        idle();
        DailyRewardChestsDialog chests = (DailyRewardChestsDialog) controller.get().getSupportFragmentManager().findFragmentByTag(CHESTS);
        assertNotNull(chests);
        Dialog dialog = chests.getDialog();
        assertTrue(dialog.isShowing());

        // Closed, it doesn't come back on the next resume for the same chest.
        chests.dismiss();
        idle();
        // Main checks for due chests when it resumes; pause then resume repeats that check.
        controller.pause().resume();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(CHESTS));
    }

    @Test
    public void aChestOpenedWithAFilledRewardedAdStoresItsWallpaper() throws Exception {
        // Makes rewarded ads load with this reward, one of type chest. The finally block resets it
        // so later tests get the no-fill behaviour.
        RewardedAd.fillLoads(new RewardItem() {
            public int getAmount() { return 1; }
            public String getType() { return "chest"; }
        });
        try {
            // Main's carousel stores the content list; back on Main 20 minutes after install, the
            // first chest is due.
            ActivityController<Main> controller = MainControllers.setup();
            // Waits until the server's content list is stored, because a chest can only give a
            // wallpaper from that list.
            ContentServerSetup.idleUntil(() -> WallpaperStore.getInstance().getWallpapers(context) != null);
            // The time is moved back after launch, so no chest is due at the first resume and the
            // dialog appears at the resume on the next line.
            installedMinutesAgo(21);
            controller.pause().resume();
            idle();
            FragmentManager fm = controller.get().getSupportFragmentManager();
            DailyRewardChestsDialog chests = (DailyRewardChestsDialog) fm.findFragmentByTag(CHESTS);
            RecyclerView list = chests.requireView().findViewById(R.id.chests);
            // Two of the four chests hold a wallpaper: they are opened in turn until one did, each
            // after its ad, whose screen covers Main while it plays.
            for (int i = 0; i < 4 && ThemeSettings.getCurrentReward(context).packageName == null; i++) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                ((DialogFragment) fm.findFragmentByTag("RewardChestsAskWatch")).getDialog().findViewById(R.id.btnYes).performClick();
                idle();
                // Pause and resume act like the ad screen covering Main and then closing; the 700
                // ms idle lets the reward callbacks finish.
                controller.pause().resume();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            }
            AppAttrib won = ThemeSettings.getCurrentReward(context);
            assertTrue(ThemeSettings.isLwUnlocked(context, won.packageName));
            // The won wallpaper is both unlocked and recorded as a claimed chest item.
            assertTrue(AppSettings.getRewardItems(context).stream().anyMatch(chest -> chest.claimed && chest.item.packageName.equals(won.packageName)));
            assertEquals(context.getString(R.string.daily_reward_you_win, won.name),
                    ((TextView) chests.requireView().findViewById(R.id.subtitle)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so the filled-ad setting never reaches other
            // tests.
            RewardedAd.fillLoads(null);
        }
    }

    @Test
    public void noChestsBeforeTheFirstIsDue() {
        // Five minutes is before the first chest is due 20 minutes after install.
        installedMinutesAgo(5);
        Main main = launch();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(CHESTS));
    }
}
