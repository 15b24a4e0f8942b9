/*
 * The extra fields of a native ad; ParserTest expects endFlag to hold the last byte of each ad in
 * the map answer.
 */
package com.brinorel.adwoad;

/**
 * The class <code>NativeAdInfo</code> is a native ad: an <code>AdInfo</code>
 * with its link, graphic and icon.
 */
class NativeAdInfo extends AdInfo {

    String linkUrl;
    String graphicUrl;
    String chargePath;
    String iconUrl;
    byte endFlag;
}
