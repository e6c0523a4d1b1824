/*
 * Runs the app start as a JUnit test under Robolectric, either from main or from a test runner.
 * The test starts the in-process POS server first, because AppHost.startServer points the app's
 * URLs at it before any screen loads. It then brings the app up to its login screen and sends the
 * network-up broadcast. It prints the server URL and one PNG path per screen. The finally block
 * stops the server whether or not a step threw.
 */
package com.Welrolix.invoice_fuel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import posserver.PosServer;

/**
 * Starts the app with Robolectric as its host: the POS server replacement in-process, the
 * launcher activity with its permissions allowed, the splash through to the Login screen.
 * Each screen shown is saved as a PNG under target/screenshots/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    public static void main(String[] args) {
        // Set before JUnit starts, so that Robolectric uses the plain android-all jars and
        // instruments them itself.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed; each failure's trace has already been
        // printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        PosServer server = AppHost.startServer();
        try {
            Activity login = AppHost.startApp();
            AppHost.networkUp();
            System.out.println("Server: " + server.url());
            // AppHost.splash is the splash activity that startApp built and kept, because startApp
            // itself returns the next screen.
            System.out.println("Screen: Splash_Activity -> " + screenshot(AppHost.splash));
            System.out.println("Screen: " + login.getClass().getSimpleName() + " -> " + screenshot(login));
        } finally {
            server.stop();
        }
    }

    static String screenshot(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of zero, so an unlaid-out view still gets
        // a 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The file is named after the activity's simple class name, so a second shot of the same
        // screen overwrites the first.
        File file = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
