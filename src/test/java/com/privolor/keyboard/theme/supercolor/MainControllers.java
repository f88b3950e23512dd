/*
 * Starts Main for tests and keeps one running at a time. Each setup starts the content server on
 * the current application, resets the process-wide view model factory so it uses that application,
 * and destroys the Main left by the previous call before building a new one. The static field is
 * the only state shared between calls, so all tests that need Main should come through here.
 */
package com.privolor.keyboard.theme.supercolor;

import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import server.ContentServerSetup;

/**
 * Starts Main for a test, with the content server stand-in answering its requests, one at a time
 * as on a device: the Main an earlier test left running is destroyed first, so it leaves the
 * shared event bus and no longer answers the app's events.
 */
public final class MainControllers {
    /**
     * The Main last built here. It stays across tests in the same process, so the next setup can
     * destroy it.
     */
    private static ActivityController<Main> current;

    private MainControllers() {}

    /**
     * Same as setup(null): Main started with the launcher's intent.
     */
    public static ActivityController<Main> setup() {
        return setup(null);
    }

    /** Main started with this intent (null: the launcher's). */
    public static ActivityController<Main> setup(Intent intent) {
        // Starts the server before Main is built, because Main requests content while it starts.
        // Checked exceptions are wrapped so callers need no throws clause.
        try {
            ContentServerSetup.start(RuntimeEnvironment.getApplication());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The factory has to be reset before Main is built, because building Main creates its view
        // models.
        newApplicationViewModels();
        // Skips an activity that is already destroyed, for example one finished and destroyed by
        // the test itself, because destroying it again would go through the lifecycle twice.
        if (current != null && !current.get().isDestroyed()) {
            current.pause().stop().destroy();
        }
        // setup() moves Main through create, start and resume.
        current = Robolectric.buildActivity(Main.class, intent).setup();
        return current;
    }

    /**
     * The view models' factory (AndroidViewModelFactory) is a process-wide instance that keeps the
     * Application it was first made with; each Robolectric test has a new Application, so the
     * factory is made again for it (on a device the process has one Application).
     */
    public static void newApplicationViewModels() {
        try {
            // Clearing the private static field through reflection makes the next lookup build a
            // new factory. The field name must match the lifecycle library in use, or this throws
            // IllegalStateException.
            Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
