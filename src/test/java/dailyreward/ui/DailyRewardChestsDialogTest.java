/*
 * Checks the daily reward chests dialog under Robolectric. The test stores two wallpapers in
 * WallpaperStore, shows the dialog through Utility.showRewardChestsDialog and counts its chests.
 * It then checks that a tapped chest adds no ask-to-watch dialog when no ad loaded, and that
 * selecting all four chests through ChestAdapter unlocks both wallpapers, marks the first reward
 * item claimed and leaves the next one locked. Finally it checks that showing the dialog again
 * gives the claimed title. MainControllers' view models, Picasso's provider and the CDN preference
 * are set up before the dialog is first shown.
 */
package dailyreward.ui;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.supercolor.MainControllers;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.util.Utility;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.settings.AppSettings;
import jd.WallpaperStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyRewardChestsDialogTest {

    /**
     * Builds the smallest wallpaper record the store and dialog get here; the package name is
     * "com.privolor.livewallpaper." plus the short name, so wallpaper("aurora") gives
     * com.privolor.livewallpaper.aurora, the exact package the unlock asserts below check.
     */
    private static AppAttrib wallpaper(String shortname) {
        AppAttrib wallpaper = new AppAttrib();
        wallpaper.shortname = shortname;
        wallpaper.packageName = "com.privolor.livewallpaper." + shortname;
        wallpaper.name = shortname;
        wallpaper.preview_por = shortname + "/preview.png";
        return wallpaper;
    }

    /**
     * The looper is idled before the lookup so a pending fragment transaction has committed;
     * findFragmentByTag gives null if the dialog is not added yet or was added under another tag,
     * and the cast then passes null on.
     */
    private static DailyRewardChestsDialog show(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Utility.showRewardChestsDialog(fm);
        shadowOf(Looper.getMainLooper()).idle();
        return (DailyRewardChestsDialog) fm.findFragmentByTag("DailyRewardChestsDialog");
    }

    /**
     * requireView throws IllegalStateException if the dialog has no view yet, so this is only
     * called on a dialog returned by show after the looper ran.
     */
    private static String title(DailyRewardChestsDialog dialog) {
        return ((TextView) dialog.requireView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void chestsHoldTheListsWallpapersAndOpenOncePerDay() {
        MainControllers.newApplicationViewModels();
        // Robolectric does not start the manifest's providers; Picasso takes its context from its own
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Context context = activity.getApplicationContext();
        // commit writes synchronously, so the CDN address is stored before the dialog builds any
        // preview URL, and preview image requests go to the local machine.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString("pref_key_cdn", "http://localhost:9/").commit();
        WallpaperStore.getInstance().saveWallpapers(context, Arrays.asList(wallpaper("aurora"), wallpaper("neon_city")));
        // The expected title is read from the app's own string resource, so the final assert does
        // not depend on the translation in use.
        String claimed = context.getString(R.string.daily_multiple_chests_claimed_title);

        // the wallpapers of the content list, each in a chest, among empty ones
        DailyRewardChestsDialog dialog = show(activity);
        RecyclerView chests = dialog.requireView().findViewById(R.id.chests);
        // Two stored wallpapers give 4 items, so two of the chests here are empty ones.
        assertEquals(4, chests.getAdapter().getItemCount());

        // the rewarded ad did not load (no fill), so a tapped chest asks for nothing
        chests.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RewardChestsAskWatch"));

        // the chests as they open once the ad was watched: both wallpapers are the user's
        for (int i = 0; i < 4; i++) {
            ((ChestAdapter) chests.getAdapter()).selectChest(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ThemeSettings.isLwUnlocked(context, "com.privolor.livewallpaper.aurora"));
        assertTrue(ThemeSettings.isLwUnlocked(context, "com.privolor.livewallpaper.neon_city"));
        // the next chest unlocks 24 hours after the claim, and the chests wait a day
        assertTrue(AppSettings.getRewardItems(context).get(0).claimed);
        assertFalse(AppSettings.getRewardItems(context).get(1).unlocked);
        // Dismissed and idled so that the next show adds a new dialog under the same tag instead
        // of finding this one.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // The second show reads the reward items AppSettings stored during the claim, so on the
        // same day it opens on the claimed title.
        assertEquals(claimed, title(show(activity)));
    }
}
