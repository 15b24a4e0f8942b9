/*
 * A click handler that reloads the current page; WindowTest reaches it as the view with id 602 and
 * counts one reload.
 */
package com.brinorel.adwoad;

import android.view.View;

/**
 * The class <code>RefreshClickListener</code> handles the toolbar button that
 * reloads the page.
 */
class RefreshClickListener implements View.OnClickListener {

    private AdDisplayer displayer;

    RefreshClickListener(AdDisplayer displayer) {
        this.displayer = displayer;
    }

    public void onClick(View v) {
        displayer.webView.reload();
    }
}
