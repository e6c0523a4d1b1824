/*
 * Robolectric tests cover the PIN lock shown when the app starts, logging out from it, the
 * password login, and PinSettingsActivity storing a new PIN. type taps the lock pad's keys, found
 * by their tags. pinSettingsFromSync builds the settings screen with the extras it gets after a
 * sync, and enterPin fills the field and taps go. LoginTest supplies logging in, the alert text
 * and the screen an activity started. The sync test stops and restarts the server mid-test and
 * stores each new one in the server field, so tearDown stops the one still running.
 */
package com.Welrolix.invoice_fuel.Activity;

import static com.Welrolix.invoice_fuel.Activity.LoginTest.alertText;
import static com.Welrolix.invoice_fuel.Activity.LoginTest.logIn;
import static com.Welrolix.invoice_fuel.Activity.LoginTest.nextScreen;
import static com.Welrolix.invoice_fuel.Activity.LoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

@RunWith(AppTestRunner.class)
public class PinTest {

    /**
     * Reassigned when a test restarts the server.
     */
    private PosServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each digit is the tag of one pad key; a character without a key gives null, and the click
     * throws.
     */
    private static void type(Activity pin, String digits) {
        View pad = pin.findViewById(R.id.blurlockview);
        for (char digit : digits.toCharArray()) {
            pad.findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    /** PinSettingsActivity as the sync's Continue opens it. */
    private static Activity pinSettingsFromSync() {
        // The PIN_CHANGE_REQUEST action and the account extras are what the settings screen later
        // passes on to home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinSettingsActivity.class)
                .putExtra("api", "a1b2c3d4e5f60718").putExtra("username", "driver1")
                .putExtra("useremail", "driver1@northgate-fuel.example")
                .putExtra("companyemail", "accounts@northgate-fuel.example")
                .putExtra("action", "PIN_CHANGE_REQUEST");
        return Robolectric.buildActivity(PinSettingsActivity.class, intent).setup().get();
    }

    /**
     * Sets the PIN field and taps go; each call replaces the field's text rather than adding to
     * it.
     */
    private static void enterPin(Activity settings, String pin) {
        ((EditText) settings.findViewById(R.id.password)).setText(pin);
        settings.findViewById(R.id.go).performClick();
    }

    @Test
    public void pinScreenUnlocksHomeAndLogsOut() {
        // Once home has been reached, the next start shows the PIN screen.
        AppHost.home();
        Activity pin = AppHost.next(AppHost.startApp());
        assertTrue(String.valueOf(pin), pin instanceof pin_login);

        type(pin, "1111");
        // A wrong PIN shows the incorrect-password toast and starts nothing.
        assertEquals(pin.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(pin));

        // The right PIN opens home with the api and user extras and the listitemsbylimit command.
        type(pin, "4321");
        Intent home = nextScreen(pin);
        assertEquals(home_activity.class.getName(), home.getComponent().getClassName());
        assertEquals("a1b2c3d4e5f60718", home.getStringExtra("api"));
        assertEquals("driver1", home.getStringExtra("username"));
        assertEquals("listitemsbylimit", home.getStringExtra("comman"));

        // the next start's lock: tap the picture to show the pad, Logout, Yes
        pin = AppHost.next(AppHost.startApp());
        pin.findViewById(R.id.image_1).performClick();
        assertEquals(View.VISIBLE, pin.findViewById(R.id.blurlockview).getVisibility());
        // The pad key tagged left asks whether to log out.
        pin.findViewById(R.id.blurlockview).findViewWithTag("left").performClick();
        assertEquals("Do you want to Logout..!", alertText());
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnyes.performClick();
        // Yes goes back to the splash screen and finishes the lock.
        assertEquals(Splash_Activity.class.getName(), nextScreen(pin).getComponent().getClassName());
        assertTrue(pin.isFinishing());

        // the next start asks for the password, and a synced device goes straight home
        Activity login = AppHost.startApp();
        assertNull(nextScreen(login));
        logIn(login, "driver1", "driver1pass");
        home = started(login);
        assertEquals(home_activity.class.getName(), home.getComponent().getClassName());
        assertEquals("a1b2c3d4e5f60718", home.getStringExtra("api"));
        assertEquals("driver1", home.getStringExtra("username"));
        assertEquals("driver1@northgate-fuel.example", home.getStringExtra("useremail"));
        // the login set no PIN anyone knows: the start after it asks for the password
        assertNull(nextScreen(AppHost.startApp()));
    }

    @Test
    public void brokenSyncReopensAfterThePasswordOrOnceSetThePin() throws Exception {
        Activity login = AppHost.startApp();
        AppHost.networkUp();
        logIn(login, "driver1", "driver1pass");
        Intent first = started(login);
        // With the server stopped, the first sync fails and shows the error alert.
        server.stop();
        Robolectric.buildActivity(Sync_Activity.class, first).setup();
        assertEquals("Something Went Wrong,try again later", alertText());

        // no PIN is set yet, so the next start asks for the password, not a PIN
        server = AppHost.startServer();
        assertNull(nextScreen(AppHost.startApp()));

        // PIN 4321 set, then a refresh from home breaks: the PIN opens the sync
        Activity home = AppHost.home();
        server.stop();
        // Data sync asks for confirmation; Yes opens the sync, which fails with the server down.
        home.findViewById(R.id.layout_data_sync).performClick();
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnyes.performClick();
        AppHost.next(home);
        assertEquals("Something Went Wrong,try again later", alertText());
        server = AppHost.startServer();
        // After the broken refresh, the right PIN opens the sync again instead of home.
        Activity pin = AppHost.next(AppHost.startApp());
        type(pin, "4321");
        Intent sync = nextScreen(pin);
        assertEquals(Sync_Activity.class.getName(), sync.getComponent().getClassName());
        assertEquals("a1b2c3d4e5f60718", sync.getStringExtra("api"));
        assertEquals("driver1", sync.getStringExtra("username"));
        assertEquals("listitemsbylimit", sync.getStringExtra("comman"));
    }

    @Test
    public void pinSettingsStoresThePinAndOpensHome() {
        Activity settings = pinSettingsFromSync();
        enterPin(settings, "4321");

        // A good PIN is saved, the user is marked logged in, and home gets all four account
        // extras.
        assertEquals("PIN saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("4321", PrefUtils.getString(settings, "pinpassword"));
        assertEquals("true", PrefUtils.getString(settings, "Isuserlogged"));
        Intent home = nextScreen(settings);
        assertEquals(home_activity.class.getName(), home.getComponent().getClassName());
        assertEquals("a1b2c3d4e5f60718", home.getStringExtra("api"));
        assertEquals("driver1", home.getStringExtra("username"));
        assertEquals("driver1@northgate-fuel.example", home.getStringExtra("useremail"));
        assertEquals("accounts@northgate-fuel.example", home.getStringExtra("companyemail"));
    }

    @Test
    public void pinSettingsRefusesEmptyLongAnd1234() {
        Activity settings = pinSettingsFromSync();
        enterPin(settings, "");
        // Empty, five digits and 1234 each get their own toast.
        assertEquals(settings.getString(R.string.password_is_empty), ShadowToast.getTextOfLatestToast());
        enterPin(settings, "12345");
        assertEquals(settings.getString(R.string.password_too_long), ShadowToast.getTextOfLatestToast());
        enterPin(settings, "1234");
        assertEquals("Please enter PIN other than 1234", ShadowToast.getTextOfLatestToast());

        // An empty pinpassword means none of the three was stored, and the screen neither moves on
        // nor finishes.
        assertEquals("", PrefUtils.getString(settings, "pinpassword"));
        assertNull(nextScreen(settings));
        assertFalse(settings.isFinishing());
    }
}
