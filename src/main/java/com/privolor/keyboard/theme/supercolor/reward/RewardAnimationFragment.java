/*
 * Shows a preview image that grows from zero to full size over 300 ms once its view exists, and
 * forwards any tap on the whole view to the activity-scoped RewardsViewModel, which emits a
 * close-animation state for the chests dialog to act on.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.picasso.Picasso;

import java.io.File;

import live.wallpaper.widgets3d.R;

/**
 * The won reward shown over the chests: the wallpaper's preview (a URL, or a file when local),
 * scaled in. A tap asks the chests dialog, through RewardsViewModel, to close it.
 */
public class RewardAnimationFragment extends Fragment {

    private static final String ARG_PREVIEW_URL = "preview_url";
    private static final String ARG_LOCAL = "local";

    public static RewardAnimationFragment newInstance(String previewUrl, boolean local) {
        RewardAnimationFragment fragment = new RewardAnimationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PREVIEW_URL, previewUrl);
        args.putBoolean(ARG_LOCAL, local);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reward_animation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView preview = view.findViewById(R.id.wallpaperPreview);
        // In the local case the path must be non-null, since a File can't be built from null.
        String path = requireArguments().getString(ARG_PREVIEW_URL);
        // A local preview is loaded from a file path; otherwise the string goes to Picasso as a
        // URL.
        if (requireArguments().getBoolean(ARG_LOCAL)) {
            Picasso.get().load(new File(path)).into(preview);
        } else {
            Picasso.get().load(path).into(preview);
        }
        // The scale is zeroed before the animation starts so the image doesn't flash at full size
        // first.
        preview.setScaleX(0f);
        preview.setScaleY(0f);
        preview.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        // Scoped to the activity, so this is the same view model the chests dialog observes; a
        // fragment-scoped one would emit to no one.
        RewardsViewModel rewardsViewModel = ViewModelProviders.of(requireActivity()).get(RewardsViewModel.class);
        view.setOnClickListener(v -> rewardsViewModel.closeAnimation());
    }
}
