/*
 * A WebViewClient that sets the toolbar's back and forward buttons after each page finishes
 * loading.
 */
package com.brinorel.adwoad;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The class <code>PageClient</code> shows the back and forward buttons of the
 * interstitial toolbar as the page's history allows, once a page is loaded.
 */
class PageClient extends WebViewClient {

    private AdDisplayer displayer;

    PageClient(AdDisplayer displayer) {
        this.displayer = displayer;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // INVISIBLE keeps each button's space, unlike GONE, so the toolbar does not shift as the
        // history changes; with one page both are hidden, and after a second page back shows.
        displayer.backButton.setVisibility(view.canGoBack() ? View.VISIBLE
                : View.INVISIBLE);
        displayer.forwardButton.setVisibility(view.canGoForward() ? View.VISIBLE
                : View.INVISIBLE);
    }
}
