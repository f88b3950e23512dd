package com.privolor.keyboard.theme.supercolor.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.theme.supercolor.R;

import java.util.Calendar;

public class AboutFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    /**
     * Any failure to start the view intent, such as no app able to handle it, is swallowed, so the
     * tap just does nothing.
     */
    private void onWebsiteClick(View v) {
        try {
            Uri url = Uri.parse("http://www.sample-vendor.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    private void onCreditsClick(View v) {
        // Assumes the fragment is attached to an activity. The tag names the dialog in the
        // fragment manager.
        new CreditsDialog().show(getActivity().getSupportFragmentManager(), "CreditsDialog");
    }

    private void onTermsClick(View v) {
        try {
            Uri url = Uri.parse("https://www.sample-publisher.example/terms-and-conditions.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);
        }
        catch (Exception e) { }
    }

    private void onPrivacyClick(View v) {
        try {
            Uri url = Uri.parse("https://www.sample-publisher.example/privacy-policy.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);
        }
        catch (Exception e) { }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        TextView wave = v.findViewById(R.id.WaveLink);

        // The version label is a fixed string, not read from the package info.
        wave.setText(getResources().getString(R.string.app_name) + " v5.24.5");
        wave.setOnClickListener(v2 -> onWebsiteClick(v2));
        v.findViewById(R.id.Credits).setOnClickListener(v2 -> onCreditsClick(v2));
        v.findViewById(R.id.TermsOfService).setOnClickListener(v2 -> onTermsClick(v2));
        v.findViewById(R.id.PrivacyPolicy).setOnClickListener(v2 -> onPrivacyClick(v2));
        ((TextView)v.findViewById(R.id.copyright)).setText(getString(R.string.copyright_template, Calendar.getInstance().get(Calendar.YEAR)));
    }
}
