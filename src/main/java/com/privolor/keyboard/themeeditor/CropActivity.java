/*
 * Shows the theme editor layout and, when created, parses the "image_uri" string extra from its
 * intent into imageUri.
 */
package com.privolor.keyboard.themeeditor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import live.wallpaper.widgets3d.R;

public class CropActivity extends Activity {

    Uri imageUri;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_editor_layout);

        imageUri = Uri.parse(getIntent().getExtras().getString("image_uri"));
    }
}
