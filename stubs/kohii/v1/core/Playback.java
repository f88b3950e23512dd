package kohii.v1.core;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

/**
 * Stand-in (im.ene.kohii is not served): one video in one TextureView on an ExoPlayer, made when
 * the view is attached to the window, looping, and released when it is detached.
 */
public class Playback implements View.OnAttachStateChangeListener {
    private final Context context;
    private final String url;
    final TextureView view;
    private final float volume;
    private ExoPlayer player;
    private boolean released;

    public Playback(Context context, String url, TextureView view, float volume) {
        this.context = context;
        this.url = url;
        this.view = view;
        this.volume = volume;
        view.addOnAttachStateChangeListener(this);
        if (view.isAttachedToWindow()) {
            onViewAttachedToWindow(view);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (released || player != null) {
            return;
        }
        player = new ExoPlayer.Builder(context).build();
        player.setVideoTextureView(view);
        player.setVolume(volume);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    void setPlaying(boolean playing) {
        if (player != null) {
            player.setPlayWhenReady(playing);
        }
    }

    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    public void release() {
        released = true;
        view.removeOnAttachStateChangeListener(this);
        onViewDetachedFromWindow(view);
    }
}
