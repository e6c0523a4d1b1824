package com.Welrolix.invoice_fuel.Activity;

import static com.Welrolix.invoice_fuel.Activity.PaymentTest.page;
import static com.Welrolix.invoice_fuel.Activity.PaymentTest.runUntil;
import static com.Welrolix.invoice_fuel.Activity.PaymentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.AppHost;
import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;
import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.serialPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import posserver.PosServer;

/** The terminal's manage, report and batch screens the web page opens, and the comm settings. */
@RunWith(AppTestRunner.class)
public class TerminalScreensTest {

    private PosServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        PosLink.inputWait = 0;
    }

    @After
    public void tearDown() {
        PosLink.inputWait = 1500;
        server.stop();
    }

    @Test
    public void manageCommandsFromThePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main).Manage();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class, started.intent).setup().get();

        command(manage, "SETVAR");
        assertEquals("Var Name", text(manage, R.id.manage_request_line1));
        assertEquals("Var Value", text(manage, R.id.manage_request_line2));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.manage_request_edcType).getVisibility());
        assertEquals(View.GONE, manage.findViewById(R.id.manage_request_line3).getVisibility());
        ((EditText) manage.findViewById(R.id.manage_request_edit1)).setText("tipPrompt");
        ((EditText) manage.findViewById(R.id.manage_request_edit2)).setText("on");
        process(manage);
        assertEquals("on", text(manage, R.id.manage_response_varValue));

        command(manage, "GETVAR");
        assertEquals(View.GONE, manage.findViewById(R.id.manage_request_line2).getVisibility());
        ((EditText) manage.findViewById(R.id.manage_request_edit1)).setText("tipPrompt");
        process(manage);
        assertEquals("on", text(manage, R.id.manage_response_varValue));

        manage.findViewById(R.id.back_manage).performClick();
        assertTrue(manage.isFinishing());
        assertEquals(1000, shadowOf(manage).getResultCode());
    }

    @Test
    public void manageOnUartGoesThroughTheSerialLine() {
        Activity home = AppHost.home();
        home.findViewById(R.id.layout_Emv_Settings).performClick();
        Activity settings = AppHost.next(home);
        field(settings, R.id.editText1, "UART");
        field(settings, R.id.et_led, "COM1");
        settings.findViewById(R.id.button1).performClick();
        serialPort.received.clear();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ManageActivity manage = open(main, () -> page(main).Manage());
        command(manage, "SETVAR");
        ((EditText) manage.findViewById(R.id.manage_request_edit1)).setText("tipPrompt");
        ((EditText) manage.findViewById(R.id.manage_request_edit2)).setText("on");
        process(manage);
        command(manage, "GETVAR");
        ((EditText) manage.findViewById(R.id.manage_request_edit1)).setText("tipPrompt");
        process(manage);
        assertEquals("on", text(manage, R.id.manage_response_varValue));
        command(manage, "GETSIGNATURE"); // the line sends its reply in packets, more than 20 KB in all
        process(manage);
        assertTrue(new File(text(manage, R.id.manage_response_sigFileName)).isFile());

        assertEquals(3, serialPort.received.size());
        String[] commands = {"A04", "A02", "A08"};
        for (int i = 0; i < 3; i++) {
            String frame = serialPort.received.get(i);
            assertTrue(frame, frame.startsWith("\u0002" + commands[i] + "\u001c1.31\u001c"));
            char lrc = 0;
            for (char c : frame.substring(1, frame.length() - 1).toCharArray()) {
                lrc ^= c;
            }
            assertEquals(lrc, frame.charAt(frame.length() - 1));
        }

        // the PIN lengths, title and ext data go out as typed into the fields labelled for them
        command(manage, "AUTHORIZECARD");
        assertEquals("Title", text(manage, R.id.manage_request_line10));
        field(manage, R.id.manage_request_edit6, "12");
        field(manage, R.id.manage_request_edit7, "4");
        field(manage, R.id.manage_request_edit10, "Insert card");
        field(manage, R.id.manage_request_edit11, "<TableNum>12</TableNum>");
        process(manage);
        command(manage, "COMPLETEONLINEEMV");
        assertEquals("Ext Data", text(manage, R.id.manage_request_line8));
        field(manage, R.id.manage_request_edit7, "Approved");
        field(manage, R.id.manage_request_edit8, "<TableNum>14</TableNum>");
        process(manage);
        command(manage, "INPUTACCOUNTWITHEMV");
        field(manage, R.id.manage_request_edit9, "19");
        field(manage, R.id.manage_request_edit10, "12");
        process(manage);
        assertTrue(serialPort.received.get(5).contains("\u001c12\u001c19\u001c"));
        String authorize = serialPort.received.get(3), complete = serialPort.received.get(4);
        assertTrue(authorize, authorize.contains("\u001c4\u001c12\u001c") && authorize.contains("\u001cInsert card\u001cTABLE=12\u0003"));
        assertTrue(complete, complete.contains("\u001cApproved\u001cTABLE=14\u0003"));
    }

    @Test
    public void neitherTheBackgroundNorAKeyLosesAResult() {
        ActivityController<ManageActivity> controller = Robolectric.buildActivity(ManageActivity.class).setup();
        ManageActivity manage = controller.get();
        command(manage, "INPUTTEXT");
        field(manage, R.id.manage_request_edit5, "42");
        PosLink.inputWait = Long.MAX_VALUE;
        manage.findViewById(R.id.manage_request_btn_process).performClick();
        manage.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(manage.isFinishing());
        controller.pause().stop().saveInstanceState(new Bundle());
        PosLink.inputWait = 0; // the customer's input, while the screen is in the background
        long later = System.currentTimeMillis() + 1000;
        runUntil(() -> System.currentTimeMillis() > later);

        controller.restart().resume();
        runUntil(() -> "42".equals(text(manage, R.id.manage_response_text)));

        // Back while the terminal waits cancels the command
        PosLink.inputWait = Long.MAX_VALUE;
        manage.findViewById(R.id.manage_request_btn_process).performClick();
        long waiting = System.currentTimeMillis() + 500;
        runUntil(() -> System.currentTimeMillis() > waiting);
        manage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        runUntil(() -> "100002".equals(text(manage, R.id.manage_response_resultCode)));
        assertFalse(manage.isFinishing());
    }

    @Test
    public void signatureButtonShowsTheTerminalsSignature() {
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        manage.findViewById(R.id.manage_resopnse_detailBtn).performClick();
        assertEquals("signature file path null", ShadowToast.getTextOfLatestToast());

        command(manage, "GETSIGNATURE");
        process(manage);
        String sigPath = text(manage, R.id.manage_response_sigFileName);
        assertTrue(new File(sigPath).isFile());
        manage.findViewById(R.id.manage_resopnse_detailBtn).performClick();
        Activity detail = AppHost.next(manage);
        assertTrue(detail instanceof SigDetailActivity);
        assertEquals(sigPath, detail.getIntent().getStringExtra("SigPath"));
        BitmapDrawable drawn = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.sig_detail_image)).getDrawable();
        assertEquals(120, drawn.getBitmap().getWidth()); // the signature is 100 dots wide, plus the margins
    }

    @Test
    public void browsedImagePathIsWrittenBackAndSent() throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "ads/logo.zip");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[1500]);
        }
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        command(manage, "UPDATEIMAGE");
        EditText path = manage.findViewById(R.id.manage_request_edit1);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mt30_ad2.zip", path.getText().toString());
        assertFalse(path.isEnabled());

        manage.findViewById(R.id.manage_request_browser).performClick();
        ShadowActivity.IntentForResult browse = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(501, browse.requestCode);
        assertEquals(Environment.getExternalStorageDirectory().toString(), browse.intent.getStringExtra("UploadImagePath"));
        Activity files = Robolectric.buildActivity(FileManagerActivity.class, browse.intent).setup().get();
        tap(files, "ads");
        assertEquals(image.getParent(), text(files, R.id.file_manager_path));
        tap(files, "logo.zip");
        assertTrue(files.isFinishing());

        shadowOf(manage).receiveResult(browse.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        assertEquals(image.getAbsolutePath(), path.getText().toString());
        process(manage);
    }

    @Test
    public void reportAndBatchFromThePageTotalWhatWasApproved() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BatchActivity batch = open(main, () -> page(main).Batch());
        batch.findViewById(R.id.batch_btn_process).performClick();
        runUntil(() -> "000000".equals(text(batch, R.id.batch_response_resultCode))); // the batch opened before is closed

        page(main).CommSetting();
        ((CheckBox) AppHost.next(main).findViewById(R.id.rb_emv)).setChecked(true);
        page(main).emv_display("", "SALE", "1250", "", "", "7", "REF7", "INV3");
        Activity payment = AppHost.next(main);
        runUntil(payment::isFinishing);

        ReportActivity report = open(main, () -> page(main).Report());
        report.findViewById(R.id.report_btn_process).performClick();
        runUntil(() -> "000000".equals(text(report, R.id.report_response_resultCode)));
        assertEquals("LOCALTOTALREPORT", text(report, R.id.report_response_reportType));
        assertEquals("1", text(report, R.id.report_response_creditCount));
        assertEquals("1250", text(report, R.id.report_response_creditAmount));
        ((Spinner) report.findViewById(R.id.report_request_transType)).setSelection(1); // LOCALDETAILREPORT
        ((EditText) report.findViewById(R.id.report_request_recordNum)).setText("0");
        report.findViewById(R.id.report_btn_process).performClick();
        runUntil(() -> "REF7".equals(text(report, R.id.report_response_ecrRefNum)));
        assertEquals("1250", text(report, R.id.report_response_approvedAmount));
        report.findViewById(R.id.back_report).performClick();
        assertEquals(1000, shadowOf(report).getResultCode());

        BatchActivity close = open(main, () -> page(main).Batch());
        close.findViewById(R.id.batch_btn_process).performClick();
        runUntil(() -> "000000".equals(text(close, R.id.batch_response_resultCode)));
        assertEquals("1", text(close, R.id.batch_response_creditCount));
        assertEquals("1250", text(close, R.id.batch_response_creditAmount));
        close.findViewById(R.id.back_batch).performClick();
        assertTrue(close.isFinishing());
        assertEquals(1000, shadowOf(close).getResultCode());
    }

    @Test
    public void commSettingsAreSavedAndShownAgain() {
        Activity home = AppHost.home();
        home.findViewById(R.id.layout_Emv_Settings).performClick();
        Activity settings = AppHost.next(home);
        field(settings, R.id.editText1, "HTTP");
        field(settings, R.id.editText2, "30000");
        field(settings, R.id.editText3, "127.0.0.1");
        field(settings, R.id.editText4, "10009");
        field(settings, R.id.et_led, "COM2");
        field(settings, R.id.et_onlinepass, "9876");
        field(settings, R.id.et_terminal, "T01");
        ((CheckBox) settings.findViewById(R.id.rb_emv)).setChecked(true);
        settings.findViewById(R.id.button1).performClick();
        Simple_alert saved = (Simple_alert) ShadowDialog.getLatestDialog();
        assertEquals("Setting Saved", ((TextView) saved.findViewById(R.id.text_dialog)).getText().toString());

        CommSetting ini = SettingINI.getCommSettingFromFile(settings.getFilesDir().getAbsolutePath() + "/setting.ini");
        assertEquals("HTTP", ini.getType());
        assertEquals("30000", ini.getTimeOut());
        assertEquals("127.0.0.1", ini.getDestIP());
        assertEquals("10009", ini.getDestPort());
        assertEquals("COM2", ini.getSerialPort());
        assertEquals("9600", ini.getBaudRate());
        DBHelper db = new DBHelper(settings);
        assertEquals("9876", db.show_setting("name ='PassWord'"));
        assertEquals("T01", db.show_setting("name ='Terminal'"));
        assertEquals("one", db.show_setting("name ='Check_box'"));
        db.closeDb();

        home.findViewById(R.id.layout_Emv_Settings).performClick();
        Activity again = AppHost.next(home);
        assertEquals("HTTP", text(again, R.id.editText1));
        assertEquals("30000", text(again, R.id.editText2));
        assertEquals("127.0.0.1", text(again, R.id.editText3));
        assertEquals("10009", text(again, R.id.editText4));
        assertEquals("COM2", text(again, R.id.et_led));
        assertEquals("9876", text(again, R.id.et_onlinepass));
        assertTrue(((CheckBox) again.findViewById(R.id.rb_emv)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.rb_paywork)).isChecked());
        assertEquals("T01", text(again, R.id.et_terminal));
        again.findViewById(R.id.button1).performClick();
        assertEquals("T01", new DBHelper(again).show_setting("name ='Terminal'"));

        // an empty timeout, two saves with different addresses, then a new start of the app
        field(again, R.id.editText2, "");
        field(again, R.id.editText4, "10010");
        field(again, R.id.editText3, "127.0.0.2");
        again.findViewById(R.id.button1).performClick();
        field(again, R.id.editText3, "127.0.0.3");
        again.findViewById(R.id.button1).performClick();
        AppHost.startApp();
        home.findViewById(R.id.layout_Emv_Settings).performClick();
        Activity third = AppHost.next(home);
        assertEquals("", text(third, R.id.editText2));
        assertEquals("127.0.0.3", text(third, R.id.editText3));
        assertEquals("10010", text(third, R.id.editText4));
        assertEquals("COM2", text(third, R.id.et_led));
        assertEquals("9876", text(third, R.id.et_onlinepass));
    }

    private static void command(ManageActivity manage, String name) {
        Spinner spinner = manage.findViewById(R.id.manage_request_transType);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        AppHost.idle(Duration.ZERO);
    }

    private static void process(ManageActivity manage) {
        manage.findViewById(R.id.manage_request_btn_process).performClick();
        runUntil(() -> "000000".equals(text(manage, R.id.manage_response_resultCode)));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(MainActivity main, Runnable pageCall) {
        pageCall.run();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(started.intent.getComponent().getClassName()), started.intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void tap(Activity files, String name) {
        ListView list = files.findViewById(R.id.file_manager_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void field(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
