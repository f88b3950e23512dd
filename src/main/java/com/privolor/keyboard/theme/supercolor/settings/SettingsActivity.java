/*
 * Hosts the settings screens under a toolbar, starting with SettingsFragment. openFragment pushes
 * further screens onto the back stack, and each back stack change updates the toolbar title. The
 * back key and the toolbar's up arrow share one rule: pop a screen, or finish the activity when
 * none is left.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.play.core.splitcompat.SplitCompat;

import live.wallpaper.widgets3d.R;

import mydata.MyDataFragment;
import prefs.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {

  private ActionBar actionBar;

  private Fragment createSettingsFragment() {
    return new SettingsFragment();
  }

  /**
   * Only the two known fragment types change the title; any other fragment keeps whatever title
   * was last set.
   */
  private void updateTitle() {
    Fragment currentFragment =
        getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
    if (currentFragment instanceof SettingsFragment) {
      actionBar.setTitle(getString(R.string.nav_settings));
    } else if (currentFragment instanceof MyDataFragment) {
      actionBar.setTitle(getString(R.string.my_data));
    }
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

  /**
   * Installed here so that code and resources from split-installed modules are reachable from this
   * activity.
   */
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    SplitCompat.install(this);
  }

  /**
   * The title argument becomes the fragment tag, not the toolbar title; updateTitle sets the title
   * from the fragment's type.
   */
  public void openFragment(Fragment fragment, String title) {
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.activity_simple_content, fragment, title)
        .addToBackStack(null)
        .commit();
  }

  @Override
  public void onBackPressed() {
    // An empty back stack means the root settings fragment is showing, so back leaves the
    // activity.
    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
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
    if (savedInstanceState == null) {
      getSupportFragmentManager()
          .beginTransaction()
          .replace(
              R.id.activity_simple_content,
              createSettingsFragment(),
              "SettingsFragment")
          .commit();
    }
    // Registered on every onCreate, including recreation, so title updates keep working after a
    // configuration change.
    getSupportFragmentManager()
        .addOnBackStackChangedListener(
            () -> {
              SettingsActivity.this.updateTitle();
            });
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The up arrow behaves exactly like the back key.
    onBackPressed();
    return true;
  }
}
