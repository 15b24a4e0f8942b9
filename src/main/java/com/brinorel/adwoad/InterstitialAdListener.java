/*
 * ShowRunnable calls onAdShown and DismissRunnable calls onAdDismissed, each only when a listener
 * is set.
 */
package com.brinorel.adwoad;

/**
 * The interface <code>InterstitialAdListener</code> is what the library's
 * caller hands in to hear when the interstitial ad shows and is dismissed.
 */
interface InterstitialAdListener {

    void onAdShown();

    void onAdDismissed();
}
