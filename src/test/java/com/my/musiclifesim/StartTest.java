/*
 * Starts MainActivity and checks that it loads the bundled game page, exposes the Android
 * interface, evaluates the price script once billing work drains, and keeps one user agent tag
 * after a second configureWebView.
 */
package com.my.musiclifesim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsAndLoadsTheGame() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.gameWebView);
        assertEquals("file:///android_asset/assets/index.html", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("Android"));
        TestSupport.drain(activity.billingClient.executorService());
        assertEquals(PurchasesTest.PRICE, shadowOf(webView).getLastEvaluatedJavascript());
        activity.configureWebView(webView);
        String ua = webView.getSettings().getUserAgentString();
        // Equality holds only when the first " MusicLifeSim/1.0" is also the last MusicLifeSim/
        // tag, so configuring the WebView again must not append it twice.
        assertEquals(ua.indexOf(" MusicLifeSim/1.0"), ua.lastIndexOf("MusicLifeSim/") - 1);
    }
}
