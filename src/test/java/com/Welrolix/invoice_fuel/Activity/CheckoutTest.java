/*
 * Robolectric tests of checkout from the sales screen. Each test starts a POS server, builds a
 * cart of two products and a customer, checks out, and then reads the files written under
 * SalesPro_DATA/RECEIPT along with the intents the sales screen starts. The files are one .invoice
 * JSON per sale and Summary.summary, which holds per-day totals. The tests cover invoice-only,
 * cash and terminal card checkouts, a failed card payment, summary ordering, and the receipt
 * screen's print, mail and home buttons. Several helpers are public static, so other test classes
 * can call them.
 */
package com.Welrolix.invoice_fuel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.POS_Service;
import com.printer.sdk.PrinterInstance;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import posserver.PosServer;

/** Checkout from the sales screen and the receipt. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp", shadows = ShadowPrintingWebView.class)
public class CheckoutTest {
    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    private PosServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        // Clears the static printer, so a printer connected in one test (as
        // cashShowsTheChangeAndRefusesTooLittle does) does not carry over into the next.
        PrinterInstance.mPrinter = null;
        server.stop();
    }

    public static File receipts() {
        // The checkout writes invoices and the summary into this folder, and the helpers below
        // read from it.
        return new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA/RECEIPT");
    }

    public static File[] files(String ending) {
        // Keeps only the names ending in the given text. listFiles returns null when the folder
        // does not exist.
        return receipts().listFiles((dir, name) -> name.endsWith(ending));
    }

    /** The one .invoice file the checkout wrote. */
    public static JSONObject invoice() throws Exception {
        // Fails unless exactly one invoice file exists, so it also checks that checkout wrote no
        // second file.
        assertEquals(1, files(".invoice").length);
        return new JSONObject(new String(Files.readAllBytes(files(".invoice")[0].toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Reads the array of day entries; index 0 is the newest day, as summaryPutsANewDayFirst
     * checks.
     */
    static JSONArray summary() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(receipts(), "Summary.summary").toPath()), StandardCharsets.UTF_8)).getJSONArray("summary");
    }

    static String today() {
        // Uses the same yyyyMMdd form as the summary's date field, so the strings can be compared
        // directly.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * Copies the array element by element, with getString converting each value to a string.
     */
    public static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** The sales screen of the card with Unleaded 95 and Diesel 50ppm (3.58) for Acme Haulage. */
    public static Sales_Activity cart(int card) {
        // The card id chooses the checkout mode, as the tests below show: crd_create_invoice
        // checks out unpaid at once, and crd_invoice_pay opens a payment dialog.
        Sales_Activity sales = SalesTest.open(card).get();
        SalesTest.add(sales, "Unleaded 95");
        SalesTest.add(sales, "Diesel 50ppm");
        SalesTest.customer(sales, 1);
        return sales;
    }

    /** Checks out by cash with the amount tendered. */
    public static void payCash(Sales_Activity sales, String tendered) {
        // With a paying card, checkout opens the payment dialog; the amount is typed into its cash
        // field before the cash button is pressed.
        sales.findViewById(R.id.main_activity_btn_checkout).performClick();
        // Takes the dialog shown most recently, so this must run right after the checkout click.
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.sales_et_cash_tendered)).setText(tendered);
        pay.findViewById(R.id.sales_bt_cash).performClick();
    }

    @Test
    public void invoiceOnlyWritesAnUnpaidInvoiceAndOpensTheReceipt() throws Exception {
        // In invoice-only mode there is no payment dialog. The sale is written as an unpaid
        // invoice and the screen finishes into the receipt.
        Sales_Activity sales = cart(R.id.crd_create_invoice);

        sales.findViewById(R.id.main_activity_btn_checkout).performClick();

        JSONObject invoice = invoice();
        assertEquals("makeinvoicewithserial", invoice.getString("command"));
        assertEquals("a1b2c3d4e5f60718", invoice.getString("api"));
        assertEquals("driver1", invoice.getString("username"));
        assertEquals("C002", invoice.getString("debtorno"));
        assertEquals("Acme Haulage", invoice.getString("custName"));
        // The name is T1 followed by 14 digits; this name without its ending is also the reference
        // the receipt files use.
        assertTrue(files(".invoice")[0].getName().matches("T1\\d{14}\\.invoice"));
        // Unleaded 95, added to the cart first, sits at index 1 of orderlines.
        JSONObject line = invoice.getJSONArray("orderlines").getJSONObject(1);
        assertEquals("P001", line.getString("stockid"));
        assertEquals("Unleaded 95", line.getString("description"));
        assertEquals(1.85, line.getDouble("price"), 0);
        assertEquals(1, line.getDouble("Qty"), 0);
        // The payment entry carries the cart total of 3.58 even though nothing was paid.
        assertEquals("3.58", invoice.getJSONArray("payment").getJSONObject(0).getString("amount"));

        JSONObject day = summary().getJSONObject(0);
        assertEquals(today(), day.getString("date"));
        // An unpaid invoice counts only in the unpaid columns, and the four paid counts stay at
        // zero.
        assertEquals(1, day.getInt("unpaid_count"));
        assertEquals(3.58, day.getDouble("Unpaid_amount"), 0);
        assertEquals(0, day.getInt("cash_count") + day.getInt("card_count") + day.getInt("gift_count") + day.getInt("cheque_count"));

        // Checkout also starts POS_Service with an interval extra of 3.
        Intent service = shadowOf(sales.getApplication()).getNextStartedService();
        assertEquals(POS_Service.class.getName(), service.getComponent().getClassName());
        assertEquals(3, service.getIntExtra(POS_Service.TAG_INTERVAL, 0));
        assertTrue(sales.isFinishing());
        // After checkout the saved cart file sales.order no longer exists.
        assertFalse(new File(sales.getFilesDir(), "sales.order").exists());
        Intent receipt = shadowOf(sales).getNextStartedActivity();
        assertEquals(RecepitView.class.getName(), receipt.getComponent().getClassName());
        assertTrue(receipt.getStringExtra("recepit").contains("Unleaded 95"));
        assertEquals("fleet@acme-haulage.example", receipt.getStringExtra("custemail"));
        assertEquals("Acme Haulage", receipt.getStringExtra("custname"));
        assertEquals("driver1", receipt.getStringExtra("username"));
        // No other activity is started, because invoice-only checkout opens no cash drawer.
        assertNull("no cash drawer", shadowOf(sales).getNextStartedActivity());
    }

    @Test
    public void theButtonShowsTheTotalTheInvoiceCharges() throws Exception {
        Sales_Activity sales = SalesTest.open(R.id.crd_create_invoice).get();
        SalesTest.customer(sales, 1);
        // 25 x 1.2018: a trace under 30.045
        SalesTest.search("Water");
        SalesTest.product(sales, "Bottled Water 500ml").performClick();
        EditText qty = ShadowDialog.getLatestDialog().findViewById(R.id.et_fuel_qty);
        qty.requestFocus();
        qty.setText("25.00");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_process_fuel).performClick();
        AppHost.idle(Duration.ZERO);
        assertEquals("30.04", SalesTest.total(sales));
        sales.findViewById(R.id.main_activity_btn_checkout).performClick();
        // The invoice amount is read from the file the checkout just wrote, so it must match the
        // screen exactly.
        assertEquals("30.04", invoice().getJSONArray("payment").getJSONObject(0).getString("amount"));
    }

    @Test
    public void cashShowsTheChangeAndRefusesTooLittle() throws Exception {
        // Connects a network printer so that a cash sale has a device to send the drawer bytes to.
        // received is then emptied, so only this test's bytes are checked.
        PrintingTest.connectNetworkPrinter(Robolectric.buildActivity(Printer_Setting_Activity.class).setup().get());
        PrinterInstance.received.clear();
        Sales_Activity sales = cart(R.id.crd_invoice_pay);

        // 3.00 is less than 3.58, so the error shows in the dialog and no invoice file is written.
        payCash(sales, "3.00");
        assertEquals("Amount Tendered is less than Total !", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sales_tv_checkout_error)).getText().toString());
        assertEquals(0, files(".invoice").length);

        // 10.00 - 3.58 = 6.42, which is shown as a toast. cashTendered keeps the typed 10.00,
        // while amount holds the total.
        payCash(sales, "10.00");
        assertEquals("Change : 6.42", ShadowToast.getTextOfLatestToast());
        JSONObject invoice = invoice();
        assertEquals("makeinvoicewithpayment", invoice.getString("command"));
        JSONObject payment = invoice.getJSONArray("payment").getJSONObject(0);
        assertEquals("CASH", payment.getString("type"));
        assertEquals("10.00", payment.getString("cashTendered"));
        assertEquals("3.58", payment.getString("amount"));
        assertEquals(1, summary().getJSONObject(0).getInt("cash_count"));
        assertEquals(3.58, summary().getJSONObject(0).getDouble("Cash_amount"), 0);

        // the drawer, started last, over the receipt
        assertTrue(((MainActivity) AppHost.next(sales)).isFinishing());
        // The 500 ms wait lets the drawer command reach the printer, which then records one
        // sendBytesData call with these five bytes.
        AppHost.idle(Duration.ofMillis(500));
        assertEquals(Arrays.asList("sendBytesData([16, 20, 0, 5, 5])"), PrinterInstance.received);
        // The receipt screen is started as well after a cash sale.
        assertEquals(RecepitView.class.getName(), shadowOf(sales).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardIsPaidOnTheTerminal() throws Exception {
        Sales_Activity sales = cart(R.id.crd_invoice_pay);
        sales.findViewById(R.id.main_activity_btn_checkout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sales_bt_card).performClick();

        ShadowActivity.IntentForResult started = shadowOf(sales).getNextStartedActivityForResult();
        assertEquals(Payment_Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Sale_evm_print", started.intent.getStringExtra("action"));
        assertEquals("358", started.intent.getStringExtra("Amount"));
        Payment_Activity terminal = Robolectric.buildActivity(Payment_Activity.class, started.intent).setup().get();
        // Waits until the terminal screen finishes by itself.
        assertTrue(AppHost.waitFor(terminal::isFinishing));
        Intent result = shadowOf(terminal).getResultIntent();
        shadowOf(sales).receiveResult(started.intent, shadowOf(terminal).getResultCode(), result);

        JSONObject payment = invoice().getJSONArray("payment").getJSONObject(0);
        assertEquals("CARD", payment.getString("type"));
        // The invoice stores the card number masked, keeping only the last four digits.
        assertEquals("************1111", payment.getString("maskedCardNum"));
        // The invoice's refno is the Ref_Num that the terminal returned.
        assertEquals(result.getStringExtra("Ref_Num"), payment.getString("refno"));
        assertEquals("3.58", payment.getString("amount"));
        assertEquals(1, summary().getJSONObject(0).getInt("card_count"));
        assertEquals(RecepitView.class.getName(), shadowOf(sales).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardNotPaidWritesNothing() throws Exception {
        Sales_Activity sales = cart(R.id.crd_invoice_pay);
        sales.findViewById(R.id.main_activity_btn_checkout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sales_bt_card).performClick();
        ShadowActivity.IntentForResult started = shadowOf(sales).getNextStartedActivityForResult();
        Payment_Activity terminal = Robolectric.buildActivity(Payment_Activity.class, started.intent).setup().get();

        // a key on the terminal screen gives up the payment
        terminal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(sales).receiveResult(started.intent, shadowOf(terminal).getResultCode(), shadowOf(terminal).getResultIntent());

        assertEquals("Card Payment not completed", SalesTest.alert());
        assertEquals(0, files(".invoice").length);
        // Summary.summary is not created at all.
        assertFalse(new File(receipts(), "Summary.summary").exists());
        assertFalse(sales.isFinishing());
        assertEquals("3.58", SalesTest.total(sales));
    }

    @Test
    public void summaryPutsANewDayFirst() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String before = new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime());
        Sales_Activity sales = cart(R.id.crd_invoice_pay);
        // Writes a summary holding a single earlier day with 4 cash sales totalling 20.5.
        Files.write(new File(receipts(), "Summary.summary").toPath(), ("{\"summary\":[{\"date\":\"" + before + "\",\"Counter\":4,\"Cash_amount\":20.5,\"cash_count\":4,"
                + "\"Card_amount\":0,\"card_count\":0,\"Gift_amount\":0,\"gift_count\":0,\"Unpaid_amount\":0,\"unpaid_count\":0,\"cheque_amount\":0,\"cheque_count\":0}]}").getBytes());

        // 5.00 covers the 3.58 total, so the sale goes through.
        payCash(sales, "5.00");

        JSONArray days = summary();
        assertEquals(2, days.length());
        assertEquals(today(), days.getJSONObject(0).getString("date"));
        // Counter restarts at 1 for the new day instead of continuing from yesterday's 4.
        assertEquals(1, days.getJSONObject(0).getInt("Counter"));
        assertEquals(3.58, days.getJSONObject(0).getDouble("Cash_amount"), 0);
        for (String key : new String[]{"Card_amount", "card_count", "Gift_amount", "gift_count", "Unpaid_amount", "unpaid_count", "cheque_amount", "cheque_count"}) {
            assertEquals(key, 0, days.getJSONObject(0).getDouble(key), 0);
        }
        assertEquals(before, days.getJSONObject(1).getString("date"));
        assertEquals(20.5, days.getJSONObject(1).getDouble("Cash_amount"), 0);
    }

    @Test
    public void receiptPrintsMailsAPdfAndGoesHome() throws Exception {
        Sales_Activity sales = cart(R.id.crd_create_invoice);
        sales.findViewById(R.id.main_activity_btn_checkout).performClick();
        // The invoice file name without its ending is the reference that names the receipt's HTML
        // and PDF.
        String ref = files(".invoice")[0].getName().replace(".invoice", "");
        RecepitView receipt = AppHost.next(sales);
        File html = new File(receipt.getFilesDir(), ref + ".html");

        assertTrue(html.exists());
        assertEquals("file:///" + html, shadowOf((WebView) receipt.findViewById(R.id.web_recepit)).getLastLoadedUrl());

        receipt.findViewById(R.id.bt_print).performClick();
        Intent print = shadowOf(receipt).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("Sale_print", print.getStringExtra("action"));
        assertEquals(receipt.getIntent().getStringExtra("recepit"), print.getStringExtra("Receipt_data"));

        // an e-mail app on the device
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        // Registers one app for message/rfc822 sends, so the mail button has a target to choose.
        shadowOf(receipt.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
        receipt.findViewById(R.id.bt_mail).performClick();
        Intent chooser = shadowOf(receipt).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The recipient is the customer email that was passed to the receipt screen as custemail.
        assertEquals(Arrays.asList("fleet@acme-haulage.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        File pdf = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The PDF is saved under DCIM/CBINOVICES.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CBINOVICES"), pdf.getParentFile());
        // ISO-8859-1 maps each byte to one char, so the binary PDF reads without loss for the
        // startsWith and contains checks.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        assertTrue(text.contains("Invoice: " + ref));

        receipt.findViewById(R.id.bt_home).performClick();
        Intent home = shadowOf(receipt).getNextStartedActivity();
        assertEquals(home_activity.class.getName(), home.getComponent().getClassName());
        // Home passes the api key, the user name and both email addresses on to home_activity.
        assertEquals("a1b2c3d4e5f60718", home.getStringExtra("api"));
        assertEquals("driver1", home.getStringExtra("username"));
        assertEquals("driver1@northgate-fuel.example", home.getStringExtra("useremail"));
        assertEquals("accounts@northgate-fuel.example", home.getStringExtra("companyemail"));
        // Going home deletes the receipt's HTML file.
        assertFalse(html.exists());

        // made again once its file is gone, as turning the device does (onDestroy deletes it)
        RecepitView again = Robolectric.buildActivity(RecepitView.class, receipt.getIntent()).setup().get();
        // Printing still works because it sends the recepit extra, not the deleted file.
        again.findViewById(R.id.bt_print).performClick();
        assertEquals("Sale_print", shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("action"));
    }
}
