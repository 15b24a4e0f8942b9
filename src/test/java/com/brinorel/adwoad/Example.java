/*
 * A runnable walkthrough that asserts nothing and only prints. It builds one request packet and
 * prints it as hex. It then lays out a displayer in a Robolectric activity, shows an ad page and
 * closes it. Last, it prints the showing flag and the entries that the tracker kept.
 */
package com.brinorel.adwoad;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The example: what an app does with the library, in a Robolectric activity.
 * Run it with <code>mvn -q test -Dtest=Example</code>.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        ArrayList adTypes = new ArrayList();
        // adTypes, the last argument of buildPacket, holds one entry with the value 1.
        adTypes.add(1);
        byte[] packet = AdDisplayer.buildPacket((byte) 1, (byte) 1, (byte) 2,
                (byte) 3, (byte) 0, false, new byte[] { 1, 2, 3, 4 }, null,
                "02:00:00:00:00:00", null, (byte) 0, null, (short) 0,
                (short) 0, (short) 0, (short) 0, "vendor", 0, null, null,
                null, null, (byte) 0, (byte) 1, false, 0, 0, "Example/1.0",
                new HashMap(), new HashMap(), new HashMap(), 0, adTypes);
        StringBuilder hex = new StringBuilder();
        for (byte b : packet) {
            // %02x gives two lowercase digits per byte, and because the byte is formatted as a
            // Byte, a negative value such as -1 prints as ff rather than with a sign.
            hex.append(String.format("%02x", b));
        }
        System.out.println("request packet: " + hex);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdDisplayer displayer = new AdDisplayer(activity);
        // layoutControls is called before show here and in every test, so the web view and buttons
        // that show and the close button use already exist.
        displayer.layoutControls();
        // The ad id is set before show, so the tracker records the view under 1001.
        AdSession.adId = 1001;
        displayer.show(activity, "https://ads.example/interstitial", 1, 1, (short) 0);
        System.out.println("shown: " + Shadows.shadowOf(displayer.webView).getLastLoadedUrl()
                + ", showing=" + AdFlags.showing);

        // The click goes through CloseClickListener to dismiss, which clears the showing flag and
        // writes the tracker entries printed below.
        displayer.closeButton.performClick();
        System.out.println("closed: showing=" + AdFlags.showing + ", tracker kept "
                + activity.getSharedPreferences(AdTracker.PREFS_NAME,
                        Context.MODE_PRIVATE).getAll());
    }
}
