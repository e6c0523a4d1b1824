/*
 * Runs the sync screen against a local POS server whose JSON data the tests can edit before the
 * app fetches it. A driver login leads to the sync screen. Tests wait for its button to read
 * Continue and then check the synced database, the preferences and the screen opened next. Tests
 * that change server data must do so before the login, because the sync reads it when the screen
 * starts. The server field is nulled when a test stops the server itself.
 */
package com.Welrolix.invoice_fuel.Activity;

import static com.Welrolix.invoice_fuel.Activity.HomeTest.networkReceivers;
import static com.Welrolix.invoice_fuel.Activity.HomeTest.pauseAndResume;
import static com.Welrolix.invoice_fuel.Activity.LoginTest.alertText;
import static com.Welrolix.invoice_fuel.Activity.LoginTest.logIn;
import static com.Welrolix.invoice_fuel.Activity.LoginTest.nextScreen;
import static com.Welrolix.invoice_fuel.Activity.LoginTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Model.CategoryModel;
import com.Welrolix.invoice_fuel.Model.ExpenceseModel;
import com.Welrolix.invoice_fuel.Model.GLAccountModel;
import com.Welrolix.invoice_fuel.Model.MainActivityModel;
import com.Welrolix.invoice_fuel.Model.ProductPaymentModel;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import posserver.PosServer;

@RunWith(AppTestRunner.class)
public class SyncTest {

    /**
     * Null after a test stops the server, which makes tearDown skip it.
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

    /** From the start: logs in as driver1 and returns the sync screen the login opens. */
    private static Activity syncAfterLogin() {
        // The network is brought up after the start and before the login, so the login can
        // proceed.
        Activity login = AppHost.startApp();
        AppHost.networkUp();
        logIn(login, "driver1", "driver1pass");
        // A one-slot array lets the polling lambda store the screen it found, since a lambda
        // cannot assign a local.
        final Activity[] sync = new Activity[1];
        // Polls until the login has opened its next screen and keeps that screen.
        AppHost.waitFor(() -> (sync[0] = AppHost.next(login)) != null);
        return sync[0];
    }

    private static Button continueWhenDone(Activity sync) {
        Button button = sync.findViewById(R.id.tryagin);
        // The button's label changing to Continue marks the sync as finished. The assert fails the
        // test if it never changes.
        assertTrue(AppHost.waitFor(() -> button.getText().toString().equals("Continue")));
        return button;
    }

