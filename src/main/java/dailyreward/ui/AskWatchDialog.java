/*
 * Shows a two-button dialog: No only dismisses it, and Yes asks the activity's RewardsViewModel
 * for the ad and then dismisses. Nothing is returned to the caller, so whatever shows the ad has
 * to observe that ViewModel.
 */
package dailyreward.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;

import live.wallpaper.widgets3d.R;

/**
 * Asks whether to watch the rewarded ad that opens the chosen chest. Like LeaveWarningDialog, the
 * answer goes back only through the activity-scoped RewardsViewModel.
 */
public class AskWatchDialog extends DialogFragment {

    private RewardsViewModel rewardsViewModel;

    public static AskWatchDialog create() {
        return new AskWatchDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, not the fragment, so the request lands in the instance the
        // activity shares with its other fragments.
        rewardsViewModel = ViewModelProviders.of(requireActivity()).get(RewardsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the window gets its content, and
        // onCreateView runs before that. The transparent background leaves only the layout's own
        // drawing visible. The block is skipped when the fragment is embedded rather than shown as
        // a dialog.
        if (getShowsDialog() && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_reward_ask_watch_daily_chests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.btnNo).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnYes).setOnClickListener(v -> {
            rewardsViewModel.requestAd();
            dismiss();
        });
    }
}
