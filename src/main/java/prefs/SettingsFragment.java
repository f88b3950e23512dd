/*
 * Inflates the settings layout and hands taps on its my_data row to the hosting SettingsActivity,
 * which opens MyDataFragment.
 */
package prefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.supercolor.settings.SettingsActivity;

import live.wallpaper.widgets3d.R;

import mydata.MyDataFragment;

/**
 * The settings list that SettingsActivity shows first. Its row "My data" opens MyDataFragment on
 * the host's back stack, with the row's title as the tag.
 */
public class SettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only a SettingsActivity host works here: the cast and requireActivity are evaluated at
        // tap time, and each tap creates a new MyDataFragment.
        view.findViewById(R.id.my_data).setOnClickListener(v ->
                ((SettingsActivity) requireActivity()).openFragment(new MyDataFragment(), getString(R.string.my_data)));
    }
}
