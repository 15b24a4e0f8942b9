/*
 * One static flag: ShowRunnable sets it true, and dismissing the ad clears it again.
 */
package com.brinorel.adwoad;

/**
 * The class <code>AdFlags</code> holds the state of the interstitial ad.
 */
class AdFlags {

    static boolean showing = false;
}
