/*
 * Hosts the settings screens in one content container under a toolbar. It starts with
 * SettingsFragment and pushes further screens, such as MyDataFragment, onto the fragment back
 * stack through showFragment. A back-stack listener keeps the toolbar title in step with the
 * screen shown. Back and the toolbar's up arrow both pop one screen, or close the activity when
 * the stack is empty.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.privolor.keyboard.theme.supercolor.R;
import mydata.MyDataFragment;

public class ThemeSettingsActivity extends AppCompatActivity {

    private ActionBar actionBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Lets the activity load code and resources from installed on-demand split modules; it
        // must run right after the base context is attached.
        SplitCompat.install(this);
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_toolbar);
        setupToolbar();
        // On recreation the fragment manager restores the fragment itself, and replacing it again
        // would discard that restored instance and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_simple_content, createSettingsFragment(), "SettingsFragment")
                    .commit();
        }
        // Fires after each push or pop, so the title follows whichever fragment the container now
        // shows.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> updateTitle());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like back: pop one screen or finish.
        onBackPressed();
        return true;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.activity_simple_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.nav_settings));
    }

    private void updateTitle() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
        // Any other fragment type leaves the current title in place.
        if (fragment instanceof SettingsFragment) {
            actionBar.setTitle(getString(R.string.nav_settings));
        } else if (fragment instanceof MyDataFragment) {
            actionBar.setTitle(getString(R.string.my_data));
        }
    }

    private Fragment createSettingsFragment() {
        return new SettingsFragment();
    }

    /**
     * Added to the back stack without a name, so each back press returns to the fragment this one
     * replaced.
     */
    public void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_simple_content, fragment, tag)
                .addToBackStack(null)
                .commit();
    }
}
