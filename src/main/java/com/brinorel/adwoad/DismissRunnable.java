/*
 * A Runnable that tells the shared static listener that the ad was dismissed.
 */
package com.brinorel.adwoad;

import android.app.Activity;

/**
 * The class <code>DismissRunnable</code> tells the listener, on the UI
 * thread, that the ad was dismissed.
 */
class DismissRunnable implements Runnable {

    DismissRunnable(AdDisplayer displayer, Activity activity) {
    }

    public void run() {
        // The listener is static and may be unset, and then this run does nothing.
        if (AdDisplayer.listener != null) {
            AdDisplayer.listener.onAdDismissed();
        }
    }
}
