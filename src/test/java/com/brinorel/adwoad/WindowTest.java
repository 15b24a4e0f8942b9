/*
 * Drives the interstitial window in a Robolectric activity. Showing adds the root layout to the
 * window manager and loads the page; the toolbar buttons and the back key move through the
 * history; closing by button, key or page script removes the window and records the view. Every
 * test gets a new activity and displayer, plus a listener that logs its callbacks into heard. The
 * showing flag and the listener are static, so they are reset around each test.
 */
package com.brinorel.adwoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Showing, browsing and closing the ad window. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {

    private static final String URL = "http://ads.example/page1";

    private final List<String> heard = new ArrayList<String>();
    private Activity activity;
    private AdDisplayer displayer;
    private ShadowWebView page;

    @Before
    public void layOutAd() {
        // Cleared first, because an earlier test may have left the static flag true.
        AdFlags.showing = false;
        AdDisplayer.listener = new InterstitialAdListener() {
            public void onAdShown() {
                heard.add("shown");
            }

            public void onAdDismissed() {
                heard.add("dismissed");
            }
        };
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        displayer = new AdDisplayer(activity);
        displayer.layoutControls();
        // The Robolectric shadow of the page, which records loads, history, reloads and the script
        // interface.
        page = shadowOf(displayer.webView);
    }

    @After
    public void clearListener() {
        // The static listener would otherwise keep this test's list alive and go on adding to it
        // from later tests.
        AdDisplayer.listener = null;
    }

    private List<View> windowViews() {
        // The shadow window manager lists the views added to it, which tells the tests whether the
        // ad's root layout is on screen.
        ShadowWindowManagerImpl windows = Shadow.extract(activity
                .getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private SharedPreferences tracked() {
        return activity.getSharedPreferences(AdTracker.PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    private void show() {
        displayer.show(activity, URL, 1, 1, (short) 0);
        // The shadow WebView does not build history from loadUrl, so the entry is pushed by hand;
        // with only this one entry, canGoBack stays false.
        page.pushEntryToHistory(URL);
    }

    @Test
    public void showAddsTheBrowserWindow() {
        long before = System.currentTimeMillis();
        show();

        assertTrue(windowViews().contains(displayer.rootLayout));
        assertEquals(URL, page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, displayer.closeButton.getVisibility());
        // View id 602 is the refresh button; the browsing test clicks it and counts one reload.
        assertEquals(View.VISIBLE, displayer.rootLayout.findViewById(602).getVisibility());
        // No page-finished callback has run yet, and one history entry allows neither direction,
        // so both buttons stay INVISIBLE.
        assertEquals(View.INVISIBLE, displayer.backButton.getVisibility());
        assertEquals(View.INVISIBLE, displayer.forwardButton.getVisibility());
        assertTrue(AdFlags.showing);
        // The time taken before show sets a lower bound on the stamp that ShowRunnable writes.
        assertTrue(AdSession.startTime >= before);
        assertEquals(List.of("shown"), heard);
    }

    @Test
    public void toolbarAndBackKeyBrowseThePage() {
        // Makes the shadow post the page-load callbacks, with progress, to the main looper on each
        // later load; without this, PageClient and ChromeClient never hear of a load.
        page.performSuccessfulPageLoadClientCallbacks();
        show();
        // Called directly to reach a mid-load state: 40 shows the bar with 40 filled.
        displayer.webView.getWebChromeClient().onProgressChanged(displayer.webView, 40);
        assertEquals(View.VISIBLE, displayer.topProgressBar.getVisibility());
        assertEquals(40, displayer.topProgressBar.getProgress());
        // Running the posted callbacks delivers progress 100 and page finished, so the bar goes,
        // and back stays hidden because there is still only one entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, displayer.topProgressBar.getVisibility());
        assertEquals(View.INVISIBLE, displayer.backButton.getVisibility());

        String second = "http://ads.example/page2";
        displayer.webView.loadUrl(second);
        // A second entry, so once the posted callbacks run, back becomes possible and forward does
        // not.
        page.pushEntryToHistory(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, displayer.backButton.getVisibility());
        assertEquals(View.INVISIBLE, displayer.forwardButton.getVisibility());

        // Back and then forward walk the two entries, and the URL checks show that each button
        // reached the web view.
        displayer.backButton.performClick();
        assertEquals(URL, displayer.webView.getUrl());
        displayer.forwardButton.performClick();
        assertEquals(second, displayer.webView.getUrl());
        displayer.rootLayout.findViewById(602).performClick();
        assertEquals(1, page.getReloadInvocations());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back key has a page to return to, so it navigates and the ad stays up; true
        // means the key was consumed.
        assertTrue(displayer.webView.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(URL, displayer.webView.getUrl());
        assertTrue(AdFlags.showing);
        // Now at the first page, the same key dismisses the window.
        displayer.webView.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(AdFlags.showing);
        assertFalse(windowViews().contains(displayer.rootLayout));
    }

    @Test
    public void closeButtonDismissesAndRecordsTheView() {
        AdSession.adId = 77;
        // Values that the close path writes to the tracker; the expected session entry joins
        // prefix, info and ad id with '='.
        AdConfig.trackingPrefix = "pre";
        AdConfig.trackingInfo = "info";
        show();
        displayer.closeButton.performClick();

        // Dismissal blanks the page and clears its history, so nothing of the ad stays in the web
        // view.
        assertEquals("about:blank", page.getLastLoadedUrl());
        assertTrue(page.wasClearHistoryCalled());
        assertFalse(windowViews().contains(displayer.rootLayout));
        assertFalse(AdFlags.showing);
        // The view record's key is the ad id, '=' and the session id, and its value must parse as
        // a non-negative number.
        String viewTime = tracked().getString("77=" + AdSession.sessionId, null);
        assertTrue(Long.parseLong(viewTime) >= 0);
        assertEquals("pre=info=77", tracked().getString(AdSession.sessionId, null));
        // The order shows that the listener heard the show before the dismissal.
        assertEquals(List.of("shown", "dismissed"), heard);
    }

    @Test
    public void pageScriptClosesTheAd() throws Exception {
        show();
        Object bridge = page.getJavascriptInterface("adwo");
        // close is called by reflection, as a script would call it; the test thread is the UI
        // thread here, so runOnUiThread runs the dismissal at once and the asserts below see it.
        bridge.getClass().getMethod("close").invoke(bridge);

        assertFalse(AdFlags.showing);
        assertFalse(windowViews().contains(displayer.rootLayout));
        assertEquals(List.of("shown", "dismissed"), heard);

        // Sets API level 16, where the test expects no bridge to be registered; the finally block
        // restores 35, so later tests see a current level even if the assert fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            AdDisplayer old = new AdDisplayer(activity);
            old.layoutControls();
            assertNull(shadowOf(old.webView).getJavascriptInterface("adwo"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void dismissBeforeShowRecordsNothing() {
        // Dismissing with nothing shown still tells the listener, but writes no tracker entry and
        // leaves windowManager null.
        displayer.dismiss();

        assertTrue(tracked().getAll().isEmpty());
        assertNull(displayer.windowManager);
        assertEquals(List.of("dismissed"), heard);
    }
}
