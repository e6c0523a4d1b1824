/*
 * Checks the queued-upload service end to end against a local PosServer, which setUp starts and
 * tearDown stops around each test. The helpers run one pass of the service synchronously. They
 * also read the receipts folder that CheckoutTest uses and the day's log, which is named by
 * today's date. One test follows a cash sale from checkout through the upload to the sale-log
 * screen. The other queues one file of each kind by hand, then compares which files remain, what
 * the server received and which log lines were written, first with no server reachable and then
 * with it.
 */
package com.Welrolix.invoice_fuel.Utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.Activity.CheckoutTest;
import com.Welrolix.invoice_fuel.Activity.Sales_Activity;
import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import posserver.PosServer;

/** The background upload of what the sales, purchase and bill screens queue. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class POS_ServiceTest {
    /**
     * Holds the invoices, payments and bills JSON arrays of what this test's uploads delivered;
     * the assertions count and read them.
     */
    private PosServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // The flag is static, so it is reset here and each test starts from the same value
        // whatever an earlier test left in it.
        POS_Service.isServiceRunning = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void runPass(Intent intent) {
        // create() runs the service's onCreate, and onHandleIntent is then called on the test
        // thread, so the whole pass has finished before the next line and there is no worker
        // thread to wait for.
        Robolectric.buildIntentService(POS_Service.class, intent).create().get().onHandleIntent(intent);
    }

    static File receipt(String name) {
        return new File(CheckoutTest.receipts(), name);
    }

    static List<String> dayLog() throws Exception {
        // MMddyyyy gives eight digits, month first, for the current day, so a run that crosses
        // midnight between the pass and this read would look in the next day's file.
        return Files.readAllLines(receipt(new SimpleDateFormat("MMddyyyy").format(new Date()) + ".info").toPath());
    }

    @Test
    public void saleIsPostedLoggedAndShownInTheSaleLog() throws Exception {
        Sales_Activity sales = CheckoutTest.cart(R.id.crd_invoice_pay);
        CheckoutTest.payCash(sales, "10.00");
        // The reference is the queued invoice's file name without its extension, so a file
        // X.invoice gives X, which the log line and the sale-log row must both show.
        String ref = CheckoutTest.files(".invoice")[0].getName().replace(".invoice", "");

        // The checkout started the service; its intent is taken from the shadow and replayed as
        // one pass.
        runPass(shadowOf(sales.getApplication()).getNextStartedService());

        assertEquals(1, server.invoices.length());
        JSONObject posted = server.invoices.getJSONObject(0);
        assertEquals("Acme Haulage", posted.getString("custName"));
        assertEquals("CASH", posted.getJSONArray("payment").getJSONObject(0).getString("type"));
        // A posted sale leaves no .invoice file behind, so a second pass would not send it again.
        assertEquals(0, CheckoutTest.files(".invoice").length);
        assertEquals(1, dayLog().size());
        // The line itself is the failure message, so a mismatch shows what was written; 10.00
        // tendered against an amount of 3.58.
        assertTrue(dayLog().get(0), dayLog().get(0).endsWith(",Success,type:CASH,refno:" + ref + ",cashTendered:10.00,amount:3.58"));

        shadowOf(sales).getNextStartedActivity(); // the cash drawer, started over the receipt
        Activity receipt = AppHost.next(sales);
        receipt.findViewById(R.id.bt_home).performClick();
        Activity home = AppHost.next(receipt);
        home.findViewById(R.id.layout_sale_log).performClick();
        Activity log = AppHost.next(home);
        ListView days = log.findViewById(R.id.listlogFiles);
        // waitFor polls the condition, and assertTrue fails the test if the one day never appears.
        assertTrue(AppHost.waitFor(() -> days.getChildCount() == 1));
        // Tapping the only day fills listlog with that day's entries.
        shadowOf(days).performItemClick(0);
        ListView sale = log.findViewById(R.id.listlog);
        assertTrue(AppHost.waitFor(() -> sale.getVisibility() == View.VISIBLE && sale.getChildCount() == 1));
        // The row repeats the type, reference and amount of the log line checked above.
        assertEquals("CASH", ((TextView) sale.getChildAt(0).findViewById(R.id.type)).getText().toString());
        assertEquals(ref, ((TextView) sale.getChildAt(0).findViewById(R.id.refno)).getText().toString());
        assertEquals("3.58", ((TextView) sale.getChildAt(0).findViewById(R.id.amount)).getText().toString());
    }

    /**
     * Writes into the same folder the checkout uses, so the service picks the file up like a real
     * one; the extension chooses the kind of upload.
     */
    static void queue(String name, String json) throws Exception {
        Files.write(receipt(name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds one order line of 2 × 1.72 = 3.44, paid 3.45 in cash with 5.00 tendered. The command
     * and stock id vary so the server can be made to accept or refuse the invoice.
     */
    static String invoice(String command, String stockid) {
        return "{\"command\":\"" + command + "\",\"api\":\"a1b2c3d4e5f60718\",\"username\":\"driver1\",\"debtorno\":\"C002\",\"custName\":\"Acme Haulage\","
                + "\"orderlines\":[{\"stockid\":\"" + stockid + "\",\"description\":\"x\",\"price\":1.72,\"Qty\":2}],"
                + "\"payment\":[{\"type\":\"CASH\",\"refno\":\"R\",\"amount\":\"3.45\",\"cashTendered\":\"5.00\"}]}";
    }

    static String[] queued() {
        // Summary.summary is left out of the comparison; the names are sorted because File.list
        // gives no fixed order.
        String[] names = CheckoutTest.receipts().list((dir, name) -> !name.equals("Summary.summary"));
        Arrays.sort(names);
        return names;
    }

    @Test
    public void eachKindOfFileOnSuccessRefusalOrNoReply() throws Exception {
        AppHost.startApp();
        queue("T1A.invoice", invoice("makeinvoicewithpayment", "P002"));
        queue("T1B.invoice", invoice("makeinvoicewithpayment", "NOSUCH"));
        queue("T1C.invoice", invoice("makeinvoicewithserial", "P002"));
        queue("T1D.invoice", invoice("makeinvoicewithserial", "NOSUCH"));
        queue("T1E.propay", "{\"command\":\"cashproductpayment\",\"api\":\"a1b2c3d4e5f60718\",\"username\":\"driver1\",\"param\":[{\"supplier\":\"S001\",\"orderlines\":[{\"Qty\":5,\"stockid\":\"P003\",\"description\":\"x\",\"price\":9}]}]}");
        queue("T1F.paybill", "{\"command\":\"makepayment\",\"api\":\"a1b2c3d4e5f60718\",\"username\":\"driver1\",\"param\":[{\"orderlines\":[{\"GLCode\":\"6100\",\"GLAmount_A\":\"40\",\"Tag\":\"\"}]}]}");
        queue("T1G.paybill", "{\"command\":\"makepayment\",\"api\":\"a1b2c3d4e5f60718\",\"username\":\"driver1\",\"param\":[{\"orderlines\":[]}]}");
        String[] all = queued();

        // no reply: everything waits for the next pass
        Constant.api_v2 = "http://127.0.0.1:1/restfulservices";
        // Nothing listens on port 1, so every upload gets no reply; the folder must be unchanged,
        // with no renames, deletions or log file.
        runPass(new Intent());
        assertArrayEquals(all, queued());

        Constant.api_v2 = server.url();
        runPass(new Intent());
        // Accepted invoices T1A and T1C are deleted and the refused ones become .fail. The product
        // payment becomes .prp and the bill with a line becomes .pbl. The bill with no lines stays
        // queued as .paybill, and the day log is added.
        String[] left = {"T1B.fail", "T1D.fail", "T1E.prp", "T1F.pbl", "T1G.paybill", new SimpleDateFormat("MMddyyyy").format(new Date()) + ".info"};
        Arrays.sort(left);
        assertArrayEquals(left, queued());
        assertEquals(2, server.invoices.length());
        assertEquals(1, server.payments.length());
        assertEquals(1, server.bills.length());
        List<String> log = dayLog();
        // Four lines, one per invoice; the product payment and the bills write none.
        assertEquals(4, log.size());
        // The withpayment command logs type Paid when refused, and the serial command logs Unpaid.
        // Only the accepted paid invoice carries payment fields. contains on the whole list leaves
        // the order unchecked.
        for (String line : Arrays.asList("Success,type:CASH,refno:R,cashTendered:5.00,amount:3.45", "Failed,type:Paid,refno:T1B,", "Success,type:Unpaid,refno:T1C,", "Failed,type:Unpaid,refno:T1D,")) {
            assertTrue(line + " in " + log, log.toString().contains(line));
        }
    }
}
