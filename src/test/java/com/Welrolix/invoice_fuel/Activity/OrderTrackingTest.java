/*
 * Tests the order tracker screen, opened from home's Order Tracker card, against a local PosServer
 * whose in-memory data (server.data) the tests edit to change later replies. openOrders sets the
 * shared home field and waits for the list. row, process and checkout then drive the rows, the
 * Process confirmation and the sales screen, and hand the sales result back to the order screen.
 * setUp clears the static OrderTracking.orderAdpt, because the order list is kept across visits to
 * the screen. The tests check the list, accept and deny, refresh, errors, invoicing, the drawer
 * and receiver registration.
 */
package com.Welrolix.invoice_fuel.Activity;

import static com.Welrolix.invoice_fuel.Activity.HomeTest.API;
import static com.Welrolix.invoice_fuel.Activity.HomeTest.alertText;
import static com.Welrolix.invoice_fuel.Activity.HomeTest.assertExtras;
import static com.Welrolix.invoice_fuel.Activity.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Welrolix.invoice_fuel.Adpter.orderAdapter;
import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.Model.orderModel;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import posserver.PosServer;

/** Order tracking from home's Order Tracker card. */
@RunWith(AppTestRunner.class)
public class OrderTrackingTest {

    private PosServer server;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Without this reset, a list kept by an earlier test would be shown instead of a fresh
        // fetch.
        OrderTracking.orderAdpt = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listShowsTheDriversOrdersAndRefreshFetchesAgain() throws Exception {
        Activity orders = openOrders();
        RecyclerView list = orders.findViewById(R.id.rvOrders);
        assertEquals(View.GONE, orders.findViewById(R.id.norecords).getVisibility());
        // The fixture assigns two orders to driver1; norecords stays hidden when the list is not
        // empty.
        assertEquals(2, list.getAdapter().getItemCount());
        View acme = row(list, 0);
        assertEquals("Acme Haulage", text(acme, R.id.tvCustomerName));
        assertEquals("CARD", text(acme, R.id.tvPaymentType));
        assertEquals("initiated", text(acme, R.id.tvStatus));
        // The address is shown split onto two lines after the first comma.
        assertEquals("4 Depot Lane,\n Springfield", text(acme, R.id.tvaddress));
        assertEquals("Deliver to gate 2", text(acme, R.id.tv_orderNote));
        // Process is hidden while an order is "initiated" and shown once it is "accepted", as the
        // second row shows.
        assertEquals(View.GONE, acme.findViewById(R.id.btnprocess).getVisibility());
        // Each order line is a row of TextViews: the description, then two amounts formatted to
        // two decimals.
        LinearLayout line = (LinearLayout) ((LinearLayout) acme.findViewById(R.id.lstorder)).getChildAt(0);
        assertEquals("Low sulphur diesel, per litre", ((TextView) line.getChildAt(0)).getText().toString());
        assertEquals("200.00", ((TextView) line.getChildAt(1)).getText().toString());
        assertEquals("1.72", ((TextView) line.getChildAt(2)).getText().toString());
        View jane = row(list, 1);
        assertEquals("Jane Roberts", text(jane, R.id.tvCustomerName));
        assertEquals("accepted", text(jane, R.id.tvStatus));
        assertTrue(((CompoundButton) jane.findViewById(R.id.rdAccepted)).isChecked());
        assertEquals(View.VISIBLE, jane.findViewById(R.id.btnprocess).getVisibility());
        assertEquals(2, ((LinearLayout) jane.findViewById(R.id.lstorder)).getChildCount());

        // a new order for driver1: a second visit shows the list kept from the first, Refresh fetches it
        server.data.getJSONArray("orders").getJSONObject(2).put("username", "driver1");
        home.findViewById(R.id.crd_orderTracker).performClick();
        RecyclerView again = AppHost.next(home).findViewById(R.id.rvOrders);
        // A full second of idling still shows two rows, which proves the second visit does not
        // fetch again by itself.
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(2, again.getAdapter().getItemCount());
        again.getRootView().findViewById(R.id.refresh_orders).performClick();
        // Only Refresh fetches again; the new order then appears as the third row.
        AppHost.waitFor(() -> again.getAdapter().getItemCount() == 3);
        assertEquals("Walk-in Customer", text(row(again, 2), R.id.tvCustomerName));
    }

