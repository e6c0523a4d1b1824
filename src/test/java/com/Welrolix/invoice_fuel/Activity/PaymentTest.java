/*
 * Robolectric tests follow a card payment from the web page's bridge call to the result handed
 * back to the page. When EMV is switched on in settings, emv_display starts Payment_Activity for
 * result with request code 1000. open holds the activity's AsyncTask until setup ends, then runs
 * it on a real thread, while runUntil advances the app's clock and polls the popups that shown
 * lists. PosLink.inputWait sets how long the terminal waits for a card: setUp makes it endless so
 * a test can inspect the waiting state, and a test sets it to zero to go on. PrintingTest also
 * imports page and text.
 */
package com.Welrolix.invoice_fuel.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;
import com.pax.poslink.PosLink;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import posserver.PosServer;

/** The card payment the web page asks for, on the terminal stand-in. */
@RunWith(AppTestRunner.class)
public class PaymentTest {

    /**
     * The server for the running test, started fresh in setUp.
     */
    private PosServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // the customer keeps the terminal waiting until a test presents the card
        PosLink.inputWait = Long.MAX_VALUE;
    }

    @After
    public void tearDown() {
        // inputWait is static, so it is put back to 1500 for the tests that run after this class.
        PosLink.inputWait = 1500;
        server.stop();
    }

    @Test
    public void cardPaymentFromThePageReturnsTheApprovalToThePage() throws Exception {
        Activity home = AppHost.home();
        // EMV is turned on through home and the settings screen, whose button1 saves the choice.
        home.findViewById(R.id.layout_Emv_Settings).performClick();
        Activity settings = AppHost.next(home);
        ((CheckBox) settings.findViewById(R.id.rb_emv)).setChecked(true);
        settings.findViewById(R.id.button1).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Among the arguments, SALE, 1250 and REF42 reach the payment screen, as the checks on its
        // text show.
        page(main).emv_display("", "SALE", "1250", "", "", "7", "REF42", "INV9");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Both the request and the result use code 1000.
        assertEquals(1000, started.requestCode);
        Payment_Activity payment = open(started.intent).get();
        // With inputWait endless, the terminal now sits waiting for the card.
        runUntil(() -> shown().contains("REPORTED STATUS: Ready for CARD INPUT"));
        assertTrue(text(payment, R.id.tv_multiline).startsWith("Processing SALE for Amount 1250 having EDCType CREDIT"));
        assertTrue(text(payment, R.id.tv_multiline).contains("ECR Ref Num: REF42"));

        PosLink.inputWait = 0; // the card
        runUntil(payment::isFinishing);
        Intent result = shadowOf(payment).getResultIntent();
        // The screen sets its result code to 1000 rather than RESULT_OK, and the approved amount
        // echoes the requested one.
        assertEquals(1000, shadowOf(payment).getResultCode());
        assertEquals("000000", result.getStringExtra("Result_code"));
        assertEquals("1250", result.getStringExtra("Approved_Amt"));
        // The timestamp is fourteen digits.
        assertTrue(result.getStringExtra("Timestamp").matches("\\d{14}"));

        // Hands the result back to MainActivity as the system would; MainActivity turns it into
        // the page's JavaScript call.
        shadowOf(main).receiveResult(started.intent, 1000, result);
        String url = shadowOf((WebView) main.findViewById(R.id.web1)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:EMV_Respons('") && url.endsWith("');"));
        // javascript:EMV_Respons(' is 24 characters and '); is 3, so the substring is the JSON
        // text between the quotes, whose Response array holds one object.
        JSONObject response = new JSONObject(url.substring(24, url.length() - 3)).getJSONArray("Response").getJSONObject(0);
        assertEquals("Payment", response.getString("Return_From"));
        assertEquals("000000", response.getString("Result_code"));
        // Ref_Num and Time_stamp on the page match the extras the payment screen returned.
        assertEquals(result.getStringExtra("Ref_Num"), response.getString("Ref_Num"));
        assertEquals(result.getStringExtra("Timestamp"), response.getString("Time_stamp"));
        assertEquals("", response.getString("Infromation"));
    }

    @Test
    public void failedPaymentShowsItsPopupAndRetryReturnsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main).emv_display("", "SALE", "500", "", "", "7", "", "INV1");
        // EMV is still off, so the page's call starts no screen.
        assertNull("no card payment until EMV is chosen", shadowOf(main).getNextStartedActivity());

        // CommSetting opens the settings screen from the page; setting editText1 to UART and
        // saving leads the terminal to open a serial port.
        page(main).CommSetting();
        Activity settings = AppHost.next(main);
        ((EditText) settings.findViewById(R.id.editText1)).setText("UART");
        ((CheckBox) settings.findViewById(R.id.rb_emv)).setChecked(true);
        settings.findViewById(R.id.button1).performClick();

        Payment_Activity payment = pay(main);
        // The port can't open, so the error and the retry popup appear while the screen stays up.
        runUntil(() -> shown().contains("ERROR: OPEN SERIAL PORT FAILED-1"));
        assertTrue(shown().contains("Unable To Process: Please try Card Again"));
        assertFalse(payment.isFinishing());

        // The popup's positive button finishes the screen with code 1000 and an intent that
        // carries no Return_From.
        alert("Unable To Process").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(Duration.ZERO);
        assertTrue(payment.isFinishing());
        assertEquals(1000, shadowOf(payment).getResultCode());
        assertNull(shadowOf(payment).getResultIntent().getStringExtra("Return_From"));
    }

    @Test
    public void cancelProcessEndsTheTransactionUnderWay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the box is checked and no save is tapped, yet the next payment still starts.
        page(main).CommSetting();
        ((CheckBox) AppHost.next(main).findViewById(R.id.rb_emv)).setChecked(true);

        Payment_Activity payment = pay(main);
        runUntil(() -> shown().contains("REPORTED STATUS: Ready for CARD INPUT"));
        // The progress dialog is a DialogFragment found by its poslink_progress tag; its positive
        // button cancels the transaction.
        DialogFragment progress = (DialogFragment) payment.getSupportFragmentManager().findFragmentByTag("poslink_progress");
        ((ProgressDialog) progress.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        runUntil(() -> shown().contains("Unable To Process: Please try Card Again"));
        // 100002 is the result code the cancelled transaction shows.
        assertEquals("100002", text(payment, R.id.payment_response_resultCode));
        assertFalse(payment.isFinishing());
        // Back after the failure finishes with code 1000 and an intent without Result_code.
        payment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1000, shadowOf(payment).getResultCode());
        assertNull(shadowOf(payment).getResultIntent().getStringExtra("Result_code"));
    }

    @Test
    public void backgroundAndKeysDuringThePaymentLoseNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main).CommSetting();
        ((CheckBox) AppHost.next(main).findViewById(R.id.rb_emv)).setChecked(true);
        page(main).emv_display("", "SALE", "500", "", "", "7", "", "INV1");
        ActivityController<Payment_Activity> controller = open(shadowOf(main).getNextStartedActivity());
        Payment_Activity payment = controller.get();

        // in the background while the terminal comes to ask for the card, then back
        controller.pause().stop().saveInstanceState(new Bundle());
        long later = System.currentTimeMillis() + 1500;
        runUntil(() -> System.currentTimeMillis() > later);
        controller.restart().resume();

        // A volume key leaves the payment alone.
        payment.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(payment.isFinishing());
        // Back while the terminal waits cancels the transaction instead of closing the screen,
        // with the same 100002 outcome as Cancel.
        payment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        runUntil(() -> shown().contains("Unable To Process: Please try Card Again"));
        assertEquals("100002", text(payment, R.id.payment_response_resultCode));
        assertFalse(payment.isFinishing());
    }

    /** What the page's card payment calls, and the payment screen it opens. */
    private static Payment_Activity pay(MainActivity main) {
        page(main).emv_display("", "SALE", "500", "", "", "7", "", "INV1");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails here when the bridge call started nothing, as happens with EMV off.
        assertNotNull(intent);
        return open(intent).get();
    }

    /** The payment screen; its terminal task gets its thread once the screen is up (and touches its views from there). */
    private static ActivityController<Payment_Activity> open(Intent intent) {
        // AsyncTask work queued during setup is collected instead of run, and the default executor
        // is restored before each collected task starts on its own thread. The screen is therefore
        // fully set up before the task touches its views.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<Payment_Activity> payment = Robolectric.buildActivity(Payment_Activity.class, intent).setup();
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            new Thread(task).start();
        }
        return payment;
    }

    /** The page's bridge, as MainActivity hands it to its WebView. */
    static MainActivity.MyJavaScriptInterface page(MainActivity main) {
        // The bridge is looked up by the name AndroidFunction on the web1 WebView and cast to
        // MainActivity's interface class.
        return (MainActivity.MyJavaScriptInterface) shadowOf((WebView) main.findViewById(R.id.web1))
                .getJavascriptInterface("AndroidFunction");
    }

    /** Lets the terminal work in the background while the app's clock runs (its status poll). */
    static void runUntil(Callable<Boolean> condition) {
        // Each poll advances the app's clock by 100 ms before asking the condition; the test fails
        // if AppHost.waitFor returns false.
        assertTrue(AppHost.waitFor(() -> {
            AppHost.idle(Duration.ofMillis(100));
            return condition.call();
        }));
    }

    /** "title: message" of every alert and popup shown so far. */
    static List<String> shown() {
        List<String> list = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so it is excluded by type to keep the
            // busy dialog out of the list.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                list.add(shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        return list;
    }

    /**
     * Returns the first shown AlertDialog whose title equals the text exactly, or null.
     * String.valueOf turns a missing title into the text null.
     */
    static AlertDialog alert(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Casts the view to TextView; an id that isn't a TextView throws ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
