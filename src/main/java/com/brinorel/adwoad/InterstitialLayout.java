/*
 * Two static values; PacketTest expects appId to follow an 'F' tag at the end of the suffixed
 * request packet.
 */
package com.brinorel.adwoad;

/**
 * The class <code>InterstitialLayout</code> holds the layout information and
 * the application id that an interstitial ad request carries.
 */
class InterstitialLayout {

    static byte layoutInfo = 0;
    static byte[] appId = new byte[0];
}
