package com.privolor.keyboard.theme.supercolor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Main for a test, one at a time as on a device: the Main an earlier test left running is
 * destroyed first, so it leaves the shared event bus and no longer answers the app's events.
 */
public final class MainControllers {
    private static ActivityController<Main> current;

    private MainControllers() {}

    public static ActivityController<Main> setup() {
        if (current != null && !current.get().isDestroyed()) {
            current.pause().stop().destroy();
        }
        current = Robolectric.buildActivity(Main.class).setup();
        return current;
    }
}
