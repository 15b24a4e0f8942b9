/*
 * An object that the page's script reaches by name, with one method that dismisses the displayer;
 * WindowTest finds it registered under the name adwo, and finds none at API level 16.
 */
package com.brinorel.adwoad;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The class <code>JsBridge</code> is what the page's script calls: it lets
 * the page close the ad.
 */
class JsBridge {

    private AdDisplayer displayer;

    JsBridge(AdDisplayer displayer) {
        this.displayer = displayer;
    }

    /**
     * Close the ad. The script calls this on another thread, so the window is
     * dismissed on the UI thread.
     */
    @JavascriptInterface
    public void close() {
        ((Activity) displayer.context).runOnUiThread(new Runnable() {
            public void run() {
                // The cast above needs displayer.context to be an Activity, because only an
                // Activity offers runOnUiThread.
                displayer.dismiss();
            }
        });
    }
}
