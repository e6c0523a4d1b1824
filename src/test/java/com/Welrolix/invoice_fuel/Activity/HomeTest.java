/*
 * Exercises the home screen and its drawer against a local PosServer started for each test. It
 * covers card and drawer navigation with the extras each screen receives, logout, the add-customer
 * form and customer sync, the sales summary and its print intent, the sale log, the network
 * receiver count across resumes, and when the location service starts. Most checks read what
 * Robolectric's shadows recorded: the latest dialog, the latest toast, and the queues of started
 * activities and services. Helpers that take from a queue consume one entry per call, so the order
 * of clicks and checks must match. Summary and day-log files are written into the receipt folder
 * before the screen that reads them is opened.
 */
package com.Welrolix.invoice_fuel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.Model.CustomerModel;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.LocationService;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import posserver.PosServer;

/** Home dashboard, add customer, sales summary, sale log and location tracking. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    /**
     * The api extra expected on every intent that home and its drawer start.
     */
    static final String API = "a1b2c3d4e5f60718";
    /**
     * Started fresh per test, so the customer list holds its initial three entries at the start of
     * each test.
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

    @Test
    public void drawerAndCardsOpenTheirScreens() throws Exception {
        // drawerShown is a static of the screen class, so it is reset before home is built; a
        // value left by another test could make the first click close the drawer instead of
        // opening it.
        drawerClosed(home_activity.class);
        Activity home = AppHost.home();
        View drawer = home.findViewById(R.id.sliding_1);
        home.findViewById(R.id.show_nevigation_drawer).performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        home.findViewById(R.id.show_nevigation_drawer).performClick();
        assertEquals(View.GONE, drawer.getVisibility());

        // The dashboard item restarts home in a new, cleared task; the flags are compared exactly,
        // so any added flag fails the check.
        Intent dash = opens(home, R.id.layout_dashbord, home_activity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, dash.getFlags());
        assertExtras(dash, "api", API, "username", "driver1", "useremail", "driver1@northgate-fuel.example",
                "companyemail", "accounts@northgate-fuel.example");
        drawerItems(home, API, "driver1");

        // With no expense settings saved, this card starts nothing and shows the alert; its OK
        // button opens the settings with key "productpayment".
        opens(home, R.id.crd_pro_payment, null);
        assertEquals("Default Expense settings not found,Click OK to continue to expense settings", alertText());
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnok.performClick();
        assertExtras(next(home, ExpensensSettingsActivity.class), "username", "driver1", "api", API, "key", "productpayment");
        // Committing a currency straight into the preferences is enough for the card to open
        // ProductPayment on the next click.
        home.getSharedPreferences("expSettings", Context.MODE_PRIVATE).edit().putString("Currency", "USD").commit();
        assertExtras(opens(home, R.id.crd_pro_payment, ProductPayment.class), "username", "driver1", "api", API,
                "useremail", "driver1@northgate-fuel.example");
        assertExtras(opens(home, R.id.crd_paybill, PayBills.class), "username", "driver1", "api", API,
                "companyemail", "accounts@northgate-fuel.example");
        assertExtras(opens(home, R.id.crd_orderTracker, OrderTracking.class), "api", API, "username", "driver1");
        assertExtras(opens(home, R.id.crd_create_invoice, Sales_Activity.class), "action", "INVOICE_ONLY", "api", API,
                "username", "driver1", "comman", "listitemsbylimit", "companyemail", "accounts@northgate-fuel.example");

        // Back asks before closing; the negative button only dismisses the dialog, and home stays
        // open.
        home.onBackPressed();
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close Application ?", shadowOf(close).getTitle().toString());
        close.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(Duration.ZERO);
        assertFalse(close.isShowing());
        assertFalse(home.isFinishing());

        // The invoice-and-pay card is the one case here where home finishes itself after starting
        // the next screen.
        assertExtras(opens(home, R.id.crd_invoice_pay, Sales_Activity.class), "action", "INVOICE_AND_PAY", "api", API,
                "username", "driver1", "useremail", "driver1@northgate-fuel.example");
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutFromHomeLeadsToLoginAndNotToThePin() {
        Activity home = AppHost.home();
        home.findViewById(R.id.layout_logout).performClick();
        assertEquals("Do you want to Logout..!", alertText());
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnok.performClick();
        assertTrue(home.isFinishing());
        // Logout stores the string "false", not a boolean, under Isuserlogged.
        assertEquals("false", PrefUtils.getString(home, "Isuserlogged"));

        Activity splash = AppHost.next(home);
        assertTrue(splash instanceof Splash_Activity);
        // Four seconds of idle covers the splash delay, after which login is started; login then
        // starts nothing further, so the PIN screen is never reached.
        AppHost.idle(Duration.ofSeconds(4));
        Activity login = AppHost.next(splash);
        assertTrue(login instanceof Login_Activity);
        assertNull(AppHost.next(login));
    }

    @Test
    public void addCustomerIsSentStoredAndInserted() throws Exception {
        Activity home = AppHost.home();
        home.findViewById(R.id.crd_add_custmor).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        Spinner country = form.findViewById(R.id.et_CountryName);
        // The country spinner has six entries starting with Australia; index 5 is sent as "United
        // States".
        assertEquals(6, country.getCount());
        assertEquals("Australia", country.getItemAtPosition(0));
        ((EditText) form.findViewById(R.id.et_custname)).setText("Dave Lane");
        ((EditText) form.findViewById(R.id.et_cust_phone)).setText("5550199");
        ((EditText) form.findViewById(R.id.et_CityName)).setText("Springfield");
        country.setSelection(5);
        form.findViewById(R.id.bt_addcust_save).performClick();

        // Saving runs in the background, so the test polls for the result alert. alertText gives
        // "" while another dialog is on top, so the poll keeps waiting instead of failing.
        AppHost.waitFor(() -> alertText().startsWith("Customer"));
        assertEquals("Customer Dave Lane added", alertText());
        assertFalse(form.isShowing());
        // The server holds three customers before this one, so the new one is at index 3 and gets
        // code C004; the empty email is sent as "na".
        JSONObject sent = server.data.getJSONArray("customers").getJSONObject(3);
        assertEquals("C004", sent.getString("customerCode"));
        assertEquals("Dave Lane", sent.getString("customerName"));
        assertEquals("na", sent.getString("customerEmail"));
        assertEquals("5550199", sent.getString("customerPhone"));
        assertEquals("Springfield", sent.getString("customerCity"));
        assertEquals("United States", sent.getString("customerCountry"));
        assertEquals("driver1", sent.getString("user"));
        List<CustomerModel> rows = new DBHelper(home).show_Customr_db("Cust_code = 'C004'");
        assertEquals(1, rows.size());
        assertEquals("Dave Lane", rows.get(0).getCustomerName());
        assertEquals("5550199", rows.get(0).getCustomerPhone());
        assertEquals("na", rows.get(0).getCustomerEmail());

        // a name in another script reaches the server whole
        home.findViewById(R.id.crd_add_custmor).performClick();
        form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_custname)).setText("Ελένη Παππά");
        ((EditText) form.findViewById(R.id.et_cust_phone)).setText("5550133");
        form.findViewById(R.id.bt_addcust_save).performClick();
        // For the second customer the test waits for the server's count to reach five, since that
        // is what it checks; the Greek name must arrive unchanged.
        AppHost.waitFor(() -> server.data.getJSONArray("customers").length() == 5);
        assertEquals("Ελένη Παππά", server.data.getJSONArray("customers").getJSONObject(4).getString("customerName"));
    }

    @Test
    public void customerSyncStoresTheCustomersOnTheServer() throws Exception {
        Activity home = AppHost.home();
        // The fourth customer exists only on the server, so finding four local rows proves that
        // sync fetched it.
        server.data.getJSONArray("customers").put(new JSONObject().put("customerCode", "C009").put("customerName", "Lee Park")
                .put("customerEmail", "lee@mail.example").put("customerPhone", "5550188"));
        home.findViewById(R.id.show_nevigation_drawer).performClick();
        home.findViewById(R.id.layout_custmer_sync).performClick();
        // Clicking a drawer item closes the drawer before the confirmation shows.
        assertEquals(View.GONE, home.findViewById(R.id.sliding_1).getVisibility());
        assertEquals("Do you want to sync custmer", alertText());
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnyes.performClick();
        settle();
        DBHelper db = new DBHelper(home);
        assertEquals(4, db.show_Customr_db("").size());
        assertEquals("Lee Park", db.show_Customr_db("Cust_code = 'C009'").get(0).getCustomerName());
    }

    @Test
    public void addCustomerNeedsNameAndEmailOrPhoneAndANetwork() throws Exception {
        Activity home = AppHost.home();
        home.findViewById(R.id.crd_add_custmor).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_custemail)).setText("kim@mail.example");
        // The name is checked first, even though an email is filled in; next, a name with neither
        // email nor phone gets the second message.
        form.findViewById(R.id.bt_addcust_save).performClick();
        assertEquals("Please Enter Customer Name", alertText());
        ((EditText) form.findViewById(R.id.et_custname)).setText("Kim Ng");
        ((EditText) form.findViewById(R.id.et_custemail)).setText("");
        form.findViewById(R.id.bt_addcust_save).performClick();
        assertEquals("Please Enter Customer either Email id or Phone number", alertText());
        // settle lets any background task finish before checking that nothing reached the server
        // (still three customers) and that the form is still open.
        settle();
        assertEquals(3, server.data.getJSONArray("customers").length());
        assertTrue(form.isShowing());

        // Both network flags are cleared by hand; the card then only shows a toast, and assertSame
        // proves it opened no new dialog.
        Constant.network_status = false;
        Constant.network_status_first = false;
        Dialog last = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.crd_add_custmor).performClick();
        assertEquals("Add Customer need active internet connection. Please check your Internet Connection and then try !",
                ShadowToast.getTextOfLatestToast());
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void summaryShowsTodaysFiguresAndPrintsThem() throws Exception {
        Activity home = AppHost.home();
        // Today's entry is written first and yesterday's after it. The dialog shows only today's
        // figures: 25.50 cash plus 40.00 unpaid gives 65.50 over two sales.
        writeSummary("{\"date\":\"" + day(0) + "\",\"Counter\":2,\"Cash_amount\":25.5,\"cash_count\":1,\"Card_amount\":0,"
                + "\"card_count\":0,\"Gift_amount\":0,\"gift_count\":0,\"Unpaid_amount\":40,\"unpaid_count\":1,"
                + "\"cheque_amount\":0,\"cheque_count\":0}", yesterday());
        home.findViewById(R.id.layout_sale_summary).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        assertTrue(summary.isShowing());
        assertEquals("1", text(summary, R.id.tv_cash_count));
        assertEquals("25.50", text(summary, R.id.tv_cash_amt));
        assertEquals("1", text(summary, R.id.tv_unpaid_count));
        assertEquals("40.00", text(summary, R.id.tv_unpaid_amount));
        assertEquals("0.00", text(summary, R.id.tv_card_amount));
        assertEquals("2", text(summary, R.id.tv_total_count));
        assertEquals("65.50", text(summary, R.id.tv_total_amount));

        summary.findViewById(R.id.dialog_summary_print).performClick();
        // Print starts MainActivity for a result and passes the receipt text as an extra. Its rows
        // are fixed-width columns, so the spacing is part of what is checked.
        Intent print = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("summary_print", print.getStringExtra("action"));
        String receipt = print.getStringExtra("summary_data");
        assertTrue(receipt, receipt.contains("Northgate Fuel Stop"));
        assertTrue(receipt, receipt.contains("\nCash Sales                 1       25.50\n"));
        assertTrue(receipt, receipt.contains("\nInvoice only               1       40.00\n"));
        assertTrue(receipt, receipt.contains("\nTotal Sales                2       65.50\n"));
    }

    @Test
    public void summaryIgnoresOtherDays() throws Exception {
        Activity home = AppHost.home();
        // With only yesterday's entry in the file, every field shows zero.
        writeSummary(yesterday());
        home.findViewById(R.id.layout_sale_summary).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("0", text(summary, R.id.tv_cash_count));
        assertEquals("0.00", text(summary, R.id.tv_cash_amt));
        assertEquals("0.00", text(summary, R.id.tv_total_amount));
    }

    @Test
    public void saleLogListsDaysNewestFirstAndADaysEntries() throws Exception {
        Activity home = AppHost.home();
        // The newer day has both the later date in its name and the later modification time, so
        // the newest-first order holds whichever of the two the screen sorts by.
        writeLog("12302024.info", 1000,
                "Posted At:Dec-30-2024 17:05:44,Success,type:CARD,refno:T120241230170544,maskedCardNum:XXXX1111,amount:19.99");
        writeLog("01022025.info", 2000,
                "Posted At:Jan-02-2025 09:15:00,Success,type:CASH,refno:T120250102091500,cashTendered:50.00,amount:42.50",
                "Posted At:Jan-02-2025 11:40:10,Failed,type:Unpaid,refno:T120250102114010,cashTendered:0.00,amount:12.00");
        home.findViewById(R.id.layout_sale_log).performClick();
        Activity log = AppHost.next(home);
        ListView days = log.findViewById(R.id.listlogFiles);
        ListView entries = log.findViewById(R.id.listlog);
        AppHost.waitFor(() -> days.getAdapter() != null);
        assertEquals(2, days.getAdapter().getCount());
        assertEquals("Jan 02 2025", days.getAdapter().getItem(0));
        assertEquals("Dec 30 2024", days.getAdapter().getItem(1));

        // Picking a day hides the day list and shows the entries list with its header.
        clickRow(days, 0);
        AppHost.waitFor(() -> entries.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, days.getVisibility());
        assertEquals(View.VISIBLE, log.findViewById(R.id.listlogheader).getVisibility());
        assertEquals(2, entries.getAdapter().getCount());
        View first = entries.getAdapter().getView(0, null, entries);
        assertEquals("Jan-02-2025 09:15:00", text(first, R.id.postDate));
        assertEquals("Success", text(first, R.id.Status));
        assertEquals("CASH", text(first, R.id.type));
        assertEquals("T120250102091500", text(first, R.id.refno));
        assertEquals("50.00", text(first, R.id.Tendered));
        // Tendered is shown as written ("50.00"), while this amount comes out as "42.5" rather
        // than with two decimals.
        assertEquals("42.5", text(first, R.id.amount));
        assertEquals("Failed", text(entries.getAdapter().getView(1, null, entries), R.id.Status));

        // The first close only returns from the entries to the day list; the second close finishes
        // the screen.
        log.findViewById(R.id.close).performClick();
        assertEquals(View.VISIBLE, days.getVisibility());
        assertEquals(View.GONE, entries.getVisibility());
        assertFalse(log.isFinishing());
        log.findViewById(R.id.close).performClick();
        assertTrue(log.isFinishing());
    }

    @Test
    public void saleLogSkipsNamesAndLinesItCannotRead() throws Exception {
        Activity home = AppHost.home();
        // notes.info is not counted, so only two days are listed; the newest listed day has a line
        // without cashTendered or amount.
        writeLog("notes.info", 3000, "Posted At:Jan-03-2025 10:00:00,Success,type:CASH,refno:A,cashTendered:1,amount:1");
        writeLog("01032025.info", 2000, "Posted At:Jan-03-2025 10:00:00,Success,type:CASH,refno:A");
        writeLog("01022025.info", 1000,
                "uploaded",
                "Posted At:2 Jan 2025,Success,type:CASH,refno:B,cashTendered:5.00,amount:5.00",
                "Posted At:Jan-02-2025 11:00:00,Success,type:CASH,refno:D,cashTendered:5.00,amount:n/a",
                "Posted At:Jan-02-2025 12:00:00,Success,type:CASH,refno:C,cashTendered:20.00,amount:18.456");
        home.findViewById(R.id.layout_sale_log).performClick();
        Activity log = AppHost.next(home);
        ListView days = log.findViewById(R.id.listlogFiles);
        ListView entries = log.findViewById(R.id.listlog);
        AppHost.waitFor(() -> days.getAdapter() != null);
        assertEquals(2, days.getAdapter().getCount());
        assertEquals("Jan 03 2025", days.getAdapter().getItem(0));

        // That day yields no readable entries, so after settle the screen is still on the day
        // list.
        clickRow(days, 0);
        settle();
        assertEquals(View.VISIBLE, days.getVisibility());
        assertEquals(View.GONE, entries.getVisibility());

        // Of the four lines only the last is shown: the bare "uploaded" line, the one with a
        // differently formatted date, and the one with amount "n/a" are skipped, and 18.456 is
        // shown rounded as "18.46".
        clickRow(days, 1);
        AppHost.waitFor(() -> entries.getVisibility() == View.VISIBLE);
        assertEquals(1, entries.getAdapter().getCount());
        View only = entries.getAdapter().getView(0, null, entries);
        assertEquals("C", text(only, R.id.refno));
        assertEquals("18.46", text(only, R.id.amount));
    }

    @Test
    public void homeKeepsOneNetworkReceiverWhenResumedAgain() {
        Activity home = AppHost.home();
        // The "NETCHECK" receivers are counted once after home's first resume and again after two
        // pause-and-resume rounds; equal counts show that resuming does not pile up receivers.
        int receivers = networkReceivers();
        pauseAndResume(home);
        pauseAndResume(home);
        assertEquals(receivers, networkReceivers());
    }

    @Test
    public void locationServiceStartsWithTheUserAfterTheSettingsCheck() {
        home_activity home = (home_activity) AppHost.home();
        // After a second of idle, home is still open and has not started LocationService; the
        // service only starts once the settings answer arrives.
        AppHost.idle(Duration.ofSeconds(1));
        assertFalse(home.isFinishing());
        assertNull(startedLocationService());

        // the answer of the system's location-settings dialog (request 1205)
        home.onActivityResult(1205, Activity.RESULT_OK, null);
        // A RESULT_OK answer starts the service with the api and username extras.
        Intent start = startedLocationService();
        assertExtras(start, "api", API, "username", "driver1");
        // The service is run through create, one start command and destroy, to check that it runs
        // with those extras.
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1).destroy();

        // Listing LocationService as running in the shadow ActivityManager makes the cancelled
        // answer first stop the running service and then start it again with the same extras.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(home, LocationService.class);
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        home.onActivityResult(1205, Activity.RESULT_CANCELED, null);
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertExtras(startedLocationService(), "api", API, "username", "driver1");
    }

    // ---- helpers shared with OrderTrackingTest ----

    /** Checks the drawer items that home and the order screen share. */
    static void drawerItems(Activity screen, String api, String user) {
        // Each item is clicked and the next started activity is checked against the expected
        // class; data sync asks first, and its yes button is what starts Sync_Activity.
        opens(screen, R.id.layout_Emv_Settings, Setting_Activity.class);
        opens(screen, R.id.layout_printer_Settings, Printer_Setting_Activity.class);
        opens(screen, R.id.layout_data_sync, null);
        assertEquals("Do you want to refresh data", alertText());
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnyes.performClick();
        assertExtras(next(screen, Sync_Activity.class), "api", api, "comman", "listitemsbylimit", "username", user);
        opens(screen, R.id.layout_sale_log, Logview_activity.class);
        assertExtras(opens(screen, R.id.layout_expenseSetting, ExpensensSettingsActivity.class), "api", api, "username", user);
        opens(screen, R.id.layout_changepin, PinSettingsActivity.class);
        assertExtras(opens(screen, R.id.layout_diagnostics, Diagnostics.class), "api", api, "comman", "listitemsbylimit",
                "username", user);
    }

    /** Leaves the screen and comes back to it, as switching to another app and back does. */
    static void pauseAndResume(Activity screen) {
        // Only onPause and onResume are called, not onStop and onStart, so only the resume path is
        // exercised.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
    }

    /** How many receivers the app's network broadcast reaches. */
    static int networkReceivers() {
        // Counts the receivers registered in the application that match an intent with the action
        // "NETCHECK".
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("NETCHECK")).size();
    }

    /** The drawer's state is a static of the screen class: another test may have left it open. */
    static void drawerClosed(Class<? extends Activity> screen) throws Exception {
        // Reflection reaches the private static int; the null target in setInt works because the
        // field is static. A screen class without drawerShown fails with NoSuchFieldException.
        Field drawerShown = screen.getDeclaredField("drawerShown");
        drawerShown.setAccessible(true);
        drawerShown.setInt(null, 0);
    }

    /** Clicks the view and returns the intent of the screen it starts (null when it starts none). */
    static Intent opens(Activity screen, int id, Class<?> target) {
        // With a null target only the click happens, and the started-activity queue is left for
        // the caller to read, as the alert-first cards need.
        screen.findViewById(id).performClick();
        return target == null ? null : next(screen, target);
    }

    static Intent next(Activity screen, Class<?> target) {
        // Each call takes one intent off the started-activity queue. If nothing was started, the
        // null intent fails at getComponent.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void assertExtras(Intent intent, String... keyValues) {
        // The arguments alternate key and value, and the key also serves as the failure message.
        // An odd count throws ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            assertEquals(keyValues[i], keyValues[i + 1], intent.getStringExtra(keyValues[i]));
        }
    }

    /** The message of the latest Simple_alert ("" while another dialog is the latest). */
    static String alertText() {
        // The text_dialog view exists only in a Simple_alert; for any other latest dialog the
        // lookup gives null and this returns "".
        View message = ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog);
        return message == null ? "" : text(message);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id));
    }

    static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    /**
     * The view is cast to TextView, so an id that names any other kind of view throws
     * ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static File receipts() {
        // The receipt folder on external storage, where the summary file and the day logs are read
        // from.
        return new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA/RECEIPT");
    }

    /** Summary.summary as the checkout writes it: one line, today's entry first. */
    static void writeSummary(String... days) throws IOException {
        // Replaces Summary.summary with one JSON object whose "summary" array holds the given
        // entries joined by commas; with no arguments the array is empty.
        try (FileWriter out = new FileWriter(new File(receipts(), "Summary.summary"))) {
            out.write("{\"summary\":[" + String.join(",", days) + "]}");
        }
    }

    static String day(int offset) {
        // Shifts the current time by whole days of 86400000 ms and formats it as yyyyMMdd in the
        // default time zone, so day(0) is today and day(-1) is yesterday. The long literal keeps
        // offset times the day length from overflowing int.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static String yesterday() {
        // Yesterday's entry holds a 9.50 cash sale, which must not appear in today's figures.
        return "{\"date\":\"" + day(-1) + "\",\"Counter\":1,\"Cash_amount\":9.5,\"cash_count\":1,\"Card_amount\":0,"
                + "\"card_count\":0,\"Gift_amount\":0,\"gift_count\":0,\"Unpaid_amount\":0,\"unpaid_count\":0,"
                + "\"cheque_amount\":0,\"cheque_count\":0}";
    }

    /** A day log as POS_Service writes it, modified at the given time. */
    private static void writeLog(String name, long modified, String... lines) throws IOException {
        // Each line ends with "\n". The modification time is a fixed base plus the given offset,
        // so the files' relative order does not depend on the clock.
        File file = new File(receipts(), name);
        try (FileWriter out = new FileWriter(file)) {
            for (String line : lines) {
                out.write(line + "\n");
            }
        }
        file.setLastModified(1700000000000L + modified);
    }

    /** Waits until the background tasks started so far have run and their results are shown. */
    static void settle() {
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so the latch is counted
        // down only after the tasks queued before it. The idle then runs the main-looper work
        // those tasks posted to show their results.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        AppHost.waitFor(() -> done.getCount() == 0);
        AppHost.idle(Duration.ZERO);
    }

    private static void clickRow(ListView list, int position) {
        // The row view is built through the adapter, and the position is passed as both the
        // position and the id, which fires the list's item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Intent startedLocationService() {
        // Drains the started-service queue until a LocationService intent turns up; other services
        // are taken off and dropped, and null means none was started.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(LocationService.class.getName())) {
                return intent;
            }
        }
        return null;
    }
}
