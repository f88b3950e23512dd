package dailyreward.ui;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.reward.RewardChest;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.settings.AppSettings;
import install.InstallTracker;
import live.wallpaper.widgets3d.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyRewardChestsDialogTest {

    private static DailyRewardChestsDialog show(FragmentManager fm) {
        Utility.showRewardChestsDialog(fm);
        shadowOf(Looper.getMainLooper()).idle();
        return (DailyRewardChestsDialog) fm.findFragmentByTag("DailyRewardChestsDialog");
    }

    private static RewardChest chest(String name) {
        RewardChest chest = new RewardChest();
        chest.item = new AppAttrib();
        chest.item.name = name;
        return chest;
    }

    @Test
    public void twoUnclaimedChestsAreHiddenAmongFourThenADayPasses() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        RewardChest owned = chest("Ocean");
        owned.owned = true;
        AppSettings.setRewardItems(main, Arrays.asList(owned, chest("Aurora"), chest("Neon"), chest("Fire")));

        DailyRewardChestsDialog dialog = show(fm);
        assertTrue(dialog.getDialog().isShowing());
        RecyclerView chests = dialog.requireView().findViewById(R.id.chests);
        assertEquals(4, chests.getAdapter().getItemCount());
        assertTrue(AppSettings.isDailyRewardsSeen(main));

        // closing with no chest opened leaves at once
        dialog.requireView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("DailyRewardChestsDialog"));

        // after a reward the chests wait a day
        InstallTracker.setLastRewardTime(main, System.currentTimeMillis());
        dialog = show(fm);
        assertEquals(0, ((RecyclerView) dialog.requireView().findViewById(R.id.chests)).getAdapter().getItemCount());
        assertEquals(main.getString(R.string.daily_multiple_chests_claimed_title),
                ((TextView) dialog.requireView().findViewById(R.id.title)).getText().toString());
        assertFalse(InstallTracker.canShowRewards(main));
    }
}
