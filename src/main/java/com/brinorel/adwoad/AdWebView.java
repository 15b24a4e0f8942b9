/*
 * A WebView that keeps its displayer so that the back key can dismiss the window.
 */
package com.brinorel.adwoad;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * The class <code>AdWebView</code> is the browser control of the interstitial
 * window. The back key goes back in the page, or closes the ad at its first
 * page.
 */
class AdWebView extends WebView {

    private AdDisplayer displayer;

    AdWebView(AdDisplayer displayer, Context context) {
        super(context);
        this.displayer = displayer;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key except back keeps WebView's default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        if (canGoBack()) {
            goBack();
        } else {
            displayer.dismiss();
        }
        // Returning true consumes the back key in both branches, so the activity underneath never
        // sees it and stays open.
        return true;
    }
}
