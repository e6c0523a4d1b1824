/*
 * Drives AdWebViewClient through a Robolectric WebView and records, in order, which AdListener
 * callbacks it makes. The first test covers a full load, an error, a tap on a loaded page and a
 * navigation without a tap. The second covers a tap made while a page is still loading. Calls go
 * through getWebViewClient so they reach the client as installed on the view.
 */
package com.iflytek.voiceads.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Welrolix.invoice_fuel.AppTestRunner;
import com.iflytek.voiceads.listener.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AdWebViewClientTest {

    @Test
    public void pageEventsReachTheListenerAndATapOnALoadedPageIsHandedOver() {
        final List<String> heard = new ArrayList<>();
        AdWebViewClient client = new AdWebViewClient(new AdListener() {
            public void onPageStarted() { heard.add("started"); }
            public void onPageFinished() { heard.add("finished"); }
            public void onError(int code, String description) { heard.add("error " + code + " " + description); }
            public void onOverrideUrl(WebView view, String url) { heard.add("tap " + url); }
        });
        WebView web = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        web.setWebViewClient(client);
        WebViewClient asSet = web.getWebViewClient();

        // With this shadow setting, loadUrl makes the view call onPageStarted and onPageFinished
        // itself, which gives the first started and finished pair.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("http://ad.example/a");
        shadowOf(Looper.getMainLooper()).idle();
        // The code and description reach onError; the failing resource URL is not passed on.
        asSet.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://ad.example/a.png");

        // a tap on the loaded page goes to the listener, the view stays
        client.setUserClick(true);
        // The tap goes to onOverrideUrl and returns true, and the view's last loaded URL is still
        // the first page.
        assertTrue(asSet.shouldOverrideUrlLoading(web, "http://shop.example/item"));
        assertEquals("http://ad.example/a", shadowOf(web).getLastLoadedUrl());
        // a navigation without a tap is loaded in the view itself
        assertTrue(asSet.shouldOverrideUrlLoading(web, "http://ad.example/b"));
        // After idling, the view has loaded b, which adds a second started and finished. No tap is
        // heard, so the click flag was used up by the first override.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://ad.example/b", shadowOf(web).getLastLoadedUrl());

        assertEquals(Arrays.asList("started", "finished", "error -2 net::ERR_NAME_NOT_RESOLVED",
                "tap http://shop.example/item", "started", "finished"), heard);
    }

    @Test
    public void aTapWhileThePageLoadsIsLoadedAndItsPageFinishIsHeard() {
        final List<String> heard = new ArrayList<>();
        AdWebViewClient client = new AdWebViewClient(new AdListener() {
            public void onPageStarted() { heard.add("started"); }
            public void onPageFinished() { heard.add("finished"); }
            public void onError(int code, String description) { }
            public void onOverrideUrl(WebView view, String url) { heard.add("tap " + url); }
        });
        WebView web = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        web.setWebViewClient(client);
        WebViewClient asSet = web.getWebViewClient();
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();

        // Called directly, so the first page counts as still loading when the tap comes.
        asSet.onPageStarted(web, "http://ad.example/a", null);
        client.setUserClick(true);
        // A tap during a load is not handed to the listener; b is loaded in the view instead.
        assertTrue(asSet.shouldOverrideUrlLoading(web, "http://ad.example/b"));
        asSet.onPageFinished(web, "http://ad.example/a"); // the page left behind
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://ad.example/b", shadowOf(web).getLastLoadedUrl());
        // Only one finished is expected: the one for b is heard, while the finish reported for the
        // page left behind is not passed on.
        assertEquals(Arrays.asList("started", "started", "finished"), heard);
    }
}
