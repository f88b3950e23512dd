package dailyreward.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;

import live.wallpaper.widgets3d.R;

/**
 * Asks whether to watch a rewarded ad to open the chosen chest. The answer goes to the chests
 * dialog through the activity's RewardsViewModel.
 */
public class AskWatchDialog extends DialogFragment {

    public static AskWatchDialog create() {
        return new AskWatchDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_reward_ask_watch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RewardsViewModel rewardsViewModel = ViewModelProviders.of(requireActivity()).get(RewardsViewModel.class);
        view.findViewById(R.id.btnNo).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnYes).setOnClickListener(v -> {
            rewardsViewModel.requestAd();
            dismiss();
        });
    }
}
