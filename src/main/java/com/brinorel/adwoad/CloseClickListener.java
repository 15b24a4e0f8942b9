/*
 * A click handler that dismisses the ad through its displayer, the same call that the back key
 * makes at the first page and the page script makes.
 */
package com.brinorel.adwoad;

import android.view.View;

/**
 * The class <code>CloseClickListener</code> handles the toolbar button that
 * closes the ad.
 */
class CloseClickListener implements View.OnClickListener {

    private AdDisplayer displayer;

    CloseClickListener(AdDisplayer displayer) {
        this.displayer = displayer;
    }

    public void onClick(View v) {
        displayer.dismiss();
    }
}
