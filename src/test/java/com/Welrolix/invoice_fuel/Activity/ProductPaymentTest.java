/*
 * Drives the product payment screen end to end under Robolectric against a local PosServer. The
 * screen is reached from home by opening the expense settings once and then the payment card.
 * Products are picked from the search drop-down into a cart, and the pay dialog writes a .propay
 * file into the receipt folder. The first test starts the recorded POS_Service intent by hand,
 * waits for the upload to leave a .prp file and checks the JSON the server received. The second
 * covers empty supplier and location tables, refused prices and costs, and a missing receipt
 * folder.
 */
package com.Welrolix.invoice_fuel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.POS_Service;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import posserver.PosServer;

@RunWith(AppTestRunner.class)
public class ProductPaymentTest {

    /**
     * Local server the screens sync and upload to; its data JSON is read and edited by the tests,
     * and its payments array collects what was uploaded.
     */
    private PosServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test so the screens opened below have a server to sync with.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        // Stopped after each test, pass or fail, since @After runs either way.
        server.stop();
    }

    /** From the start: home, the expense settings opened once (they store their first rows), then the card. */
    static Activity open(int card) {
        Activity home = AppHost.home();
        home.findViewById(R.id.layout_expenseSetting).performClick();
        AppHost.next(home);
        // A zero-length idle lets the work the settings screen queued run before home's payment
        // card is tapped.
        AppHost.idle(Duration.ZERO);
        home.findViewById(card).performClick();
        // The Activity handed back here is the payment screen that the tests drive.
        return AppHost.next(home);
    }

    /** Types into the product search once it is wired up and taps suggestion {@code row}; returns the price dialog. */
    static Dialog pick(Activity pp, String text, int row) {
        final AutoCompleteTextView search = pp.findViewById(R.id.autoCompleteTv_SelectPro);
        // the search is wired up once the screen's purchase product sync is over
        AppHost.waitFor(() -> {
            search.setText(text);
            return search.getAdapter() != null;
        });
        search.showDropDown();
        AppHost.idle(Duration.ZERO);
        // The drop-down comes from the latest list popup Robolectric tracked, and row indexes its
        // shown children, so row 0 is the first suggestion on view.
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The same row number is passed as both the position and the id of the click.
        list.performItemClick(list.getChildAt(row), row, row);
        return ShadowDialog.getLatestDialog();
    }

    static void addToCart(Dialog price, String qty, String amount) {
        ((EditText) price.findViewById(R.id.et_qty_change)).setText(qty);
        ((EditText) price.findViewById(R.id.et_price_change)).setText(amount);
        // Process adds the line, and the idle lets the cart list and its total refresh before
        // callers read them.
        price.findViewById(R.id.bt_process).performClick();
        AppHost.idle(Duration.ZERO);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static File receipt() {
        // The receipt folder under external storage, which the second test renames away to make
        // saving fail.
        return new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA/RECEIPT");
    }

    static File[] files(String suffix) {
        // listFiles gives null rather than an empty array when the folder does not exist.
        return receipt().listFiles((d, name) -> name.endsWith(suffix));
    }

    @Test
    public void productPaymentIsWrittenAndUploaded() throws Exception {
        Activity pp = open(R.id.crd_pro_payment);
        // Row 1 of the suggestions for "Ca" is the camera, as the name on its price dialog
        // confirms.
        Dialog price = pick(pp, "Ca", 1);
        assertEquals("Dash Camera", ((TextView) price.findViewById(R.id.tv_product_name)).getText().toString());
        addToCart(price, "2", "60.00");
        addToCart(pick(pp, "Oil", 0), "3", "10.00");
        ListView cart = pp.findViewById(R.id.main_activity_lst_menu);
        assertEquals(2, cart.getCount());
        // 2 × 60.00 + 3 × 10.00 = 150.00.
        assertEquals("150.00", text(pp, R.id.bt_Total));

        // edit the camera line's price (second row), then delete the oil line (first row)
        cart.getChildAt(1).findViewById(R.id.relativeLayout_product).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("2.00", ((EditText) edit.findViewById(R.id.et_qty_change)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_price_change)).setText("55.00");
        edit.findViewById(R.id.bt_process).performClick();
        AppHost.idle(Duration.ZERO);
        // The camera line is now 2 × 55.00 = 110.00, and the oil line adds 30.00, so the total is
        // 140.00.
        assertEquals("140.00", text(pp, R.id.bt_Total));
        cart.getChildAt(0).findViewById(R.id.lst_product_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        AppHost.idle(Duration.ZERO);
        assertEquals(1, cart.getCount());
        // Only the camera line is left, so the total is 110.00.
        assertEquals("110.00", text(pp, R.id.bt_Total));

        pp.findViewById(R.id.bt_process).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.et_tax)).setText("9.00");
        ((Spinner) pay.findViewById(R.id.spiner_supplier)).setSelection(1);
        ((Spinner) pay.findViewById(R.id.spiner_location)).setSelection(2);
        AppHost.idle(Duration.ZERO);
        pay.findViewById(R.id.bt_Pay).performClick();
        AppHost.idle(Duration.ZERO);

        // Pay writes one .propay file and empties the cart; the started service is only recorded
        // by Robolectric, so nothing has been uploaded yet.
        assertEquals(1, files(".propay").length);
        assertEquals(0, cart.getCount());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(POS_Service.class.getName(), started.getComponent().getClassName());
        // The recorded intent is run through an IntentService controller so that the upload
        // happens inside the test.
        Robolectric.buildIntentService(POS_Service.class, started).create().startCommand(0, 1);
        AppHost.waitFor(() -> files(".prp").length == 1);

        // After the upload, the .prp file has taken the place of the .propay file.
        assertEquals(0, files(".propay").length);
        assertEquals(1, server.payments.length());
        JSONObject sent = server.payments.getJSONObject(0);
        assertEquals("cashproductpayment", sent.getString("command"));
        assertEquals("driver1", sent.getString("username"));
        // The server saw one request with one order line: the camera, at the edited price, with
        // the tax, supplier and location chosen in the pay dialog.
        JSONObject param = sent.getJSONArray("param").getJSONObject(0);
        JSONObject line = param.getJSONArray("orderlines").getJSONObject(0);
        assertEquals(1, param.getJSONArray("orderlines").length());
        assertEquals("P006", line.getString("stockid"));
        assertEquals(2, line.getDouble("Qty"), 0);
        assertEquals(55, line.getDouble("price"), 0);
        assertEquals("S001", param.getString("supplier"));
        assertEquals("ST1", param.getString("location"));
        assertEquals("9.00", param.getString("totaltax"));
        assertEquals("CASH", param.getString("paymenttype"));
        assertEquals("USD", param.getString("currency"));
        // The server's stored quantity for the product at index 5 of its list is checked after the
        // purchase is uploaded.
        assertEquals(4, server.data.getJSONArray("products").getJSONObject(5).getInt("productQuantity"));
    }

    @Test
    public void payFetchesMissingListsAndRefusesBadInput() throws Exception {
        JSONArray suppliers = server.data.getJSONArray("supplierlist"), locations = server.data.getJSONArray("locationlist");
        // Empty lists are served while the screen opens, so its sync stores empty supplier and
        // location tables; the real ones are put back before Pay, so the dialog's fetch finds
        // them.
        server.data.put("supplierlist", new JSONArray()).put("locationlist", new JSONArray());
        Activity pp = open(R.id.crd_pro_payment);
        server.data.put("supplierlist", suppliers).put("locationlist", locations);
        ListView cart = pp.findViewById(R.id.main_activity_lst_menu);

        Dialog price = pick(pp, "Oil", 0);
        // A price of 0.00 is refused: the dialog shows its price error and nothing reaches the
        // cart, and the same dialog is then reused with a valid price.
        addToCart(price, "1", "0.00");
        assertEquals(View.VISIBLE, price.findViewById(R.id.tv_error_price).getVisibility());
        assertEquals(0, cart.getCount());
        addToCart(price, "2", "10.00");
        // 2 × 10.00 = 20.00.
        assertEquals("20.00", text(pp, R.id.bt_Total));

        // the supplier and location tables are empty: the dialog fetches and stores them
        pp.findViewById(R.id.bt_process).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        Spinner supplier = pay.findViewById(R.id.spiner_supplier), location = pay.findViewById(R.id.spiner_location);
        // The spinners are polled until they report 4 and 3 items, which shows the fetch has
        // finished.
        AppHost.waitFor(() -> supplier.getCount() == 4 && location.getCount() == 3);
        assertEquals("Coastal Petroleum Ltd", supplier.getItemAtPosition(1));
        assertEquals("Store", location.getItemAtPosition(2));

        location.setSelection(2);
        AppHost.idle(Duration.ZERO);
        pay.findViewById(R.id.bt_Pay).performClick();
        // With a location chosen but no supplier, Pay leaves the dialog open.
        assertTrue("no supplier: the dialog stays", pay.isShowing());

        supplier.setSelection(1);
        AppHost.idle(Duration.ZERO);
        ((EditText) pp.findViewById(R.id.et_cost)).setText("19.99");
        pay.findViewById(R.id.bt_Pay).performClick();
        // A cost of 19.99 is below the 20.00 total, so Pay shows this alert, writes no file and
        // leaves the line in the cart.
        assertEquals("Cost Should not be less than Total Price ",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog)).getText().toString());
        assertEquals(0, files(".propay").length);
        assertEquals(1, cart.getCount());

        // the receipt folder is gone: nothing is saved, and it is not shown as done
        receipt().renameTo(new File(receipt().getPath() + ".gone"));
        pp.findViewById(R.id.bt_process).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((Spinner) again.findViewById(R.id.spiner_supplier)).setSelection(1);
        ((Spinner) again.findViewById(R.id.spiner_location)).setSelection(2);
        AppHost.idle(Duration.ZERO);
        ((EditText) pp.findViewById(R.id.et_cost)).setText("20.00");
        again.findViewById(R.id.bt_Pay).performClick();
        // With no folder to write into, no success toast appears and the line stays in the cart.
        assertFalse(ShadowToast.showedToast("Successfully processed"));
        assertEquals(1, cart.getCount());

        // deleting the only line leaves no row to bind: the total and the cost both go to 0.00
        cart.getChildAt(0).findViewById(R.id.lst_product_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        AppHost.idle(Duration.ZERO);
        assertEquals("0.00", text(pp, R.id.bt_Total));
        assertEquals("0.00", text(pp, R.id.et_cost));
    }
}
