/*
 * A plain holder that the parsers fill with one decoded ad, or with an errorCode for an error
 * answer. The charge URLs start as empty strings and the four lists start empty, so an ad that
 * lacks those parts still gives non-null values to its readers.
 */
package com.brinorel.adwoad;

import java.util.ArrayList;

/**
 * The class <code>AdInfo</code> is one ad as the ad server describes it, or
 * the error that the server answered instead.
 */
class AdInfo {

    ErrorCode errorCode;
    String serverTime;
    boolean logEnabled = true;
    byte fieldType;
    String protocol;
    int adId;
    byte state;
    String showUrl;
    String clickChargeUrl = "";
    String showChargeUrl = "";
    String baseUrl;
    byte adFormat;
    byte clickBeaconType;
    ArrayList clickBeaconUrls = new ArrayList();
    byte showBeaconType;
    ArrayList showBeaconUrls = new ArrayList();
    ArrayList textItems = new ArrayList();
    byte depth;
    byte height;
    ArrayList reportUrls = new ArrayList();
    String extraData;
    String updateDate;
    String startDate;
    String endDate;
    int weight;
}
