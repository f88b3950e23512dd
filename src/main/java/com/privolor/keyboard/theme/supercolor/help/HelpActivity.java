/*
 * Displays a static layout and has no logic of its own; the help content is changed in the
 * activity_help layout, not here.
 */
package com.privolor.keyboard.theme.supercolor.help;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.supercolor.R;

/**
 * The Help screen: how to set the wallpaper and keep it running. The drawer's Help row and the
 * battery optimization dialog's "Learn more" open it.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
