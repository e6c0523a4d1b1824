/*
 * Robolectric tests of the login screen against a local PosServer started before each test and
 * stopped after it. Each test starts with both Constant network flags false, so the app begins
 * offline until AppHost.networkUp is called. The static helpers fill in and submit the form, read
 * the next screen the login started and read the latest alert text. OrderTrackingTest reuses the
 * same alert and screen-reading approach.
 */
package com.Welrolix.invoice_fuel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import posserver.PosServer;

@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * Set to null by a test that stops it early, so tearDown does not stop it twice.
     */
    private PosServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        Constant.network_status = false;
        Constant.network_status_first = false;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Puts both fields in before the click, because the login button reads them when it is
     * pressed.
     */
    static void logIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    /** The next of the app's screens started (permission prompts skipped); null when none. */
    static Intent nextScreen(Activity from) {
        // Each call takes an intent off the activity's queue of started intents, so the loop
        // consumes the prompts it skips and a later call sees only later screens.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** The next screen {@code from} starts, once its background work has started it. */
    static Intent started(Activity from) {
        // A one-element array, because the lambda may only capture effectively final locals; the
        // assignment inside the predicate keeps the intent that ended the wait.
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = nextScreen(from)) != null);
        return next[0];
    }

    /** The text of the Simple_alert shown last, once one is shown. */
    static String alertText() {
        // The check also requires isShowing, so an alert that was created but already dismissed
        // does not end the wait too early.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof Simple_alert
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(R.id.text_dialog)).getText().toString();
    }

    @Test
    public void loginOpensSyncWithTheAccount() {
        Activity login = AppHost.startApp();
        AppHost.networkUp();
        logIn(login, "driver1", "driver1pass");

        Intent next = started(login);
        assertEquals(Sync_Activity.class.getName(), next.getComponent().getClassName());
        // These extras must match the account the server holds for driver1; Sync_Activity receives
        // them from the login reply.
        assertEquals("a1b2c3d4e5f60718", next.getStringExtra("api"));
        assertEquals("driver1", next.getStringExtra("username"));
        assertEquals("driver1@northgate-fuel.example", next.getStringExtra("useremail"));
        assertEquals("accounts@northgate-fuel.example", next.getStringExtra("companyemail"));
        assertEquals("true", PrefUtils.getString(login, "Isuserlogged"));
        // The PIN is empty after a fresh login, so no PIN is set yet.
        assertEquals("", PrefUtils.getString(login, "pinpassword"));
        // The login screen finishes itself, so going back from Sync does not return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndClearsTheFields() {
        Activity login = AppHost.startApp();
        AppHost.networkUp();
        logIn(login, "driver1", "wrong");

        assertEquals("Invalid username or password", alertText());
        assertEquals("", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        assertNull(nextScreen(login));
        // A failed login leaves the flag unset (empty), not "false".
        assertEquals("", PrefUtils.getString(login, "Isuserlogged"));
    }

    @Test
    public void offlineShowsTheIconAndTheToastUntilTheNetworkComesUp() {
        Activity login = AppHost.startApp();
        View offline = login.findViewById(R.id.img_offline);
        assertEquals(View.VISIBLE, offline.getVisibility());

        logIn(login, "driver1", "driver1pass");
        // While offline the click only shows the toast and sends no request, so no screen starts.
        assertEquals(" Its look like you are offline, Please check your Internet Connection!",
                ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(login));

        AppHost.networkUp();
        assertEquals(View.GONE, offline.getVisibility());

        Context app = RuntimeEnvironment.getApplication();
        // Simulates losing the network: clears the active network and broadcasts the
        // no-connectivity change, then runs the pending main-looper work so the screen's receiver
        // can show the icon again.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        AppHost.idle(Duration.ZERO);
        assertEquals(View.VISIBLE, offline.getVisibility());
    }

    @Test
    public void failedLoginAlertTriesTheStatusCheckAgain() {
        Activity login = AppHost.startApp();
        AppHost.networkUp();
        // Stopping the server makes the login request fail, which produces the generic failure
        // alert.
        server.stop();
        server = null;
        logIn(login, "driver1", "driver1pass");

        assertEquals("Something Went Wrong,try again later OR You are offline..!", alertText());
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnok.performClick();

        // Pressing OK resets both network flags and opens the login screen again, which the next
        // assertion checks.
        assertTrue(AppHost.waitFor(() -> !Constant.network_status && !Constant.network_status_first));
        assertEquals(Login_Activity.class.getName(), nextScreen(login).getComponent().getClassName());
    }
}
