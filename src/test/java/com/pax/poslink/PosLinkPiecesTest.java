package com.pax.poslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.Welrolix.invoice_fuel.AppTestRunner;
import com.Welrolix.invoice_fuel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

/** The SDK pieces in the tree: the terminal screens' labels, and packManage's packets. */
@RunWith(AppTestRunner.class)
public class PosLinkPiecesTest {

    @After
    public void tearDown() {
        new PosLink(null, null).SetCommSetting(new CommSetting());
    }

    @Test
    public void everySpinnerLabelOfTheTerminalScreensIsUnderstood() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String label : res.getStringArray(R.array.tender_type)) {
            assertTrue(label, new PaymentRequest().ParseTenderType(label) > 0);
        }
        for (String label : res.getStringArray(R.array.trans_type)) {
            assertTrue(label, new PaymentRequest().ParseTransType(label) > 0);
            assertTrue(label, new ManageRequest().ParseTrans(label) > 0);
        }
        Set<String> commands = new HashSet<>();
        for (String label : res.getStringArray(R.array.manage_trans)) {
            ManageRequest request = new ManageRequest();
            request.TransType = request.ParseTransType(label);
            ArrayList<String> frames = new ArrayList<>();
            if (!label.equals("UPDATEIMAGE")) { // packs a file, see below
                assertEquals(label, 0, packManage.pack(request, frames));
                commands.add(frames.get(0).substring(1, 4));
            }
        }
        assertEquals(24, commands.size());
        for (String label : res.getStringArray(R.array.edc_type)) {
            assertTrue(label, new ManageRequest().ParseEDCType(label) >= 0);
            assertTrue(label, new ReportRequest().ParseEDCType(label) >= 0);
        }
        for (String label : res.getStringArray(R.array.report_trans)) {
            assertTrue(label, new ReportRequest().ParseTransType(label) > 0);
        }
        for (String label : res.getStringArray(R.array.report_payment_type)) {
            assertTrue(label, new ReportRequest().ParsePaymentType(label) >= 0);
        }
        String[] cards = res.getStringArray(R.array.card_type);
        assertEquals("ALL", cards[0]); // no card type asked for: the request keeps -1
        for (String label : Arrays.copyOfRange(cards, 1, cards.length)) {
            assertTrue(label, new ReportRequest().ParseCardType(label) > 0);
        }
    }

    @Test
    public void setVarIsPackedInOneFrame() {
        ManageRequest request = new ManageRequest();
        request.TransType = request.ParseTransType("SETVAR");
        request.EDCType = request.ParseEDCType("CREDIT");
        request.VarName = "tipPrompt";
        request.VarValue = "a[US]b";
        ArrayList<String> frames = new ArrayList<>();

        assertEquals(0, packManage.pack(request, frames));
        String body = "A04\u001c1.31\u001c01\u001ctipPrompt\u001ca\u001fb\u0003";
        assertEquals(Arrays.asList("\u0002" + body + lrc(body)), frames);
    }

    @Test
    public void updateImageSendsTheFileInChunksOfTheCommTypesSize() throws Exception {
        File image = File.createTempFile("image", ".zip");
        byte[] data = new byte[1100];
        Arrays.fill(data, (byte) 'x');
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(data);
        }
        CommSetting http = new CommSetting();
        http.setType("HTTP");
        new PosLink(null, null).SetCommSetting(http);
        ManageRequest request = new ManageRequest();
        request.TransType = request.ParseTransType("UPDATEIMAGE");
        request.ImagePath = image.getPath();
        ArrayList<String> frames = new ArrayList<>();

        assertEquals(0, packManage.pack(request, frames));
        String[] bodies = {
                "A18\u001c1.31\u001c0\u001c" + base64(Arrays.copyOf(data, 500)) + "\u001c1\u0003",
                "A18\u001c1.31\u001c500\u001c" + base64(Arrays.copyOf(data, 500)) + "\u001c1\u0003",
                "A18\u001c1.31\u001c1000\u001c" + base64(Arrays.copyOf(data, 100)) + "\u001c0\u0003"};
        assertEquals(3, frames.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("\u0002" + bodies[i] + lrc(bodies[i]), frames.get(i));
        }
        image.delete();
    }

    private static char lrc(String body) {
        char lrc = 0;
        for (char c : body.toCharArray()) {
            lrc ^= c;
        }
        return lrc;
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
