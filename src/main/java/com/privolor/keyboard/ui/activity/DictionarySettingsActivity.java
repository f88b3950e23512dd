/*
 * Displays the input language fragment under an action bar titled with the subtype locale string,
 * and the up arrow closes the screen.
 */
package com.privolor.keyboard.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.ui.fragment.InputLanguageFragment;

import live.wallpaper.widgets3d.R;

public class DictionarySettingsActivity extends AppCompatActivity {
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.subtype_locale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setupActionBar();
        // The fragment is added only when there is no saved state. On recreation the fragment
        // manager restores it under InputLanguageFragment.TAG, and a second replace would drop the
        // restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_simple_content, InputLanguageFragment.newInstance(), InputLanguageFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the up arrow is handled here, and every other item is passed unchanged to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
