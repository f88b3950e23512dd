/*
 * Previews an installed keyboard theme by loading the theme named by the packageName intent extra
 * and showing its keyboard background behind a demo text field. The soft keyboard is brought up
 * shortly after creation. While started, the activity listens on the global event bus for keyboard
 * window events: it clears and focuses the field when the keyboard appears and finishes when the
 * keyboard hides. A banner ad is loaded on every start, and its clicks, impressions and paid
 * events are reported to analytics and revenue helpers.
 */
package com.privolor.keyboard.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.squareup.otto.Subscribe;
import com.privolor.keyboard.InstalledAppRepository;
import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.ads.AdAnalyticsHelper;
import com.privolor.keyboard.theme.supercolor.ads.AdRevenueManager;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.ui.KeyboardEvent;
import com.privolor.keyboard.ui.SoftKeyboardManager;
import com.privolor.livewallpaper.util.Utility;

import live.wallpaper.widgets3d.R;

public class KeyboardPreviewActivity extends AppCompatActivity {
    private EditText demoEditText;
    private ImageView backgroundImage;
    private ViewGroup bannerContainer;

    /**
     * Forwards the paid value, together with the ad's response info and unit id, to
     * AdRevenueManager, tagged as a banner impression.
     */
    private void onPaidAdEvent(AdView adView, AdValue value) {
        AdRevenueManager.reportAdImpression(
                this,
                value,
                adView.getResponseInfo(),
                adView.getAdUnitId(),
                AdRevenueManager.adTypeBanner
        );
    }

    private static void closeSoftKeyboard() {
        // Calls show on the SoftKeyboardManager singleton. It runs from a delayed post in
        // onCreate, after init has been called on the same singleton.
        SoftKeyboardManager.getInstance().show();
    }

    private void loadBannerAd() {

        String adUnitId = getString(R.string.admob_banner_keyboard_preview);
        // An empty ad unit string disables the banner and leaves the container as it is.
        if (adUnitId.isEmpty()) {
            return;
        }

        AdView adView = new AdView(this);
        AdSize adSize = Utility.getAdSize(this, true);

        AdAnalyticsHelper analytics = new AdAnalyticsHelper(this);

        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                analytics.logBannerClick("keyboard_preview");
                ThemeSettings.incrementAdsClicks(KeyboardPreviewActivity.this);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                analytics.logBannerShow("keyboard_preview");
                ThemeSettings.incrementAdsImpressions(KeyboardPreviewActivity.this);
            }
        });

        adView.setOnPaidEventListener(value -> onPaidAdEvent(adView, value));

        // The container is cleared first because onStart runs after every stop. Without clearing,
        // each return to the screen would stack another banner view.
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);



        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        String title = "Keyboard Preview";
        actionBar.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_preview);
        backgroundImage = findViewById(R.id.bgImage);
        demoEditText = findViewById(R.id.editTextDemo);
        bannerContainer = findViewById(R.id.banner_ad_container);

        String packageName = getIntent().getStringExtra("packageName");
        // The theme is loaded with the application context before its keyboard background drawable
        // is read.
        Theme theme = InstalledAppRepository.getTheme(packageName);
        theme.load(getApplicationContext());
        backgroundImage.setImageDrawable(theme.getKeyboardBackground());
        SoftKeyboardManager.getInstance().init(getApplicationContext());
        // Posted through the edit text so that it runs on the main thread 200 ms later, after the
        // SoftKeyboardManager init above has completed.
        demoEditText.postDelayed(KeyboardPreviewActivity::closeSoftKeyboard, 200);
        setupActionBar();
    }

    /**
     * Receives events only between onStart and onStop, because the bus registration is made and
     * removed in those callbacks.
     */
    @Subscribe
    public void onKeyboardEvent(KeyboardEvent event) {
        switch(event.action){
            case "window.visible": {
                Lifecycle lifecycle = getLifecycle();
                // A visible event that arrives while the activity is started but not resumed is
                // ignored, so the field is cleared and focused only in the foreground.
                if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    Log.d("KeyboardPreviewActivity", "we are not resumed ");
                    return;
                }
                if (demoEditText != null){
                    demoEditText.setText("");
                    demoEditText.requestFocus();
                }
                break;
            }
            // Both hidden and hiding end the preview, so dismissing the keyboard also closes this
            // screen.
            case "window.hidden":
            case "window.hiding":  finish(); break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records keyboard_preview as the current visible screen in ThemeSettings each time the
        // activity resumes.
        ThemeSettings.setCurrVisibleScreen(this, "keyboard_preview");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregister in onStop. The banner is also reloaded on
        // each start, and that is why loadBannerAd clears the container first.
        GlobalEventBus.getBus().register(this);
        loadBannerAd();
    }

    @Override
    protected void onStop() {
        GlobalEventBus.getBus().unregister(this);
        super.onStop();
    }
}