    @Test
    public void replyErrorsAndOfflineShowTheirAlerts() throws Exception {
        Activity orders = openOrders();
        View refresh = orders.findViewById(R.id.refresh_orders);

        // With the order now owned by another user, accepting it from driver1's screen fails on
        // the server and shows the failure toast.
        server.data.getJSONArray("orders").getJSONObject(0).put("username", "cashier");
        ((CompoundButton) row(orders.findViewById(R.id.rvOrders), 0).findViewById(R.id.rdAccepted)).performClick();
        assertTrue(AppHost.waitFor(() -> "Order Accept / Deny failed , Try again Later!".equals(ShadowToast.getTextOfLatestToast())));

        // With the second order's payment replaced by an empty array, the test expects the
        // retrieve-failed alert and the empty-list view.
        server.data.getJSONArray("orders").getJSONObject(1).put("payment", new JSONArray());
        refresh.performClick();
        // alertText alone would return any showing Simple_alert, so this waits until the newest
        // one is the failure alert.
        AppHost.waitFor(() -> alertText().startsWith("Unable"));
        assertEquals("Unable to retrive assigned Orders! Please try again later", alertText());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.norecords).getVisibility());

        // Changing the first user's key on the server makes the next request answer "Invalid API
        // key"; OK on that alert closes the screen.
        server.data.getJSONArray("users").getJSONObject(0).put("api", "revoked");
        refresh.performClick();
        assertTrue(AppHost.waitFor(() -> alertText().equals("Invalid API key")));
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnok.performClick();
        assertTrue(orders.isFinishing());

        // With both flags false, the next visit opens offline and shows the connection-required
        // alert, whose OK also finishes the screen.
        Constant.network_status = false;
        Constant.network_status_first = false;
        home.findViewById(R.id.crd_orderTracker).performClick();
        Activity offline = AppHost.next(home);
        assertEquals("An Active Internet Connection is required!, Please check your Internet Connection.", alertText());
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnok.performClick();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void rowsExpandAcceptDenyAndGiveDirections() throws Exception {
        Activity orders = openOrders();
        RecyclerView list = orders.findViewById(R.id.rvOrders);
        // Tapping a card expands it; expanding the second row collapses the first, so at most one
        // row is open in this sequence.
        row(list, 0).findViewById(R.id.llCardBack).performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.llExpandArea).getVisibility());
        row(list, 1).findViewById(R.id.llCardBack).performClick();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.llExpandArea).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.llExpandArea).getVisibility());

        // Directions starts an ACTION_VIEW intent to a maps directions URL whose destination is
        // the URL-encoded order address, with driving as the travel mode.
        row(list, 0).findViewById(R.id.showdirection).performClick();
        Intent maps = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=4%20Depot%20Lane%2C%20Springfield&travelmode=driving",
                maps.getDataString());

        row(list, 0).findViewById(R.id.rdAccepted).performClick();
        // Process appears as soon as Accepted is clicked, before the server confirms with the
        // toast and stores the new status.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btnprocess).getVisibility());
        assertTrue(AppHost.waitFor(() -> "Order Accepted Successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("accepted", order("ORD1001").getString("status"));

        // No: the row is as the server has it again, and Deny asks once more
        row(list, 1).findViewById(R.id.rdRejected).performClick();
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnno.performClick();
        AppHost.idle(Duration.ZERO);
        assertTrue(((CompoundButton) row(list, 1).findViewById(R.id.rdAccepted)).isChecked());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btnprocess).getVisibility());
        assertEquals("accepted", text(row(list, 1), R.id.tvStatus));
        row(list, 1).findViewById(R.id.rdRejected).performClick();
        // A second Deny asks again; the server still has "accepted" until Yes is chosen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Do you want to Deny this order?", alertText());
        assertEquals("accepted", order("ORD1002").getString("status"));
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnyes.performClick();
        // After Yes, the row is removed once the server has stored "denied", and the remaining
        // order moves to position 0.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("denied", order("ORD1002").getString("status"));
        assertEquals("Order Denied Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Acme Haulage", text(row(list, 0), R.id.tvCustomerName));
    }

    @Test
    public void invoicingAnOrderThroughTheSalesScreenRemovesIt() throws Exception {
        Activity orders = openOrders();
        RecyclerView list = orders.findViewById(R.id.rvOrders);

        // leaving the sales screen without a checkout keeps the order
        ShadowActivity.IntentForResult onlyRequest = process(orders, 1, R.id.invoiceonly);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Jane Roberts", text(confirm, R.id.tvCustomerName));
        assertEquals("88 Hill Street, Springfield", text(confirm, R.id.tvAddress));
        // Invoice only asks for result code 1001; invoice and pay uses 1002, and checkout uses
        // that code to choose the cash step.
        assertEquals(1001, onlyRequest.requestCode);
        assertExtras(onlyRequest.intent, "action", "INVOICE_ONLY", "api", API, "username", "driver1");
        assertEquals("ORD1002", ((orderModel) onlyRequest.intent.getSerializableExtra("orderModel")).getFilename());
        // The sales screen is built by hand from the requested intent, because the test does not
        // launch started activities itself.
        Activity sales = Robolectric.buildActivity(Sales_Activity.class, onlyRequest.intent).setup().get();
        // Backing out gives a result without a checkout, and feeding it back leaves both orders in
        // the list.
        sales.onBackPressed();
        shadowOf(orders).receiveResult(onlyRequest.intent, shadowOf(sales).getResultCode(), shadowOf(sales).getResultIntent());
        assertEquals(2, list.getAdapter().getItemCount());

        // Invoice only: the order's lines and customer go to the checkout
        onlyRequest = process(orders, 1, R.id.invoiceonly);
        String unpaid = checkout(orders, onlyRequest, 2, "Jane Roberts");
        // The invoice-only checkout queues an .invoice file in the receipts folder; it carries the
        // order's id, customer and lines with their stock ids and quantities.
        File[] queued = HomeTest.receipts().listFiles((dir, name) -> name.endsWith(".invoice"));
        JSONObject invoice = new JSONObject(new String(Files.readAllBytes(queued[0].toPath())));
        assertEquals("ORD1002", invoice.getString("deliveryid"));
        assertEquals("Jane Roberts", invoice.getString("custName"));
        JSONArray sold = invoice.getJSONArray("orderlines");
        assertEquals("P003", sold.getJSONObject(0).getString("stockid"));
        assertEquals(2, sold.getJSONObject(0).getDouble("Qty"), 0);
        assertEquals("P004", sold.getJSONObject(1).getString("stockid"));
        assertEquals(6, sold.getJSONObject(1).getDouble("Qty"), 0);
        // The returned result removes the invoiced order, leaving the other one.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("ORD1001", ((orderAdapter) list.getAdapter()).getItem(0).getFilename());

        // Invoice and pay, by cash, once the order is accepted
        row(list, 0).findViewById(R.id.rdAccepted).performClick();
        ShadowActivity.IntentForResult payRequest = process(orders, 0, R.id.invoiceandpay);
        assertEquals(1002, payRequest.requestCode);
        assertExtras(payRequest.intent, "action", "INVOICE_AND_PAY", "api", API, "username", "driver1");
        String cash = checkout(orders, payRequest, 1, "Acme Haulage");
        assertEquals(0, list.getAdapter().getItemCount());

        // the sales summary of the order screen shows both sales of today
        orders.findViewById(R.id.layout_sale_summary).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("1", text(summary, R.id.tv_unpaid_count));
        // The summary counts one unpaid and one cash sale, with the amounts equal to the two
        // checkout totals.
        assertEquals(unpaid, text(summary, R.id.tv_unpaid_amount));
        assertEquals("1", text(summary, R.id.tv_cash_count));
        assertEquals(cash, text(summary, R.id.tv_cash_amt));
        assertEquals("2", text(summary, R.id.tv_total_count));
    }

    @Test
    public void drawerItemsBehaveAsHomesAndLogoutLogsOut() throws Exception {
        HomeTest.drawerClosed(OrderTracking.class);
        Activity orders = openOrders();
        View drawer = orders.findViewById(R.id.sliding_1);
        orders.findViewById(R.id.show_nevigation_drawer).performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        orders.findViewById(R.id.show_nevigation_drawer).performClick();
        assertEquals(View.GONE, drawer.getVisibility());

        // The dashboard item restarts home in a new, cleared task and passes the same key and
        // username.
        Intent dash = HomeTest.opens(orders, R.id.layout_dashbord, home_activity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, dash.getFlags());
        assertExtras(dash, "api", API, "username", "driver1");
        HomeTest.drawerItems(orders, API, "driver1");

        orders.findViewById(R.id.layout_logout).performClick();
        assertEquals("Do you want to Logout..!", alertText());
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnok.performClick();
        // Confirming logout stores "false" as the login flag, finishes the screen and opens the
        // login screen, which starts nothing further.
        assertTrue(orders.isFinishing());
        assertEquals("false", PrefUtils.getString(orders, "Isuserlogged"));
        Activity login = AppHost.next(orders);
        assertTrue(login instanceof Login_Activity);
        assertNull(AppHost.next(login));
    }

    @Test
    public void drawerSummaryAndResumesLeaveOneReceiver() throws Exception {
        home = AppHost.home();
        home.findViewById(R.id.crd_orderTracker).performClick();
        // Built through a controller, so the test can drive the screen's lifecycle directly.
        ActivityController<OrderTracking> orders = Robolectric.buildActivity(OrderTracking.class, shadowOf(home).getNextStartedActivity()).setup();
        // A summary for today with one cash sale of 25.5 shows as "25.50" in the drawer's summary
        // dialog.
        HomeTest.writeSummary("{\"date\":\"" + HomeTest.day(0) + "\",\"Counter\":1,\"Cash_amount\":25.5,\"cash_count\":1}");
        orders.get().findViewById(R.id.layout_sale_summary).performClick();
        assertEquals("25.50", text(ShadowDialog.getLatestDialog(), R.id.tv_cash_amt));

        // back from the screens the drawer opens, as often as the user likes
        orders.pause().resume().pause().resume();
        int receivers = 0;
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receivers += registered.broadcastReceiver.getClass().getEnclosingClass() == OrderTracking.class ? 1 : 0;
        }
        assertEquals(1, receivers);
    }

    /** From the start to the order screen, once its list is shown. */
    private Activity openOrders() {
        home = AppHost.home();
        home.findViewById(R.id.crd_orderTracker).performClick();
        Activity orders = AppHost.next(home);
        RecyclerView list = orders.findViewById(R.id.rvOrders);
        // The adapter is set only after the background fetch, so waiting for it means the list has
        // been filled.
        AppHost.waitFor(() -> list.getAdapter() != null);
        return orders;
    }

    private static View row(RecyclerView list, int position) {
        // The view holder exists only once the row has been scrolled to and laid out; without the
        // idle, findViewHolderForAdapterPosition can return null and the access fails.
        list.scrollToPosition(position);
        AppHost.idle(Duration.ofMillis(500));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A linear search by filename in the server's data; it returns the live object, so it shows
     * later changes, and null when no order matches.
     */
    private JSONObject order(String filename) throws Exception {
        JSONArray all = server.data.getJSONArray("orders");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("filename").equals(filename)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Process on a row, then one of the confirmation's buttons: the sales screen it asks a result of. */
    private static ShadowActivity.IntentForResult process(Activity orders, int position, int button) {
        // Opens the row's confirmation dialog; clicking its invoice button starts the sales screen
        // for a result.
        row(orders.findViewById(R.id.rvOrders), position).findViewById(R.id.btnprocess).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(orders).getNextStartedActivityForResult();
    }

    /** Checks out the order's cart on the sales screen, hands its result back, returns the total. */
    private static String checkout(Activity orders, ShadowActivity.IntentForResult request, int lines, String customer) {
        // The cart must hold the order's lines and customer before checkout, and the button's text
        // is the total that is returned.
        Activity sales = Robolectric.buildActivity(Sales_Activity.class, request.intent).setup().get();
        assertEquals(lines, ((ListView) sales.findViewById(R.id.main_activity_lst_menu)).getAdapter().getCount());
        assertEquals(customer, ((TextView) sales.findViewById(R.id.sales_select_customer)).getText().toString());
        String total = ((Button) sales.findViewById(R.id.main_activity_btn_checkout)).getText().toString();
        sales.findViewById(R.id.main_activity_btn_checkout).performClick();
        // Only invoice-and-pay (1002) opens the payment dialog, where cash is chosen; invoice only
        // finishes straight after checkout.
        if (request.requestCode == 1002) {
            ShadowDialog.getLatestDialog().findViewById(R.id.sales_bt_cash).performClick();
        }
        assertTrue(sales.isFinishing());
        Intent result = shadowOf(sales).getResultIntent();
        // The result names the order by its filename in deliveryid; the order screen uses it to
        // drop that order.
        assertEquals(((orderModel) request.intent.getSerializableExtra("orderModel")).getFilename(),
                result.getStringExtra("deliveryid"));
        shadowOf(orders).receiveResult(request.intent, shadowOf(sales).getResultCode(), result);
        return total;
    }
}
