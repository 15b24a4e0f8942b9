/*
 * A Runnable that runs when the window appears; it sets the shared showing flag and start time and
 * then calls the listener.
 */
package com.brinorel.adwoad;

import android.app.Activity;

/**
 * The class <code>ShowRunnable</code> marks the ad as showing on the UI
 * thread, stamps the time its showing started and tells the listener.
 */
class ShowRunnable implements Runnable {

    /**
     * @param displayer
     *            the displayer whose window is shown.
     * @param activity
     *            the activity in which the window is shown.
     * @param flag
     *            false from every caller; nothing depends on it.
     */
    ShowRunnable(AdDisplayer displayer, Activity activity, boolean flag) {
    }

    public void run() {
        // Set before the listener runs, so code that reads AdFlags.showing from onAdShown already
        // sees true.
        AdFlags.showing = true;
        // Also stamped before the listener runs, so the listener sees this showing's start time
        // and not the previous one.
        AdSession.startTime = System.currentTimeMillis();

        if (AdDisplayer.listener != null) {
            AdDisplayer.listener.onAdShown();
        }
    }
}
