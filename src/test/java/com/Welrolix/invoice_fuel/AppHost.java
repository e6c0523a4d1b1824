package com.Welrolix.invoice_fuel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.Welrolix.invoice_fuel.Activity.MainActivity;
import com.Welrolix.invoice_fuel.Activity.Splash_Activity;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import posserver.PosServer;

/** The host's part, shared by the start command and the tests: server, start, next screen. */
public final class AppHost {

    /** The splash of the last start, for the start command's picture of it. */
    public static Activity splash;

    private AppHost() {
    }

    /** Starts the POS server replacement on a free loopback port and points the app at it. */
    public static PosServer startServer() throws IOException {
        PosServer server = PosServer.start(0, new File("stubs/posserver/seed.json"));
        Constant.api_v2 = server.url();
        Constant.login_url = server.url();
        Constant.diagnostics_url = server.url();
        MainActivity.uRL = server.url();
        return server;
    }

    /** Launches the launcher activity, taps Allow on its permission prompt and runs the splash. */
    public static Activity startApp() {
        splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        idle(Duration.ofSeconds(4));
        return next(splash);
    }

    /**
     * From the start: logs in as the seed's driver1, lets the first sync run, sets PIN 4321 from
     * the sync's Continue and returns the home screen it opens.
     */
    public static Activity home() {
        Activity login = startApp();
        networkUp();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("driver1");
        ((EditText) login.findViewById(R.id.et_password)).setText("driver1pass");
        login.findViewById(R.id.bt_login).performClick();
        final Activity[] sync = new Activity[1];
        waitFor(() -> (sync[0] = next(login)) != null);
        final Button proceed = sync[0].findViewById(R.id.tryagin);
        waitFor(() -> proceed.getText().toString().equals("Continue"));
        proceed.performClick();
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnok.performClick();
        Activity pin = next(sync[0]);
        ((EditText) pin.findViewById(R.id.password)).setText("4321");
        pin.findViewById(R.id.go).performClick();
        return next(pin);
    }

    /** The system's connectivity broadcast, as sent when the network comes up. */
    public static void networkUp() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, manager.getActiveNetworkInfo())
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        idle(Duration.ZERO);
    }

    /** Creates and resumes the activity that {@code from} started last; null when none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            // a permission prompt or a chooser: not one of the app's screens
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time of the app's clock. */
    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Lets background work and the main looper run until the condition holds (10 s at most). */
    public static boolean waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(20);
            }
            return condition.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