    private static <T> List<String> all(List<T> rows, Function<T, String> field) {
        // The list keeps row order, so comparing it with assertEquals checks the order too.
        return rows.stream().map(field).collect(Collectors.toList());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void syncFillsTheDatabaseAndAsksForAPin() throws Exception {
        // Set on the server before the sync, so the value reaching preferences below proves the
        // sync copied it.
        server.data.getJSONObject("paypal").put("access_token", "c2FuZGJveA==");
        Activity sync = syncAfterLogin();
        Button proceed = continueWhenDone(sync);

        assertEquals("All the Settings has been synced successfully.", alertText());
        assertEquals("Sales Data (Synced)", text(sync, R.id.tv_prod_sales));
        assertEquals("App Settings (Synced)", text(sync, R.id.tv_settings));
        assertEquals("Expense Data (Synced)", text(sync, R.id.tv_expenses));
        assertEquals("true", PrefUtils.getString(sync, "isSynced"));
        assertEquals("c2FuZGJveA==", PrefUtils.getString(sync, "paypalclientid"));

        DBHelper db = new DBHelper(sync);
        assertEquals("a1b2c3d4e5f60718", db.show_setting("name ='api'"));
        assertEquals("driver1", db.show_setting("name ='username'"));
        assertEquals(Arrays.asList("Bottled Water 500ml", "Car Battery 12V", "Dash Camera", "Diesel 50ppm",
                "Engine Oil 5W-30 1L", "Unleaded 95"), all(db.show_product_db("p_Category in 0"), MainActivityModel::getProductName));
        assertEquals(Arrays.asList("Popular", "Fuel", "Lubricants", "Shop", "Electronics"),
                all(db.show_Category_db(), CategoryModel::getCategoryName));
        assertEquals(3, db.show_Customr_db("").size());
        assertEquals(6, db.GetCountries().length);
        assertTrue(db.show_username_db("cashier"));
        assertEquals(Arrays.asList("S001", "S002", "S003"), all(db.ShowSupplier(), ProductPaymentModel::getSupplierCode));
        assertEquals(Arrays.asList("FC1", "ST1"), all(db.ShowLocation(), ProductPaymentModel::GetLocatCode));
        assertEquals(Arrays.asList("6100", "6200", "1010", "2300"), all(db.ShowExpencesSettings(), GLAccountModel::getAccCode));
        assertEquals(Arrays.asList("National Sales Tax", "Exempt"), all(db.GetTaxAuthurity(), ExpenceseModel::GetTaxAuthDesc));
        assertEquals(Arrays.asList("Northern", "Southern"), all(db.GetTaxProvinces(), ExpenceseModel::GetTaxprovinceName));
        assertEquals(Arrays.asList("USD", "EUR", "GBP"), all(db.GetCurrecny(), ExpenceseModel::GetCurrenceCode));
        assertEquals(6, db.GetExpenxesProCount());

        // Pausing and resuming twice must leave the receiver count as it was, so any receivers
        // registered on resume must also be unregistered.
        int receivers = networkReceivers();
        pauseAndResume(sync);
        pauseAndResume(sync);
        assertEquals(receivers, networkReceivers());

        proceed.performClick();
        assertEquals("Please set 4 digit PIN for quick login!", alertText());
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnok.performClick();
        // nextScreen gives the intent the sync screen started, which carries the login details on
        // to PIN setup.
        Intent pin = nextScreen(sync);
        assertEquals(PinSettingsActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("PIN_CHANGE_REQUEST", pin.getStringExtra("action"));
        assertEquals("a1b2c3d4e5f60718", pin.getStringExtra("api"));
        assertEquals("driver1", pin.getStringExtra("username"));
        assertEquals("driver1@northgate-fuel.example", pin.getStringExtra("useremail"));
        assertEquals("accounts@northgate-fuel.example", pin.getStringExtra("companyemail"));
    }

    @Test
    public void fewCustomersFetchTheCustomersAndCountries() throws Exception {
        JSONArray customers = server.data.getJSONArray("customers");
        // Index 2 is removed before index 1 so the second removal still hits the original second
        // entry, leaving only the first customer.
        customers.remove(2);
        customers.remove(1);

        Activity sync = syncAfterLogin();
        continueWhenDone(sync);

        // Even with one customer left, all six countries arrive, in alphabetical order.
        assertArrayEquals(new String[]{"Australia", "Canada", "New Zealand", "South Africa", "United Kingdom", "United States"},
                new DBHelper(sync).GetCountries());
        assertEquals("Sales Data (Synced)", text(sync, R.id.tv_prod_sales));
    }

    @Test
    public void refreshFromHomeWithAPinSetGoesStraightHome() {
        Activity home = AppHost.home();
        home.findViewById(R.id.layout_data_sync).performClick();
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnyes.performClick();
        Activity sync = AppHost.next(home);
        Button proceed = continueWhenDone(sync);

        DBHelper db = new DBHelper(sync);
        // The counts match a first sync's six, so a repeat sync leaves the same row counts.
        assertEquals(6, db.show_product_db("p_Category in 0").size());
        assertEquals(6, db.GetExpenxesProCount());

        proceed.performClick();
        // With a PIN already set, Continue goes back to home and skips PIN setup, though the
        // action extra still reads PIN_CHANGE_REQUEST.
        Intent next = nextScreen(sync);
        assertEquals(home_activity.class.getName(), next.getComponent().getClassName());
        assertEquals("PIN_CHANGE_REQUEST", next.getStringExtra("action"));
        assertEquals("a1b2c3d4e5f60718", next.getStringExtra("api"));
        assertEquals("driver1", next.getStringExtra("username"));
    }

    @Test
    public void failedSyncTryAgainGoesBackToLogin() {
        Activity login = AppHost.startApp();
        AppHost.networkUp();
        logIn(login, "driver1", "driver1pass");
        // Takes the intent for the sync screen without building the screen, so the server can be
        // stopped before its requests run.
        Intent first = started(login);
        server.stop();
        server = null;
        // Built from the login's intent with the server down, so every request from the sync
        // fails.
        Activity sync = Robolectric.buildActivity(Sync_Activity.class, first).setup().get();

        assertEquals("Something Went Wrong,try again later", alertText());
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnok.performClick();
        Button again = sync.findViewById(R.id.tryagin);
        assertEquals("Try Again", again.getText().toString());
        again.performClick();

        // Try Again logs the user out. It returns to login and resets the logged-in, PIN and
        // synced preferences.
        assertEquals(Login_Activity.class.getName(), nextScreen(sync).getComponent().getClassName());
        assertEquals("false", PrefUtils.getString(sync, "Isuserlogged"));
        assertEquals("", PrefUtils.getString(sync, "pinpassword"));
        assertEquals("false", PrefUtils.getString(sync, "isSynced"));
    }
}
