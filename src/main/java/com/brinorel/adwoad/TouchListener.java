/*
 * A touch listener that moves focus onto the page before the touch is handled.
 */
package com.brinorel.adwoad;

import android.view.MotionEvent;
import android.view.View;

/**
 * The class <code>TouchListener</code> gives the page the focus when it is
 * touched, so that its fields take input.
 */
class TouchListener implements View.OnTouchListener {

    private AdDisplayer displayer;

    TouchListener(AdDisplayer displayer) {
        this.displayer = displayer;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (!displayer.webView.hasFocus()) {
            displayer.webView.requestFocus();
        }
        // Returning false leaves the touch unconsumed, so the WebView still handles it as usual
        // once it has focus.
        return false;
    }
}
