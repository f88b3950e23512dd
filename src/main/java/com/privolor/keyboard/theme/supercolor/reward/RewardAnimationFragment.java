package com.privolor.keyboard.theme.supercolor.reward;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.picasso.Picasso;

import live.wallpaper.widgets3d.R;

/**
 * Shows the won item's preview over the chests, growing in; a tap closes it, and with autoClose
 * it closes itself when the animation ends.
 */
public class RewardAnimationFragment extends Fragment {

    private static final String ARG_IMAGE_URL = "image_url";
    private static final String ARG_AUTO_CLOSE = "auto_close";

    public static RewardAnimationFragment newInstance(String imageUrl, boolean autoClose) {
        RewardAnimationFragment fragment = new RewardAnimationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        args.putBoolean(ARG_AUTO_CLOSE, autoClose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reward_animation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RewardsViewModel rewardsViewModel = ViewModelProviders.of(requireActivity()).get(RewardsViewModel.class);
        ImageView preview = view.findViewById(R.id.preview);
        Picasso.get().load(requireArguments().getString(ARG_IMAGE_URL)).into(preview);
        view.setOnClickListener(v -> rewardsViewModel.closeAnimation());
        preview.setScaleX(0f);
        preview.setScaleY(0f);
        preview.animate().scaleX(1f).scaleY(1f).setDuration(600).withEndAction(() -> {
            if (requireArguments().getBoolean(ARG_AUTO_CLOSE)) {
                rewardsViewModel.closeAnimation();
            }
        });
    }
}
