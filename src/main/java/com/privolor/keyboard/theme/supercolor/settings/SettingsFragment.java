/*
 * Shows the settings screen, whose one wired row opens the data screen through the hosting
 * ThemeSettingsActivity, and logs an analytics event each time its view is created.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.supercolor.R;
import mydata.MyDataFragment;
import com.privolor.keyboard.theme.utils.FirebaseHelper;

public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.my_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                SettingsFragment.this.openMyData(view2);
            }
        });
        // Runs on every view creation, including when the screen comes back from the back stack,
        // so one visit can log several show events.
        logFirebaseEvent("screen_settings", "show");
    }

    /**
     * Casts the host, so this fragment must live in a ThemeSettingsActivity, which puts the data
     * screen on its back stack.
     */
    private void openMyData(View view) {
        ((ThemeSettingsActivity) getActivity()).showFragment(new MyDataFragment(), "MyDataFragment");
    }

    /**
     * Any exception is caught, logged and reported, so an analytics failure does not stop the
     * screen from showing.
     */
    private void logFirebaseEvent(String eventName, String value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", value);
            FirebaseAnalytics.getInstance(getContext()).logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.e("SettingsFragment", "sendFirebaseEvent", e);
            FirebaseHelper.logException(e);
        }
    }
}
