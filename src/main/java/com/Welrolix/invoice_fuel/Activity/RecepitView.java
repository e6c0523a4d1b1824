/*
 * Shows a sale receipt stored as an HTML file in the app's private files folder and offers print,
 * e-mail and return actions. When the receipt extra is not empty, onCreate picks the HTML file,
 * loads it into the WebView and reads its text into invoice. The print button hands the receipt
 * and merchant strings to MainActivity, and the mail button renders the WebView to a PDF and
 * attaches it to a send intent. Leaving by the home button, by Back or by destruction deletes the
 * HTML file named in recepit_name. The home button and Back also open home_activity with the user
 * extras from the launching intent.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.DBHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class RecepitView extends Activity {
    WebView recepit_web;
    Bundle bundle;
    /**
     * Reader over the chosen HTML file; it is opened in the scan loop, then drained and closed
     * after the WebView load.
     */
    BufferedReader br;
    String invoice = "";
    String file_name;
    String recepit_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recepit_view);

        Button bt_back = findViewById(R.id.bt_home);
        Button bt_mail = findViewById(R.id.bt_mail);

        bundle = getIntent().getExtras();

        recepit_web = findViewById(R.id.web_recepit);

        // All buttons get their listeners only inside this branch, so with an empty receipt extra
        // no receipt is loaded and the buttons do nothing.
        if (!bundle.getString("recepit").equals("")) {

            File dir = new File(this.getFilesDir().toString());
            for (File file : dir.listFiles()) {
                if (file.isFile() && file.getName().endsWith(".html")) {
                    try {
                        if (br != null) br.close();
                        br = new BufferedReader(new FileReader(file));
                        recepit_name = file.getName();
                        file_name = "file:///" + file.toString();

                    } catch (Exception e) {

                    }
                }
            }

            Button bt_print = findViewById(R.id.bt_print);
            bt_print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("recepit_view_1", bundle.getString("recepit"));
                    Log.d("merchant_view_1", bundle.getString("merchant"));
                    Intent intent = new Intent(RecepitView.this, MainActivity.class);
                    intent.putExtra("action", "Sale_print");
                    intent.putExtra("Receipt_data", bundle.getString("recepit"));
                    intent.putExtra("order_print", bundle.getString("recepit"));
                    intent.putExtra("Merchant_data", bundle.getString("merchant"));
                    // Request code 1000 is also used by the mail chooser; onActivityResult only
                    // passes results on to the base class.
                    startActivityForResult(intent, 1000);
                }
            });

            recepit_web.loadUrl(file_name);

            String str;
            try {
                // Lines are joined without separators, so invoice holds the whole file as one
                // string; it is only logged when mailing.
                while (br != null && (str = br.readLine()) != null) {
                    invoice += str;
                }
                if (br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            bt_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    File receiptFile = new File(RecepitView.this.getFilesDir() + "/" + recepit_name);
                    // The check passes only for a name ending in .html, which is the file picked
                    // in onCreate; that file is deleted before going home.
                    if (receiptFile.getName().equals(recepit_name) && receiptFile.getName().endsWith(".html")) {
                        receiptFile.delete();
                        Log.d("filedelete_html_back", receiptFile.toString());
                    }

                    if (bundle != null) {
                        Intent i = new Intent(RecepitView.this, home_activity.class);
                        i.putExtra("api", bundle.getString("api"));
                        i.putExtra("username", bundle.getString("username"));
                        i.putExtra("useremail", bundle.getString("useremail"));
                        i.putExtra("companyemail", bundle.getString("companyemail"));
                        startActivity(i);
                        finish();
                    }
                }

            });

            bt_mail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Invoice from Tallyhouse");
                    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{bundle.getString("custemail")});

                    DBHelper db = new DBHelper(RecepitView.this);

                    Log.i("invoice", invoice);
                    i.putExtra(android.content.Intent.EXTRA_TEXT, " Dear " + bundle.getString("custname") + "\n " + "\n Please see attached confirmation of sale invoice\n " + "\n \n Best Regards,\n Tallyhouse");

                    // createWebPrintJob writes the PDF to the public DCIM/CBINOVICES folder and it
                    // is attached as a file URI; the chooser starts only when some app can handle
                    // the intent.
                    String filePath = createWebPrintJob(recepit_web);
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));

                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(Intent.createChooser(i, "Choose Email Client"), 1000);
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the same HTML file when the activity is destroyed, using the same name check as
        // the home button.
        File receiptFile = new File(RecepitView.this.getFilesDir() + "/" + recepit_name);
        if (receiptFile.getName().equals(recepit_name) && receiptFile.getName().endsWith(".html")) {
            receiptFile.delete();
            Log.d("filedelete_html_back", receiptFile.toString());
        }
    }

    private String createWebPrintJob(WebView webView) {

        //Generate a job name for the print document adapter
        String jobName = getString(R.string.app_name) + " Document";

        //Set up the print attributes.
        PrintAttributes attributes = null;
        // A5 paper at 600 by 600 dpi with no margins; below KitKat, attributes stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            attributes = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A5)
                    .setResolution(new PrintAttributes.Resolution(
                            "pdf", "pdf", 600, 600))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/CBINOVICES/");

        //This writes the web view out as a PDF file
        PdfPrint pdfPrint = new PdfPrint(attributes);
        // The file name comes from System.currentTimeMillis, for example 1000 ms gives 1000.pdf;
        // the PDF is printed only on Lollipop or later, but the path is returned in every case.
        String fileName = System.currentTimeMillis() + ".pdf";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            pdfPrint.print(webView.createPrintDocumentAdapter(jobName), path, fileName);

        return path + "/" + fileName;
    }

    @Override
    public void onBackPressed() {
        // After the base call, the receipt file is deleted and home_activity is opened with the
        // same four extras as the home button.
        super.onBackPressed();

        File receiptFile = new File(RecepitView.this.getFilesDir() + "/" + recepit_name);
        if (receiptFile.getName().equals(recepit_name) && receiptFile.getName().endsWith(".html")) {
            receiptFile.delete();
            Log.d("filedelete_html_back", receiptFile.toString());
        }

        if (bundle != null) {
            Intent i = new Intent(RecepitView.this, home_activity.class);
            i.putExtra("api", bundle.getString("api"));
            i.putExtra("username", bundle.getString("username"));
            i.putExtra("useremail", bundle.getString("useremail"));
            i.putExtra("companyemail", bundle.getString("companyemail"));
            startActivity(i);
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
