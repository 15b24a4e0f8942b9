/*
 * Builds the binary request packets sent to the ad server, turns its binary replies into ad info
 * objects, and runs the full-screen web view that shows an interstitial ad. The three static
 * builders all call writeBody, which writes a little-endian body made of tagged, length-prefixed
 * sections after two placeholder bytes. Each builder may then add its own tail, and finally it
 * overwrites the placeholders with the body length. The four parsers walk a reply with a single
 * cursor: a one-byte reply is a status code, and anything else is read field by field. An instance
 * is built from an activity context, which configures the web view. layoutControls must run before
 * show, because show calls resizeLayout, which sets layout parameters on the toolbar buttons that
 * layoutControls creates. dismiss tears the window down and records the session.
 */
package com.brinorel.adwoad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The class <code>AdDisplayer</code> controls the displaying of interstitial
 * ads. This includes creating and configuring the browser control.
 */
public class AdDisplayer {

    private int retryCount = 0;
    private int errorCount = 0;
    /**
     * View ids for the toolbar buttons. The RelativeLayout LEFT_OF rules in layoutControls and
     * resizeLayout refer to these numbers, so each must differ from the others and from webViewId,
     * or the buttons would anchor to the wrong view.
     */
    private int closeButtonId = 600;
    private int forwardButtonId = 601;
    private int refreshButtonId = 602;
    private int backButtonId = 603;
    /**
     * Screen size, read in the constructor and read again at every show so that a rotation since
     * construction is picked up. layoutControls derives the button size from it.
     */
    private DisplayMetrics displayMetrics = null;
    /**
     * Height subtracted from the screen height when show sizes the layout. The constructor
     * replaces it with the top of the visible window frame, and keeps 30 when that top is zero or
     * the context cannot be read as an Activity.
     */
    private int statusBarHeight = 30;
    /**
     * Orientation the host activity requested, captured in the constructor. It stays unspecified
     * when the context is not an Activity, because the cast then throws before this assignment.
     */
    int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Handler bound to this displayer. dismiss removes any pending messages whose what is 6 so
     * that they do not fire after the window is gone.
     */
    private Handler handler = new DisplayHandler(this);
    /**
     * Set only once show has reached loadUrl. dismiss writes tracking records only while it is
     * true, so a show that failed early leaves no session data.
     */
    private boolean loaded = false;
    /**
     * Static, so one listener is shared by every displayer instance.
     */
    static InterstitialAdListener listener;

    String url = null;
    /**
     * Holds -1 until show stores the caller's value. displayMode and animationStyle are likewise
     * overwritten by every show.
     */
    int displayType = -1;
    int displayMode = 1;
    short animationStyle = 0;

