/*
 * Drives the diagnostics screen against a local PosServer that is started before each test and
 * stopped after it. The tests check which receipt-folder files are zipped and uploaded, and what
 * message the screen shows for each outcome. The static helpers write receipt files, open the
 * diagnostics screen from home, press upload and wait for the final result text, and unpack the
 * zip the server received. The order in each test matters: files are written first, then the
 * screen is opened and upload pressed, and only then is server.uploads inspected.
 */
package com.Welrolix.invoice_fuel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.NewWorkcheck;
import com.Welrolix.invoice_fuel.Utility.POS_Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import posserver.PosServer;

@RunWith(AppTestRunner.class)
public class DiagnosticsTest {

    /**
     * Each test gets a new server, so its uploads list starts empty; the get(0) lookups below rely
     * on that.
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
     * Writes the text as UTF-8 into the folder that ProductPaymentTest.receipt() returns,
     * replacing any file of the same name.
     */
    static void write(String name, String text) throws Exception {
        Files.write(new File(ProductPaymentTest.receipt(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The zip's entries: name to text. */
    static Map<String, String> entries(byte[] zip) throws Exception {
        // The TreeMap keeps entry names sorted, so keySet().toString() has a fixed order; a
        // repeated name keeps only the last entry's text.
        Map<String, String> out = new TreeMap<>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // transferTo copies only the current entry, because the zip stream reports end of data
            // at each entry's boundary until getNextEntry moves on.
            in.transferTo(bytes);
            out.put(e.getName(), bytes.toString("UTF-8"));
        }
        return out;
    }

    static Activity diagnostics(Activity home) {
        home.findViewById(R.id.layout_diagnostics).performClick();
        return AppHost.next(home);
    }

    /**
     * The result view is looked up before the click, then polled until its text no longer begins
     * with "Uploading", so the returned message is the final outcome and not the progress text.
     */
    static String upload(Activity diagnostics) {
        TextView result = diagnostics.findViewById(R.id.tv_diag_result);
        diagnostics.findViewById(R.id.bt_diag_upload).performClick();
        AppHost.waitFor(() -> !result.getText().toString().startsWith("Uploading"));
        return result.getText().toString();
    }

    @Test
    public void diagnosticsZipTheRefusedInvoiceAndTheDayLogAndUploadThem() throws Exception {
        Activity home = AppHost.home();
        // a sale the server refuses: the upload service renames it .fail and logs it in the day's .info
        String invoice = "{\"command\":\"makeinvoicewithpayment\",\"api\":\"a148faa8d76b100a\",\"username\":\"driver1\",\"debtorno\":\"C001\","
                + "\"orderlines\":[{\"stockid\":\"P999\",\"price\":5,\"Qty\":1}],\"payment\":[{\"type\":\"CASH\",\"amount\":\"5.00\"}]}";
        write("T120260101120000.invoice", invoice);
        // Runs POS_Service directly for a single start command, so the refused invoice is handled
        // without the app scheduling it.
        Robolectric.buildIntentService(POS_Service.class, new Intent(home, POS_Service.class)).create().startCommand(0, 1);
        // A single .info day log is the sign that the service has finished; its name is read from
        // disk rather than built from the clock.
        AppHost.waitFor(() -> ProductPaymentTest.files(".info").length == 1);
        String day = ProductPaymentTest.files(".info")[0].getName();

        assertEquals("File uploaded successfully", upload(diagnostics(home)));

        assertEquals(1, server.uploads.size());
        PosServer.Upload up = server.uploads.get(0);
        // Comparing the keySet string checks the order of the sent fields as well as their
        // presence.
        assertEquals("[username, apikey, manufacturer, model, version, versionRelease, uploadDate, forapp]", up.fields.keySet().toString());
        assertEquals("driver1", up.fields.get("username"));
        assertEquals("a148faa8d76b100a", up.fields.get("apikey"));
        assertEquals("CBINVOICE", up.fields.get("forapp"));
        Map<String, String> zip = entries(up.zip);
        // There are exactly two entries: the invoice renamed to .fail with its JSON unchanged, and
        // the day log holding the Failed line.
        assertEquals(2, zip.size());
        assertEquals(invoice, zip.get("T120260101120000.fail"));
        assertTrue(zip.get(day), zip.get(day).contains(",Failed,type:Paid,refno:T120260101120000,cashTendered:0.00,amount:5.00"));
    }

    @Test
    public void onlyTheDiagnosticFilesGoAndNothingOrOfflineIsSaid() throws Exception {
        Activity home = AppHost.home();
        Activity diagnostics = diagnostics(home);
        // An empty receipt folder gives this message and no upload, which is why the next upload's
        // zip is found at index 0.
        assertEquals("No diagnostic files to send.", upload(diagnostics));

        // Four files are written, but only the .info day log is expected in the zip; the .invoice,
        // .prp and .pbl files stay out.
        write("01022026.info", "Posted At:Jan-02-2026 10:00:00,Failed,type:Paid");
        write("T120260102100000.invoice", "{}");
        write("T120260102100500.prp", "{}");
        write("T120260102101000.pbl", "{}");
        assertEquals("File uploaded successfully", upload(diagnostics));
        assertEquals("[01022026.info]", entries(server.uploads.get(0).zip).keySet().toString());

        // the server stops answering: the upload says so, and the app's status check marks it offline
        server.stop();
        // Right after the stop, the app's network flag still says online, so the attempt is made
        // and reports that no reply came.
        assertEquals("No reply from the server.", upload(diagnostics));
        // The status check is run so that Constant.network_status_first turns false, and the wait
        // holds until it does; after that the screen answers with the offline message.
        new NewWorkcheck(home).execute();
        AppHost.waitFor(() -> !Constant.network_status_first);
        assertEquals("You are offline. Connect to the internet and try again.", upload(diagnostics));
    }
}
