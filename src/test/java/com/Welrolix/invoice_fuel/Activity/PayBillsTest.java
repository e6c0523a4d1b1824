/*
 * Robolectric tests drive the pay-bills screen from choosing an expense account to the uploaded
 * bill. Each added expense lands in the cart with its tax line, and the total adds them up.
 * Process and Pay then write one .paybill file, which the POS_Service intent service sends to the
 * local PosServer. The static helpers must run in screen order: category before type, type before
 * Add Expense, amounts in the dialog that Add opened, then Process before the payment dialog's
 * spinners can be chosen. setUp gives each test its own server and tearDown stops it.
 */
package com.Welrolix.invoice_fuel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import posserver.PosServer;

@RunWith(AppTestRunner.class)
// a phone screen: on the default 470dp one the cart list gets no height under the other views
@Config(qualifiers = "w360dp-h640dp")
public class PayBillsTest {

    /**
     * The server for the running test; the upload test reads the requests it received through its
     * bills array.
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
     * Selects the first adapter item equal to the text, then idles with zero duration so work
     * posted by the selection can run before the next step. An item the spinner doesn't hold fails
     * the test here rather than leaving the old selection in place.
     */
    static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
                AppHost.idle(Duration.ZERO);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** Chooses the category and type, taps Add Expense; returns the amount dialog. */
    static Dialog addExpense(Activity bills, String category, String type) {
        // The category goes first: changing it leaves no type chosen, as the second test shows, so
        // the type must be set after it.
        choose(bills.findViewById(R.id.spinner_expCategory), category);
        choose(bills.findViewById(R.id.spiner_exptype), type);
        bills.findViewById(R.id.bt_addexp).performClick();
        // Returns the newest dialog shown; when Add refuses, this is still the previous dialog,
        // which the second test checks with assertSame.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills cost and tax and taps the dialog's Add; the same dialog can be filled again after Add
     * refuses, as the zero-amount case does.
     */
    static void amounts(Dialog dialog, String cost, String tax) {
        ((EditText) dialog.findViewById(R.id.et_cost)).setText(cost);
        ((EditText) dialog.findViewById(R.id.et_tax)).setText(tax);
        dialog.findViewById(R.id.bt_add).performClick();
        AppHost.idle(Duration.ZERO);
    }

    static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** Process, the second profit and cost centre, then Pay with the note; returns the .paybill file written. */
    static File pay(Activity bills, String note) {
        bills.findViewById(R.id.bt_process).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        // The cost centre spinner fills only after the dialog is up, so choosing before it holds
        // its two entries would throw not offered.
        AppHost.waitFor(() -> ((Spinner) payment.findViewById(R.id.spinner_costcenter)).getCount() == 2);
        choose(payment.findViewById(R.id.spinner_profitcenter), "Shop");
        choose(payment.findViewById(R.id.spinner_costcenter), "Administration");
        ((EditText) payment.findViewById(R.id.et_note)).setText(note);
        payment.findViewById(R.id.bt_Pay).performClick();
        // Exactly one .paybill file must exist, so a second successful Pay in the same test would
        // fail here.
        File[] written = ProductPaymentTest.files(".paybill");
        assertEquals(1, written.length);
        return written[0];
    }

    @Test
    public void billIsWrittenAndUploaded() throws Exception {
        Activity bills = ProductPaymentTest.open(R.id.crd_paybill);
        Dialog amount = addExpense(bills, "Utilities", "Electricity");
        assertEquals("Electricity", text(amount.findViewById(R.id.tv_exptype)));
        amounts(amount, "100.00", "15.00");
        ListView cart = bills.findViewById(R.id.list_GLCart);
        assertEquals(1, cart.getCount());
        // A cart row shows the account as code and name, and the tax row shows the tax account.
        assertEquals("6100 - Electricity", text(cart.getChildAt(0).findViewById(R.id.tv_glCode)));
        assertEquals("2300-National Sales Tax", text(cart.getChildAt(0).findViewById(R.id.tv_gltaxcode)));
        // 100.00 cost plus 15.00 tax gives the 115.00 total.
        assertEquals("115.00", text(bills.findViewById(R.id.tv_Total)));

        String shown = text(bills.findViewById(R.id.tv_date));
        // The screen opens with a date already shown as two digits, two digits and a four-digit
        // year.
        assertTrue(shown, shown.matches("\\d\\d-\\d\\d-\\d{4}"));
        bills.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes Calendar's zero-based month, while the label prints a one-based
        // two-digit month before the day.
        picker.updateDate(2026, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(Duration.ZERO);
        assertEquals("03-05-2026", text(bills.findViewById(R.id.tv_date)));

        // with the receipt folder gone nothing is saved: no success, the cart stays for another try
        File folder = ProductPaymentTest.receipt(), away = new File(folder.getPath() + ".away");
        // Moving the receipt folder aside makes the write fail. Pay is tapped at once, and the
        // checks only look for no success toast, an open screen and the unchanged cart.
        folder.renameTo(away);
        bills.findViewById(R.id.bt_process).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_Pay).performClick();
        assertFalse(ShadowToast.showedToast("Successfully Processed"));
        assertFalse(bills.isFinishing());
        assertEquals(1, cart.getCount());
        // Moving the folder back lets the second Process and Pay write the bill.
        away.renameTo(folder);
        pay(bills, "March power");
        assertTrue(bills.isFinishing());
        // A finished payment opens PayBills again.
        assertTrue(AppHost.next(bills) instanceof PayBills);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(POS_Service.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the service is built from
        // the recorded intent and given one start command by hand.
        Robolectric.buildIntentService(POS_Service.class, started).create().startCommand(0, 1);
        // After the upload the bill shows up as a .pbl file and the .paybill is gone, which the
        // next check confirms.
        AppHost.waitFor(() -> ProductPaymentTest.files(".pbl").length == 1);

        assertEquals(0, ProductPaymentTest.files(".paybill").length);
        assertEquals(1, server.bills.length());
        JSONObject sent = server.bills.getJSONObject(0);
        assertEquals("makepayment", sent.getString("command"));
        JSONObject param = sent.getJSONArray("param").getJSONObject(0);
        JSONArray lines = param.getJSONArray("orderlines");
        // One expense with tax sends two lines: the expense account with the cost, then the tax
        // account with the tax.
        assertEquals(2, lines.length());
        assertEquals("6100", lines.getJSONObject(0).getString("GLCode"));
        assertEquals(100, lines.getJSONObject(0).getDouble("GLAmount_A"), 0);
        assertEquals("2300", lines.getJSONObject(1).getString("GLCode"));
        assertEquals(15, lines.getJSONObject(1).getDouble("GLAmount_A"), 0);
        assertEquals("March power", param.getString("Narrative"));
        assertEquals("Cash", param.getString("Paymenttype"));
        assertEquals("2300", param.getString("taxAuthority"));
        assertEquals("03-05-2026", param.getString("DatePaid"));
        // Choosing Shop and Administration in pay sends the codes PC2 and CC2.
        assertEquals("PC2", param.getString("ProfitCentre"));
        assertEquals("CC2", param.getString("CostCentre"));
    }

    @Test
    public void addTakesTheChosenAccountAndTheCartTotalsEveryLine() throws Exception {
        Activity bills = ProductPaymentTest.open(R.id.crd_paybill);
        // A first line of 20.00 with no tax.
        amounts(addExpense(bills, "Utilities", "Electricity"), "20.00", "0.00");

        // a new category without a type: Add refuses instead of adding the previous account
        choose(bills.findViewById(R.id.spinner_expCategory), "Premises");
        Dialog before = ShadowDialog.getLatestDialog();
        bills.findViewById(R.id.bt_addexp).performClick();
        // assertSame shows that Add opened no new dialog.
        assertSame(before, ShadowDialog.getLatestDialog());

        Dialog amount = addExpense(bills, "Premises", "Rent");
        amounts(amount, "0.00", "0.00");
        // Zero cost and tax are refused with this popup; the rent dialog stays usable and is
        // filled again below.
        assertEquals("Please Enter Price And Tax..!", text(ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog)));
        amounts(amount, "50.00", "5.00");
        amounts(addExpense(bills, "Utilities", "Electricity"), "30.00", "0.00");

        // three lines are longer than the list: the total still counts them all, the last row shows when scrolled to
        assertEquals("105.00", text(bills.findViewById(R.id.tv_Total)));
        ListView cart = bills.findViewById(R.id.list_GLCart);
        cart.setSelection(2);
        AppHost.idle(Duration.ZERO);
        // getChildAt counts only the rows on screen, so adapter position 2 becomes child index 2
        // minus the first visible position.
        assertEquals("30.00", text(cart.getChildAt(2 - cart.getFirstVisiblePosition()).findViewById(R.id.tv_glAmount)));

        // only the taxed line is followed by a tax line
        JSONArray lines = new JSONObject(new String(Files.readAllBytes(pay(bills, "").toPath())))
                .getJSONArray("param").getJSONObject(0).getJSONArray("orderlines");
        // Four lines for three expenses: 6100 at 20, then 6200 at 50 followed by its 2300 tax of
        // 5, then 6100 at 30. An empty note still pays.
        assertEquals(4, lines.length());
        assertEquals("6100", lines.getJSONObject(0).getString("GLCode"));
        assertEquals("6200", lines.getJSONObject(1).getString("GLCode"));
        assertEquals("2300", lines.getJSONObject(2).getString("GLCode"));
        assertEquals(5, lines.getJSONObject(2).getDouble("GLAmount_A"), 0);
        assertEquals("6100", lines.getJSONObject(3).getString("GLCode"));
    }
}
