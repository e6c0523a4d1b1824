/*
 * Registers a PackageAddedReceiver for package-added broadcasts and checks that only the
 * installation of a pending app changes its status and sends its install URLs, once, even when the
 * same package arrives twice.
 */
package com.iflytek.voiceads.install;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.Welrolix.invoice_fuel.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(AppTestRunner.class)
public class PackageAddedReceiverTest {

    @Test
    public void anInstalledPendingAppIsMarkedAndReportedOnce() {
        // reports is static, so it is cleared before counting.
        AdDownloader.reports.clear();
        Application app = RuntimeEnvironment.getApplication();
        // getInstance keeps one downloader for the whole run, so the pending apps are set here
        // rather than assumed empty.
        AdDownloader downloader = AdDownloader.getInstance(app);
        AdDownloader.PendingApp game = new AdDownloader.PendingApp("com.example.game", 1, Collections.singletonList("http://t.example/inst?c=ck42"));
        AdDownloader.PendingApp chat = new AdDownloader.PendingApp("com.example.chat", 1, Collections.singletonList("http://t.example/chat"));
        downloader.setPendingApps(new ArrayList<>(Arrays.asList(game, chat)));
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Without the package scheme the filter would not match intents whose data is a package:
        // URI.
        filter.addDataScheme("package");
        app.registerReceiver(new PackageAddedReceiver(downloader), filter, Context.RECEIVER_EXPORTED);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.other.app")));
        // Broadcasts are delivered on the main looper; idling it runs all three before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // The game goes from 1 to 2 and the chat stays 1. A single install report with the game's
        // URLs shows that the second broadcast for the game, and the one for an unknown package,
        // report nothing.
        assertEquals(2, game.status);
        assertEquals(1, chat.status);
        assertEquals(Collections.singletonList("install [http://t.example/inst?c=ck42]"), AdDownloader.reports);
    }
}