    WindowManager windowManager;
    /**
     * Window parameters used when show attaches rootLayout: fill the screen in both directions as
     * an ordinary application window, with hardware acceleration, touch delivery while waking, and
     * a translucent pixel format.
     */
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.FILL_PARENT,
            WindowManager.LayoutParams.FILL_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING,
            PixelFormat.TRANSLUCENT);

    /**
     * dismiss closes this only when it is non-null.
     */
    Dialog dialog;
    Context context;
    RelativeLayout rootLayout;
    WebView webView;
    RelativeLayout toolbar;
    ImageView closeButton;
    ImageView forwardButton;
    ImageView backButton;
    private ImageView refreshButton;

    /**
     * The top bar is a horizontal progress bar 5 pixels high, which the constructor places inside
     * the web view at position 0,0.
     */
    ProgressBar topProgressBar;
    ProgressBar bottomProgressBar;

    /**
     * Id of the web view. layoutControls adds a BELOW rule against it when it places the toolbar.
     */
    private int webViewId = 605;

    /**
     * Joins two bytes little-endian: b1 is the low byte and b2 the high byte. b1 is masked to stop
     * its sign spreading, while b2 keeps its sign, so the result is signed. For example,
     * bytesToShort(0x34, 0x12) gives 0x1234, which is 4660, and bytesToShort(0x00, 0xFF) gives
     * -256. The parsers use it for every two-byte length, so a length byte pair with the high bit
     * set reads as a negative length.
     */
    static short bytesToShort(byte b1, byte b2) {
        return (short) ((b2 << 8) | b1 & 0xff);
    }

    /**
     * Reads four bytes little-endian starting at offset. Each byte is masked before shifting, so
     * the four parts never overlap and the additions act like a bitwise OR. For example, {0x04,
     * 0x03, 0x02, 0x01} gives 0x01020304. offset + 3 must lie inside the array, or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static int bytesToInt(byte[] bytes, int offset) {
        int res = 0;
        res += (bytes[offset + 3] & 0xff) << 24;
        res += (bytes[offset + 2] & 0xff) << 16;
        res += (bytes[offset + 1] & 0xff) << 8;
        res += (bytes[offset] & 0xff);
        return res;
    }

    /**
     * Writes the low byte first, to match bytesToShort. For example, 300 (0x012C) becomes {0x2C,
     * 0x01}, and -1 becomes {0xFF, 0xFF}.
     */
    private static byte[] shortToBytes(short value) {
        byte[] ret = new byte[2];
        ret[0] = (byte) (value);
        ret[1] = (byte) ((value >> 8) & 0xff);

        return ret;
    }

    /**
     * Writes the IEEE 754 bit pattern of d with the least significant byte first. For example, 1.0
     * has bits 0x3FF0000000000000, so result[7] is 0x3F, result[6] is 0xF0 and every other byte is
     * zero.
     */
    private static byte[] doubleToBytes(double d) {
        long v = Double.doubleToLongBits(d);
        byte[] result = new byte[8];
        result[7] = (byte) ((v >> 56) & 0xff);
        result[6] = (byte) ((v >> 48) & 0xff);
        result[5] = (byte) ((v >> 40) & 0xff);
        result[4] = (byte) ((v >> 32) & 0xff);
        result[3] = (byte) ((v >> 24) & 0xff);
        result[2] = (byte) ((v >> 16) & 0xff);
        result[1] = (byte) ((v >> 8) & 0xff);
        result[0] = (byte) (v & 0xff);
        return result;
    }

    /**
     * Little-endian, like bytesToInt. Mixing >> and >>> makes no difference here, because the byte
     * cast keeps only the low eight bits. For example, 0x01020304 becomes {0x04, 0x03, 0x02,
     * 0x01}.
     */
    static byte[] intToBytes(int value) {
        byte[] ret = new byte[4];
        ret[3] = (byte) (value >> 24);
        ret[2] = (byte) (value >>> 16);
        ret[1] = (byte) (value >>> 8);
        ret[0] = (byte) (value);
        return ret;
    }

    /**
     * Appends the common request body to bos in a fixed order, which the server side must read in
     * the same order. A few untagged header bytes come first, then sections that each open with a
     * one-character tag. Most variable fields carry a one-byte length; vendor, the map counts and
     * the installed-id count use two bytes. A null value writes only a zero length. The same
     * stream is returned so callers can keep writing. Any IOException from bos or from a getBytes
     * call with a charset name goes to the caller.
     */
    private static ByteArrayOutputStream writeBody(byte sdk_version,
            byte app_version, byte channel, byte platform, byte pid,
            boolean longitude, byte[] udid, String dtwo, String mac,
            byte[] ipv4, byte isp, byte[] ipv6, short grf, short ghf,
            String vendor, double py, byte[] lac, byte[] cid, byte[] os_ver,
            byte[] apn, byte con_stat, byte netType, boolean gps, double lat,
            double lon, String ua, HashMap eFrTtPackSet,
            HashMap eFrTtOtPackSet, HashMap eFrTtTPackSet,
            ByteArrayOutputStream bos, ArrayList adTypes) throws IOException {
        // two placeholder bytes, later replaced by the packet length
        bos.write(new byte[] { 0x00, 0x00 });

        // Platform is written before channel, which is the reverse of the parameter order.
        bos.write(sdk_version);
        bos.write(app_version);
        bos.write(platform);
        bos.write(channel);

        bos.write(AdConfig.headerFlag);
        bos.write(pid);

        // The boolean becomes a single byte, 1 or 0.
        if (longitude) {
            bos.write((byte) 0x01);
        } else {
            bos.write((byte) 0x00);
        }

        // udid, the layout info and the device info are written as they are, with no length
        // prefix, so the reader has to know their sizes beforehand.
        bos.write(udid);
        bos.write(InterstitialLayout.layoutInfo);
        bos.write(AdConfig.deviceInfo);

        // Each nullable text field follows one pattern: tag, one byte holding the byte count, then
        // the bytes. dtwo and mac use the platform default charset, while ua, vendor and the later
        // strings use UTF-8.
        bos.write((byte) 'E');
        if (dtwo != null) {
            bos.write((byte) (dtwo.getBytes().length));
            bos.write(dtwo.getBytes());
        } else {
            bos.write((byte) 0x00);
        }

        bos.write((byte) 'S');
        if (mac != null) {
            bos.write((byte) (mac.getBytes().length));
            bos.write(mac.getBytes());
        } else {
            bos.write((byte) 0x00);
        }

        bos.write((byte) 'I');
        if (ipv4 != null) {
            bos.write((byte) (ipv4.length));
            bos.write(ipv4);
        } else {
            bos.write((byte) 0x00);
        }

        // isp has no tag. It sits between the 'I' section and the 'R' section.
        bos.write(isp);

        bos.write((byte) 'R');
        if (ua != null) {
            // The length counts UTF-8 bytes, not characters, so a two-byte character adds 2 to the
            // length byte.
            byte[] str = ua.getBytes("UTF-8");
            bos.write((byte) (str.length));
            bos.write(str);
        } else {
            bos.write((byte) 0x00);
        }

        bos.write((byte) 'W');
        if (ipv6 != null) {
            bos.write((byte) (ipv6.length));
            bos.write(ipv6);
        } else {
            bos.write((byte) 0x00);
        }

        // The 'Q' section has a fixed size of 12 bytes: grf and ghf as two-byte shorts, then py as
        // an 8-byte double. Its fields carry no lengths.
        bos.write((byte) 'Q');
        bos.write(shortToBytes(grf));
        bos.write(shortToBytes(ghf));
        bos.write(doubleToBytes(py));

        bos.write((byte) 'K');

        // vendor is the only string in the body with a two-byte little-endian length. A null
        // vendor writes 00 00.
        if (vendor != null) {
            byte[] s = vendor.getBytes("UTF-8");
            bos.write(shortToBytes((short) s.length));
            bos.write(s);
        } else {
            bos.write(shortToBytes((short) 0));
        }

        bos.write((byte) 'M');
        if (lac != null) {
            bos.write((byte) (lac.length));
            bos.write(lac);
        } else {
            bos.write((byte) 0x00);
        }

        bos.write((byte) 'A');
        if (cid != null) {
            bos.write((byte) (cid.length));
            bos.write(cid);
        } else {
            bos.write((byte) 0x00);
        }

        bos.write((byte) 'P');
        if (os_ver != null) {
            bos.write((byte) (os_ver.length));
            bos.write(os_ver);
        } else {
            bos.write((byte) 0x00);
        }

        bos.write((byte) 'C');
        if (apn != null) {
            bos.write((byte) (apn.length));
            bos.write(apn);
        } else {
            bos.write((byte) 0x00);
        }

        // con_stat is an untagged byte placed just before the 'V' section.
        bos.write(con_stat);
        bos.write((byte) 'V');

        if (AdConfig.sdkVersionName != null) {
            byte[] sdk = AdConfig.sdkVersionName.getBytes("UTF-8");
            bos.write((byte) (sdk.length));
            bos.write(sdk);
        } else {
            bos.write((byte) 0x00);
        }

        // netType is an untagged byte after the version name.
        bos.write(netType);

        bos.write((byte) 'L');

        // The length byte 16 covers the two 8-byte doubles that follow, latitude first. Without
        // gps, only a zero byte follows the 'L' tag.
        if (gps) {
            bos.write((byte) 16);
            bos.write(doubleToBytes(lat));
            bos.write(doubleToBytes(lon));
        } else {
            bos.write((byte) 0x00);
        }

        bos.write((byte) 'B');

        // Each of the three map sections has the same layout: tag, two-byte entry count, then each
        // pair as a 4-byte key followed by a 4-byte value. The sections are written in the order
        // 'B', 'E', 'D', which is not the parameter order. Keys and values must be Integer, or the
        // casts throw ClassCastException. For example, a map holding {5 -> 7} writes 'B', 01 00,
        // 05 00 00 00, 07 00 00 00. The pair order follows HashMap iteration order.
        short len = (short) eFrTtOtPackSet.size();
        bos.write(shortToBytes(len));
        Iterator iter = eFrTtOtPackSet.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            int key = (Integer) entry.getKey();
            int val = (Integer) entry.getValue();
            bos.write(intToBytes(key));
            bos.write(intToBytes(val));
        }

        bos.write((byte) 'E');
        len = (short) eFrTtTPackSet.size();
        bos.write(shortToBytes(len));
        iter = eFrTtTPackSet.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            int key = (Integer) entry.getKey();
            int val = (Integer) entry.getValue();
            bos.write(intToBytes(key));
            bos.write(intToBytes(val));
        }

        bos.write((byte) 'D');
        len = (short) eFrTtPackSet.size();
        bos.write(shortToBytes(len));
        iter = eFrTtPackSet.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            int key = (Integer) entry.getKey();
            int val = (Integer) entry.getValue();
            bos.write(intToBytes(key));
            bos.write(intToBytes(val));
        }

        // Installed app ids: 'Z', a two-byte count, then each id as 4 bytes. Elements must be
        // Integer, or the cast throws ClassCastException.
        bos.write((byte) 'Z');
        bos.write(shortToBytes((short) AdConfig.installedAppIds.size()));

        Iterator iterapk = AdConfig.installedAppIds.iterator();

        int entry;
        while (iterapk.hasNext()) {
            entry = ((Integer) iterapk.next()).intValue();
            bos.write(intToBytes(entry));
        }

        // adTypes
        len = (short) adTypes.size();
        bos.write((byte) len);

        for (short i = 0; i < len; i++) {
            bos.write(shortToBytes((short) ((Integer) adTypes.get(i))
                    .intValue()));
        }

        // write(int) keeps the low eight bits, so this writes the same single byte as a cast to
        // byte would.
        bos.write('A');

        // place follows the 'A' tag with a one-byte UTF-8 length. localIps follows straight after
        // it, with no tag of its own.
        if (AdConfig.place != null) {
            byte[] place = AdConfig.place.getBytes("UTF-8");
            bos.write((byte) (place.length));
            bos.write(place);
        } else {
            bos.write((byte) 0x00);
        }

        if (AdConfig.localIps != null) {
            byte[] lips = AdConfig.localIps.getBytes("UTF-8");
            bos.write((byte) (lips.length));
            bos.write(lips);
        } else {
            bos.write((byte) 0x00);
        }

        // The extra app id list closes the body with a one-byte count and 4-byte ids. Like the ad
        // type list, it has no tag.
        len = (short) AdConfig.extraAppIds.size();
        bos.write((byte) len);

        iterapk = AdConfig.extraAppIds.iterator();

        while (iterapk.hasNext()) {
            entry = ((Integer) iterapk.next()).intValue();
            bos.write(intToBytes(entry));
        }

        return bos;
    }

    /**
     * Request packet made of the common body alone: writeBody fills it, then the two leading bytes
     * are overwritten with the length of the rest.
     */
    static byte[] buildPacket(byte sdk_version, byte app_version,
            byte channel, byte platform, byte pid, boolean longitude,
            byte[] udid, String dtwo, String mac, byte[] ipv4, byte isp,
            byte[] ipv6, short grf, short ghf, short setting, short slider,
            String vendor, double py, byte[] lac, byte[] cid, byte[] os_ver,
            byte[] apn, byte con_stat, byte netType, boolean gps, double lat,
            double lon, String ua, HashMap eFrTtPackSet,
            HashMap eFrTtOtPackSet, HashMap eFrTtTPackSet, int state,
            ArrayList adTypes) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // An IOException is only printed. The packet then holds whatever was written before the
        // failure and still gets a length header.
        try {
            bos = AdDisplayer.writeBody(sdk_version, app_version, channel,
                    platform, pid, longitude, udid, dtwo, mac, ipv4, isp,
                    ipv6, grf, ghf, vendor, py, lac, cid, os_ver, apn,
                    con_stat, netType, gps, lat, lon, ua, eFrTtPackSet,
                    eFrTtOtPackSet, eFrTtTPackSet, bos, adTypes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] fina = bos.toByteArray();

        // The header counts the bytes after itself, low byte first. For example, a 50-byte array
        // gets a length of 48, so fina[0] is 48 and fina[1] is 0.
        short pac_len = (short) (fina.length - 2);
        fina[1] = (byte) ((pac_len >> 8) & 0xff);
        fina[0] = (byte) pac_len;

        return fina;
    }

    /**
     * Parses a reply that may carry several ads into a map keyed by ad id. A status reply is
     * stored under key 0 instead. The header holds a 19-byte server time, a skipped 19-byte block,
     * an optional log section, the field type, the charge URL parts and the protocol and link
     * section. These values are shared by every ad that follows. Each ad then has its id, its
     * URLs, its beacon and text lists, its report URL and its extra data. Text without a named
     * charset is decoded with the platform default.
     */
    static HashMap parseAdMap(byte[] array) {
        int cur = 0;

        HashMap result = new HashMap();

        /*
         * If the digit of response is short than 7, there will be some
         * exceptions
         */
        if (array.length == 1) {
            ErrorCode err = null;

            if (array[0] == -29) {
                Log.e("AW_LOG", "Adwo_Pid inexist");
                err = new ErrorCode(array[0],
                        "ERROR_PID_DOES_NOT_EXIST");
            } else if (array[0] == -32) {
                Log.e("AW_LOG", "Server busy");
                err = new ErrorCode(array[0], "ERROR_SERVER_BUSY");
            } else if (array[0] == -28) {
                Log.e("AW_LOG", "ADWO_PID_INVALID");
                err = new ErrorCode(array[0], "ADWO_PID_INVALID");
            } else if (array[0] == -31 || array[0] == -24) {
                Log.e("AW_LOG", "No ad available." + array[0]);
                err = new ErrorCode(array[0],
                        "ERROR_NO_AD_AVAILABLE");
            } else if (array[0] == -23) {
                Log.e("AW_LOG", "No ad available." + array[0]);
                err = new ErrorCode(array[0],
                        "ERROR_NO_AD_LOW_RANK");
            } else if (array[0] == -25) {
                Log.e("AW_LOG", "No ad available." + array[0]);
                err = new ErrorCode(array[0],
                        "ERROR_NO_AD_AVAILABLE");
            } else if (array[0] == -30) {
                Log.e("AW_LOG", "Unknown Error");
                err = new ErrorCode(array[0], "ERROR_UNKNOWN");
            } else if (array[0] == -26) {
                Log.e("AW_LOG", array.length
                        + " Error in data received:" + array.toString());
                err = new ErrorCode(array[0], "ERROR_RECIEVED_DATA");
            } else if (array[0] == -27) {
                Log.e("AW_LOG", "Error in request data");
                err = new ErrorCode(array[0], "ERROR_REQUEST_DATA");
            } else {
                Log.e("AW_LOG", "Unknown Error " + array[0]);
                err = new ErrorCode(array[0], "ERROR_UNKNOWN");
            }

            /*
             * If the return data is an error, then store it at index 0, the
             * control logic will handle it
             */
            NativeAdInfo res = new NativeAdInfo();

            res.errorCode = err;
            // Key 0 marks the error entry, so callers test that key to tell a status reply from
            // real ads.
            result.put(0, res);

            return result;
        }

        // Replies of 2 to 6 bytes are too short for the fixed 19-byte header. They are reported as
        // unknown errors, keyed by the first byte.
        if (array.length < 7) {

            ErrorCode err = new ErrorCode(array[0],
                    "ERROR_UNKNOWN");
            Log.e("AW_LOG", array.length
                    + " Error in data received:" + array.toString());
            NativeAdInfo res = new NativeAdInfo();

            res.errorCode = err;
            result.put(0, res);
            return result;
        }

        // Bytes 0 to 18 hold the server time. Every ad built below copies this string.
        String cursvr_time = new String(array, cur, 19);
        cur += 19;

        // Skips the byte at index 19, then decodes and discards bytes 20 to 38. The increment
        // after that leaves cur at 40 without reading index 39.
        cur++;
        new String(array, cur, 19);
        cur += 19;

        cur++;
        String expShowUrl = "";
        boolean logEnabled = false;

        // The log section is found by fixed offsets: a marker at index 39 and a length at index
        // 40, with the data starting at 41. A first data byte of 0x01 turns logging on. Without
        // the marker, cur stays at 40, so the field type byte is read from index 40.
        if (array[39] == (byte) 75) {
            cur++;
            byte logLen = array[40];

            if (logLen != 0) {
                byte serLog[] = new byte[logLen];

                for (int i = 0; i < serLog.length; i++) {
                    serLog[i] = array[cur++];
                }

                if (logLen > 0) {
                    if (serLog[0] == 0x01) {
                        logEnabled = true;
                    }
                }
            }
        }

        byte fieldType = array[cur++];

        // Each header URL part is a marker byte, a two-byte little-endian length and then the
        // text. If the marker differs, only the marker byte is consumed, and the part stays empty.
        if (array[cur++] == (byte) 'S') {
            short domLen = bytesToShort(array[cur++], array[cur++]);

            if (domLen != 0) {
                expShowUrl = new String(array, cur, domLen);
                cur += domLen;
            }
        }

        String expClickUrl = "";

        if (array[cur++] == (byte) 'C') {
            short trkLen = bytesToShort(array[cur++], array[cur++]);

            if (trkLen != 0) {
                expClickUrl = new String(array, cur, trkLen);
                cur += trkLen;
            }
        }

        String baseUrl = "";

        // baseUrl is appended to both charge URLs of every ad, after its show or click prefix.
        if (array[cur++] == (byte) 'P') {
            short getLen = bytesToShort(array[cur++], array[cur++]);

            if (getLen != 0) {
                baseUrl = new String(array, cur, getLen);
                cur += getLen;
            }
        }

        String protocol = "adwo://";
        String fldLnk = null;

        // The text must contain '|'. Otherwise indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException. For example, "x|y" gives protocol "x" and link "y". A
        // zero length keeps the default protocol and leaves the link null.
        if (array[cur++] == (byte) 'T') {
            short lnkLen = bytesToShort(array[cur++], array[cur++]);

            if (lnkLen != 0) {
                String merRst = new String(array, cur, lnkLen);
                cur += lnkLen;

                int splLoc = merRst.indexOf("|");
                protocol = merRst.substring(0, splLoc);
                fldLnk = merRst.substring(splLoc + 1);
            }
        }

        // The ad count is a signed byte, so a value of 128 or more reads as negative and no ad is
        // parsed.
        byte times = array[cur++];

        for (int i = 0; i < times; i++) {

            NativeAdInfo adobj = new NativeAdInfo();

            adobj.serverTime = cursvr_time;
            adobj.logEnabled = logEnabled;
            adobj.fieldType = fieldType;
            adobj.protocol = protocol;
            adobj.linkUrl = fldLnk;
            // The charge URLs are assembled by concatenation. With a show prefix of "s", a base of
            // "b" and a charge path of "p" read below, the final showChargeUrl is "sbp".
            adobj.showChargeUrl = expShowUrl + baseUrl;
            adobj.clickChargeUrl = expClickUrl + baseUrl;

            // The ad id takes 4 little-endian bytes. It later becomes the map key.
            adobj.adId = bytesToInt(array, cur);
            cur += 4;

            // Marker 65 introduces the show URL, with a two-byte length.
            if (array[cur++] == (byte) 65) {
                short len = bytesToShort(array[cur++], array[cur++]);

                if (len != 0) {
                    adobj.showUrl = new String(array, cur, len);
                    cur += len;
                }
            }

            // Marker 71 introduces the graphic URL, with the same layout.
            if (array[cur++] == (byte) 71) {
                short len = bytesToShort(array[cur++], array[cur++]);

                if (len != 0) {
                    adobj.graphicUrl = new String(array, cur, len);
                    cur += len;
                }
            }

            // The format byte has no marker.
            adobj.adFormat = array[cur++];

            // Marker 70 introduces the charge path, which is appended to both charge URLs.
            if (array[cur++] == (byte) 70) {
                short len = bytesToShort(array[cur++], array[cur++]);

                if (len != 0) {
                    adobj.chargePath = new String(array, cur, len);
                    cur += len;
                    adobj.showChargeUrl = adobj.showChargeUrl + adobj.chargePath;
                    adobj.clickChargeUrl = adobj.clickChargeUrl + adobj.chargePath;
                }
            }

            // One byte before the click beacon type is skipped without being read.
            cur++;
            adobj.clickBeaconType = array[cur++];

            // Beacon lists have a one-byte count, and each URL has its own two-byte length. An
            // entry with a length of zero or less adds nothing and moves the cursor past its
            // length only.
            if (array[cur++] == (byte) 76) {
                byte len = array[cur++];

                if (len != 0) {
                    for (int j = 0; j < len; j++) {
                        short l = bytesToShort(array[cur++], array[cur++]);

                        if (l > 0) {
                            String ci = new String(array, cur, l);

                            adobj.clickBeaconUrls.add(ci);
                            cur += l;
                        }
                    }
                }
            }

            adobj.showBeaconType = array[cur++];

            if (array[cur++] == (byte) 83) {
                byte len = array[cur++];

                if (len != 0) {
                    String Ci = null;

                    for (int j = 0; j < len; j++) {
                        short l = bytesToShort(array[cur++], array[cur++]);

                        if (l > 0) {
                            Ci = new String(array, cur, l);
                            adobj.showBeaconUrls.add(Ci);
                            cur += l;
                        }
                    }
                }
            }

            // Text items are decoded as UTF-8. If decoding or indexing fails, the trace is printed
            // and parsing goes on from wherever cur stopped, so later fields may be read from
            // shifted positions.
            try {

                if (array[cur++] == (byte) 80) {
                    byte len = array[cur++];

                    if (len != 0) {
                        String Ci = null;

                        for (int j = 0; j < len; j++) {
                            Ci = null;

                            short l = bytesToShort(array[cur++],
                                    array[cur++]);

                            if (l > 0) {
                                Ci = new String(array, cur, l, "UTF-8");
                                adobj.textItems.add(Ci);
                                cur += l;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Two bytes are skipped here. parseAdInfo reads the same pair as depth and height.
            cur++;
            cur++;

            try {

                // Marker 82 introduces at most one report URL per ad, with a two-byte length.
                if (array[cur++] == (byte) 82) {
                    short len = bytesToShort(array[cur++], array[cur++]);

                    if (len > 0) {
                        String Ci = null;

                        Ci = new String(array, cur, len, "UTF-8");
                        adobj.reportUrls.add(Ci);
                        cur += len;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Extra data has no marker, only a two-byte length. A zero or negative length leaves
            // it unset.
            try {
                short len = bytesToShort(array[cur++], array[cur++]);

                if (len > 0) {
                    adobj.extraData = new String(array, cur, len, "UTF-8");
                    cur += len;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // One byte is skipped, then the end flag byte closes the ad.
            cur++;
            adobj.endFlag = array[cur++];

            // A repeated ad id replaces the earlier entry, so the map can hold fewer ads than the
            // count said.
            result.put(adobj.adId, adobj);
        }

        return result;
    }

    /**
     * Like buildPacket, but three tagged values follow the body before the length is set: 'F' with
     * the app id, 'X' with the app key and 'H' with state as 4 little-endian bytes. Because they
     * are written before toByteArray, the length header counts them.
     */
    static byte[] buildPacketWithSuffix(byte sdk_version,
            byte app_version, byte channel, byte platform, byte pid,
            boolean longitude, byte[] udid, String dtwo, String mac,
            byte[] ipv4, byte isp, byte[] ipv6, short grf, short ghf,
            short setting, short slider, String vendor, double py, byte[] lac,
            byte[] cid, byte[] os_ver, byte[] apn, byte con_stat, byte netType,
            boolean gps, double lat, double lon, String ua,
            HashMap eFrTtPackSet, HashMap eFrTtOtPackSet,
            HashMap eFrTtTPackSet, int state, ArrayList adTypes) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            bos = AdDisplayer.writeBody(sdk_version, app_version, channel,
                    platform, pid, longitude, udid, dtwo, mac, ipv4, isp,
                    ipv6, grf, ghf, vendor, py, lac, cid, os_ver, apn,
                    con_stat, netType, gps, lat, lon, ua, eFrTtPackSet,
                    eFrTtOtPackSet, eFrTtTPackSet, bos, adTypes);
            bos.write('F');
            bos.write(InterstitialLayout.appId);

            bos.write('X');
            bos.write(AdConfig.appKey);

            bos.write('H');
            bos.write(intToBytes(state));
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] fina = bos.toByteArray();
        short pac_len = (short) (fina.length - 2);

        fina[1] = (byte) ((pac_len >> 8) & 0xff);
        fina[0] = (byte) pac_len;
        return fina;
    }

    /**
     * Parses a reply holding a single ad. It always returns an AdInfo: either one carrying an
     * ErrorCode, or one filled from the reply. Unlike parseAdMap, the click, show and base charge
     * parts are stored for this one ad, and the base part is both kept as baseUrl and appended to
     * both charge URLs. The reply must end with a 19-byte update date, which is read without a
     * bounds check.
     */
    static AdInfo parseAdInfo(byte[] array) {
        int cur = 0;
        AdInfo adobj = new AdInfo();

        // As in parseAdMap, at least one byte is required, and a single byte is a signed status
        // code mapped to a name.
        if (array.length == 1) {

            ErrorCode err = null;

            if (array[0] == -29) {
                Log.e("AW_LOG", "ERROR_PID_DOES_NOT_EXIST");
                err = new ErrorCode(array[0],
                        "ERROR_PID_DOES_NOT_EXIST");
            } else if (array[0] == -32) {
                Log.e("AW_LOG", "Server busy");
                err = new ErrorCode(array[0], "ERROR_SERVER_BUSY");
            } else if (array[0] == -28) {
                Log.e("AW_LOG", "ADWO_PID_INVALID");
                err = new ErrorCode(array[0], "ERROR__PID_INVALID");
            } else if (array[0] == -31 || array[0] == -24) {
                Log.e("AW_LOG", "No ad available." + array[0]);
                err = new ErrorCode(array[0],
                        "ERROR_NO_AD_AVAILABLE");
            } else if (array[0] == -23) {
                Log.e("AW_LOG", "No ad available." + array[0]);
                err = new ErrorCode(array[0],
                        "ERROR_NO_AD_LOW_RANK");
            } else if (array[0] == -25) {
                Log.e("AW_LOG", "No ad available." + array[0]);
                err = new ErrorCode(array[0],
                        "ERROR_NO_AD_AVAILABLE");
            } else if (array[0] == -30) {
                Log.e("AW_LOG", "Unknown Error");
                err = new ErrorCode(array[0], "ERROR_UNKNOWN");
            } else if (array[0] == -26) {
                Log.e("AW_LOG", "Error in data received");
                err = new ErrorCode(array[0], "ERROR_RECIEVED_DATA");
            } else if (array[0] == -27) {
                Log.e("AW_LOG", "Error in request data");
                err = new ErrorCode(array[0], "ERROR_REQUEST_DATA");
            } else {
                Log.e("AW_LOG", "Unknown Error " + array[0]);
                err = new ErrorCode(array[0], "ERROR_UNKNOWN");
            }

            adobj.errorCode = err;
            return adobj;
        }

        // Two to six bytes cannot hold the header and are reported as a receive error.
        if (array.length < 7) {
            ErrorCode err = new ErrorCode(array[0],
                    "ERROR_RECIEVED_DATA");

            Log.e("AW_LOG", "Error in data received");

            adobj.errorCode = err;

            return adobj;
        }

        adobj = new AdInfo();

        String cursvr_time = new String(array, cur, 19);

        cur += 19;
        cur++;

        // The 19-byte block after the time is present only when index 19 holds 67. It is then
        // decoded and skipped, leaving cur at 39. Otherwise cur is 20.
        if (array[19] == (byte) 67) {
            new String(array, 20, 19);

            cur += 19;
        }

        // In the log section, a first data byte of 0x00 turns logging off. Any other value leaves
        // the AdInfo default in place.
        if (array[cur++] == (byte) 75) {
            byte logLen = array[cur++];

            if (logLen != 0) {
                byte serLog[] = new byte[logLen];

                for (int i = 0; i < serLog.length; i++) {
                    serLog[i] = array[cur++];
                }

                if (logLen > 0) {
                    if (serLog[0] == 0x00) {
                        adobj.logEnabled = false;
                    }
                }
            }
        }

        adobj.fieldType = array[cur++];

        // Marker 84 introduces the protocol, with a two-byte length. If the marker is absent,
        // protocol keeps its default.
        if (array[cur++] == (byte) 84) {
            short len = bytesToShort(array[cur++], array[cur++]);

            if (len != 0) {
                adobj.protocol = new String(array, cur, len);
                cur += len;
            }
        }

        adobj.adId = bytesToInt(array, cur);
        cur += 4;

        if (array[cur++] == (byte) 65) {
            short len = bytesToShort(array[cur++], array[cur++]);

            if (len != 0) {
                adobj.showUrl = new String(array, cur, len);
                cur += len;
            }
        }

        if (array[cur++] == (byte) 70) {
            short len = bytesToShort(array[cur++], array[cur++]);

            if (len != 0) {
                adobj.clickChargeUrl = new String(array, cur, len);
                cur += len;
            }
        }

        if (array[cur++] == (byte) 69) {
            short len = bytesToShort(array[cur++], array[cur++]);

            if (len != 0) {
                adobj.showChargeUrl = new String(array, cur, len);
                cur += len;
            }
        }

        // The base part is appended after the click and show charge URLs have been read, so each
        // result is the charge URL followed by the base. For example, "c" with a base of "b" gives
        // "cb".
        if (array[cur++] == (byte) 80) {
            short len = bytesToShort(array[cur++], array[cur++]);

            if (len != 0) {
                String app = new String(array, cur, len);
                adobj.baseUrl = app;
                adobj.clickChargeUrl = adobj.clickChargeUrl + app;
                adobj.showChargeUrl = adobj.showChargeUrl + app;

                cur += len;
            }
        }

        adobj.adFormat = array[cur++];
        // Here the click beacon type follows the format byte directly. parseAdMap skips one byte
        // between the two.
        adobj.clickBeaconType = array[cur++];

        if (array[cur++] == (byte) 76) {
            byte len = array[cur++];

            if (len != 0) {
                for (int j = 0; j < len; j++) {
                    short l = bytesToShort(array[cur++], array[cur++]);
                    if (l > 0) {
                        String ci = new String(array, cur, l);
                        adobj.clickBeaconUrls.add(ci);
                        cur += l;
                    }
                }
            }
        }

        adobj.showBeaconType = array[cur++];

        if (array[cur++] == (byte) 83) {
            byte len = array[cur++];

            if (len != 0) {
                String Ci = null;

                for (int i = 0; i < len; i++) {
                    short l1 = bytesToShort(array[cur++], array[cur++]);

                    if (l1 > 0) {
                        Ci = new String(array, cur, l1);
                        adobj.showBeaconUrls.add(Ci);
                        cur += l1;
                    }
                }
            }
        }

        try {
            if (array[cur++] == (byte) 80) {
                byte len = array[cur++];

                if (len != 0) {
                    String Ci = null;

                    for (int i = 0; i < len; i++) {
                        Ci = null;

                        short l = bytesToShort(array[cur++], array[cur++]);

                        if (l > 0) {
                            Ci = new String(array, cur, l, "UTF-8");
                            adobj.textItems.add(Ci);
                            cur += l;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The two bytes that the other parsers skip are stored here as depth and height.
        adobj.depth = array[cur++];
        adobj.height = array[cur++];

        try {
            if (array[cur++] == (byte) 82) {
                short len = bytesToShort(array[cur++], array[cur++]);

                if (len > 0) {
                    String Ci = null;

                    Ci = new String(array, cur, len, "UTF-8");
                    adobj.reportUrls.add(Ci);
                    cur += len;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            short len = bytesToShort(array[cur++], array[cur++]);

            if (len > 0) {
                adobj.extraData = new String(array, cur, len, "UTF-8");
                cur += len;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The last 19 bytes hold the update date. If fewer than 19 bytes remain, the String
        // constructor throws IndexOutOfBoundsException.
        adobj.updateDate = new String(array, cur, 19);
        adobj.serverTime = cursvr_time;

        return adobj;
    }

    /**
     * Parses a reply listing ads into an ArrayList of AdInfo. An error always comes back as a
     * one-element list holding an ErrorCode. Ads are read only when the marker 77 follows the
     * header. Without it, the list comes back empty. Compared with the other parsers, each entry
     * also carries a state byte, optional update, start and end dates, and a 4-byte weight, and
     * its beacon lists use two-byte counts. Many of the values read are logged as they are parsed.
     */
    static ArrayList parseAdInfoList(byte[] array) {
        int cur = 0;
        ArrayList resultList = new ArrayList();

        AdInfo adobj;

        /*
         * If the digit of response is short than 7, there will be some
         * exceptions
         */
        if (array.length == 1) {
            ErrorCode err = null;

            if (array[0] == -29) {
                Log.e("AW_LOG", "WRONG_ADWO_PID");
                err = new ErrorCode(array[0],
                        "ERROR_PID_DOES_NOT_EXIST");
            } else if (array[0] == -32) {
                Log.e("AW_LOG", "Server busy");
                err = new ErrorCode(array[0], "ERROR_SERVER_BUSY");
            } else if (array[0] == -28) {
                Log.e("AW_LOG", "ADWO_PID_INVALID");
                err = new ErrorCode(array[0], "ADWO_PID_INVALID");
            } else if (array[0] == -31 || array[0] == -24) {
                Log.e("AW_LOG", "No ad available." + array[0]);
                err = new ErrorCode(array[0],
                        "ERROR_NO_AD_AVAILABLE");
            } else if (array[0] == -23) {
                Log.e("AW_LOG", "No ad available." + array[0]);
                err = new ErrorCode(array[0],
                        "ERROR_NO_AD_LOW_RANK");
            } else if (array[0] == -25) {
                Log.e("AW_LOG", "No ad available." + array[0]);
                err = new ErrorCode(array[0],
                        "ERROR_NO_AD_AVAILABLE");
            } else if (array[0] == -30) {
                Log.e("AW_LOG", "Unknown Error");
                err = new ErrorCode(array[0], "ERROR_UNKNOWN");
            } else if (array[0] == -26) {
                Log.e("AW_LOG", "Error in data received");
                err = new ErrorCode(array[0], "ERROR_RECIEVED_DATA");
            } else if (array[0] == -27) {
                Log.e("AW_LOG", "Error in request data");
                err = new ErrorCode(array[0], "ERROR_REQUEST_DATA");
            } else {
                Log.e("AW_LOG", "Unknown Error " + array[0]);
                err = new ErrorCode(array[0], "OTHER_ERROR");
            }

            adobj = new AdInfo();
            adobj.errorCode = err;
            resultList.add(adobj);
            return resultList;
        }

        if (array.length < 7) {

            ErrorCode err = new ErrorCode(array[0],
                    "ERROR_RECIEVED_DATA");

            Log.e("AW_LOG", "Error in data received");

            adobj = new AdInfo();
            adobj.errorCode = err;
            resultList.add(adobj);
            return resultList;
        }

        String cursvr_time = new String(array, cur, 19);
        cur += 19;

        Log.e("AW_LOG", "serverDate->" + cursvr_time);
        cur++;

        // As in parseAdInfo, the block at index 20 is present only when index 19 holds 67. Here it
        // is logged rather than dropped.
        if (array[19] == (byte) 67) {
            String mer = new String(array, 20, 19);
            cur += 19;

            Log.e("AW_LOG", "strategy->" + mer);
        }

        String expShowUrl = "";

        // Each header charge part is a marker, a two-byte length and the text. For example, 83, 03
        // 00, "abc" sets the show prefix to "abc".
        if (array[cur++] == (byte) 83) {
            short showLen = bytesToShort(array[cur++], array[cur++]);

            if (showLen != 0) {
                expShowUrl = new String(array, cur, showLen);
                cur += showLen;
                Log.e("AW_LOG", "showCharge " + expShowUrl);
            }
        }

        String expClickUrl = "";

        if (array[cur++] == (byte) 67) {
            short clickLen = bytesToShort(array[cur++], array[cur++]);

            if (clickLen != 0) {
                expClickUrl = new String(array, cur, clickLen);
                cur += clickLen;
                Log.e("AW_LOG", "clickCharge " + expClickUrl);
            }
        }

        String baseUrl = "";

        if (array[cur++] == (byte) 80) {
            short baseLen = bytesToShort(array[cur++], array[cur++]);

            if (baseLen != 0) {
                baseUrl = new String(array, cur, baseLen);
                cur += baseLen;
                Log.e("AW_LOG", "baseCharge " + baseUrl);
            }
        }

        String protocol = "adwo://";

        // Ads follow only after marker 77. Inside, marker 84 may override the default protocol
        // before the one-byte ad count.
        if (array[cur++] == (byte) 77) {
            if (array[cur++] == (byte) 84) {
                short merLen = bytesToShort(array[cur++], array[cur++]);

                if (merLen != 0) {
                    protocol = new String(array, cur, merLen);
                    cur += merLen;
                    Log.e("AW_LOG", "protocol " + protocol);
                }
            }

            // The count is a signed byte, so values above 127 produce no entries.
            byte times = array[cur++];

            for (int i = 0; i < times; i++) {
                Log.e("AW_LOG", "num->" + times);
                adobj = new AdInfo();
                adobj.protocol = protocol;
                adobj.clickChargeUrl = expClickUrl + baseUrl;
                adobj.showChargeUrl = expShowUrl + baseUrl;

                // In this layout the show URL comes before the 4-byte ad id.
                if (array[cur++] == (byte) 65) {
                    short len = bytesToShort(array[cur++], array[cur++]);

                    Log.e("AW_LOG", "len->" + len);
                    if (len != 0) {
                        String showUrl = new String(array, cur, len);
                        adobj.showUrl = showUrl;
                        cur += len;
                        Log.e("AW_LOG", "showURL " + showUrl);
                    }
                }

                int entryId = bytesToInt(array, cur);
                Log.e("AW_LOG", "entry adid " + entryId);
                adobj.adId = entryId;
                cur += 4;

                // A state byte follows the id. Only this parser reads it.
                byte entryState = array[cur++];
                adobj.state = entryState;
                Log.e("AW_LOG", "entry ad state\uff1a" + entryState);

                if (array[cur++] == (byte) 70) {
                    short len = bytesToShort(array[cur++], array[cur++]);

                    Log.e("AW_LOG", "f len->" + len);
                    if (len != 0) {
                        String click = new String(array, cur, len);
                        cur += len;
                        adobj.clickChargeUrl = adobj.clickChargeUrl + click;
                        adobj.showChargeUrl = adobj.showChargeUrl + click;
                        Log.e("AW_LOG", "adobj.clickChargeURL "
                                + adobj.clickChargeUrl);
                        Log.e("AW_LOG", "adobj.showChargeURL "
                                + adobj.showChargeUrl);
                    }
                }

                adobj.adFormat = array[cur++];
                adobj.clickBeaconType = array[cur++];

                // Here the beacon count takes two bytes, and every entry is read even when its
                // length is zero. A negative length makes the String constructor throw, and
                // nothing here catches it.
                if (array[cur++] == (byte) 76) {
                    short len = bytesToShort(array[cur++], array[cur++]);

                    if (len != 0) {
                        for (int j = 0; j < len; j++) {
                            short l = bytesToShort(array[cur++],
                                    array[cur++]);
                            String ci = new String(array, cur, l);
                            adobj.clickBeaconUrls.add(ci);
                            cur += l;
                            Log.e("AW_LOG", "clickBeaconUrl "
                                    + ci);
                        }
                    }
                }

                adobj.showBeaconType = array[cur++];

                if (array[cur++] == (byte) 83) {
                    short len = bytesToShort(array[cur++], array[cur++]);

                    if (len != 0) {
                        String Ci = null;

                        for (int k = 0; k < len; k++) {
                            short l = bytesToShort(array[cur++],
                                    array[cur++]);
                            Ci = new String(array, cur, l);
                            adobj.showBeaconUrls.add(Ci);
                            cur += l;
                            Log.e("AW_LOG", "showBeaconUrl "
                                    + Ci);
                        }
                    }
                }

                // Marker 68 introduces a 19-byte update date.
                if (array[cur++] == (byte) 68) {
                    String DateS = new String(array, cur, 19);
                    cur += 19;
                    adobj.updateDate = DateS;
                    Log.e("AW_LOG", "updateDate " + DateS);
                }

                // Marker 84 introduces two 19-byte dates, start and then end, with no length
                // prefix.
                if (array[cur++] == (byte) 84) {
                    String startDate = new String(array, cur, 19);
                    cur += 19;
                    adobj.startDate = startDate;
                    Log.e("AW_LOG", "startDate " + startDate);

                    String endDate = new String(array, cur, 19);
                    cur += 19;
                    adobj.endDate = endDate;
                    Log.e("AW_LOG", "endDate " + endDate);
                }

                // The weight has no marker: 4 little-endian bytes.
                int entryWeight = bytesToInt(array, cur);
                adobj.weight = entryWeight;
                cur += 4;

                Log.e("AW_LOG", "entry weight " + entryWeight);

                // Extra data is a two-byte length followed by text in the default charset, with no
                // marker.
                short extraLen = bytesToShort(array[cur++], array[cur++]);

                if (extraLen != 0) {
                    String extra = new String(array, cur, extraLen);
                    cur += extraLen;
                    adobj.extraData = extra;
                }

                adobj.serverTime = cursvr_time;
                resultList.add(adobj);
            }
        }

        return resultList;
    }

    /**
     * Like buildPacket, but AdConfig.extra follows the body with a two-byte UTF-8 length and no
     * tag. A null value writes 00 00. The length header is set afterwards, so it counts these
     * bytes.
     */
    static byte[] buildPacketWithExtra(byte sdk_version,
            byte app_version, byte channel, byte platform, byte pid,
            boolean longitude, byte[] udid, String dtwo, String mac,
            byte[] ipv4, byte isp, byte[] ipv6, short grf, short ghf,
            short setting, short slider, String vendor, double py, byte[] lac,
            byte[] cid, byte[] os_ver, byte[] apn, byte con_stat, byte netType,
            boolean gps, double lat, double lon, String ua,
            HashMap eFrTtPackSet, HashMap eFrTtOtPackSet,
            HashMap eFrTtTPackSet, int state, ArrayList adTypes) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            bos = AdDisplayer.writeBody(sdk_version, app_version, channel,
                    platform, pid, longitude, udid, dtwo, mac, ipv4, isp,
                    ipv6, grf, ghf, vendor, py, lac, cid, os_ver, apn,
                    con_stat, netType, gps, lat, lon, ua, eFrTtPackSet,
                    eFrTtOtPackSet, eFrTtTPackSet, bos, adTypes);

            String extra = AdConfig.extra;

            if (extra != null) {
                byte[] exa = extra.getBytes("UTF-8");

                bos.write(shortToBytes((short) exa.length));
                bos.write(exa);
            } else {
                bos.write(shortToBytes((short) 0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] fina = bos.toByteArray();
        short pac_len = (short) (fina.length - 2);
        fina[1] = (byte) ((pac_len >> 8) & 0xff);
        fina[0] = (byte) pac_len;
        return fina;
    }

    /**
     * Parses a single native ad. Error replies return result, which carries only the ErrorCode. A
     * successful parse returns a separate object, so result is used only for errors. The header
     * time and the log section are read only to advance the cursor. The field type and format
     * bytes are skipped. The 65 field fills linkUrl rather than a show URL, and an icon URL with
     * marker 73 closes the reply.
     */
    static NativeAdInfo parseNativeAd(byte[] array) {
        int cur = 0;
        NativeAdInfo result = new NativeAdInfo();

        // The status names here differ from the other parsers, for example ERR_NO_AD_IN_POOL for
        // -31 and -24.
        if (array.length == 1) {
            ErrorCode err = null;

            if (array[0] == -29) {
                Log.e("AW_LOG", "WRONG_ADWO_PID");
                err = new ErrorCode(array[0], "WRONG_ADWO_PID");
            } else if (array[0] == -32) {
                Log.e("AW_LOG", "Server busy");
                err = new ErrorCode(array[0], "ERROR_SERVERBUSY");
            } else if (array[0] == -28) {
                Log.e("AW_LOG", "ADWO_PID_INVALID");
                err = new ErrorCode(array[0], "ADWO_PID_INVALID");
            } else if (array[0] == -31 || array[0] == -24) {
                Log.e("AW_LOG", "No native ad available."
                        + array[0]);
                err = new ErrorCode(array[0], "ERR_NO_AD_IN_POOL");
            } else if (array[0] == -23) {
                Log.e("AW_LOG", "No native ad available."
                        + array[0]);
                err = new ErrorCode(array[0],
                        "ERROR_NO_AD_LOW_RANK");
            } else if (array[0] == -25) {
                Log.e("AW_LOG", "No native ad available."
                        + array[0]);
                err = new ErrorCode(array[0],
                        "ERROR_NO_AD_AVAILABLE");
            } else if (array[0] == -30) {
                Log.e("AW_LOG", "Unknown Error");
                err = new ErrorCode(array[0], "ERROR_UNKNOWN");
            } else if (array[0] == -26) {
                Log.e("AW_LOG", "Error in data received");
                err = new ErrorCode(array[0], "ERROR_INCOMM");
            } else if (array[0] == -27) {
                Log.e("AW_LOG", "Error in request data");
                err = new ErrorCode(array[0], "ERROR_REQUEST_DATA");
            } else {
                Log.e("AW_LOG", "Unknown Error " + array[0]);
                err = new ErrorCode(array[0], "OTHER_ERROR");
            }

            result.errorCode = err;
            return result;
        }

        if (array.length < 7) {

            ErrorCode err = new ErrorCode(array[0], "ERR_INCOMM");

            Log.e("AW_LOG", "Error in data received");

            result.errorCode = err;
            return result;
        }

        NativeAdInfo adobj = new NativeAdInfo();

        new String(array, cur, 19);
        cur += 19;
        cur++;
        if (array[19] == (byte) 67) {
            new String(array, 20, 19);
            cur += 19;
        }
        // The log bytes are copied but never looked at, so the section only moves cur.
        if (array[cur++] == (byte) 75) {
            byte logLen = array[cur++];
            if (logLen != 0) {
                byte serLog[] = new byte[logLen];
                for (int i = 0; i < serLog.length; i++) {
                    serLog[i] = array[cur++];
                }

            }
        }
        // Skips the field type byte that parseAdInfo stores.
        cur++;
        if (array[cur++] == (byte) 84) {
            short len = bytesToShort(array[cur++], array[cur++]);
            if (len != 0) {
                adobj.protocol = new String(array, cur, len);
                cur += len;
            }
        }
        adobj.adId = bytesToInt(array, cur);
        cur += 4;

        if (array[cur++] == (byte) 65) {
            short len = bytesToShort(array[cur++], array[cur++]);
            if (len != 0) {
                adobj.linkUrl = new String(array, cur, len);
                cur += len;
            }
        }
        if (array[cur++] == (byte) 70) {
            short len = bytesToShort(array[cur++], array[cur++]);
            if (len != 0) {
                adobj.clickChargeUrl = new String(array, cur, len);
                cur += len;
            }
        }
        if (array[cur++] == (byte) 69) {
            short len = bytesToShort(array[cur++], array[cur++]);
            if (len != 0) {
                adobj.showChargeUrl = new String(array, cur, len);
                cur += len;
            }
        }
        // The base part is appended to both charge URLs, as in parseAdInfo, but is not kept on its
        // own.
        if (array[cur++] == (byte) 80) {
            short len = bytesToShort(array[cur++], array[cur++]);
            if (len != 0) {
                String app = new String(array, cur, len);
                adobj.clickChargeUrl = adobj.clickChargeUrl + app;
                adobj.showChargeUrl = adobj.showChargeUrl + app;
                cur += len;
            }
        }

        // Skips the format byte.
        cur++;
        adobj.clickBeaconType = array[cur++];
        if (array[cur++] == (byte) 76) {
            byte len = array[cur++];
            if (len != 0) {
                for (int j = 0; j < len; j++) {
                    short l = bytesToShort(array[cur++], array[cur++]);
                    if (l > 0) {
                        String ci = new String(array, cur, l);
                        adobj.clickBeaconUrls.add(ci);
                        cur += l;
                    }
                }
            }
        }
        adobj.showBeaconType = array[cur++];
        if (array[cur++] == (byte) 83) {
            byte len = array[cur++];
            if (len != 0) {
                String Ci = null;
                for (int i = 0; i < len; i++) {
                    short l1 = bytesToShort(array[cur++], array[cur++]);
                    if (l1 > 0) {
                        Ci = new String(array, cur, l1);
                        adobj.showBeaconUrls.add(Ci);
                        cur += l1;
                    }
                }
            }
        }

        try {
            if (array[cur++] == (byte) 80) {
                byte len = array[cur++];
                if (len != 0) {
                    String Ci = null;
                    for (int j = 0; j < len; j++) {
                        Ci = null;
                        short l = bytesToShort(array[cur++], array[cur++]);
                        if (l > 0) {
                            Ci = new String(array, cur, l, "UTF-8");
                            adobj.textItems.add(Ci);
                            cur += l;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Skips the two bytes that parseAdInfo reads as depth and height.
        cur++;
        cur++;

        try {
            if (array[cur++] == (byte) 82) {
                short len = bytesToShort(array[cur++], array[cur++]);
                if (len > 0) {
                    String Ci = null;
                    Ci = new String(array, cur, len, "UTF-8");
                    adobj.reportUrls.add(Ci);
                    cur += len;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // cur is not moved past the icon text, because nothing is read after it.
            if (array[cur++] == (byte) 73) { // 73 for I
                short len = bytesToShort(array[cur++], array[cur++]);

                if (len > 0) {

                    adobj.iconUrl = new String(array, cur, len, "UTF-8");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return adobj;
    }

    /**
     * Construct an <code>AdDisplayer</code> with the supplied context.
     * 
     * @param context
     *            in which the displayer is Invoked.
     */
    AdDisplayer(Context context) {
        // The context is kept and later cast to Activity in show and dismiss, so it has to be an
        // Activity for the window to appear and close.
        this.context = context;

        this.displayMetrics = context.getResources().getDisplayMetrics();

        try {

            // The top of the visible display frame gives the status bar height. A zero top falls
            // back to 30. If the cast or the call throws, the trace is printed, the default height
            // and orientation stay in place, and construction goes on.
            Rect frame = new Rect();
            Activity activity = (Activity) context;


            activity.getWindow().getDecorView()
            .getWindowVisibleDisplayFrame(frame);

            if (frame.top == 0) {
                this.statusBarHeight = 30;
            } else {
                this.statusBarHeight = frame.top;

            }

            this.requestedOrientation = activity.getRequestedOrientation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create the main view.
        rootLayout = new RelativeLayout(context);
        // the browser control

        this.webView = new AdWebView(this, this.context);
        // The id has to be set before layoutControls adds the toolbar, whose BELOW rule refers to
        // it.
        this.webView.setId(this.webViewId);
        this.topProgressBar = new ProgressBar(this.context, null,
                android.R.attr.progressBarStyleHorizontal);

        // AbsoluteLayout parameters are used because the progress bar is a child of the web view.
        // This one is full width, 5 pixels high, and placed at x 0, y 0.
        topProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 5, 0, 0));

        this.webView.addView(topProgressBar);
        // The page client, chrome client, touch and long-click listeners all receive this
        // displayer, so they can reach its views and fields.
        this.webView.setWebViewClient(new PageClient(this));
        this.webView.setWebChromeClient(new ChromeClient(this));
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings settings = this.webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setGeolocationEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // JavaScript, plugins, DOM storage, databases and the app cache are all turned on, so the
        // ad page can run scripts, open windows and store data locally.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setPluginsEnabled(true);
        settings.setSaveFormData(true);
        settings.setLightTouchEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheMaxSize(8388608L);

        // AdConfig.cachePath is static, so the first displayer to run this fills it from the
        // package cache directory and every later one reuses that value.
        if (null == AdConfig.cachePath) {
            AdConfig.cachePath = "/data/data/" + this.context.getPackageName()
                    + "/cache";
        }
        settings.setAppCachePath(AdConfig.cachePath);

        CookieManager.getInstance().setAcceptCookie(true);
        // createInstance has to come before getInstance, which throws IllegalStateException when
        // no instance has been created.
        CookieSyncManager.createInstance(this.context);
        CookieSyncManager.getInstance().sync();

        this.webView.setOnTouchListener(new TouchListener(this));
        // Set up to talk to javascript; before 4.2 the page could reach every
        // public method of the bridge, so it is added there no more.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.webView.addJavascriptInterface(new JsBridge(this), "adwo");
        }

        this.webView.setLongClickable(true);
        this.webView.setOnLongClickListener(new LongClickListener(this));
    }

    /**
     * Create the buttons associated with the interstitial browser control.
     */
    void layoutControls() {
        // The web view is added first, so the toolbar's BELOW rule can find the view it points to.
        rootLayout.addView(webView);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        toolbar = new RelativeLayout(this.context);
        toolbar.setBackgroundResource(android.R.drawable.bottom_bar);

        // Create the close button.
        closeButton = new ImageButton(this.context);
        closeButton.setBackgroundResource(android.R.drawable.btn_dialog);
        closeButton.setOnClickListener(new CloseClickListener(this));

        // Create the back button.
        backButton = new ImageButton(this.context);
        // Back and forward start out hidden. Nothing in this class makes them visible again.
        backButton.setVisibility(View.INVISIBLE);
        backButton.setBackgroundResource(android.R.drawable.ic_media_next);
        backButton.setOnClickListener(new BackClickListener(this));

        // Create forward button.
        forwardButton = new ImageButton(this.context);
        forwardButton.setVisibility(View.INVISIBLE);
        forwardButton
                .setBackgroundResource(android.R.drawable.ic_media_previous);
        forwardButton.setOnClickListener(new ForwardClickListener(this));

        // Create refresh button.
        refreshButton = new ImageButton(this.context);
        refreshButton.setBackgroundResource(android.R.drawable.ic_popup_sync);
        refreshButton.setOnClickListener(new RefreshClickListener(this));

        // Button edge size: one sixteenth of the width in landscape or square, one eighth in
        // portrait. For example, 720 by 1280 gives 90 and a separation of 90 / 3 + 90 = 120, while
        // 1280 by 720 gives 80 and a separation of 106.
        int imgHeight = 0;

        if (height <= width) {
            imgHeight = width / 16;
        } else {
            imgHeight = width / 8;
        }

        int separation = imgHeight / 3 + imgHeight;

        // Buttons are chained from the right edge: close on the far right, refresh to its left
        // with separation on both sides, back to the left of refresh, and forward to the left of
        // back.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                imgHeight, imgHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setId(closeButtonId);
        params.setMargins(0, 0, 0, 0);
        toolbar.addView(closeButton, params);

        params = new RelativeLayout.LayoutParams(imgHeight, imgHeight);
        params.addRule(RelativeLayout.LEFT_OF, closeButtonId);
        refreshButton.setId(refreshButtonId);
        params.setMargins(separation, 0, separation, 0);
        toolbar.addView(refreshButton, params);

        params = new RelativeLayout.LayoutParams(imgHeight, imgHeight);
        params.addRule(RelativeLayout.LEFT_OF, refreshButtonId);
        backButton.setId(backButtonId);
        params.setMargins(separation, 0, 0, 0);
        toolbar.addView(backButton, params);

        params = new RelativeLayout.LayoutParams(imgHeight, imgHeight);
        forwardButton.setId(forwardButtonId);
        params.addRule(RelativeLayout.LEFT_OF, backButtonId);
        params.setMargins(0, 0, 0, 0);
        toolbar.addView(forwardButton, params);

        // The toolbar spans the full width at button height, is pinned to the bottom, and sits
        // below the web view.
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, imgHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.BELOW, webViewId);

        rootLayout.addView(toolbar, params);

        // Turns the toolbar from -90 degrees to 0 over 500 ms, pivoting at its top-right corner,
        // which is x at 100% and y at 0% of its own size. setAnimation only attaches it, so it
        // plays when the toolbar is next drawn.
        RotateAnimation ra = new RotateAnimation(-90f, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        ra.setDuration(500);
        toolbar.setAnimation(ra);
    }

    /**
     * layout the interstitial browser control.
     */
    void resizeLayout(int width, int height) {
        // Uses the same size rule as layoutControls. For example, 720 by 1230 is portrait and
        // gives 90, so the web view gets 720 by 1140 and the toolbar fills the 90 pixels below it.
        int imgHeight = 0;
        if (height <= width) {
            imgHeight = width / 16;
        } else {
            imgHeight = width / 8;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height - imgHeight);
        webView.setLayoutParams(params);
        webView.requestLayout();

        int separation = imgHeight / 3 + imgHeight;

        // The buttons get fresh parameters with the same rules and margins as in layoutControls.
        // The buttons must already exist, so layoutControls has to have run first.
        params = new RelativeLayout.LayoutParams(imgHeight, imgHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, 0, 0);
        closeButton.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(imgHeight, imgHeight);
        params.addRule(RelativeLayout.LEFT_OF, closeButtonId);
        params.setMargins(separation, 0, separation, 0);
        refreshButton.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(imgHeight, imgHeight);
        params.addRule(RelativeLayout.LEFT_OF, refreshButtonId);
        params.setMargins(separation, 0, 0, 0);
        backButton.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(imgHeight, imgHeight);
        params.addRule(RelativeLayout.LEFT_OF, backButtonId);
        params.setMargins(0, 0, 0, 0);
        forwardButton.setLayoutParams(params);

        // The toolbar keeps only the bottom rule here, without BELOW. The web view's reduced
        // height already leaves room for it.
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, imgHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toolbar.setLayoutParams(params);
    }

    /**
     * Show the interstitial ad window.
     * 
     * @param ctx
     *            the activity in which the window is being shown.
     * @param displayType
     *            the type of ad being shown.
     */
    void show(final Context ctx, final String url, final int displayType,
            int displayMode, short animateType) {
        // Metrics are read again so that a rotation since construction is taken into account. The
        // status bar height is taken off the screen height before resizing.
        this.displayMetrics = this.context.getResources().getDisplayMetrics();
        this.resizeLayout(this.displayMetrics.widthPixels,
                this.displayMetrics.heightPixels - this.statusBarHeight);
        this.displayType = displayType;
        this.displayMode = displayMode;
        this.animationStyle = animateType;

        try {
            // Catch illegal context issue
            final Activity activity = (Activity) ctx;

            // The show runnable is posted to the UI thread, while the root layout is added to the
            // window manager straight from the calling thread. A finishing activity gets neither,
            // and the method returns without loading anything.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new ShowRunnable(this, activity, false));

                this.windowManager = (WindowManager) ctx
                        .getSystemService(Context.WINDOW_SERVICE);
                this.windowManager.addView(this.rootLayout, this.layoutParams);
            } else {
                Log.e("AW_LOG", "The context is not active.");
                return;
            }
        } catch (Exception e) {
            Log.e("AW_LOG", "Adwo Ad window Exception...");
                e.printStackTrace();
            return;
        }

        webView.clearHistory();// 清除当前webview访问的历史记录
        webView.loadUrl(url);
        // loaded is set only after loadUrl has been called, which is what dismiss checks before it
        // records tracking data.
        loaded = true;
    }

    /**
     * Dismiss the interstitial ad window.
     */
    void dismiss() {

        try {

            ((Activity) this.context)
                    .runOnUiThread(new DismissRunnable(this,
                            (Activity) this.context));

            // Loading a blank page and then clearing history and the view stops the ad page and
            // drops it from back navigation before the window is removed.
            webView.loadUrl("about:blank");

            webView.clearHistory();
            webView.clearView();
            AdFlags.showing = false;

            if (AdDoor.bdebug)
                Log.v("AW_LOG", AdSession.adId
                        + "=======dismissDisplayer2========= "
                        + AdSession.sessionId + " " + loaded);

            // Writes two tracking records, and only after a successful show. The first is keyed by
            // adId and sessionId joined with '=' and holds the elapsed milliseconds since the
            // session start. For example, ad 12 and session 34 give the key "12=34". The second is
            // keyed by the session id and holds the tracking prefix, the tracking info and the ad
            // id, joined by '='.
            if (true == loaded) {
                String e = String.valueOf(AdSession.adId) + "="
                        + String.valueOf(AdSession.sessionId);
                String length = String.valueOf(System.currentTimeMillis()
                        - AdSession.startTime);

                AdTracker.record(e, length, this.context);// 收集交互数据
                AdTracker.record(AdSession.sessionId, AdConfig.trackingPrefix + "="
                        + AdConfig.trackingInfo + "=" + AdSession.adId,
                        this.context);
            }

            handler.removeMessages(6);

            if (dialog != null) {
                dialog.dismiss();
            }

            // A null window manager means show never got as far as adding the view, so there is
            // nothing to remove.
            if (this.windowManager == null) {
                return;
            }

            // Every exception in the teardown is swallowed without a trace. A failure at any
            // earlier step therefore skips the steps after it, and this removal among them.
            this.windowManager.removeView(this.rootLayout);

        } catch (Exception e) {
        }
    }
}
