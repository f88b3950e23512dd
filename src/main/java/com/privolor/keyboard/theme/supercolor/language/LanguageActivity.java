/*
 * Shows the language fragment in a plain content layout and ignores the back key while it is
 * shown.
 */
package com.privolor.keyboard.theme.supercolor.language;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import languages.LanguageFragment;

import live.wallpaper.widgets3d.R;

/**
 * Screen hosting the language fragment.
 */
public class LanguageActivity extends AppCompatActivity {

  private Fragment createLanguageFragment() {
    return new LanguageFragment();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_simple);
    // On recreation the fragment manager restores the existing fragment, so it is added only on
    // the first creation to avoid a duplicate.
    if (savedInstanceState == null) {
      getSupportFragmentManager()
              .beginTransaction()
              .replace(
                      R.id.activity_simple_content,
                      createLanguageFragment(),
                      "content_fragment")
              .commit();
    }
  }

  /**
   * Not calling super makes the back key do nothing on this screen.
   */
  @Override
  public void onBackPressed() {
    // Back button is disabled
  }
}
