/*
 * Exercises the keyboard's quick menu on a live KeyboardOnScreen. setUp builds an activity with an
 * EditText and the keyboard, and the helpers open the settings tab and find a card by walking the
 * view tree for its title text. Tests click cards and check the effects through shadows and
 * stores. KeySoundRecorder collects the sound effects AudioManager plays; the vibrator shadow,
 * started intents, preferences and keyboard height cover the rest. tearDown detaches the input
 * view and clears AdManager's static instance by reflection, since both outlive a test in the
 * shared process.
 */
package com.privolor.keyboard.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.ad.AdManager;
import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;
import com.privolor.keyboard.inputmethod.latin.KeyboardOnScreen;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.ui.activity.AdvancedSettingsActivity;
import com.privolor.keyboard.ui.activity.CustomizationSettingsActivity;
import com.privolor.keyboard.ui.activity.DictionarySettingsActivity;
import com.privolor.keyboard.ui.activity.SoundSettingsActivity;
import com.privolor.keyboard.ui.widget.MainKeyboardViewPagerAdapter.KeyboardQuickMenuTabView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import live.wallpaper.widgets3d.R;

/** The keyboard's quick menu, from the keyboard's start: its tab, the settings cards and what they change. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuickMenuTest.KeySoundRecorder.class)
public class QuickMenuTest {
    /** Records the system key sounds played. */
    @Implements(AudioManager.class)
    public static class KeySoundRecorder extends ShadowAudioManager {
        /**
         * Static, so every shadow instance appends to the same list, and it outlives a test; setUp
         * clears it before the keyboard is built.
         */
        static final List<Integer> played = new ArrayList<>();

        /**
         * Replaces only the volume-taking overload; the effect type is recorded, the volume
         * ignored, and no sound is played.
         */
        @Implementation
        protected void playSoundEffect(final int effectType, final float volume) {
            played.add(effectType);
        }
    }

    private Activity activity;
    private EditText field;
    private KeyboardOnScreen keyboard;
    /**
     * Kept so tearDown can detach the view that holds the bus subscriptions.
     */
    private View inputView;

    @Before
    public void setUp() {
        KeySoundRecorder.played.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        activity.setContentView(field);
        keyboard = new KeyboardOnScreen(activity, field);
        inputView = keyboard.inputView;
        // Lets the keyboard's startup posts run before any test touches it.
        idle();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Detached, the input view's parts leave the shared bus.
        ((ViewGroup) inputView.getParent()).removeView(inputView);
        // The settings page made the ad manager read the ad-free flag, which it keeps for the
        // process; the tests after these start with a new manager, as a new process would.
        final Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null static field means the next lookup must build a new manager.
        instance.set(null, null);
    }

    private static void idle() {
        // Unlike idle(), this also runs tasks delayed up to 100 ms, which the tab and card
        // animations post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View openSettingsTab() {
        // The tab is found by its enum tag, not by an id.
        inputView.findViewById(R.id.inputViewAdditional).findViewWithTag(KeyboardQuickMenuTabView.settings).performClick();
        idle();
        // Returns the pager container; tests check its visibility and search it for cards.
        return inputView.findViewById(R.id.viewPagerContainer);
    }

    /** The card cell whose title is the text, among the cells laid out. */
    private static View card(final View root, final int titleId) {
        // The title is matched by its exact text, so a card is found however the cells are
        // ordered.
        final View title = findText(root, root.getContext().getString(titleId));
        assertNotNull(root.getContext().getString(titleId), title);
        // The title's direct parent is taken as the card cell whose visibility, selection and
        // click are tested.
        return (View) title.getParent();
    }

    private static View findText(final View view, final String text) {
        // A depth-first, pre-order search that returns the first TextView with equal text. It only
        // sees children already laid out, so cells off screen are not found until scrolled in.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static RecyclerView findList(final View view) {
        // A depth-first search for the first RecyclerView under the view, which is the card list
        // in the pager.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tabOpensTheSettingsCardsOverTheKeysAndASecondTapClosesIt() {
        final View tab = inputView.findViewById(R.id.inputViewAdditional).findViewWithTag(KeyboardQuickMenuTabView.settings);
        final View pages = openSettingsTab();
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertTrue(tab.isSelected());
        // No view carries the social tag, so the social tab is not built as active.
        assertNull("the social page is built inactive", inputView.findViewById(R.id.inputViewAdditional).findViewWithTag(KeyboardQuickMenuTabView.social));
        // The native ad load is answered with no fill; the cards show without it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each of these five cards must be shown once the ad wait is over.
        for (final int title : new int[] {R.string.sound, R.string.auto_correction, R.string.vibration, R.string.number_row, R.string.resize}) {
            assertEquals(View.VISIBLE, card(pages, title).getVisibility());
        }
        // The ad-free card is not among the cards shown.
        assertTrue(findText(pages, activity.getString(R.string.drawer_ad_free_title)) == null);
        tab.performClick();
        // The second tap hides the pages at once and clears the tab's selection.
        assertEquals(View.GONE, pages.getVisibility());
        assertFalse(tab.isSelected());
        keyboard.touch('a');
        // With the menu closed, key touches reach the editor again.
        assertEquals("the keys type again", "a", field.getText().toString());
    }

    @Test
    public void soundCardTurnsTheKeySoundOffAndOn() {
        keyboard.touch('a');
        // One key touch records exactly one sound effect.
        assertEquals("sound is on by default", 1, KeySoundRecorder.played.size());
        final View sound = card(openSettingsTab(), R.string.sound);
        // The card's selected state mirrors whether sound is on.
        assertTrue(sound.isSelected());

        sound.performClick();
        // The read defaults to true, so false proves the card stored false.
        assertFalse(AppManager.getInstance(activity).getThemePrefs().getBoolean("sound_on", true));
        assertFalse(sound.isSelected());
        keyboard.touch('b');
        // The count stays at 1: the touch of 'b' played nothing.
        assertEquals("no sound while off", 1, KeySoundRecorder.played.size());

        sound.performClick();
        // The read defaults to false here, so true proves the card stored true.
        assertTrue(AppManager.getInstance(activity).getThemePrefs().getBoolean("sound_on", false));
        keyboard.touch(Key.CODE_DELETE);
        assertEquals(2, KeySoundRecorder.played.size());
        // The delete key plays the delete effect, recorded as the second entry.
        assertEquals(AudioManager.FX_KEYPRESS_DELETE, (int) KeySoundRecorder.played.get(1));
    }

    @Test
    public void vibrationCardMakesKeyPressesVibrate() {
        keyboard.touch('a');
        // Vibration is kept in the default preferences, while sound is kept in the theme
        // preferences.
        assertFalse("vibration is off by default", shadowOf(activity.getSystemService(android.os.Vibrator.class)).isVibrating());
        card(openSettingsTab(), R.string.vibration).performClick();
        // The read defaults to false, so true proves the card stored the setting.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("vibrate_on", false));
        keyboard.touch('b');
        assertTrue(shadowOf(activity.getSystemService(android.os.Vibrator.class)).isVibrating());
    }

    @Test
    public void screenCardsStartTheirActivities() {
        final View pages = openSettingsTab();
        // The locale card is on the first page, so it is clicked without scrolling.
        card(pages, R.string.subtype_locale).performClick();
        assertStarted(DictionarySettingsActivity.class);
        // The other screen cards are on the third and fourth pages of four cards, two pages a screen.
        findList(pages).scrollToPosition(3);
        // The idle lets the list lay out the scrolled-in cells so findText can see them.
        idle();
        card(pages, R.string.sound_list).performClick();
        assertStarted(SoundSettingsActivity.class);
        card(pages, R.string.customization).performClick();
        assertStarted(CustomizationSettingsActivity.class);
        card(pages, R.string.quick_menu_advanced_settings).performClick();
        assertStarted(AdvancedSettingsActivity.class);
    }

    @Test
    public void aScreenFromItsCardShowsItsTitleInTheActionBarAndUpFinishesIt() {
        card(openSettingsTab(), R.string.subtype_locale).performClick();
        // The intent the card started is taken from the application's queue and used to build the
        // screen itself.
        final Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        final AppCompatActivity screen = Robolectric.buildActivity(DictionarySettingsActivity.class, started).setup().get();
        final ActionBar bar = screen.getSupportActionBar();
        assertEquals(activity.getString(R.string.subtype_locale), bar.getTitle().toString());
        // The up option must be among the action bar's display options.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        // Clicking home finishes the screen.
        assertTrue(screen.isFinishing());
    }

    private void assertStarted(final Class<?> activityClass) {
        // getNextStartedActivity removes the intent it returns, so successive calls check the
        // cards in click order.
        final Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(activityClass.getName(), started.getComponent().getClassName());
        // Each screen card starts its activity with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void socialSendToFriendsSharesItsText() {
        // The social view is built directly, since the settings tab test shows its tab is not
        // built active. The height of 600 gives its cards room to lay out.
        final KeyboardEmbeddedSocialView social = new KeyboardEmbeddedSocialView(activity);
        activity.addContentView(social, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        idle();
        card(social, R.string.send_to_friends).performClick();
        final Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in its EXTRA_INTENT extra.
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the send_to_friends message, a space, and then the share link.
        assertEquals(activity.getString(R.string.send_to_friends_message) + " https://share.example/app", share.getStringExtra(Intent.EXTRA_TEXT));
        ((ViewGroup) social.getParent()).removeView(social);
    }

    @Test
    public void resizeCardDragSetsTheKeyboardHeight() {
        // The occupied height before resizing, compared after the drag to prove a reload.
        final int before = KeyboardSwitcher.getInstance().getKeyboard().mOccupiedHeight;
        card(openSettingsTab(), R.string.resize).performClick();
        idle();
        final View handle = inputView.findViewById(R.id.resizeView);
        // The resize card shows the drag handle over the keyboard.
        assertEquals(View.VISIBLE, handle.getVisibility());
        final long now = SystemClock.uptimeMillis();
        // A down at 300, a move through 250 and an up at 200, so the drag goes 100 px upward.
        final float[] ys = {300, 250, 200};
        final int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // All three events share one time, at x 10 with no meta state; only the y values and
            // actions differ.
            final MotionEvent me = MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0);
            handle.dispatchTouchEvent(me);
            // Recycling returns each event to the pool once the handle has dispatched it.
            me.recycle();
        }
        idle();
        // Lifting the finger hides the handle again.
        assertEquals(View.GONE, handle.getVisibility());
        // The stored height is the default plus the 100 px dragged, 300 - 200; the tolerance of 1
        // allows for rounding.
        final int expected = ResourceUtils.getDefaultKeyboardHeight(activity) + 100;
        assertEquals(expected, ResourceUtils.getKeyboardHeight(activity), 1);
        assertTrue("the keyboard is reloaded taller", KeyboardSwitcher.getInstance().getKeyboard().mOccupiedHeight > before);
    }
}
