/*
 * Asks for confirmation before the daily chests are left with rewards unclaimed. Yes reports
 * confirmLeave to the activity-scoped RewardsViewModel shared with DailyRewardChestsDialog, while
 * the close and No buttons only dismiss this dialog.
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

public class LeaveWarningDialog extends DialogFragment {

    private RewardsViewModel rewardsViewModel;

    public static LeaveWarningDialog newInstance() {
        LeaveWarningDialog instance = new LeaveWarningDialog();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same activity scope as DailyRewardChestsDialog, so confirmLeave reaches the instance
        // that dialog observes.
        rewardsViewModel = ViewModelProviders.of(getActivity()).get(RewardsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getShowsDialog()) {
            // The title feature is requested before the dialog's content is set from the returned
            // view.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_reward_warn_leave_daily_chests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View btnClose = view.findViewById(R.id.btnClose);
        View btnNo = view.findViewById(R.id.btnNo);
        View btnYes = view.findViewById(R.id.btnYes);

        btnClose.setOnClickListener(v -> onCloseClicked(v));
        btnNo.setOnClickListener(v -> onNoClicked(v));
        btnYes.setOnClickListener(v -> onYesClicked(v));
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onYesClicked(View v) {
        // The view model is told before dismissing, so the leave is recorded even though this
        // dialog then closes.
        rewardsViewModel.confirmLeave();
        dismiss();
    }

    private void onNoClicked(View v) {
        dismiss();
    }
}
