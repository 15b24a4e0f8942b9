/*
 * Returning true marks every long press as handled, so the WebView's own long-press handling never
 * runs.
 */
package com.brinorel.adwoad;

import android.view.View;

/**
 * The class <code>LongClickListener</code> consumes long presses on the page,
 * so that no selection or context menu opens over the ad.
 */
class LongClickListener implements View.OnLongClickListener {

    LongClickListener(AdDisplayer displayer) {
    }

    public boolean onLongClick(View v) {
        return true;
    }
}
