package com.privolor.keyboard.theme.supercolor.callscreen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.supercolor.R;

/**
 * The drawer's Callscreens screen: its layout shows the screen's title.
 */
public class CallscreensCarouselActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callscreens_carousel);
    }
}
