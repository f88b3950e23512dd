/*
 * Checks that a request broadcast makes PrefReceiver answer with a broadcast carrying the
 * keyboard's stored font and sound. setUp loads the installed apps and creates the AppManager, and
 * each test writes the theme preferences through AppManager before asking. request() sends the
 * request action, idles so the receiver runs, and takes the newest recorded broadcast as the
 * answer, checking its action and package name.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.InstalledAppRepository;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PrefReceiver answers a theme app's request with the keyboard's chosen font and sound. */
@RunWith(RobolectricTestRunner.class)
public class PrefReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InstalledAppRepository.getInstance().fetchInstalledApps("test");
        AppManager.createInstance(app);
    }

    private Intent request() {
        app.sendBroadcast(new Intent("com.privolor.keyboard.prefs.request"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The request itself is recorded in the same list first, so the answer is the last entry,
        // not the first.
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("com.privolor.keyboard.prefs", answer.getAction());
        assertEquals(app.getPackageName(), answer.getStringExtra("packageName"));
        return answer;
    }

    @Test
    public void answersWithTheStoredFontAndSound() {
        // commit writes synchronously, so the receiver reads these values when the request arrives
        // right after.
        AppManager.getInstance(app).getThemePrefs().edit()
                .putBoolean("font.settings.custom.activation", true)
                .putString("default.font.key.name", "local/Lobster-Regular.ttf")
                .putString("sound_tag", "SoundDefault")
                .commit();
        Intent answer = request();
        // The stored value carries a "local/" prefix, but the answer holds only the file name.
        assertEquals("Lobster-Regular.ttf", answer.getStringExtra("font"));
        assertEquals("SoundDefault", answer.getStringExtra("sound"));
    }

    @Test
    public void aFontStoredWhileCustomFontsAreOffIsNotAnswered() {
        AppManager.getInstance(app).getThemePrefs().edit()
                .putString("default.font.key.name", "local/Lobster-Regular.ttf")
                .commit();
        Intent answer = request();
        // Without the activation flag the stored font is not sent, and with no sound stored both
        // extras come back as empty strings rather than null.
        assertEquals("", answer.getStringExtra("font"));
        assertEquals("", answer.getStringExtra("sound"));
    }
}
