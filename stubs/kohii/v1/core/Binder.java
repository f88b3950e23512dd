package kohii.v1.core;

import android.view.TextureView;

/**
 * Stand-in (im.ene.kohii is not served): a video address set up for binding to a view, with its
 * volume (0 mutes it).
 */
public class Binder {
    public interface Attacher {
        Playback attach(String url, TextureView view, float volume);
    }

    private final Attacher attacher;
    private final String url;
    private float volume = 1f;

    public Binder(Attacher attacher, String url) {
        this.attacher = attacher;
        this.url = url;
    }

    public Binder withVolume(float volume) {
        this.volume = volume;
        return this;
    }

    public Playback bind(TextureView view) {
        Object previous = view.getTag();
        if (previous instanceof Playback) {
            ((Playback) previous).release();
        }
        Playback playback = attacher.attach(url, view, volume);
        view.setTag(playback);
        return playback;
    }
}
