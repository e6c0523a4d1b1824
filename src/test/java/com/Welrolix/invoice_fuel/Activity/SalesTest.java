/*
 * Exercises the sales screen reached from home's cards: catalogue tabs and search, the
 * price/quantity and fuel dialogs, merging of cart lines, quantity discounts and deletion, serial
 * number picks, customer choice, barcode scans, and the alarm that sets the online flag. Static
 * helpers open the screen, switch tabs, type into the shared search field, collect the product
 * buttons of the page on view and read cart rows, and the tests build on them. The tests share
 * static fields on Sales_Activity and Constant. For that reason setUp starts every test offline
 * against a freshly started PosServer, and tests switch network_status on where they need the
 * server's serial lists.
 */
package com.Welrolix.invoice_fuel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.POS_Alarm;
import com.Welrolix.invoice_fuel.Utility.POS_Service;
import com.Welrolix.invoice_fuel.Utility.ScanActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import posserver.PosServer;

/** The sales screen, from home's cards after a sync. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SalesTest {
    /**
     * Local server whose data JSON some tests edit before or during a test, for example to add
     * serials or remove them.
     */
    private PosServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // A static flag shared with the app, reset here so that state one test leaves behind does
        // not carry into the next.
        Constant.network_status = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the start to home, then the given card (crd_create_invoice or crd_invoice_pay). */
    public static ActivityController<Sales_Activity> open(int card) {
        Activity home = AppHost.home();
        home.findViewById(card).performClick();
        // The intent that home recorded is used to build Sales_Activity, and setup() takes it
        // through create, start and resume until it is visible.
        ActivityController<Sales_Activity> sales = Robolectric.buildActivity(Sales_Activity.class, shadowOf(home).getNextStartedActivity()).setup();
        AppHost.idle(Duration.ZERO);
        return sales;
    }

    static void tab(Activity sales, int position) {
        ((LinearLayout) sales.findViewById(R.id.sales_tabs)).getChildAt(position).performClick();
        // A one-second idle gives the tab switch time to bring its page on view before its buttons
        // are read.
        AppHost.idle(Duration.ofSeconds(1));
    }

    static void search(String text) {
        // edSearchQuery is a static field, so the search text typed here is shared by every page;
        // the idle lets the filtering reach the grids.
        Sales_Activity.edSearchQuery.setText(text);
        AppHost.idle(Duration.ofSeconds(1));
    }

    /** The product buttons of the page on view. */
    static List<Button> buttons(Sales_Activity sales) {
        List<Button> buttons = new ArrayList<>();
        for (Fragment page : sales.getSupportFragmentManager().getFragments()) {
            // The fragment manager also holds pages off view, so only the one whose user-visible
            // hint is set and whose view exists is read.
            if (page.getUserVisibleHint() && page.getView() != null) {
                RecyclerView grid = page.getView().findViewById(R.id.rvNumbers);
                // Only the children the RecyclerView has laid out are read, so a product outside
                // the layout would be missed; the tall screen qualifier on the class makes room
                // for them.
                for (int i = 0; i < grid.getChildCount(); i++) {
                    buttons.add(grid.getChildAt(i).findViewById(R.id.bt_product));
                }
            }
        }
        return buttons;
    }

    static List<String> products(Sales_Activity sales) {
        List<String> names = new ArrayList<>();
        for (Button b : buttons(sales)) {
            names.add(b.getText().toString());
        }
        return names;
    }

    /** Online, taps the serialised battery on its tab and returns the serial list its dialog shows. */
    private static ListView batterySerials(Sales_Activity sales) {
        // The flag goes up before the tap so the battery asks the server for serials instead of
        // opening the price dialog offline.
        Constant.network_status = true;
        // Tab 4 is Electronics, where the battery and the camera are listed.
        tab(sales, 4);
        product(sales, "Car Battery 12V").performClick();
        // The dialog is polled until it holds the serial list, since the serials arrive from the
        // server.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_serial_pro) != null);
        ListView serials = ShadowDialog.getLatestDialog().findViewById(R.id.list_serial_pro);
        AppHost.idle(Duration.ZERO);
        return serials;
    }

    static Button product(Sales_Activity sales, String name) {
        for (Button b : buttons(sales)) {
            if (b.getText().toString().equals(name)) {
                return b;
            }
        }
        // The error names the products on view to show why the lookup failed.
        throw new AssertionError(name + " not in " + products(sales));
    }

    /** Taps the product and Process in its price/quantity dialog. */
    public static void add(Sales_Activity sales, String name) {
        product(sales, name).performClick();
        // Process is pressed with the dialog's default values, which the tests show is a quantity
        // of 1.00.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_process_fuel).performClick();
        AppHost.idle(Duration.ZERO);
    }

    static ListView cart(Activity sales) {
        // Idling first lets pending changes reach the cart list before its rows are read.
        AppHost.idle(Duration.ZERO);
        return sales.findViewById(R.id.main_activity_lst_menu);
    }

    static String row(Activity sales, int line, int id) {
        return ((TextView) cart(sales).getChildAt(line).findViewById(id)).getText().toString();
    }

    static String total(Activity sales) {
        // The checkout button's text carries the cart total.
        return ((Button) sales.findViewById(R.id.main_activity_btn_checkout)).getText().toString();
    }

    /** Picks the customer at the given position of the synced customer list. */
    public static void customer(Activity sales, int position) {
        sales.findViewById(R.id.sales_select_customer).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.sales_lst_customer);
        AppHost.idle(Duration.ZERO);
        // The shadow clicks the row at this position of the list, which then sets the chosen
        // customer on the screen.
        shadowOf(list).performItemClick(position);
    }

    static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog)).getText().toString();
    }

    @Test
    public void catalogueHasATabPerCategoryAndTheSearchNarrowsThePages() {
        Sales_Activity sales = open(R.id.crd_create_invoice).get();

        List<String> tabs = new ArrayList<>();
        LinearLayout strip = sales.findViewById(R.id.sales_tabs);
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.add(((Button) strip.getChildAt(i)).getText().toString());
        }
        // The first tab is Popular, followed by one tab per category in the synced order.
        assertEquals(Arrays.asList("Popular", "Fuel", "Lubricants", "Shop", "Electronics"), tabs);
        // Popular shows the featured categories, Fuel and Lubricants
        assertEquals(Arrays.asList("Diesel 50ppm", "Engine Oil 5W-30 1L", "Unleaded 95"), products(sales));
        // a tab that is not next to the current one is created while current
        tab(sales, 3);
        assertEquals(Arrays.asList("Bottled Water 500ml"), products(sales));

        tab(sales, 0);
        search("water");
        assertEquals(Arrays.asList("Bottled Water 500ml"), products(sales));
    }

    @Test
    public void searchConditionsOfEachKindOfPage() {
        Sales_Activity sales = open(R.id.crd_create_invoice).get();

        // Popular searches every category, by name, code or sales category
        search("workshop");
        // "workshop" matches no product name, so these two products are found through their sales
        // category.
        assertEquals(Arrays.asList("Car Battery 12V", "Engine Oil 5W-30 1L"), products(sales));
        search("P002");
        assertEquals(Arrays.asList("Diesel 50ppm"), products(sales));
        // the next tab, made visible: its category, by name or code
        tab(sales, 1);
        search("unl");
        assertEquals(Arrays.asList("Unleaded 95"), products(sales));
        // back to Popular, made visible: every category, by the same term
        tab(sales, 0);
        assertEquals(Arrays.asList("Unleaded 95"), products(sales));
        // a far tab, created while current: its category only
        tab(sales, 4);
        search("a");
        // Only Electronics products containing "a" are shown, even though Popular's last search
        // term was different.
        assertEquals(Arrays.asList("Car Battery 12V", "Dash Camera"), products(sales));
    }

    @Test
    public void addingAProductAddsOrMergesItsCartLine() {
        Sales_Activity sales = open(R.id.crd_create_invoice).get();

        product(sales, "Unleaded 95").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Fuel by Price/Qty", ((TextView) dialog.findViewById(R.id.dgtitle)).getText().toString());
        assertEquals("Unleaded 95", ((TextView) dialog.findViewById(R.id.tv_product_name)).getText().toString());
        // The dialog opens with a quantity of 1.00.
        assertEquals("1.00", ((EditText) dialog.findViewById(R.id.et_fuel_qty)).getText().toString());
        dialog.findViewById(R.id.bt_process_fuel).performClick();
        assertEquals(1, cart(sales).getChildCount());
        // One litre at 1.852775 rounds to 1.85.
        assertEquals("1.85", total(sales));

        add(sales, "Diesel 50ppm");
        add(sales, "Unleaded 95");
        // the second add goes into the line of the same product, which moves to the top
        assertEquals(2, cart(sales).getChildCount());
        assertEquals("Unleaded 95", row(sales, 0, R.id.lst_product_name));
        assertEquals("2.00", row(sales, 0, R.id.lst_product_quantity));
        // 2 × 1.852775 = 3.70555, which rounds to 3.71; the Diesel line makes up the rest of the
        // 5.43.
        assertEquals("3.71", row(sales, 0, R.id.lst_product_total_price));
        assertEquals("5.43", total(sales));
    }

    @Test
    public void fuelByAmountBuysTheAmountOverTheUnitPrice() {
        Sales_Activity sales = open(R.id.crd_create_invoice).get();
        // 1.85 with its 0.15 % tax: 1.852775 a litre
        product(sales, "Unleaded 95").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText litres = dialog.findViewById(R.id.et_fuel_qty);
        EditText amount = dialog.findViewById(R.id.et_fuel_amount);
        litres.requestFocus();
        litres.setText("10.00");
        // 10 × 1.852775 = 18.52775, shown as 18.53.
        assertEquals("18.53", amount.getText().toString());
        amount.requestFocus();
        amount.setText("20.00");
        // 20.00 / 1.852775 ≈ 10.7946, shown as 10.79; the focused field drives the other, so each
        // setText updates only the one without focus.
        assertEquals("10.79", litres.getText().toString());
        dialog.findViewById(R.id.bt_process_fuel).performClick();
        // The line is priced at the amount typed, 20.00, and not at 10.79 × the unit price.
        assertEquals("20.00", row(sales, 0, R.id.lst_product_total_price));
        assertEquals("20.00", total(sales));
    }

    @Test
    public void quantityRulesAndTheQuantityBreakDiscount() {
        Sales_Activity sales = open(R.id.crd_create_invoice).get();

        // a quantity of 0 counts as 1
        product(sales, "Engine Oil 5W-30 1L").performClick();
        EditText qty = ShadowDialog.getLatestDialog().findViewById(R.id.et_fuel_qty);
        qty.requestFocus();
        qty.setText("0.00");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_process_fuel).performClick();
        // The zero quantity entered above became 1.00 on the cart line.
        assertEquals("1.00", row(sales, 0, R.id.lst_product_quantity));

        // 5 % off from 6 bottles (12.50 plus 0.15 % tax)
        for (int i = 0; i < 4; i++) {
            add(sales, "Engine Oil 5W-30 1L");
        }
        assertEquals(View.GONE, cart(sales).getChildAt(0).findViewById(R.id.layout_discount).getVisibility());
        // 5 × 12.51875 (12.50 with 0.15 % tax) = 62.59375, shown as 62.59, with no discount yet.
        assertEquals("62.59", total(sales));
        add(sales, "Engine Oil 5W-30 1L");
        View line = cart(sales).getChildAt(0);
        assertEquals(View.VISIBLE, line.findViewById(R.id.layout_discount).getVisibility());
        // The sixth bottle triggers the discount: the unit price 12.52 stays shown but is struck
        // through.
        assertEquals("12.52", row(sales, 0, R.id.lst_product_price));
        assertTrue((((TextView) line.findViewById(R.id.lst_product_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // 12.51875 × 0.95 ≈ 11.893, shown as 11.89; 6 × 11.893 ≈ 71.36 for both the line and the
        // cart.
        assertEquals("11.89", row(sales, 0, R.id.tv_after_discount));
        assertEquals("71.36", row(sales, 0, R.id.tv_dis_total));
        assertEquals("71.36", total(sales));
    }

    @Test
    public void serialsOfAControlledProductComeFromTheServer() throws Exception {
        ActivityController<Sales_Activity> controller = open(R.id.crd_create_invoice);
        Sales_Activity sales = controller.get();
        ListView serials = batterySerials(sales);
        // The battery has three serials in the server data.
        assertEquals(3, serials.getChildCount());
        assertEquals("BAT-60-0001", ((TextView) serials.getChildAt(0).findViewById(R.id.tv_serial_list)).getText().toString());
        ((CheckBox) serials.getChildAt(0).findViewById(R.id.rowTextView)).performClick();
        ((CheckBox) serials.getChildAt(2).findViewById(R.id.rowTextView)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel_dialog).performClick();

        // Each ticked serial counts as one unit, so two ticks give a quantity of 2.00.
        assertEquals("2.00", row(sales, 0, R.id.lst_product_quantity));
        // the ticked serials go with the line into the sale
        customer(sales, 1);
        sales.findViewById(R.id.main_activity_btn_checkout).performClick();
        // The first order line of the invoice written at checkout holds the ticked serials in list
        // order.
        assertEquals(Arrays.asList("BAT-60-0001", "BAT-60-0003"), CheckoutTest.strings(CheckoutTest.invoice().getJSONArray("orderlines").getJSONObject(0).getJSONArray("serialnumbers")));
    }

    @Test
    public void aTickedSerialStaysTickedWhileTheListScrolls() throws Exception {
        // Products index 4 is the battery; keys 504 to 520 add serials BAT-60-0004 to BAT-60-0020,
        // enough rows to scroll.
        JSONObject serials = server.data.getJSONArray("products").getJSONObject(4).getJSONObject("serials");
        for (int i = 4; i <= 20; i++) {
            serials.put(String.valueOf(500 + i), String.format("BAT-60-%04d", i));
        }
        Sales_Activity sales = open(R.id.crd_create_invoice).get();
        ListView list = batterySerials(sales);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.rowTextView)).performClick();

        // down past the first serial and back: the rows bound meanwhile keep the tick and the pick
        list.scrollListBy(10000);
        AppHost.idle(Duration.ZERO);
        list.scrollListBy(-10000);
        AppHost.idle(Duration.ZERO);
        assertEquals("BAT-60-0001", ((TextView) list.getChildAt(0).findViewById(R.id.tv_serial_list)).getText().toString());
        // The first row is bound again and still ticked, and closing the dialog yields one unit,
        // so the pick was kept while the list scrolled.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.rowTextView)).isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel_dialog).performClick();
        assertEquals("1.00", row(sales, 0, R.id.lst_product_quantity));
    }

    @Test
    public void serialsNoneOnTheServerOrOffline() throws Exception {
        Sales_Activity sales = open(R.id.crd_create_invoice).get();
        tab(sales, 4);
        // Products index 5 is the camera; its serials are removed after the screen has opened, so
        // only the online lookup sees the change.
        server.data.getJSONArray("products").getJSONObject(5).remove("serials");

        Constant.network_status = true;
        product(sales, "Dash Camera").performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog) != null);
        // The server has no serials for the camera, so the dialog shows this alert.
        assertEquals("No Serial Number", alert());

        // offline, the price/quantity dialog takes its place
        Constant.network_status = false;
        add(sales, "Car Battery 12V");
        assertEquals("Car Battery 12V", row(sales, 0, R.id.lst_product_name));
    }

    @Test
    public void longPressShowsTheDescription() throws Exception {
        // The description is stored with its angle brackets as HTML entities.
        server.data.getJSONArray("products").getJSONObject(1).put("productDescription", "&lt;b&gt;Low sulphur&lt;/b&gt; diesel");
        Sales_Activity sales = open(R.id.crd_create_invoice).get();

        product(sales, "Engine Oil 5W-30 1L").performLongClick();

        Activity description = AppHost.next(sales);
        assertTrue(description instanceof Pro_Description);
        WebView page = description.findViewById(R.id.web1);
        // The description is loaded into the WebView wrapped in html and body tags.
        assertEquals("<html><body>Synthetic engine oil, 1 litre bottle</body></html>", shadowOf(page).getLastLoadData().data);

        // markup the description holds as text is shown as text
        product(sales, "Diesel 50ppm").performLongClick();
        page = AppHost.next(sales).findViewById(R.id.web1);
        // The entities come through unchanged, so the markup shows as text and is not rendered.
        assertEquals("<html><body>&lt;b&gt;Low sulphur&lt;/b&gt; diesel</body></html>", shadowOf(page).getLastLoadData().data);
    }

    @Test
    public void cartLinesArePricedDeletedAndCleared() {
        ActivityController<Sales_Activity> controller = open(R.id.crd_create_invoice);
        Sales_Activity sales = controller.get();
        add(sales, "Unleaded 95");
        add(sales, "Diesel 50ppm");

        cart(sales).getChildAt(0).findViewById(R.id.relativeLayout_product).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Manual Price Change", ((TextView) dialog.findViewById(R.id.dgtitle)).getText().toString());
        EditText price = dialog.findViewById(R.id.et_price_change);
        price.setText("0.00");
        dialog.findViewById(R.id.bt_process).performClick();
        assertTrue(dialog.isShowing());
        // A price of 0.00 is refused: the dialog stays open and shows this error.
        assertEquals("Amount Less Than  Actual Price is not Allowed !", ((TextView) dialog.findViewById(R.id.tv_error_price)).getText().toString());
        price.setText("2.00");
        dialog.findViewById(R.id.bt_process).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("2.00", row(sales, 0, R.id.lst_product_price));
        // Row 0 is Diesel, the later add moved to the top; its price is now 2.00.
        assertEquals("3.86", total(sales));

        // Delete asks the server with the user's PIN: refused without it, the line stays
        cart(sales).getChildAt(0).findViewById(R.id.lst_product_action).performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        delete.findViewById(R.id.dialog_delete).performClick();
        TextView error = delete.findViewById(R.id.tv_error);
        // Without a PIN the server refuses the delete, and the line stays.
        assertTrue(AppHost.waitFor(() -> error.getText().toString().equals("Invalid PIN")));
        assertEquals(2, cart(sales).getChildCount());
        ((EditText) delete.findViewById(R.id.et_pin)).setText("4321");
        delete.findViewById(R.id.dialog_delete).performClick();
        // With a PIN the dialog closes once the server accepts, and that closing is what the test
        // waits on.
        assertTrue(AppHost.waitFor(() -> !delete.isShowing()));
        assertEquals(1, cart(sales).getChildCount());
        assertEquals("Unleaded 95", row(sales, 0, R.id.lst_product_name));
        // Diesel is gone, which leaves Unleaded at 1.85.
        assertEquals("1.85", total(sales));

        // leaving the screen saves the cart; Delete all clears it and its file
        controller.pause();
        // Pausing writes the cart to sales.order in the app's files folder.
        File saved = new File(sales.getFilesDir(), "sales.order");
        assertTrue(saved.exists());
        controller.resume();
        cart(sales).getChildAt(0).findViewById(R.id.lst_product_action).performClick();
        Dialog clear = ShadowDialog.getLatestDialog();
        ((EditText) clear.findViewById(R.id.et_pin)).setText("4321");
        clear.findViewById(R.id.dialog_deleteall).performClick();
        assertTrue(AppHost.waitFor(() -> !clear.isShowing()));
        assertEquals(0, cart(sales).getChildCount());
        assertEquals("0.00", total(sales));
        // Delete all removes the saved file as well as the lines.
        assertFalse(saved.exists());
    }

    @Test
    public void customerFromTheSyncedList() {
        Sales_Activity sales = open(R.id.crd_create_invoice).get();

        sales.findViewById(R.id.sales_select_customer).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.sales_lst_customer);
        AppHost.idle(Duration.ZERO);
        // The synced list holds three customers.
        assertEquals(3, list.getChildCount());
        assertEquals("Acme Haulage", ((TextView) list.getChildAt(1).findViewById(R.id.tv_cust_name)).getText().toString());
        shadowOf(list).performItemClick(1);

        assertEquals("Acme Haulage", ((Button) sales.findViewById(R.id.sales_select_customer)).getText().toString());
        // The pick is also kept in Sales_Activity's static fields: the position, name, email and
        // id.
        assertEquals(1, Sales_Activity.pos_cust);
        assertEquals("Acme Haulage", Sales_Activity.selected_cust_name);
        assertEquals("fleet@acme-haulage.example", Sales_Activity.selected_cust_email);
        assertEquals("C002", Sales_Activity.customer_id);
    }

    static ScanActivity scanner(Activity sales) {
        // The scanner is built from the intent the sales screen recorded, so the test drives it
        // directly.
        return Robolectric.buildActivity(ScanActivity.class, shadowOf(sales).getNextStartedActivity()).setup().get();
    }

    /**
     * A result is delivered straight to the ZBarScannerView, the first child of the content view,
     * as if a barcode had been read.
     */
    static void scan(ScanActivity scanner, String code) {
        ((ZBarScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).deliver(new Result(code, "EAN13"));
    }

    @Test
    public void scanFindsACustomerOrSearchesTheCode() {
        ActivityController<Sales_Activity> controller = open(R.id.crd_create_invoice);
        Sales_Activity sales = controller.get();

        sales.findViewById(R.id.sales_select_customer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sales_bt_scan_customer).performClick();
        ScanActivity scanner = scanner(sales);
        scan(scanner, "0000");
        // An unknown code only shows this toast, with the code appended.
        assertEquals("Customer Not Found0000", ShadowToast.getTextOfLatestToast());
        sales.findViewById(R.id.sales_select_customer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sales_bt_scan_customer).performClick();
        scanner = scanner(sales);
        scan(scanner, "5550177");
        assertEquals("Found Customer Name Jane Roberts", ShadowToast.getTextOfLatestToast());
        // A code that matches a customer's phone picks that customer and closes the scanner.
        assertTrue(scanner.isFinishing());
        assertEquals("Jane Roberts", ((Button) sales.findViewById(R.id.sales_select_customer)).getText().toString());
        assertEquals("C003", Sales_Activity.customer_id);
        assertEquals("jane.roberts@mail.example", Sales_Activity.selected_cust_email);

        // a product code: the search picks it up when the screen resumes
        sales.findViewById(R.id.sales_bt_scan).performClick();
        scanner = scanner(sales);
        // The sales screen is paused while the scan arrives, and the search shows the code once it
        // resumes.
        controller.pause();
        scan(scanner, "P004");
        controller.resume();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals("P004", Sales_Activity.edSearchQuery.getText().toString());
        assertEquals(Arrays.asList("Bottled Water 500ml"), products(sales));
    }

    static ShadowAlarmManager.ScheduledAlarm statusAlarm() {
        // Looks through Robolectric's scheduled alarms for a broadcast aimed at POS_Alarm, and
        // returns null if there is none.
        AlarmManager alarms = (AlarmManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (shadowOf(alarm.operation).isBroadcast() && intent.getComponent().getClassName().equals(POS_Alarm.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void posAlarmSetsTheOnlineFlagWhileTheScreenIsOpen() throws Exception {
        ActivityController<Sales_Activity> controller = open(R.id.crd_create_invoice);
        ShadowAlarmManager.ScheduledAlarm alarm = statusAlarm();
        assertNotNull(alarm);
        // The alarm is set to repeat, with a positive interval.
        assertTrue(alarm.interval > 0);

        Constant.network_status = false;
        // Firing the alarm by hand runs the status check, which reaches the server, sets the flag
        // and starts POS_Service.
        alarm.operation.send();
        assertTrue(AppHost.waitFor(() -> Constant.network_status));
        Intent service = shadowOf(controller.get().getApplication()).getNextStartedService();
        assertEquals(POS_Service.class.getName(), service.getComponent().getClassName());

        // The API address is changed to port 1 on the loopback address so that the next check
        // cannot connect.
        Constant.api_v2 = "http://127.0.0.1:1/restfulservices";
        AppHost.idle(Duration.ZERO);
        alarm.operation.send();
        // The failed check turns the flag back off.
        assertTrue(AppHost.waitFor(() -> !Constant.network_status));

        controller.pause().stop().destroy();
        // Destroying the screen removes the status alarm.
        assertEquals(null, statusAlarm());
    }
}
