package com.privolor.keyboard.ui.widget;

import android.view.View;

/**
 * Hides the layout on a click only when the first child is the web search bar.
 */
class QuickAppsLayout$1 implements View.OnClickListener {
  QuickAppsLayout layout;

  @Override
  public void onClick(View view) {
    if(this.layout.getChildAt(0) != null) {
      if(this.layout.getChildAt(0) instanceof WebSearchLayout) {
        this.layout.hide();
      }
    }
  }
}
