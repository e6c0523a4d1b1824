/*
 * Robolectric tests check what reaches the printer through MainActivity's intent actions and page
 * bridge, and through the printer settings screen. PrinterInstance keeps the connected printer in
 * mPrinter and records each call it gets, as text, in received. Since these statics outlive each
 * test, setUp and tearDown reset them, along with Constant.print_or_Not and
 * GlobalContants.ISCONNECTED. A test first connects a printer through Printer_Setting_Activity,
 * then starts MainActivity with an action such as Sale_print and compares received with the
 * expected copies. installOrderPrint registers a launcher activity for the order print package so
 * that intents for it resolve.
 */
package com.Welrolix.invoice_fuel.Activity;

import static com.Welrolix.invoice_fuel.Activity.PaymentTest.page;
import static com.Welrolix.invoice_fuel.Activity.PaymentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.GlobalContants;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;
import com.printer.sdk.PrinterInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import posserver.PosServer;

/** Printing through MainActivity and its page bridge, and the printer settings. */
@RunWith(AppTestRunner.class)
public class PrintingTest {

    /**
     * Package of the second printer app, which MainActivity launches with the Printer_2_print
     * extra.
     */
    private static final String ORDER_PRINT = "com.Welrolix.POS.OrderPrint";

    private PosServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        PrinterInstance.mPrinter = null;
        PrinterInstance.received.clear();
        // Printing starts switched on and no connection is marked, whatever an earlier test left
        // behind.
        Constant.print_or_Not = true;
        GlobalContants.ISCONNECTED = false;
    }

    @After
    public void tearDown() {
        PrinterInstance.mPrinter = null;
        Constant.print_or_Not = true;
        server.stop();
    }

    @Test
    public void printerSettingsConnectTestPrintAndTheSummaryPrintsThere() {
        Activity home = AppHost.home();
        home.findViewById(R.id.layout_printer_Settings).performClick();
        Activity settings = AppHost.next(home);
        ((RadioGroup) settings.findViewById(R.id.rg_interface)).check(R.id.rb_network);
        // Choosing network shows the address panel.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_network).getVisibility());
        ((EditText) settings.findViewById(R.id.et_wifi_address)).setText("127.0.0.1");
        settings.findViewById(R.id.bt_printer_connect).performClick();
        // Connecting runs in the background; the status text changes once it succeeds.
        assertTrue(AppHost.waitFor(() -> text(settings, R.id.tv_printer_status).equals("Connected: Net device")));
        // The network interface is stored as type 2, along with its address.
        assertEquals(2, PrefUtils.getInt(settings, "interfacetype"));
        assertEquals("127.0.0.1", PrefUtils.getWifiAddress(settings, "wifiaddress"));

        settings.findViewById(R.id.bt_test_print).performClick();
        List<String> page = new ArrayList<>(PrinterInstance.received);
        // Each aligned line follows setPrinter(13,n), with n being 0, 1 and 2 for left, centred
        // and right, and setPrinter(1,2) comes after each printed line.
        assertEquals(Arrays.asList("initPrinter()", "Printer test page\n", "setPrinter(1,2)",
                "setFont(0,0,0,0,0)", "setPrinter(13,0)", "Left aligned\n", "setPrinter(1,2)",
                "setPrinter(13,1)", "Centered\n", "setPrinter(1,2)",
                "setPrinter(13,2)", "Right aligned\n"), page.subList(0, 12));
        // The bold line comes right after its font call, and the underlined line comes two calls
        // after its own.
        assertEquals(page.indexOf("setFont(0,0,0,1,0)") + 1, page.indexOf("Bold text\n"));
        assertEquals(page.indexOf("setFont(0,0,0,0,1)") + 2, page.indexOf("Underlined text\n"));
        assertEquals(page.indexOf("setFont(0,3,3,0,0)") + 1, page.indexOf("4x height\n"));
        // The 4x font is set twice, and the last setting precedes the Size 4x line.
        assertEquals(page.lastIndexOf("setFont(0,3,3,0,0)") + 1, page.indexOf("Size 4x\n"));
        // The store name is centred and gets its own font setting, the two calls just before it.
        assertEquals(Arrays.asList("setPrinter(13,1)", "setFont(0,1,1,0,0)", "Invoice Fuel Store\n"),
                page.subList(page.indexOf("Invoice Fuel Store\n") - 2, page.indexOf("Invoice Fuel Store\n") + 1));
        // The item table goes out as one multi-line text.
        assertTrue(page.contains("Item Qty Price\nBags 1 2.00\nHook 2 3.00\nUmbrella 1 15.00\n"));
        settings.findViewById(R.id.bt_printer_close).performClick();

        PrinterInstance.received.clear();
        home.findViewById(R.id.layout_sale_summary).performClick();
        // The summary dialog's print goes through MainActivity, which prints once and finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_summary_print).performClick();
        Activity main = AppHost.next(home);
        assertTrue(main instanceof MainActivity);
        assertTrue(main.isFinishing());
        assertEquals(1, PrinterInstance.received.size());
        assertTrue(PrinterInstance.received.get(0).contains("Sales Summary"));
    }

    @Test
    public void salePrintAsksForTheMerchantCopyAndPrintsIt() {
        MainActivity web = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page bridge opens the printer settings, where the network printer is then connected.
        page(web).Setting_TO_Printer_one();
        connectNetworkPrinter(AppHost.next(web));

        MainActivity main = salePrint();
        // The customer copy prints first with CRLF appended, while the merchant copy waits for the
        // prompt.
        assertEquals(Arrays.asList("CUSTOMER COPY\r\n"), PrinterInstance.received);
        Simple_alert prompt = (Simple_alert) ShadowDialog.getLatestDialog();
        assertEquals("Print Merchant Copy?", ((TextView) prompt.findViewById(R.id.text_dialog)).getText().toString());
        prompt.btnyes.performClick();
        assertEquals(Arrays.asList("CUSTOMER COPY\r\n", "MERCHANT COPY\r\n"), PrinterInstance.received);
        assertTrue(main.isFinishing());
        // Result code 1000 with print_success tells the caller the print went through.
        assertEquals(1000, shadowOf(main).getResultCode());
        assertEquals("print_success", shadowOf(main).getResultIntent().getStringExtra("Printer"));
    }

    @Test
    public void merchantCopyDeclinedOrNoPrinter() {
        // With no printer connected, the sale finishes at once with print_fail and a toast, and
        // nothing is printed.
        MainActivity none = salePrint();
        assertTrue(none.isFinishing());
        assertEquals("print_fail", shadowOf(none).getResultIntent().getStringExtra("Printer"));
        assertEquals("printer connection fail", ShadowToast.getTextOfLatestToast());
        assertTrue(PrinterInstance.received.isEmpty());

        connectNetworkPrinter(Robolectric.buildActivity(Printer_Setting_Activity.class).setup().get());
        MainActivity main = salePrint();
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnno.performClick();
        assertEquals(Arrays.asList("CUSTOMER COPY\r\n"), PrinterInstance.received);
        assertTrue(main.isFinishing());
        assertEquals("print_success", shadowOf(main).getResultIntent().getStringExtra("Printer"));
    }

    @Test
    public void printingSwitchedOffPrintsNothing() {
        Activity settings = Robolectric.buildActivity(Printer_Setting_Activity.class).setup().get();
        connectNetworkPrinter(settings);
        ((CheckBox) settings.findViewById(R.id.cb_print_on)).setChecked(false);

        // With the print box unchecked, the sale prints nothing but still shows the off-mode popup
        // and then the merchant copy prompt.
        salePrint();
        assertTrue(PrinterInstance.received.isEmpty());
        List<String> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            alerts.add(((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString());
        }
        // Every dialog shown here carries text_dialog, and the list keeps the order in which they
        // appeared.
        assertEquals(Arrays.asList("Printer in Off Mode", "Print Merchant Copy?"), alerts);
    }

    @Test
    public void storedPrinterPrintsWhenNoneIsConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A bonded Bluetooth device lets the Bluetooth interface connect, and its address is
        // stored as the device.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
        Activity settings = Robolectric.buildActivity(Printer_Setting_Activity.class).setup().get();
        connectAndDisconnect(settings, R.id.rb_bluetooth);
        assertEquals("00:11:22:33:44:55", PrefUtils.getString(settings, "device"));
        // After the disconnect, the sale still prints through the stored printer.
        MainActivity main = salePrint();
        assertEquals(Arrays.asList("CUSTOMER COPY\r\n"), PrinterInstance.received);
        assertFalse(main.isFinishing()); // the merchant copy prompt is up

        ((EditText) settings.findViewById(R.id.et_serial_path)).setText("/dev/ttyS1");
        ((Spinner) settings.findViewById(R.id.sp_baud)).setSelection(0); // 9600
        // The serial path and baud rate are stored in turn, and a sale prints through them too.
        connectAndDisconnect(settings, R.id.rb_serial);
        assertEquals(9600, PrefUtils.getInt(settings, "searial_path_boud_rate"));
        PrinterInstance.received.clear();
        salePrint();
        assertEquals(Arrays.asList("CUSTOMER COPY\r\n"), PrinterInstance.received);
    }

    /**
     * Connects through the chosen interface, waits for a Connected status, then disconnects.
     * mPrinter is cleared, so a later print has to use the stored settings.
     */
    private static void connectAndDisconnect(Activity settings, int radio) {
        ((RadioGroup) settings.findViewById(R.id.rg_interface)).check(radio);
        settings.findViewById(R.id.bt_printer_connect).performClick();
        assertTrue(AppHost.waitFor(() -> text(settings, R.id.tv_printer_status).startsWith("Connected")));
        settings.findViewById(R.id.bt_printer_disconnect).performClick();
        AppHost.idle(Duration.ZERO);
        assertNull(PrinterInstance.mPrinter);
    }

    @Test
    public void cashDrawerOpensOnTheConnectedPrinter() {
        connectNetworkPrinter(Robolectric.buildActivity(Printer_Setting_Activity.class).setup().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("action_cash_drawer", "Open_drawer"))
                .setup().get();
        // The drawer action finishes MainActivity at once; the clock is advanced 500 ms before
        // checking that the byte command was the only call recorded.
        assertTrue(main.isFinishing());
        AppHost.idle(Duration.ofMillis(500));
        assertEquals(Arrays.asList("sendBytesData([16, 20, 0, 5, 5])"), PrinterInstance.received);
    }

    @Test
    public void cardSaleWithPrintStartsThePaymentAndPrintsTheReceipt() {
        // The order print app must be installed for its launch to be found.
        installOrderPrint();
        connectNetworkPrinter(Robolectric.buildActivity(Printer_Setting_Activity.class).setup().get());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("action", "Sale_evm_print").putExtra("Trans_type", "SALE").putExtra("Amount", "900")
                .putExtra("Clerk_ID", "7").putExtra("Number", "INV5")
                .putExtra("Receipt_data", "CARD RECEIPT").putExtra("order_print", "ORDER 5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // The card receipt prints right away, before any payment result.
        assertEquals(Arrays.asList("CARD RECEIPT\r\n"), PrinterInstance.received);
        Intent order = shadowOf(main).getNextStartedActivityForResult().intent; // the last one started
        assertEquals(ORDER_PRINT, order.getPackage());
        assertEquals("ORDER 5", order.getStringExtra("Printer_2_print"));
        // The payment request comes after the order print launch, with code 1000 and the sale's
        // amount and number.
        ShadowActivity.IntentForResult payment = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, payment.requestCode);
        assertEquals(Payment_Activity.class.getName(), payment.intent.getComponent().getClassName());
        assertEquals("900", payment.intent.getStringExtra("Amount"));
        assertEquals("INV5", payment.intent.getStringExtra("Number"));
    }

    @Test
    public void pageBridgeCallsDoWhatTheySay() {
        connectNetworkPrinter(Robolectric.buildActivity(Printer_Setting_Activity.class).setup().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrinterInstance.received.clear();
        // The bridge's first-printer call prints the text with CRLF appended.
        page(main).print_Printer_One("TICKET 12", "");
        assertEquals(Arrays.asList("TICKET 12\r\n"), PrinterInstance.received);

        page(main).CommSetting();
        assertEquals(Setting_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        page(main).Sales_screen("a1b2c3d4e5f60718", "listitems", "driver1");
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(home_activity.class.getName(), home.getComponent().getClassName());
        assertEquals("a1b2c3d4e5f60718", home.getStringExtra("api"));
        assertEquals("driver1", home.getStringExtra("username"));

        page(main).Setting_TO_Printer_two();
        page(main).print_Printer_Two("ORDER 7");
        // Without the order print app installed, neither second-printer bridge call starts
        // anything.
        assertNull("no OrderPrint app installed", shadowOf(main).getNextStartedActivity());
        installOrderPrint();
        page(main).Setting_TO_Printer_two();
        // Once the app is installed, opening the second printer sends an empty Printer_2_print,
        // while a print sends its text.
        assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra("Printer_2_print"));
        page(main).print_Printer_Two("ORDER 8");
        assertEquals("ORDER 8", shadowOf(main).getNextStartedActivity().getStringExtra("Printer_2_print"));

        MainActivity order = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("action", "Order_print").putExtra("order_print", "ORDER 9")).setup().get();
        // The Order_print action launches the order print package with the given text.
        Intent launched = shadowOf(order).getNextStartedActivity();
        assertEquals(ORDER_PRINT, launched.getPackage());
        assertEquals("ORDER 9", launched.getStringExtra("Printer_2_print"));
    }

    /** MainActivity started as the receipt screen's Print starts it. */
    private static MainActivity salePrint() {
        // Receipt_data is the customer copy, and Merchant_data is the copy offered after the
        // prompt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("action", "Sale_print").putExtra("Receipt_data", "CUSTOMER COPY")
                .putExtra("order_print", "CUSTOMER COPY").putExtra("Merchant_data", "MERCHANT COPY");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void connectNetworkPrinter(Activity settings) {
        ((RadioGroup) settings.findViewById(R.id.rg_interface)).check(R.id.rb_network);
        ((EditText) settings.findViewById(R.id.et_wifi_address)).setText("127.0.0.1");
        ((Button) settings.findViewById(R.id.bt_printer_connect)).performClick();
        // Waits until mPrinter is set, so the connection is up before the test prints.
        assertTrue(AppHost.waitFor(() -> PrinterInstance.mPrinter != null));
    }

    private static void installOrderPrint() {
        // A MAIN and LAUNCHER filter on this component lets the package manager resolve launch
        // intents for the package.
        ComponentName launcher = new ComponentName(ORDER_PRINT, ORDER_PRINT + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }
}
