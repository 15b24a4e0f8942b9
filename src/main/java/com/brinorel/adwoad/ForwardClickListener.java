/*
 * A click handler that steps the displayer's web view forward; PageClient shows the button only
 * when the history holds a later page.
 */
package com.brinorel.adwoad;

import android.view.View;

/**
 * The class <code>ForwardClickListener</code> handles the toolbar button that
 * goes forward in the page.
 */
class ForwardClickListener implements View.OnClickListener {

    private AdDisplayer displayer;

    ForwardClickListener(AdDisplayer displayer) {
        this.displayer = displayer;
    }

    public void onClick(View v) {
        displayer.webView.goForward();
    }
}
