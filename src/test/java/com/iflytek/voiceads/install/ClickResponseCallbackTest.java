/*
 * Feeds ClickResponseCallback the kinds of reply a click request can get and checks, through the
 * stub AdDownloader's static reports list, that only a reply with ret 0 hands a download on. The
 * AdClickReporter carries two download-start URLs and one each for download success and install,
 * all holding the __CLICK_ID__ placeholder, plus a pending-app list whose identity is checked at
 * the end.
 */
package com.iflytek.voiceads.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.Welrolix.invoice_fuel.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ClickResponseCallbackTest {

    @Test
    public void aClickReplyWithRetZeroHandsTheDownloadAndItsTrackingUrlsOn() throws Exception {
        // reports is static and shared across tests, so it is emptied first.
        AdDownloader.reports.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AdDownloader.PendingApp> pending = Collections.singletonList(
                new AdDownloader.PendingApp("com.example.game", 1, Collections.singletonList("http://t.example/installed")));
        ClickResponseCallback callback = new ClickResponseCallback(new AdClickReporter(activity,
                Arrays.asList("http://t.example/start?c=__CLICK_ID__", "http://t2.example/s/__CLICK_ID__"),
                Collections.singletonList("http://t.example/done?c=__CLICK_ID__"),
                Collections.singletonList("http://t.example/inst?c=__CLICK_ID__"), pending));

        // A non-zero ret, a body that is not JSON, null, an empty reply and a failure with code
        // 504 must each leave reports empty.
        callback.onResponse("{\"ret\":102,\"data\":{\"dstlink\":\"http://dl.example/game.apk\",\"clickid\":\"ck42\"}}".getBytes(StandardCharsets.UTF_8));
        callback.onResponse("<html>busy</html>".getBytes(StandardCharsets.UTF_8));
        callback.onResponse(null);
        callback.onEmpty(new byte[0]);
        callback.onFailure(new IOException("timeout"), 504);
        assertTrue(AdDownloader.reports.toString(), AdDownloader.reports.isEmpty());

        // With clickid ck42 every placeholder, whether in a query or a path, is replaced by ck42,
        // and dstlink becomes the report's url.
        callback.onResponse("{\"ret\":0,\"data\":{\"dstlink\":\"http://dl.example/game.apk\",\"clickid\":\"ck42\"}}".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, AdDownloader.reports.size());
        // The stub stores "report " followed by the JSON, so the prefix is cut off before parsing.
        JSONObject report = new JSONObject(AdDownloader.reports.get(0).substring("report ".length()));
        assertEquals("http://dl.example/game.apk", report.getString("url"));
        assertEquals("http://t.example/start?c=ck42", report.getJSONArray("url_download_start").getString(0));
        assertEquals("http://t2.example/s/ck42", report.getJSONArray("url_download_start").getString(1));
        assertEquals("http://t.example/done?c=ck42", report.getJSONArray("url_download_success").getString(0));
        assertEquals("http://t.example/inst?c=ck42", report.getJSONArray("url_install_success").getString(0));
        // assertSame: the downloader singleton must hold this very list instance.
        assertSame(pending, AdDownloader.getInstance(activity).pendingApps);
    }
}
