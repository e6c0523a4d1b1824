package com.Welrolix.invoice_fuel.Activity;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's WebView has no print engine (its createPrintDocumentAdapter gives null). This one
 * prints the text of the loaded file:// page on one page of a plain PDF (the host's PdfDocument
 * has no native PDF writer either).
 */
@Implements(WebView.class)
public class ShadowPrintingWebView extends ShadowWebView {

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(final String jobName) {
        // The adapter keeps no state of its own; each onWrite reads the page again from the
        // shadow's last loaded URL.
        return new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
                // The layout always claims exactly one page and reports the content as changed,
                // whatever attributes or page size are asked for.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName).setPageCount(1).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel, WriteResultCallback callback) {
                try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    // A URL with four slashes after the scheme is cut back to three so that URI
                    // and Paths accept it as a local file path.
                    String html = new String(Files.readAllBytes(Paths.get(new URI(getLastLoadedUrl().replace("file:////", "file:///")))), StandardCharsets.UTF_8);
                    // Tags become spaces before whitespace runs collapse to one space, so text
                    // from neighbouring elements stays separated.
                    out.write(pdf(html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()));
                    // Reports all pages written, which matches the single page announced in
                    // onLayout.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    // Any exception, such as a bad URL, a missing file or a write error, reaches
                    // the print framework as a failure message, not as a thrown error.
                    callback.onWriteFailed(e.toString());
                }
            }
        };
    }

    private static byte[] pdf(String text) {
        // Parentheses and backslashes are escaped because they would end or corrupt the PDF
        // literal string. The whole text is drawn on one unwrapped line in 10-point Helvetica at
        // x=20, y=570.
        String content = "BT /F1 10 Tf 20 570 Td (" + text.replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        // Object numbers come from array position, so object i sits at index i-1. The references 2
        // 0 R, 3 0 R, 4 0 R and 5 0 R depend on this order.
        String[] objects = {
                "<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 420 595]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + content.length() + ">>stream\n" + content + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            // Offsets are counted in chars. They equal byte offsets because ISO-8859-1 writes one
            // byte per char. For example, the 9-char header puts object 1 at offset 9.
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The xref table starts with the required free entry 0, so its count is objects plus one,
        // which is 6 here.
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        // startxref must hold the byte position of the xref keyword, recorded before the table was
        // appended.
        pdf.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        // One byte per char keeps the stream Length and the xref offsets exact. Chars outside
        // Latin-1 still encode as a single byte.
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
