/*
 * A Handler bound to the main looper, so whatever it runs lands on the UI thread, whichever thread
 * builds it.
 */
package com.brinorel.adwoad;

import android.os.Handler;
import android.os.Looper;

/**
 * The class <code>DisplayHandler</code> is the handler of an
 * <code>AdDisplayer</code> on the main looper. No message is sent to it yet,
 * so it handles none.
 */
class DisplayHandler extends Handler {

    DisplayHandler(AdDisplayer displayer) {
        super(Looper.getMainLooper());
    }
}
