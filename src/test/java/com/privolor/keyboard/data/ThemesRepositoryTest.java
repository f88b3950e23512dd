/*
 * Robolectric test of ThemesRepository built from a remote and a local data source. The first
 * repository finds nothing stored and fetches from the content server. A second repository on the
 * same context then gets the same lists from local storage. await idles the main looper between
 * checks so that work posted there can finish.
 */
package com.privolor.keyboard.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.privolor.livewallpaper.data.AppAttrib;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServerSetup;

/**
 * The keyboard-theme catalogue: local storage answers first, refreshThemes goes to the network
 * (the content server stand-in), whose lists are kept locally.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesRepositoryTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ContentServerSetup.start(context);
    }

    /**
     * Polls up to 200 times at 25 ms intervals, about 5 s in all, and stops at the first value or
     * error. An error fails at assertNoErrors; a Single that never answers fails at get(0) with
     * IndexOutOfBoundsException.
     */
    private static <T> T await(Single<T> single) throws InterruptedException {
        TestObserver<T> observer = single.test();
        for (int i = 0; i < 200 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    private static List<String> names(List<AppAttrib> themes) {
        List<String> names = new ArrayList<>();
        for (AppAttrib theme : themes) {
            // Themes are told apart by packageName here, not by shortname.
            names.add(theme.packageName);
        }
        return names;
    }

    @Test
    public void localListsAnswerFirstAndARefreshFetchesAndKeepsTheNetworkLists() throws Exception {
        // Both data sources use the test's application context, so a repository built later on the
        // same context shares the stored lists.
        ThemesRepository repository = new ThemesRepository(new ThemesRemoteDataSource(), new ThemesLocalDataSource(context));
        // a fresh install stores no lists: the local empty list is passed over and the network asked
        assertEquals(List.of("com.privolor.keyboard.theme.mint_keys", "com.privolor.keyboard.theme.neon_keys"), names(await(repository.getThemesNew())));

        // subList(2, 4) takes items 2 and 3, end exclusive; their order is neon_keys then
        // mint_keys, the reverse of the new list.
        List<AppAttrib> top = await(repository.getThemes(true)).subList(2, 4);
        assertEquals(List.of("com.privolor.keyboard.theme.neon_keys", "com.privolor.keyboard.theme.mint_keys"), names(top));
        // The nested wallpaper's packageName is checked as well, so the linked wallpaper survives
        // the fetch.
        assertEquals("com.privolor.livewallpaper.aurora", top.get(0).wallpaper.packageName);

        // the network's lists were stored: another repository reads them from local storage
        ThemesRepository next = new ThemesRepository(new ThemesRemoteDataSource(), new ThemesLocalDataSource(context));
        assertEquals(List.of("com.privolor.keyboard.theme.mint_keys", "com.privolor.keyboard.theme.neon_keys"), names(await(next.getThemesNew())));
        // getTheme finds one theme by package name; its name comes from the server's data, now
        // read locally.
        assertEquals("Neon Keys", await(next.getTheme("com.privolor.keyboard.theme.neon_keys")).name);
    }
}
