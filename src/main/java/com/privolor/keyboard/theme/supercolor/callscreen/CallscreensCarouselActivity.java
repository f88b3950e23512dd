package com.privolor.keyboard.theme.supercolor.callscreen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.supercolor.R;

/**
 * The drawer's Callscreens screen. Its carousel of call-screen themes is not in the tree yet; until
 * it is, the screen shows its title.
 */
public class CallscreensCarouselActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callscreens_carousel);
    }
}
