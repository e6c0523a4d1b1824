/*
 * Two asynchronous steps chain through the adapter's callbacks. print() asks for a layout with the
 * attributes given at construction, and only when that layout finishes is the target file opened
 * and every page written into its descriptor. The write callback closes the descriptor whether the
 * write succeeds or fails. A failure at any stage (layout, open or write) is only logged, so
 * print() returns before any output exists and its caller never learns the outcome.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Writes a PrintDocumentAdapter's output (e.g. a WebView's) to a PDF file. It sits in
 * android.print because the adapter's LayoutResultCallback and WriteResultCallback can only be
 * made from this package.
 */
public class PdfPrint {

    private static final String TAG = PdfPrint.class.getSimpleName();
    private final PrintAttributes printAttributes;

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    /**
     * Lays the document out, then writes all its pages to dir/fileName; dir is made if needed.
     * The write finishes asynchronously.
     */
    public void print(final PrintDocumentAdapter printAdapter, final File dir, final String fileName) {
        // The null old attributes, cancellation signal and extras give the adapter no earlier
        // layout to compare with and nothing that can cancel the layout.
        printAdapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // The file is made only after a successful layout, so a failed layout leaves no
                // empty file behind. A null descriptor means the open failed and has already been
                // logged.
                final ParcelFileDescriptor output = getOutputFile(dir, fileName);
                if (output == null) {
                    return;
                }
                // A fresh CancellationSignal that nothing else holds, so the write runs to its
                // end.
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        close(output);
                        Log.d(TAG, "PDF written: " + new File(dir, fileName));
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        close(output);
                        Log.e(TAG, "PDF write failed: " + error);
                    }
                });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                Log.e(TAG, "PDF layout failed: " + error);
            }
        }, null);
    }

    /**
     * Missing parent folders are made first. CREATE with TRUNCATE makes the file or empties an
     * existing one, so a second print to the same name replaces the earlier PDF. Returns null
     * instead of throwing.
     */
    private ParcelFileDescriptor getOutputFile(File dir, String fileName) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        } catch (IOException e) {
            Log.e(TAG, "Failed to open " + file, e);
            return null;
        }
    }

    private void close(ParcelFileDescriptor output) {
        try {
            output.close();
        } catch (IOException e) {
            Log.e(TAG, "Failed to close PDF file", e);
        }
    }
}
