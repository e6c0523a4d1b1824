/*
 * Tests the expense settings screen against a local PosServer. Its four spinners must list the
 * server's rows, each choice is saved into the "expSettings" preferences as a code rather than a
 * label, and the product-payment and bill cards on home only open their screens once settings
 * exist. The second test empties the server's four lists before home loads and then restores them,
 * so the settings screen has to fetch them itself. Both tests read spinner contents through items
 * and compare them with assertListsTheRows.
 */
package com.Welrolix.invoice_fuel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import posserver.PosServer;

@RunWith(AppTestRunner.class)
public class ExpensesTest {

    /**
     * A new server is started for each test; the second test edits its data in place, and that
     * edit does not outlive the test.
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
     * Returns an empty list while the spinner has no adapter, because the loop condition checks
     * for one before every read. String.valueOf turns any adapter item type into comparable text.
     */
    static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            out.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return out;
    }

    /**
     * Both tests expect the same labels in the same order, whether the rows came from tables
     * loaded at home or were fetched by the settings screen.
     */
    static void assertListsTheRows(Spinner gl, Spinner auth, Spinner province, Spinner currency) {
        assertEquals(Arrays.asList("Electricity", "Rent", "Cheque Account", "Sales Tax Payable"), items(gl));
        assertEquals(Arrays.asList("National Sales Tax", "Exempt"), items(auth));
        assertEquals(Arrays.asList("Northern", "Southern"), items(province));
        assertEquals(Arrays.asList("US Dollar", "Euro", "Pound Sterling"), items(currency));
    }

    @Test
    public void expenseSettingsStoreEachChoiceAndOpenTheCards() {
        Activity home = AppHost.home();
        home.findViewById(R.id.layout_expenseSetting).performClick();
        Activity settings = AppHost.next(home);
        Spinner gl = settings.findViewById(R.id.spiner_GLAccount);
        Spinner auth = settings.findViewById(R.id.spinner_TaxAuthority);
        Spinner province = settings.findViewById(R.id.spiner_TaxProvince);
        Spinner currency = settings.findViewById(R.id.spiner_currancy);
        assertListsTheRows(gl, auth, province, currency);

        // The chosen indexes pick Cheque Account, Exempt, Southern and Pound Sterling in the lists
        // checked above.
        gl.setSelection(2);
        auth.setSelection(1);
        province.setSelection(1);
        currency.setSelection(2);
        // Running the posted main-looper work lets the spinners' selection callbacks fire before
        // Save reads the choices.
        AppHost.idle(Duration.ZERO);
        settings.findViewById(R.id.bt_Save).performClick();
        assertEquals("Expense Settings saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        SharedPreferences prefs = home.getSharedPreferences("expSettings", Context.MODE_PRIVATE);
        // The stored values are codes: Cheque Account is saved as "1010", Pound Sterling as "GBP"
        // and Southern as "2". Only the tax authority keeps its label ("Exempt") next to its code
        // "2300".
        assertEquals("1010", prefs.getString("GLAccount", ""));
        assertEquals("2300", prefs.getString("taxAuth", ""));
        assertEquals("Exempt", prefs.getString("taxAuthname", ""));
        assertEquals("2", prefs.getString("taxProvinces", ""));
        assertEquals("GBP", prefs.getString("Currency", ""));

        // Reopening the screen checks that the saved codes select the same rows again.
        home.findViewById(R.id.layout_expenseSetting).performClick();
        Activity again = AppHost.next(home);
        assertEquals("Cheque Account", ((Spinner) again.findViewById(R.id.spiner_GLAccount)).getSelectedItem());
        assertEquals("Exempt", ((Spinner) again.findViewById(R.id.spinner_TaxAuthority)).getSelectedItem());
        assertEquals("Southern", ((Spinner) again.findViewById(R.id.spiner_TaxProvince)).getSelectedItem());
        assertEquals("Pound Sterling", ((Spinner) again.findViewById(R.id.spiner_currancy)).getSelectedItem());

        // With settings saved, both cards start their screens directly and no alert comes first.
        home.findViewById(R.id.crd_pro_payment).performClick();
        assertTrue(AppHost.next(home) instanceof ProductPayment);
        home.findViewById(R.id.crd_paybill).performClick();
        assertTrue(AppHost.next(home) instanceof PayBills);
    }

    @Test
    public void withoutSettingsACardOpensThemAndTheyFetchTheMissingLists() throws Exception {
        // The four server lists are saved and replaced by empty arrays before home loads, then put
        // back. Home therefore stores empty lists, but the server can answer again when the
        // settings screen asks.
        String[] keys = {"glaccountgroups", "taxauthoritylist", "taxprovinceslist", "currencylist"};
        JSONArray[] lists = new JSONArray[keys.length];
        for (int i = 0; i < keys.length; i++) {
            lists[i] = server.data.getJSONArray(keys[i]);
            server.data.put(keys[i], new JSONArray());
        }
        Activity home = AppHost.home();
        for (int i = 0; i < keys.length; i++) {
            server.data.put(keys[i], lists[i]);
        }

        home.findViewById(R.id.crd_paybill).performClick();
        // With no saved currency, the bill card shows this alert instead of starting PayBills.
        Simple_alert alert = (Simple_alert) ShadowDialog.getLatestDialog();
        assertEquals("Default Expense settings not found,Click OK to continue to expense settings",
                ((TextView) alert.findViewById(R.id.text_dialog)).getText().toString());
        alert.btnok.performClick();
        Activity settings = AppHost.next(home);

        // the tables are empty: the screen fetches the lists and stores them
        Spinner gl = settings.findViewById(R.id.spiner_GLAccount), auth = settings.findViewById(R.id.spinner_TaxAuthority);
        Spinner province = settings.findViewById(R.id.spiner_TaxProvince), currency = settings.findViewById(R.id.spiner_currancy);
        // The fetch finishes in the background, so the test waits until all four spinners have
        // rows before comparing them.
        AppHost.waitFor(() -> gl.getCount() > 0 && auth.getCount() > 0 && province.getCount() > 0 && currency.getCount() > 0);
        assertListsTheRows(gl, auth, province, currency);
        AppHost.idle(Duration.ZERO);
        // Without any press of Save, the screen has already stored the first listed currency, USD,
        // as the Currency setting; that is enough for the product-payment card below to open its
        // screen.
        assertEquals("USD", home.getSharedPreferences("expSettings", Context.MODE_PRIVATE).getString("Currency", ""));

        home.findViewById(R.id.layout_expenseSetting).performClick();
        // When reopened, the screen lists the currencies again from the now-filled data without
        // any wait.
        assertEquals(Arrays.asList("US Dollar", "Euro", "Pound Sterling"), items(AppHost.next(home).findViewById(R.id.spiner_currancy)));
        home.findViewById(R.id.crd_pro_payment).performClick();
        assertTrue(AppHost.next(home) instanceof ProductPayment);
    }
}
