/*
 * A click handler that steps the displayer's web view back; PageClient hides the button whenever
 * there is nothing to go back to.
 */
package com.brinorel.adwoad;

import android.view.View;

/**
 * The class <code>BackClickListener</code> handles the toolbar button that
 * goes back in the page.
 */
class BackClickListener implements View.OnClickListener {

    private AdDisplayer displayer;

    BackClickListener(AdDisplayer displayer) {
        this.displayer = displayer;
    }

    public void onClick(View v) {
        displayer.webView.goBack();
    }
}
