/*
 * Builds the promo view for a selected quick option in bind(), which always adds a title and, only
 * when the selection has an app, a looping preview video and a tap that opens its store page.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.privolor.livewallpaper.data.AppAttrib;

import live.wallpaper.widgets3d.R;

/**
 * The promo video of the premium apps panel: the promoted app's name over its preview video,
 * played in a loop; a tap opens the app's store page.
 */
public class AppVideoLayout extends LinearLayout {

    public AppVideoLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void bind(QuickAppsLayout.QuickOptionsSelected selected) {
        final AppAttrib app = selected.app;
        final TextView title = new TextView(getContext());
        title.setTextColor(getResources().getColor(R.color.quick_panel_text));
        // The app's name wins over the option's label, so the label shows only when there is no
        // app or the app has no name.
        title.setText(app != null && app.name != null ? app.name : selected.label);
        addView(title);
        if (app == null) {
            return;
        }
        if (app.preview_video != null) {
            final VideoView video = new VideoView(getContext());
            video.setVideoURI(Uri.parse(app.preview_video));
            // Looping is set on the MediaPlayer passed to the prepared callback, the first point
            // where the player exists, and playback starts only after preparation.
            video.setOnPreparedListener(player -> {
                player.setLooping(true);
                video.start();
            });
            addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (app.packageName != null) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an Activity,
            // and Android refuses startActivity from such a context without it.
            setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + app.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        }
    }
}
