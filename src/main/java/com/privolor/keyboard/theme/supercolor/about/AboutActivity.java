/*
 * Shows AboutFragment as the activity's whole content and adds it only on first creation.
 */
package com.privolor.keyboard.theme.supercolor.about;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts AboutFragment, the drawer's About screen.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the fragment manager restores AboutFragment, so adding it again would
        // create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AboutFragment())
                    .commit();
        }
    }
}
