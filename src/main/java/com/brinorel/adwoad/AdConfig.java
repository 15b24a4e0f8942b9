/*
 * Process-wide static settings that request building and the ad browser read; any code may
 * overwrite them, so PacketTest resets extra, appKey and the app id after each test to keep later
 * packets starting from empty values.
 */
package com.brinorel.adwoad;

import java.util.ArrayList;

/**
 * The class <code>AdConfig</code> holds the settings that go into every ad
 * request and that the interstitial browser uses.
 */
class AdConfig {

    static byte headerFlag = 0;
    static byte deviceInfo = 0;
    static byte[] appKey = new byte[0];
    static ArrayList installedAppIds = new ArrayList();
    static ArrayList extraAppIds = new ArrayList();

    static String sdkVersionName = null;
    static String place = null;
    static String localIps = null;
    static String extra = null;
    static String cachePath = null;
    static String trackingPrefix = null;
    static String trackingInfo = null;
}
