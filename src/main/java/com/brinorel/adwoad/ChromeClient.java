/*
 * A WebChromeClient that mirrors the page's load progress onto the displayer's topProgressBar.
 */
package com.brinorel.adwoad;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The class <code>ChromeClient</code> shows the page's load progress in the
 * top progress bar of the interstitial window, and hides the bar when the
 * page is loaded.
 */
class ChromeClient extends WebChromeClient {

    private AdDisplayer displayer;

    ChromeClient(AdDisplayer displayer) {
        this.displayer = displayer;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        displayer.topProgressBar.setProgress(newProgress);
        // Progress runs from 0 to 100: at 40 the bar shows 40 filled, and at 100 it becomes GONE
        // and takes no layout space, which WindowTest checks after idling the looper.
        displayer.topProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE
                : View.GONE);
    }
}
