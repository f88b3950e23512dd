/*
 * A BaseFragment screen whose only logic sets the consent line from GDPRHelper.isConsentRequired
 * once the view exists.
 */
package mydata;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.theme.utils.GDPRHelper;

import live.wallpaper.widgets3d.R;

/**
 * The user's data and consent screen, opened from the settings list: what the app keeps and
 * whether the consent that the ads and analytics rest on has been given.
 */
public class MyDataFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_data;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.my_data_consent)).setText(
                GDPRHelper.isConsentRequired(requireContext()) ? R.string.my_data_consent_required : R.string.my_data_consent_given);
    }
}
