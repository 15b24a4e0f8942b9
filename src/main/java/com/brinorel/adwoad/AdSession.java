/*
 * Static state of one showing: which ad it is, a random session id drawn once when the class
 * loads, and when the showing began.
 */
package com.brinorel.adwoad;

import java.util.UUID;

/**
 * The class <code>AdSession</code> holds the ad being shown, the session of
 * this process and the time the showing started.
 */
class AdSession {

    /** The ad being shown: the caller sets it before showing. */
    static int adId = 0;
    static String sessionId = UUID.randomUUID().toString();
    static long startTime = 0;
}
