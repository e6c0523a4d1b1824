package com.Welrolix.invoice_fuel.Activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import posserver.PosServer;

@RunWith(AppTestRunner.class)
public class StartTest {

    private PosServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startMakesTheFoldersAndReachesLogin() {
        Activity login = AppHost.startApp();

        assertTrue(login instanceof Login_Activity);
        assertNotNull(login.findViewById(R.id.et_user_name));
        assertNotNull(login.findViewById(R.id.et_password));
        assertNotNull(login.findViewById(R.id.bt_login));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA/RECEIPT").isDirectory());
    }

    @Test
    public void homeAfterLoginAndSync() {
        Activity home = AppHost.home();
        assertTrue(String.valueOf(home), home instanceof home_activity);
    }
}
