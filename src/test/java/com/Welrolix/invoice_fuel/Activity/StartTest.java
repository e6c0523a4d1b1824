/*
 * Starts the app against a local POS server and checks the first screens. It checks that the
 * storage folders are made, that the splash logo frames finish, that POS_Service is scheduled and
 * that the login screen appears. It also checks that the network status flags and the offline icon
 * follow the server being up or down. Each test gets a fresh server, and a test that stops the
 * server itself also clears the field.
 */
package com.Welrolix.invoice_fuel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.POS_Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import posserver.PosServer;

@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Null once a test has stopped the server itself, so tearDown does not stop it again.
     */
    private PosServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startMakesTheFoldersAndReachesLogin() {
        // startApp runs through the splash screen and returns the activity that follows it.
        Activity login = AppHost.startApp();

        assertTrue(login instanceof Login_Activity);
        assertNotNull(login.findViewById(R.id.et_user_name));
        assertNotNull(login.findViewById(R.id.et_password));
        assertNotNull(login.findViewById(R.id.bt_login));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA/RECEIPT").isDirectory());

        // the logo frames ran to the name logo, and POS_Service is scheduled
        assertEquals("Loading environment...", ((TextView) AppHost.splash.findViewById(R.id.tv_Connecting)).getText().toString());
        // The splash activity is read from AppHost after the start, when its last logo frame
        // should be showing.
        ImageView logo = AppHost.splash.findViewById(R.id.imageView);
        assertEquals(R.drawable.welrolix_name_log, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // The alarm's PendingIntent shows which component the app scheduled, checked here by class
        // name.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(login.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(POS_Service.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startChecksTheServerOnceSynced() {
        // Reaches the home screen first, so both starts below begin from the state that login and
        // sync leave.
        AppHost.home();
        // Both flags are cleared so the wait below can only pass once the app's own check sets
        // network_status again.
        Constant.network_status = false;
        Constant.network_status_first = false;
        Activity login = AppHost.startApp();
        View online = login.findViewById(R.id.img_offline);
        // waitFor polls the condition, so the view is looked up once and read on each poll.
        assertTrue("online after the check", AppHost.waitFor(() -> Constant.network_status && online.getVisibility() == View.GONE));

        // the server stops: the next start's status checks find it gone
        server.stop();
        // Cleared so tearDown does not stop the server a second time.
        server = null;
        Activity offline = AppHost.startApp();
        View icon = offline.findViewById(R.id.img_offline);
        // Both flags must drop and the icon must show before the login click. Otherwise the click
        // could run against a stale online status.
        assertTrue("offline once the server is gone", AppHost.waitFor(() -> !Constant.network_status && !Constant.network_status_first
                && icon.getVisibility() == View.VISIBLE));
        offline.findViewById(R.id.bt_login).performClick();
        assertEquals(" Its look like you are offline, Please check your Internet Connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeAfterLoginAndSync() {
        Activity home = AppHost.home();
        // The activity's string is the failure message, so a failing run names the screen that was
        // reached.
        assertTrue(String.valueOf(home), home instanceof home_activity);
    }
}
