/*
 * Creates a TextureView as its whole view and, when the address argument is non-empty, a player
 * bound to it that is muted, loops forever and starts as soon as it is prepared. The player is
 * created in onCreateView and released in onDestroyView, so a view recreated from the back stack
 * gets a fresh player; with an empty or missing address the view stays blank and there is nothing
 * to release.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

/**
 * Plays one preview video, muted and looping, filling its container: the video of a reminder
 * sheet. Its player lives while the view does; an empty address shows nothing. The callers name
 * what the video shows (a wallpaper, a keyboard's preview), which the player doesn't need.
 */
public class ExoPlayerFragment extends Fragment {
    private static final String ARG_VIDEO_URL = "arg_video_url";

    private ExoPlayer player;

    public static ExoPlayerFragment newInstance(String videoUrl, String contentType) {
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, videoUrl);
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextureView view = new TextureView(requireContext());
        String url = requireArguments().getString(ARG_VIDEO_URL);
        // TextUtils.isEmpty covers both a null and an empty address.
        if (!TextUtils.isEmpty(url)) {
            player = new ExoPlayer.Builder(requireContext()).build();
            player.setVideoTextureView(view);
            player.setVolume(0f);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setMediaItem(MediaItem.fromUri(url));
            player.setPlayWhenReady(true);
            player.prepare();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            player.release();
            // Cleared so a later onDestroyView, or one for an empty-address view, doesn't release
            // a player twice.
            player = null;
        }
        super.onDestroyView();
    }
}
