package kohii.v1.exoplayer;

import android.content.Context;
import android.view.TextureView;

import androidx.fragment.app.Fragment;

import kohii.v1.core.Binder;
import kohii.v1.core.Manager;
import kohii.v1.core.Playback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Kohii (im.ene.kohii is not served): video previews in scrolling lists on the served
 * ExoPlayer. A fragment registers with it and adds its list as a bucket (Manager); setUp(url)
 * .bind(view) makes a playback of the address in a TextureView, and the manager plays the bound
 * playback nearest its bucket's centre and pauses the others. A playback's player is released when
 * its view leaves the window. One Kohii per application.
 */
public class Kohii {
    private static Kohii instance;

    private final Context context;
    private final List<Manager> managers = new ArrayList<>();

    private Kohii(Context context) {
        this.context = context;
    }

    public static synchronized Kohii get(Fragment fragment) {
        Context app = fragment.requireContext().getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new Kohii(app);
        }
        return instance;
    }

    public Manager register(Fragment fragment) {
        Manager manager = new Manager(fragment.getViewLifecycleOwner(), this::remove);
        managers.add(manager);
        return manager;
    }

    private void remove(Manager manager) {
        managers.remove(manager);
    }

    public Binder setUp(String url) {
        return new Binder(this::attach, url);
    }

    private Playback attach(String url, TextureView view, float volume) {
        Playback playback = new Playback(context, url, view, volume);
        for (Manager manager : managers) {
            manager.track(playback);
        }
        return playback;
    }

}
